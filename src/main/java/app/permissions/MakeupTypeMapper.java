/*
 * Maps each makeup feature type to the drawable resource id named like it, one case per constant,
 * and throws if no case matches.
 */
package app.permissions;

import com.fendenia.marionnaudfrance.R;
import app.model.FeatureType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class MakeupTypeMapper {
    public static final int toResourceId(FeatureType $this$toResourceId) {
        Intrinsics.checkNotNullParameter($this$toResourceId, "<this>");
        switch ($this$toResourceId) {
            case EYESHADOW: return R.drawable.eyeshadow;

            case EYELASHES: return R.drawable.eyelashes;

            case EYELINER: return R.drawable.eyeliner;

            case KOHL: return R.drawable.kohl;

            case CHEEKS: return R.drawable.cheeks;

            case LIPS: return R.drawable.lips;

            // Every current constant has its own case, so this branch is reached by none of them.
            default: throw new NoWhenBranchMatchedException();
        }
    }
}
