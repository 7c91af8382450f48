/*
 * Accepts an activity, throwing if it is null, and keeps no state.
 */
package app.permissions;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityGuard {

    public ActivityGuard(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

}
