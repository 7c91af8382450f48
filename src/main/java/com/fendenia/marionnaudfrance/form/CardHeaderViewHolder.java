/*
 * Form view holder that shows a fixed header whose text is an HTML string resource rendered into
 * styled text. It takes no input, so it never reports a value.
 */
package com.fendenia.marionnaudfrance.form;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;


public final class CardHeaderViewHolder extends VHFormItem<Object, Object> {
    public CardHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public String getValue() {
        // Has no editable content, so it always reports null as its value.
        return null;
    }

    @Override
    public void bindView(FormItem item) {
        String headerHtml
                = this.itemView.getContext().getResources().getString(R.string.card_header_t4);
        TextView headerView;
        Spanned headerText;
        // The flags overload of Html.fromHtml exists from API 24. Flag 0 is the legacy mode, which
        // matches the single-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= 24) {
            headerView = (TextView)this.itemView.findViewById(R.id.cardHeaderText);
            headerText = Html.fromHtml(headerHtml, 0);
        } else {
            headerView = (TextView)this.itemView.findViewById(R.id.cardHeaderText);
            headerText = Html.fromHtml(headerHtml);
        }

        headerView.setText(headerText);
        // The header text is set before the base binding runs.
        super.bindView(item);
    }
}
