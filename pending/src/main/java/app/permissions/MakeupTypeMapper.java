package app.permissions;

import app.ids.Defaults;
import app.model.FeatureType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class MakeupTypeMapper {
    /**
     * Each feature type has a default resource id; a value without a case throws
     * NoWhenBranchMatchedException.
     */
    public static final int toResourceId(FeatureType $this$toResourceId) {
        Intrinsics.checkNotNullParameter($this$toResourceId, "<this>");
        switch ($this$toResourceId) {
            case EYESHADOW: return Defaults.eyeshadow;

            case EYELASHES: return Defaults.eyelashes;

            case EYELINER: return Defaults.eyeliner;

            case KOHL: return Defaults.kohl;

            case CHEEKS: return Defaults.cheeks;

            case LIPS: return Defaults.lips;

            default: throw new NoWhenBranchMatchedException();
        }
    }
}
