/*
 * Binds one popular-search suggestion row. The keyword is parsed as HTML into the label, and a tap
 * anywhere on the row passes this suggestion to the supplied Kotlin callback through a static
 * helper that ignores the clicked view.
 */
package app.home.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.ui.widget.NormalTextView;
import com.gartetra.consumeraswatson.model.SuggestionsSearchResult;

import com.fendenia.marionnaudfrance.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SuggestionViewHolder extends RecyclerView.ViewHolder {
    public SuggestionViewHolder(Context context, View itemView) {
        super(itemView);
    }

    private static final void onSuggestionClick(Function1 callback, SuggestionsSearchResult.PopularSuggestion suggestion, View view) {
        callback.invoke(suggestion);
    }

    public final void bindSuggestion(SuggestionsSearchResult.PopularSuggestion suggestion, Function1<? super SuggestionsSearchResult.PopularSuggestion, Unit> callback) {
        ((NormalTextView) this.itemView.findViewById(R.id.labelText)).setText(Html.fromHtml(suggestion.getKeyword()));
        this.itemView.setOnClickListener(view -> onSuggestionClick(callback, suggestion, view));
    }
}
