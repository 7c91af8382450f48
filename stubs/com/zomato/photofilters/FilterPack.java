// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// its filter pack needs the native NativeImageProcessor, which is absent, so the pack offers no filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {
    private FilterPack() {
    }

    public static List<Filter> getFilterPack(Context context) {
        return new ArrayList<>();
    }
}
