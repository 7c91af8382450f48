// Stand-in for the make-up SDK's PooledImage (SDK not served by any registry): a bitmap frame owned by an ImageCache.
package com.selverel.mfemakeupkit.utils;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicLong;

public class PooledImage implements MFEImage {
    private static final AtomicLong frameIds = new AtomicLong();

    private final int width;
    private final int height;
    private final Bitmap bitmap;
    private final MFESharedGLTexture texture;
    private final ImageCache owner;
    private long frameID = frameIds.incrementAndGet();
    private boolean closed;

    public PooledImage(int width, int height, Bitmap bitmap, MFESharedGLTexture texture, ImageCache owner) {
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.texture = texture;
        this.owner = owner;
    }

    public long getFrameID() {
        return frameID;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Frees the bitmap; the image is closed afterwards. */
    public void release() {
        closed = true;
        bitmap.recycle();
    }

    /** Gives the image a new frame id before it is handed out again. */
    public void reset() {
        frameID = frameIds.incrementAndGet();
    }
}
