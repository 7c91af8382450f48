// Stand-in for Zomato's photo-filter library (com.github.zomato:androidphotofilters, not served by any registry):
// a named filter that runs its steps (sub-filters) over a photo's pixels in plain Java.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * The photo with every step applied in the order added, as a new bitmap; the input is left
     * unchanged. A filter without steps returns the input itself.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        if (inputImage == null || subFilters.isEmpty()) {
            return inputImage;
        }
        // Unlike the library, whose steps rewrite the pixels of the bitmap they are given, this
        // stub writes into a new ARGB_8888 bitmap, so the input need not be mutable.
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                int rgb = subFilter.process((pixel >> 16) & 0xff, (pixel >> 8) & 0xff, pixel & 0xff);
                pixels[i] = (pixel & 0xff000000) | (rgb & 0x00ffffff);
            }
        }
        Bitmap outputImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return outputImage;
    }
}
