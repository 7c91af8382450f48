/*
 * Named rotation presets, each carrying a fixed angle in degrees that getDegrees returns.
 */
package com.synetro.progressviews.rotation;

public enum Rotation {
    DEFAULT(-90), LEFT(180), RIGHT(0), BOTTOM(90);
    int degrees;


    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
