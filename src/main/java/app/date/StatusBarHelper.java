/*
 * Two static window helpers: one toggles the light status bar flag on the activity's decor view,
 * the other hides the soft keyboard for a view's window.
 */
package app.date;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /**
     * Light status bar means dark icons on a light bar; false gives light icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The flag exists from Android M on, so on older versions, or with a null activity,
        // nothing changes.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reading the current flags first leaves the other system UI flags as they are; only the
        // light bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
