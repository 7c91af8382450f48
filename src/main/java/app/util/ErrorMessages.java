/*
 * Turns failed Retrofit responses into user-facing text and shows it in a dialog or toast. The
 * error body is read as a string and parsed with Gson into one of two JSON shapes, and the parsed
 * message replaces the raw body when there is one. The text is then either converted from HTML to
 * plain text or HTML-escaped. Each extract or parse method reads the OkHttp error body, which can
 * be consumed only once, so a response goes through just one of them. When no text results, the
 * toast and themed dialog paths fall back to the defaultErrorMessage string.
 */
package app.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.fendenia.marionnaudfrance.R;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ErrorMessages {

    /**
     * Matches a body carrying either a top-level message or an errors list of objects that each
     * have a message.
     */
    public static class ErrorBody {

        @SerializedName("errors")
        private List<ErrorItem> errors;

        @SerializedName("message")
        private String message;

        public String getErrorText() {
            // A non-empty top-level message wins. Otherwise each error message is appended with a
            // trailing newline, so errors A and B give "A\nB\n", and no errors give an empty
            // string.
            if (!TextUtils.isEmpty(message))
                return message;
            StringBuilder sb = new StringBuilder();
            if (errors != null) {
                for (ErrorItem errorItem : errors) {
                    sb.append(errorItem.message).append("\n");
                }
            }
            return sb.toString();
        }

        public static class ErrorItem {
            @SerializedName("message")
            private String message;
        }
    }

    public static class ErrorResponse {

        @SerializedName("message")
        private String message;

        @SerializedName("detailMessage")
        private String detailMessage;

        @SerializedName("error_description")
        private String errorDescription;

        @SerializedName("validationErrors")
        private List<String> validationErrors;

        /**
         * Takes message, then detailMessage, then errorDescription, and cuts everything from ",
         * timestamp = " on. The first validation error then overrides all of them, and the result
         * is trimmed. For example "Invalid code, timestamp = 123" becomes "Invalid code".
         */
        public String getMessage() {
            String message = this.message;
            if (message == null) {
                message = detailMessage;
                if (message == null)
                    message = errorDescription;
            }

            if (message != null && message.contains(", timestamp = "))
                message = message.substring(0, message.indexOf(", timestamp = "));

            if (validationErrors != null && validationErrors.size() > 0) {
                message = validationErrors.get(0);
            }
            return message != null ? message.trim() : null;
        }
    }

    public static String extractErrorMessage(Response response) {
        String errorBody = null;
        String message = null;
        try {
            ResponseBody body = response.errorBody();
            if (body != null) {
                // string() consumes the body. A failed read or parse is printed and leaves message
                // null, so the raw body text, if it was read, is used instead.
                errorBody = body.string();
                ErrorBody responseBody = new Gson().fromJson(errorBody, ErrorBody.class);
                message = responseBody.getErrorText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(message))
            errorBody = message;

        if (!TextUtils.isEmpty(errorBody))
            errorBody = Html.fromHtml(errorBody).toString();

        return errorBody;
    }



    public static String extractEscapedErrorMessage(Response response) {
        String errorBody = null;
        String message = null;
        try {
            ResponseBody body = response.errorBody();
            if (body != null) {
                errorBody = body.string();
                ErrorResponse responseBody = new Gson().fromJson(errorBody, ErrorResponse.class);
                message = responseBody.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any non-null message replaces the raw body, even an empty one, whereas
        // extractErrorMessage needs non-empty text.
        if (message != null)
            errorBody = message;
        if (!TextUtils.isEmpty(errorBody))
            errorBody = Html.escapeHtml(errorBody);

        return errorBody;
    }

    private static String resolveErrorMessage(Context context, Response response) {
        String errorMessage = extractEscapedErrorMessage(response);
        // Null or empty text is replaced with the app's default error string.
        if (errorMessage == null || "".equals(errorMessage))
            errorMessage = context.getString(R.string.defaultErrorMessage);
        return errorMessage;
    }

    /**
     * Returns the parsed ErrorResponse, or null when there is no error body or reading or parsing
     * fails.
     */
    public static ErrorResponse parseErrorResponse(Response response) {
        String errorBody = null;
        ErrorResponse responseBody = null;
        try {
            ResponseBody body = response.errorBody();
            if (body != null) {
                errorBody = body.string();
                responseBody = new Gson().fromJson(errorBody, ErrorResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    public static void showErrorDialog(Context context, Response errorResponse, int theme) {
        if (context != null) {
            String title = context.getString(R.string.errorTitle);
            String message = resolveErrorMessage(context, errorResponse);
            DialogUtils.showThemedDialog(context, title, message, theme);
        }
    }

    public static void showErrorAlert(Context context, Response errorResponse) {
        if (context != null) {
            String title = context.getString(R.string.errorTitle);
            // This path uses the plain-text extraction with no default, so the dialog message may
            // be empty or null.
            String message = extractErrorMessage(errorResponse);
            DialogUtils.showDialog(context, title, message);
        }
    }

    public static void showGenericError(Context context) {
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.errorTitle), Toast.LENGTH_LONG).show();
        }
    }

    public static void showErrorToast(Context context, Response response) {
        if (context != null) {
            Toast.makeText(context, resolveErrorMessage(context, response), Toast.LENGTH_LONG).show();
        }
    }
}
