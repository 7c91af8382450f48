/*
 * Helpers that load an image into an ImageView with Glide and look up a string resource by its
 * name.
 */
package com.gartetra.makeup.ui.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.internal.Intrinsics;

public final class UiExtensionsKt {

    /**
     * Nothing is loaded when the name resolves to null, so the view keeps what it showed before.
     * circleCrop adds Glide's circle crop transform, and Glide.with(view) ties the request to the
     * view's lifecycle.
     */
    public static final void loadImage(ImageView view, String resource, boolean circleCrop) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // A valid URL is loaded as it is, anything else is looked up as a drawable name.
        final Object i = URLUtil.isValidUrl(resource) ? resource : MakeupUtils.INSTANCE.getDrawableId(view.getContext(), resource);
        if (i != null) {
            RequestBuilder<Drawable> request = Glide.with(view).load(i);
            Intrinsics.checkNotNullExpressionValue(request, "with(this).load(resource)");
            if (circleCrop) {
                request = request.apply(RequestOptions.circleCropTransform());
                Intrinsics.checkNotNullExpressionValue(request, "request.apply(RequestOpt…ns.circleCropTransform())");
            }
            request.into(view);
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException, which the catch turns into fallbackString.
     */
    public static final String getStringResource(Context context, String resource, String fallbackString) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(fallbackString, "fallbackString");
        try {
            String string = context.getString(context.getResources().
                    getIdentifier(resource, "string", context.getPackageName()));
            Intrinsics.checkNotNullExpressionValue(string, "{\n        getString(reso…ing\", packageName))\n    }");
            return string;
        } catch (Exception e) {
            return fallbackString;
        }
    }
}
