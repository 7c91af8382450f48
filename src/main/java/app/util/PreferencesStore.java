/*
 * Persists login state and one-time UI flags in SharedPreferences. Credentials are turned into
 * JSON with Gson, passed through CredentialCipher with a caller-supplied key and kept under
 * credentials_key in the default preferences. Loading reverses those steps and returns a pair only
 * when both fields survive. The login token is kept as plain Gson JSON in a separate preferences
 * file named after the package. The shown flags live in the default preferences and read as false
 * until set. Writes use apply, which updates memory at once and writes to disk asynchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartetra.consumeraswatson.model.Token;

import app.ui.CredentialCipher;

public class PreferencesStore {

    /**
     * The discount-dialog flag uses the key selverel_shown, read and written by isSelverelShown
     * and setSelverelShown.
     */
    private static final String KEY_SELVEREL_DEMO_SHOWN = "selverel_demo_shown";
    private static final String KEY_DISCOUNT_DIALOG_SHOWN = "selverel_shown";
    private static final String KEY_NOTIFICATIONS_DIALOG_SHOWN = "notifications_shown";
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static final String KEY_CREDENTIALS = "credentials_key";

    /**
     * Username and password pair, serialized by Gson under the field names username and password.
     */
    public static class Credentials {
        String username;
        String password;

        Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Only the username is included, so printing or logging the object leaves the password
         * out.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Username ").append(username);
            return sb.toString();
        }
    }

    /**
     * Returns null for a null context, when decryption yields no JSON or the JSON does not parse,
     * or when the pair has a null username or password.
     */
    public static Credentials loadCredentials(Context context, String keyCrypt) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String cypheredCredentails = prefs.getString(KEY_CREDENTIALS, null);
            Log.d("SharedCredentials", "Loaded credentials from " +  prefs);
            Log.d("SharedCredentials", "Name " +  context.getPackageName());
            Credentials credentials = decryptCredentials(cypheredCredentails, keyCrypt);
            if (credentials != null && credentials.getUsername() != null && credentials.getPassword() != null)
                return credentials;
        }
        return null;
    }

    public static Credentials decryptCredentials(String cypheredCredentails, String keyCrypt) {
        Gson gson = new Gson();
        // A null result from CredentialCipher.decrypt skips parsing and returns null; a Gson
        // failure is printed and also yields null.
        String credentialsJson = CredentialCipher.decrypt(cypheredCredentails, keyCrypt);
        Credentials credentials = null;
        if (credentialsJson != null) {
            try {
                credentials = gson.fromJson(credentialsJson, new TypeToken<Credentials>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return credentials;
    }

    public static Boolean isSelverelDemoShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SELVEREL_DEMO_SHOWN, false);
    }

    public static Boolean isSelverelShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DISCOUNT_DIALOG_SHOWN, false);
    }

    public static Boolean areNotificationsShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_NOTIFICATIONS_DIALOG_SHOWN, false);
    }

    public static Token loadLoginToken(Context context) {
        // Reads from the package-named preferences file, not the default one used for credentials
        // and flags. The empty-string default means a missing token returns null.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String tokenJson = pref.getString(KEY_LOGIN_TOKEN, "");
        Token savedToken = null;
        if (tokenJson != null && !tokenJson.isEmpty())
            savedToken = new Gson().fromJson(tokenJson, Token.class);
        return savedToken;
    }

    public static void clearCredentials(Context context) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(KEY_CREDENTIALS)
                    .apply();
        }
    }

    public static void saveCredentials(Context context, String user,
                                       String password, String keyCrypto) {
        // The new encrypted value overwrites any stored credentials.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Credentials credentials = new Credentials(user, password);
        String credentialsJson = new Gson().toJson(credentials);
        String cypheredCredentials = CredentialCipher.encrypt(credentialsJson, keyCrypto);
        prefs.edit()
                .putString(KEY_CREDENTIALS, cypheredCredentials)
                .apply();
    }

    /**
     * A token is stored only when it and its refresh token are non-null; otherwise any saved token
     * is removed, so passing null clears the stored token.
     */
    public static void saveLoginToken(Context context,
                                      Token accessToken) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (accessToken != null && accessToken.getRefreshtoken() != null) {
            String tokenJson = new Gson().toJson(accessToken);
            if (tokenJson == null) {
                return;
            }
            editor = pref.edit().putString(KEY_LOGIN_TOKEN, tokenJson);
        } else {
            editor = pref.edit().remove(KEY_LOGIN_TOKEN);
        }
        editor.apply();
    }

    /**
     * The boxed Boolean is unboxed by putBoolean, so shown must be non-null.
     */
    public static void setSelverelDemoShown(Context context, Boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_SELVEREL_DEMO_SHOWN, shown)
                .apply();
    }

    public static void setSelverelShown(Context context, Boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_DISCOUNT_DIALOG_SHOWN, shown)
                .apply();
    }

    public static void setNotificationsShown(Context context, Boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_NOTIFICATIONS_DIALOG_SHOWN, shown)
                .apply();
    }
}
