/*
 * Holds a name and a bitmap with an optional photo filter; only the image can be replaced, through
 * setImage. Name and image are checked non-null at construction and in setImage, while the filter
 * may be null. Equality and hash code cover all three fields, so replacing the image changes both.
 */
package com.gartetra.makeup.ui;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailItem {
    private final String name;
    private Bitmap image;
    private final Filter filter;

    public ThumbnailItem(String name, Bitmap image, Filter filter) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(image, "image");
        this.name = name;
        this.image = image;
        this.filter = filter;
    }

    public final Filter getFilter() {
        return this.filter;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final String getName() {
        return this.name;
    }

    public final void setImage(Bitmap image) {
        Intrinsics.checkNotNullParameter(image, "<set-?>");
        this.image = image;
    }

    @Override
    public String toString() {
        return "ThumbnailItem(name=" + this.name + ", image=" + this.image + ", filter=" + this.filter + ")";
    }

    @Override
    public int hashCode() {
        // Hash is (name*31 + image)*31 + filter, with 0 for a null filter; for example, name 1,
        // image 2 and no filter give (31+2)*31 = 1023.
        int result = (this.name.hashCode() * 31 + this.image.hashCode()) * 31;
        Filter filter = this.filter;
        return result + (filter != null ? filter.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        // An identical reference is equal at once; any other ThumbnailItem must match name, image
        // and filter under null-safe comparison.
        if (this != o) {
            if (o instanceof ThumbnailItem) {
                ThumbnailItem other = (ThumbnailItem) o;
                if (Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.image, other.image) && Intrinsics.areEqual(this.filter, other.filter)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
