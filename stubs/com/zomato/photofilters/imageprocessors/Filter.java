// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry,
// its native NativeImageProcessor is absent): a named filter whose processing returns the image unchanged.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {
    private String name;

    public Filter() {
    }

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Applies no effect: the input image is returned as it is. */
    public Bitmap processFilter(Bitmap inputImage) {
        return inputImage;
    }
}
