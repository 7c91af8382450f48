// Stand-in for the make-up SDK's MFESharedGLTexture (SDK not served by any registry; GL sharing is native): keeps the bitmap it wraps.
package com.selverel.mfemakeupkit.utils;

import android.graphics.Bitmap;

public class MFESharedGLTexture {
    private final Bitmap bitmap;

    public MFESharedGLTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
