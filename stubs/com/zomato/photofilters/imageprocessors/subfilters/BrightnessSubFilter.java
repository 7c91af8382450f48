// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// brightness step: adds a value to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    /** brightness: added to red, green and blue (-255 to 255). */
    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public int process(int red, int green, int blue) {
        return SubFilter.rgb(red + brightness, green + brightness, blue + brightness);
    }
}
