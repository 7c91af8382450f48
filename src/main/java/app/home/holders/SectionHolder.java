/*
 * Clickable row that shows the text of a store detail section in its title view; clicks are
 * handled by ClickableHolder.
 */
package app.home.holders;

import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;

import app.ui.adapter.StoreDetailAdapter;

public final class SectionHolder extends ClickableHolder {
    public SectionHolder(View itemView) {
        super(itemView);
    }

    public final void bind(StoreDetailAdapter.SectionItem section) {
        TextView textView = (TextView) this.itemView.findViewById(R.id.title);
        textView.setText(section.getText());
    }
}
