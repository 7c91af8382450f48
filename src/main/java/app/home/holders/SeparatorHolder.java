/*
 * Search results row that shows a separator item's title in a bold text view. The constructor
 * hands only the view to RecyclerView.ViewHolder.
 */
package app.home.holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.ui.widget.BoldTextView;

import com.fendenia.marionnaudfrance.R;
import app.ui.adapter.SearchResultsAdapter;

public final class SeparatorHolder extends RecyclerView.ViewHolder {
    public SeparatorHolder(Context context, View itemView) {
        super(itemView);
    }

    public final void bind(SearchResultsAdapter.SeparatorItem separator) {
        ((BoldTextView) this.itemView.findViewById(R.id.textTitle)).setText(separator.getTitle());
    }
}
