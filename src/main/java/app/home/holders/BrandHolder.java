/*
 * Shows a brand row with its name decoded from HTML and its count in parentheses, so a count of 12
 * reads "(12)". A tap passes the brand to the callback. The constructor hands only the view to
 * RecyclerView.ViewHolder.
 */
package app.home.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.ui.widget.NormalTextView;
import com.gartetra.consumeraswatson.model.Product;

import com.fendenia.marionnaudfrance.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BrandHolder extends RecyclerView.ViewHolder {
    public BrandHolder(Context context, View itemView) {
        super(itemView);
    }

    private static final void onClick(Function1 callback, Product.Brand brand, View view) {
        callback.invoke(brand);
    }

    public final void bind(Product.Brand brand, Function1<? super Product.Brand, Unit> callback) {
        ((NormalTextView) this.itemView.findViewById(R.id.textTitle)).setText(Html.fromHtml(brand.getName()));
        // Each bind sets a new listener that captures this brand, so a recycled row never reports
        // the brand it showed before.
        this.itemView.setOnClickListener(view -> onClick(callback, brand, view));
        ((NormalTextView) this.itemView.findViewById(R.id.textCount)).setText("(" + brand.count + ')');
    }
}
