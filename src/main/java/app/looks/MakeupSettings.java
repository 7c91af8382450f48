/*
 * Accepts makeup settings as twelve float values followed by six float arrays for the blush,
 * eyeshadow, eye contour, eyelashes, kohl and lipstick colors.
 */
package app.looks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Makeup settings. */
public final class MakeupSettings {

    public MakeupSettings(float lipstickOpacity, float eyelashesIntensity, float eyelinerIntensity, float eyeContourOpacity, float eyeshadowOpacity, float eyeshadowMaskWidth, float eyeContourStrength, float blushIntensity, float blushTextureIndex, float brightness, float contrast, float defaultSkinTone, float[] blushColor, float[] eyeshadowColor, float[] eyeContourColor, float[] eyelashesColor, float[] kohlColor, float[] lipstickColor) {
        // Each color array is checked in parameter order, so the first null one throws with its
        // name; the float parameters are primitives and cannot be null.
        Intrinsics.checkNotNullParameter(blushColor, "blushColor");
        Intrinsics.checkNotNullParameter(eyeshadowColor, "eyeshadowColor");
        Intrinsics.checkNotNullParameter(eyeContourColor, "eyeContourColor");
        Intrinsics.checkNotNullParameter(eyelashesColor, "eyelashesColor");
        Intrinsics.checkNotNullParameter(kohlColor, "kohlColor");
        Intrinsics.checkNotNullParameter(lipstickColor, "lipstickColor");
    }

}
