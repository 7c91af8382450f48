// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// a small working replacement in plain Java (the library's native NativeImageProcessor is not needed). Its filter
// pack is a few filters built from brightness, contrast, saturation and colour-overlay steps; "Normal" keeps the photo.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {
    private FilterPack() {
    }

    /** The filters offered for a photo, in display order; the first one leaves the photo as it is. */
    public static List<Filter> getFilterPack(Context context) {
        // The context is not used here; the library's own pack hands it to the vignette steps of
        // its filters, which load their images through it, and offers a longer set of named
        // filters.
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Normal"));

        Filter bright = new Filter("Bright");
        bright.addSubFilter(new BrightnessSubFilter(30));
        bright.addSubFilter(new ContrastSubFilter(1.1f));
        filters.add(bright);

        Filter vivid = new Filter("Vivid");
        vivid.addSubFilter(new SaturationSubFilter(1.5f));
        vivid.addSubFilter(new ContrastSubFilter(1.2f));
        filters.add(vivid);

        Filter warm = new Filter("Warm");
        warm.addSubFilter(new ColorOverlaySubFilter(100, 0.2f, 0.1f, 0.0f));
        filters.add(warm);

        Filter cool = new Filter("Cool");
        cool.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.05f, 0.2f));
        filters.add(cool);

        Filter mono = new Filter("Mono");
        mono.addSubFilter(new SaturationSubFilter(0.0f));
        mono.addSubFilter(new ContrastSubFilter(1.1f));
        filters.add(mono);
        return filters;
    }
}
