// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// one step of a filter, worked out per pixel in plain Java.
package com.zomato.photofilters.imageprocessors;

/**
 * In the library a step processes a whole Bitmap, not one pixel.
 */
public interface SubFilter {
    /** The new colour of a pixel with channels red, green, blue (0-255), as 0xRRGGBB. */
    int process(int red, int green, int blue);

    /** A channel value kept within 0-255. */
    static int clamp(float value) {
        return value < 0f ? 0 : value > 255f ? 255 : Math.round(value);
    }

    static int rgb(float red, float green, float blue) {
        return (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }
}
