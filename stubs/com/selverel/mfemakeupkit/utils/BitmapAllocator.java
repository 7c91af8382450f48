// Stand-in for the make-up SDK's BitmapAllocator (SDK not served by any registry): plain bitmap allocation.
package com.selverel.mfemakeupkit.utils;

import android.graphics.Bitmap;

public final class BitmapAllocator {
    private BitmapAllocator() {
    }

    public static Bitmap allocate(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
