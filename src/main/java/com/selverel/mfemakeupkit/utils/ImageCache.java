/*
 * Pools images of the current size under one lock. obtain reuses the oldest pooled image or builds
 * a new ARGB_8888 bitmap-backed image at the current width and height, and passes this cache to
 * each new image. offer stores a returned image only when its size matches and there is room.
 * setSize releases and drops every pooled image when the dimensions change, so later obtains build
 * images at the new size.
 */
package com.selverel.mfemakeupkit.utils;

import android.graphics.Bitmap;

import java.util.LinkedList;

public class ImageCache {
    interface ImageFactory {
        PooledImage create();
    }

    int width = 0;
    int height = 0;
    final LinkedList<PooledImage> pool = new LinkedList<>();
    private final Object lock = new Object();
    private final ImageFactory factory = new ImageFactory() {
        @Override
        public PooledImage create() {
            final Bitmap bitmap = BitmapAllocator.allocate(width, height, Bitmap.Config.ARGB_8888);
            return new PooledImage(width, height, bitmap, new MFESharedGLTexture(bitmap), ImageCache.this);
        }
    };
    /**
     * Zero or negative means an unbounded pool; otherwise offer refuses once the pool holds this
     * many images.
     */
    private final int capacity;

    public ImageCache() {
        this(0);
    }

    public ImageCache(int capacity) {
        this.capacity = capacity;
    }

    public MFEImage obtain() {
        return acquire(factory);
    }

    MFEImage acquire(final ImageFactory initializer) {
        synchronized (lock) {
            PooledImage image = null;
            if (!pool.isEmpty()) {
                image = pool.removeFirst();
                if (image != null) {
                    // The image is reset before the closed check, so an image that is closed after
                    // reset makes the call throw instead of being handed out.
                    image.reset();
                    if (image.isClosed()) {
                        throw new IllegalStateException("image from cache is closed: " + image.getFrameID());
                    }
                }
            }
            // Reached with an empty pool, so the factory allocates a fresh bitmap at the current
            // width and height.
            if (image == null) {
                image = initializer.create();
            }
            return image;
        }
    }

    public void setSize(int width, int height) {
        synchronized (lock) {
            // Returning early on unchanged dimensions keeps the pooled images for reuse.
            if (this.width == width && this.height == height) {
                return;
            }
            for (PooledImage image : pool) {
                image.release();
            }
            pool.clear();
            this.width = width;
            this.height = height;
        }
    }

    boolean offer(PooledImage image) {
        synchronized (lock) {
            // With capacity 2 and two pooled images this returns false and does not store the
            // image; a size mismatch is refused the same way.
            if (image.getWidth() == width && image.getHeight() == height && (capacity <= 0 || pool.size() < capacity)) {
                if (image.isClosed()) {
                    throw new IllegalStateException("image to put in cache is released: " + image.getFrameID());
                }
                pool.add(image);
                return true;
            } else {
                return false;
            }
        }
    }
}
