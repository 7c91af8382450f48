package com.selverel.mfemakeupkit.utils;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/** a cache of ARGB_8888 bitmaps that all share one size; adding a bitmap
 *  of a different size replaces the stored bucket (swapped in a thread
 *  safe way using AtomicReference) */
public class FixedSizeBitmapCache
{
	// the current bucket, or null until the first bitmap is added
	protected AtomicReference<CacheBucket> slot = new AtomicReference<>(null);
	
	protected static class CacheBucket
	{
		public final ConcurrentLinkedQueue<Bitmap> bitmaps;
		public final BitmapSize size;
		
		
		public CacheBucket(final ConcurrentLinkedQueue<Bitmap> bitmaps, final BitmapSize sz)
		{
			this.bitmaps = bitmaps;
			this.size = sz;
		}
	}
	
	
	/**
	 * returns null both when nothing was ever added and when the current bucket is empty; bitmaps
	 * of an older size are never returned.
	 */
	public Bitmap take()
	{
		final CacheBucket bucket = this.slot.get();
		if(bucket != null)
			return bucket.bitmaps.poll();
		
		return null;
	}
	
	
	public void put(final Bitmap bmp)
	{
		if(bmp==null || bmp.isRecycled() || bmp.getConfig()!=Bitmap.Config.ARGB_8888)
			throw new IllegalArgumentException("bitmap to add to MFEFixedSizeBitmapCache must not be <code>null</code> nor recycled and must have config ARGB_8888");
		
		CacheBucket bucket = this.slot.get();
		// a size change drops the old bucket and every bitmap still in it; another thread calling
		// put at the same moment can have its new bucket overwritten by this set.
		if(bucket==null || !bucket.size.matches(bmp.getWidth(), bmp.getHeight()))
		{
			// need to allocate a new bucket
			bucket = new CacheBucket(new ConcurrentLinkedQueue<Bitmap>(), new BitmapSize(bmp.getWidth(), bmp.getHeight()));
			this.slot.set(bucket);
		}
		
		// the bitmap may land in a bucket another thread just replaced, in which case it is never
		// returned by take.
		bucket.bitmaps.add(bmp);
	}
	
}
