/*
 * Search suggestion row: the term is rendered from HTML, so markup in it shows as formatting
 * rather than as tags, and a tap passes the suggestion to the callback.
 */
package app.home.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.ui.widget.NormalTextView;
import com.gartetra.consumeraswatson.model.SearchResult;

import com.fendenia.marionnaudfrance.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SuggestionHolder extends RecyclerView.ViewHolder {
    public SuggestionHolder(Context context, View itemView) {
        super(itemView);
    }

    private static final void onClick(Function1 callback, SearchResult.Suggestion suggestion, View view) {
        callback.invoke(suggestion);
    }

    public final void bind(SearchResult.Suggestion suggestion, Function1<? super SearchResult.Suggestion, Unit> callback) {
        ((NormalTextView) this.itemView.findViewById(R.id.textTitle)).setText(Html.fromHtml(suggestion.getTerm()));
        // The lambda captures this suggestion, and each bind replaces it, so a recycled row
        // reports its current suggestion.
        this.itemView.setOnClickListener(view -> onClick(callback, suggestion, view));
    }
}
