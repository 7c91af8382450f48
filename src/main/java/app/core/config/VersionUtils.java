/*
 * Reads the installed package's version code, and falls back to 0 when the package manager cannot
 * find this app's own package.
 */
package app.core.config;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionUtils {
    private VersionUtils() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
