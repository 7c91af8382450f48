// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// colour-overlay step: tints the image by adding a colour of the given strength.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    /** depth: the overlay's strength (0-255); red, green, blue: its colour (0-1 each). */
    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public int process(int red, int green, int blue) {
        return SubFilter.rgb(red + depth * this.red, green + depth * this.green, blue + depth * this.blue);
    }
}
