package com.gartetra.makeup.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.module.common.catalog.texture.CatalogItem;
import app.module.makeup.LayoutIds;
import app.module.makeup.ViewIds;

import com.gartetra.makeup.ui.adapter2.BaseViewHolder;
import com.gartetra.makeup.ui.adapter2.UiExtensionsKt;

import k.b0.c.p_2;
import k.b0.d.j_2;
import k.v;

/**
 * Shows one texture preview. Only the preview image responds to clicks.
 */
public final class TextureViewHolder extends BaseViewHolder<TextureViewHolder.TextureModel> {
    public static final TextureViewHolder.TextureFactory FACTORY;

    public TextureViewHolder(View itemView) {
        super(itemView);
        j_2.f(itemView, "itemView");
    }

    private static final void onItemClick(TextureViewHolder.TextureModel item, TextureViewHolder viewHolder, View view) {
        j_2.f(item, "$item");
        j_2.f(viewHolder, "this$0");
        String imageTexture = item.getImageTexture();
        // Models without a texture ignore clicks, so the callback never receives null.
        if (imageTexture != null) {
            int position = viewHolder.getAdapterPosition();
            item.getOnItemClicked().g(position, imageTexture);
        }

    }

    @Override
    public void bind(final TextureViewHolder.TextureModel item) {
        j_2.f(item, "item");
        View itemView = this.itemView;
        ImageView imgPreview = (ImageView)itemView.findViewById(ViewIds.imgPreview);
        // Fails fast if the layout lacks the preview view, before the image is loaded into it.
        j_2.e(imgPreview, "imgPreview");
        UiExtensionsKt.loadImage(imgPreview, item.getImageResource(), true);
        final TextureViewHolder viewHolder = this;
        ((ImageView)itemView.findViewById(ViewIds.imgPreview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClick(item, viewHolder, view);
            }
        });
        ((FrameLayout)itemView.findViewById(ViewIds.selectionFrame)).setSelected(itemView.isSelected());
    }

    static {
        FACTORY = new TextureViewHolder.TextureFactory();
    }

    public static final class TextureFactory extends BaseViewHolder.ViewHolderFactory<TextureViewHolder, TextureViewHolder.TextureModel> {
        private TextureFactory() {
        }

        @Override
        public Class<TextureViewHolder.TextureModel> getItemClass() {
            return TextureViewHolder.TextureModel.class;
        }

        @Override
        public int getLayoutRes() {
            return LayoutIds.itemTexture;
        }

        @Override
        public TextureViewHolder newViewHolder(View layout) {
            j_2.f(layout, "layout");
            return new TextureViewHolder(layout);
        }
    }

    // ==================================// View holder Model //==================================

    public static final class TextureModel {
        private final String imageResource;
        private final String imageTexture;
        private final CatalogItem value;
        private final p_2<Integer, String, v> onItemClicked;

        public final String getImageResource() {
            return this.imageResource;
        }

        public final String getImageTexture() {
            return this.imageTexture;
        }

        public final p_2<Integer, String, v> getOnItemClicked() {
            return this.onItemClicked;
        }

        public TextureModel(String imageResource, String imageTexture, CatalogItem value, p_2<? super Integer, ? super String, v> onItemClicked) {
            j_2.f(imageResource, "imageResource");
            j_2.f(value, "value");
            j_2.f(onItemClicked, "onItemClicked");
            this.imageResource = imageResource;
            this.imageTexture = imageTexture;
            this.value = value;
            this.onItemClicked = (p_2<Integer, String, v>) onItemClicked;
        }

        @Override
        public String toString() {
            return "Model(imageResource=" + this.imageResource + ", imageTexture=" + this.imageTexture + ", value=" + this.value + ", onItemClicked=" + this.onItemClicked + ")";
        }

        @Override
        public int hashCode() {
            int result = this.imageResource.hashCode() * 31;
            String imageTexture = this.imageTexture;
            return ((result + (imageTexture != null ? imageTexture.hashCode() : 0)) * 31 + this.value.hashCode()) * 31 + this.onItemClicked.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof TextureViewHolder.TextureModel) {
                    TextureViewHolder.TextureModel other = (TextureViewHolder.TextureModel) o;
                    if (j_2.b(this.imageResource, other.imageResource) && j_2.b(this.imageTexture, other.imageTexture) && j_2.b(this.value, other.value) && j_2.b(this.onItemClicked, other.onItemClicked)) {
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
