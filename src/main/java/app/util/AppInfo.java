/*
 * Reads the app's own version name from the package manager, and returns null instead of throwing
 * when the package lookup fails.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app package.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The versionName of the app's package, or null when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for no extra package details, because only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
