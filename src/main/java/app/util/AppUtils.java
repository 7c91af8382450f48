/*
 * Static helpers with no fields and no shared state. They cover alert dialogs, Gson JSON
 * conversion, dp-to-pixel and screen-width lookups, a luminance-histogram test for dark images,
 * and intents that open a browser, settings screens, the dialer or a map. They also look up
 * resources by name and render barcode content to a bitmap with ZXing. Each call builds what it
 * needs, such as a new Gson, and returns a value or starts an activity directly. getPackageTag,
 * hideKeyboard and getScreenWidth tolerate a null context, giving null, nothing or 0. The other
 * methods dereference their arguments directly.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.fendenia.marionnaudfrance.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {
    public static void showSimpleAlert(final Activity activity, final String title, final String message) {
        // Passing a null listener means nothing runs when the dialog is dismissed.
        showAlert(activity, title, message, null);
    }

    public static void showAlert(final Activity activity, final String title, final String message, final DialogInterface.OnDismissListener onDismissListener) {
        // The dialog is styled by the app's alertDialogTheme and is shown at the end of this
        // method.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.alertDialogTheme).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The positive button uses the platform "OK" label and only dismisses, which fires the
        // dismiss listener if one is set.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    /**
     * A new Gson per call. Passing a Type allows generic targets such as a parameterised List.
     * Gson returns null for null input.
     */
    public static<T> T fromJson2(String data, Type type)
    {
        final Gson gson = new Gson();
        return gson.fromJson(data, type);
    }

    public static String toJson2(Object object)
    {
        final Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static String boolToString(Boolean value) {
        // Unboxes the Boolean, so a null value throws NullPointerException.
        return value ? "1" : "0";
    }

    public static float dpToPx(Context context, float dp) {
        // Multiplies by densityDpi / 160. For example, 16 dp at 420 dpi gives 16 * 2.625 = 42 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Selects which luminance formula isDarkByMethod applies to each pixel.
     */
    public enum LuminanceMethod {
        STANDARD,
        PERCEIVED,
        PERCEIVED_SLOWER
    }

    /**
     * Determines if the image is "dark": more than a quarter of its pixels
     * have a luminance below the threshold.
     *
     * @param image the image to check
     * @param threshold between 0 and 255
     * @return true if the image is "dark" and false otherwise
     */
    public static boolean isDarkBitmap(Bitmap image, int threshold) {
        // The int threshold is widened to double, and the STANDARD weights are used.
        return isDarkByMethod(image, threshold, LuminanceMethod.STANDARD);
    }

    /**
     * Sorts every pixel into a 256-bin histogram by whole-number luminance, then sums the bins
     * below the threshold. The image is dark when that count is more than a quarter of all pixels.
     * For example, a 100x100 image with 2,501 such pixels gives 2,501 > 2,500, which is true.
     */
    public static boolean isDarkByMethod(Bitmap image, double threshold, LuminanceMethod method) {

        int localLuminance;
        double localR, localG, localB;
        double total = 0;
        int[] histogramData = new int[256];
        for (int i = 0; i < 256; i++) {
            histogramData[i] = 0;
        }

        int w = image.getWidth();
        int h = image.getHeight();
        // One getPixels call copies the whole image row-major with stride w, so pixel (x, y) is at
        // x + y*w.
        int pixels[] = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = pixels[x + y * w];
                int R = Color.red(color);
                int G = Color.green(color);
                int B = Color.blue(color);

                localLuminance = 0;

                switch (method) {
                    case PERCEIVED_SLOWER:
                        // Square root of the weighted squares. The weights sum to 1.0, so white
                        // gives sqrt(255^2) = 255.
                        localR = Math.pow(R, 2);
                        localG = Math.pow(G, 2);
                        localB = Math.pow(B, 2);
                        localLuminance = (int) Math.sqrt(.241 * localR + .691 * localG + .068 * localB);
                        break;
                    case PERCEIVED:
                        localR = R;
                        localG = G;
                        localB = B;
                        // Weights sum to 1.0. For example, (255, 0, 0) gives 76.245, truncated to
                        // 76.
                        localLuminance = (int) (.299 * localR + .587 * localG + .114 * localB);
                        break;
                    case STANDARD:
                        localR = R;
                        localG = G;
                        localB = B;
                        // Weights sum to 1.0. For example, (255, 0, 0) gives 54.213, truncated to
                        // 54.
                        localLuminance = (int) (.2126 * localR + .7152 * localG + .0722 * localB);
                        break;
                }

                // In all three formulas the weights sum to 1 and the cast truncates, so the index
                // stays within 0..255.
                histogramData[localLuminance]++;
            }
        }

        // Sums bins from 0 up to below the threshold. A threshold of 50 covers bins 0..49, and
        // 50.5 also covers bin 50.
        for (int h_i = 0; h_i < threshold; h_i++)
            total = total + histogramData[h_i];
        // A strict comparison against a double quarter of the pixel count.
        return total > w * h * 0.25;
    }

    public static ComponentName findBrowserComponent(Context context, String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        // Replaces the data set just above and also sets the type, so only activities that view
        // text/html at this URL match.
        webIntent.setDataAndType(Uri.parse(url), "text/html");

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(webIntent, 0);
        // only the first matching activity is used
        for (ResolveInfo info : list) {
            // Returns on the first iteration, so only the first resolved activity is used.
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }

        return null;
    }

    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final ComponentName browser = findBrowserComponent(context, url);
        if (browser != null) {
            // When no component is found, the intent stays implicit and the system picks the
            // handler. startActivity throws if none exists.
            intent.setComponent(browser);
        }
        context.startActivity(intent);
    }

    public static String deviceName() {
        // Manufacturer and model joined by an underscore.
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getPackageTag(Context context) {
        if (context != null) {
            // Package name and version name joined by a dot.
            final String tag = context.getPackageName() + "." + AppInfo.getVersionName(context);
            return tag;
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                // When nothing has focus, a new View stands in so there is still a window token to
                // ask for.
                view = new View(activity);
            }
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static Drawable getDrawableByName(@NonNull final Context context, @NonNull final String name) {
        Drawable result = null;
        final String pkgName = context.getPackageName();
        try {
            // getIdentifier returns 0 when no drawable has this name. That case, and any
            // exception, leaves the result null.
            final int resId = context.getResources().getIdentifier(name, "drawable", pkgName);
            if (resId > 0) {
                result = context.getResources().getDrawable(resId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // Opens this package's details screen. NEW_TASK allows a non-Activity context, and
        // NO_HISTORY plus EXCLUDE_FROM_RECENTS keep that screen out of the back stack and recents.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent();
        // Same flags as openAppSettings, with no package data because the location screen is
        // system-wide.
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static int getScreenWidth(Context context) {
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    // getSize reports pixels without some system decorations. A null context, a
                    // missing service or any exception falls through to 0.
                    display.getSize(size);
                    return size.x;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static Bitmap encodeBitmap(String contents, BarcodeFormat format,
                                      int width, int height) throws WriterException {
        // Returns null for null contents, and also below when the writer rejects the arguments. A
        // WriterException propagates to the caller.
        if (contents == null) {
            return null;
        }
        // The character-set hint is added only for text with a character above 255. Otherwise the
        // writer keeps its default.
        String charset = chooseEncoding(contents);
        Map<EncodeHintType, Object> hints = null;
        if (charset != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        // The writer may return a matrix of a different size than requested, so the bitmap takes
        // the matrix size.
        int width1 = result.getWidth();
        int height1 = result.getHeight();
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            int offset = y * width1;
            for (int x = 0; x < width1; x++) {
                // Set modules become opaque black, and all others opaque white.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width1, height1,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
        return bitmap;
    }

    public static String formatDistance(Float distanceM) {
        // Converts metres to km with one decimal. Locale.US forces a dot, so 1234f gives "1.2 km".
        // A null argument throws when unboxed.
        return String.format(Locale.US, "%.1f km", distanceM / 1000.0f);
    }

    public static String getStringByName(Context context, String name) {
        return getFormattedStringByName(context, name, null);
    }

    /**
     * Falls back to the name itself when no string resource matches it. A non-null params list is
     * spread across placeholders, one value per format argument.
     */
    public static String getFormattedStringByName(Context context, String name, ArrayList<Object> params) {
        final String pkgName = context.getPackageName();
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", pkgName);
        if (id == 0) { // if no value found - return name as is
            return name;
        }
        if (params == null) {
            return resources.getString(id);
        } else {
            // toArray spreads the list as format arguments. For example, [3] with "%1$d items"
            // gives "3 items".
            return resources.getString(id, params.toArray());
        }
    }

    private static String chooseEncoding(CharSequence charSequence) {
        for (int i = 0; i < charSequence.length(); i++) {
            // Characters up to 255 fit ISO-8859-1, so only a higher code point selects UTF-8.
            // Otherwise the result is null.
            if (charSequence.charAt(i) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static String getStringResourceOrNull(Context context, String name) {
        final String pkgName = context.getPackageName();
        final int id = context.getResources().getIdentifier(name, "string", pkgName);
        // Unlike getStringByName, a missing resource gives null rather than the name.
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }

    public static void dialPhone(Context context, final String phone) {
        // fromParts encodes the number as the tel URI's scheme-specific part. ACTION_DIAL opens
        // the dialer without placing a call, and any launch failure shows a toast.
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.dialError, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLocationInMaps(Context context, Location location) {
        String geoUriString = "http://maps.google.com/maps?daddr=%f,%f";
        // Locale.ENGLISH keeps a dot as the decimal separator. %f prints six decimals, so a
        // latitude of 48.8566 becomes 48.856600.
        String geoUri = String.format(Locale.ENGLISH, geoUriString, location.getLatitude(), location.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        context.startActivity(mapIntent);
    }
}
