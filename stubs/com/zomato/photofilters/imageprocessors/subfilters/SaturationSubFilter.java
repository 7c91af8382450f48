// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// saturation step: moves each pixel's colour away from (or towards) its own grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float level;

    /** level: 0 gives grey, 1 keeps the colours, above 1 makes them stronger. */
    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public int process(int red, int green, int blue) {
        float grey = 0.299f * red + 0.587f * green + 0.114f * blue;
        return SubFilter.rgb(grey + (red - grey) * level, grey + (green - grey) * level, grey + (blue - grey) * level);
    }
}
