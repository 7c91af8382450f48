/*
 * Single-method contract that maps one image to a resulting image.
 */
package com.selverel.mfemakeupkit.utils;

public interface ImageProcessor {
    MFEImage process(MFEImage image);
}
