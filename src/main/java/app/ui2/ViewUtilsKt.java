/*
 * Offers view helpers: loading an image into an ImageView through Glide with rounded corners, and
 * toggling visibility with optional defaults.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.ids.ColorIds;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtilsKt {
    public static final void loadImage(ImageView $this$load, Object obj) {
        Intrinsics.checkNotNullParameter($this$load, "<this>");

        // A null source leaves the view untouched.
        if (obj != null) {
            Context context = $this$load.getContext();

            // The corner radius is the dimension resource ColorIds.primaryColorId converted to
            // pixels.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(context.getResources().getDimensionPixelSize(ColorIds.primaryColorId)));

            Glide.with($this$load).load(obj).apply(options).into($this$load);

        }

    }

    public  static void setVisible(View view, boolean visible, int gone) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : gone);
        }
    }

    public static void setVisible$default(View view, boolean visible, int gone, int mask, Object marker) {
        // Mask bit 1 forces visible to true and bit 2 forces the hidden state to View.GONE; for
        // example mask 2 hides with GONE when visible is false.
        setVisible(view, (mask & 1) != 0 ? true : visible, (mask & 2) != 0 ? View.GONE : gone);
    }
}
