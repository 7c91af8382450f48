// Stand-in for the make-up SDK's MFEPoint (SDK not served by any registry): a 2D point.
package com.selverel.mfemakeupkit.utils;

public class MFEPoint {
    public final float x;
    public final float y;

    public MFEPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
