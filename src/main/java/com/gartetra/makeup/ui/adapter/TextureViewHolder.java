/*
 * Binds one texture option: a preview image loaded from the model's imageResource and a selection
 * frame that follows the item view's selected state. FACTORY ties TextureModel to the itemTexture
 * layout for MultiTypeAdapter. Only the preview image is clickable, and a click passes the adapter
 * position and the model's texture string to its callback.
 */
package com.gartetra.makeup.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.makeup.model.MakeUpShape;
import com.fendenia.marionnaudfrance.R;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;
import com.gartetra.makeup.ui.adapter2.UiExtensionsKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class TextureViewHolder extends BaseViewHolder<TextureViewHolder.TextureModel> {
    public static final TextureViewHolder.TextureFactory FACTORY;

    public TextureViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }

    /**
     * A model with no texture string ignores clicks; otherwise the position is read at click time
     * and sent with that string.
     */
    private static final void onItemClick(TextureViewHolder.TextureModel item, TextureViewHolder viewHolder, View view) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        String imageTexture = item.getImageTexture();
        if (imageTexture != null) {
            int position = viewHolder.getAdapterPosition();
            item.getOnItemClicked().invoke(position, imageTexture);
        }

    }

    @Override
    public void onBind(final TextureViewHolder.TextureModel item) {
        Intrinsics.checkNotNullParameter(item, "item");
        View itemView = this.itemView;
        // The preview view must exist in the layout; the check throws when it is missing, before
        // anything is loaded.
        ImageView imgPreview = (ImageView)itemView.findViewById(R.id.imgPreview);
        Intrinsics.checkNotNullExpressionValue(imgPreview, "imgPreview");
        UiExtensionsKt.loadImage(imgPreview, item.getImageResource(), true);
        // The listener goes on the preview image only, so taps elsewhere in the row do nothing.
        final TextureViewHolder viewHolder = this;
        ((ImageView)itemView.findViewById(R.id.imgPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClick(item, viewHolder, view);
            }
        });
        ((FrameLayout)itemView.findViewById(R.id.selectionFrame)).setSelected(itemView.isSelected());
    }

    static {
        // One shared factory created in the static initializer.
        FACTORY = new TextureViewHolder.TextureFactory();
    }

    /**
     * Provides the TextureModel class, the row layout and the holder constructor that
     * MultiTypeAdapter uses to create and match texture rows.
     */
    public static final class TextureFactory extends BaseViewHolder.ViewHolderFactory<TextureViewHolder, TextureViewHolder.TextureModel> {
        private TextureFactory() {
        }

        @Override
        public Class<TextureViewHolder.TextureModel> getItemClass() {
            return TextureViewHolder.TextureModel.class;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.itemTexture;
        }

        @Override
        public TextureViewHolder newViewHolder(View layout) {
            Intrinsics.checkNotNullParameter(layout, "layout");
            return new TextureViewHolder(layout);
        }
    }

    // ==================================// View holder Model //==================================

    public static final class TextureModel {
        private final String imageResource;
        private final String imageTexture;
        private final MakeUpShape value;
        private final Function2<Integer, String, Unit> onItemClicked;

        public final String getImageResource() {
            return this.imageResource;
        }

        public final String getImageTexture() {
            return this.imageTexture;
        }

        public final Function2<Integer, String, Unit> getOnItemClicked() {
            return this.onItemClicked;
        }

        /**
         * imageResource, value and the callback are required; imageTexture may be null, which
         * makes the row ignore clicks.
         */
        public TextureModel(String imageResource, String imageTexture, MakeUpShape value, Function2<? super Integer, ? super String, Unit> onItemClicked) {
            Intrinsics.checkNotNullParameter(imageResource, "imageResource");
            Intrinsics.checkNotNullParameter(value, "value");
            Intrinsics.checkNotNullParameter(onItemClicked, "onItemClicked");
            this.imageResource = imageResource;
            this.imageTexture = imageTexture;
            this.value = value;
            this.onItemClicked = (Function2<Integer, String, Unit>) onItemClicked;
        }

        @Override
        public String toString() {
            return "Model(imageResource=" + this.imageResource + ", imageTexture=" + this.imageTexture + ", value=" + this.value + ", onItemClicked=" + this.onItemClicked + ")";
        }

        @Override
        public int hashCode() {
            // Hash chains imageResource, imageTexture (0 if null), value and callback, multiplying
            // by 31 before each next field.
            int result = this.imageResource.hashCode() * 31;
            String imageTexture = this.imageTexture;
            return ((result + (imageTexture != null ? imageTexture.hashCode() : 0)) * 31 + this.value.hashCode()) * 31 + this.onItemClicked.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // An identical reference is equal at once; otherwise all four fields must match under
            // null-safe comparison.
            if (this != o) {
                if (o instanceof TextureViewHolder.TextureModel) {
                    TextureViewHolder.TextureModel other = (TextureViewHolder.TextureModel) o;
                    if (Intrinsics.areEqual(this.imageResource, other.imageResource) && Intrinsics.areEqual(this.imageTexture, other.imageTexture) && Intrinsics.areEqual(this.value, other.value) && Intrinsics.areEqual(this.onItemClicked, other.onItemClicked)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }
}
