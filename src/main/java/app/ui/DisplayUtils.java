/*
 * Converts density-independent units to pixels by scaling with densityDpi/160, so 10 becomes 30 at
 * 480 dpi.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayUtils {
    public static final float dpToPx(float f, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return f * (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f);
    }
}
