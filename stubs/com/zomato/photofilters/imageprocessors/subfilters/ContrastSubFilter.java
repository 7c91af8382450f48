// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// contrast step: spreads each colour channel away from (or towards) mid-grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    /** contrast: 1 keeps the image, above 1 raises the contrast, below 1 lowers it. */
    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public int process(int red, int green, int blue) {
        return SubFilter.rgb((red - 128) * contrast + 128, (green - 128) * contrast + 128, (blue - 128) * contrast + 128);
    }
}
