// Stand-in for the make-up SDK's BitmapSize (SDK not served by any registry): a width and height.
package com.selverel.mfemakeupkit.utils;

public class BitmapSize {
    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean matches(int width, int height) {
        return this.width == width && this.height == height;
    }
}
