/*
 * Binds one product category row. The label shows the category breadcrumbs parsed as HTML, and the
 * count appears in parentheses, so a count of 12 shows as "(12)". A tap anywhere on the row passes
 * the category to the supplied Kotlin callback.
 */
package app.home.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.ui.widget.NormalTextView;
import com.gartetra.consumeraswatson.model.ProductCategory;

import com.fendenia.marionnaudfrance.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public CategoryViewHolder(Context context, View itemView) {
        super(itemView);
    }

    private static final void onCategoryClick(Function1 callback, ProductCategory category, View view) {
        callback.invoke(category);
    }

    public final void bindCategory(ProductCategory category, Function1<? super ProductCategory, Unit> callback) {
        ((NormalTextView) this.itemView.findViewById(R.id.labelText)).setText(Html.fromHtml(category.getBreadcrumbs()));
        // The lambda captures this bind's category, so a recycled row reports the category it was
        // last bound to.
        this.itemView.setOnClickListener(view -> onCategoryClick(callback, category, view));
        ((NormalTextView) this.itemView.findViewById(R.id.countText)).setText("(" + category.count + ")");
    }
}
