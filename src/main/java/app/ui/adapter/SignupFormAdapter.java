/*
 * Backs a ListView of signup form items, where section items become plain title rows and every
 * other item becomes a row with an uppercased label and its value. getView inflates a row through
 * createView only when no recycled view is offered, and stores the holder as the view's tag.
 * bindView reads that tag back to fill in the text. The view type is the item type's ordinal and
 * the type count is the number of enum values, so ListView only recycles rows built for the same
 * type. Section rows report themselves as disabled.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.SignupFormItem;

import java.util.List;

public class SignupFormAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; a null list makes getCount return zero.
     */
    private List<SignupFormItem> items;

    public SignupFormAdapter(Context context, List<SignupFormItem> items) {
        this.context = context;
        this.items = items;
    }

    private void bindView(SignupFormItem item, int position, View convertView) {
        FormViewHolder holder = (FormViewHolder)convertView.getTag();
        Context itemContext = convertView.getContext();
        String value;
        if (holder instanceof PersonalInfoHolder) {
            value = item.getLocalizedValue(itemContext);
            // Secure items show a fixed mask in place of their value.
            if (item.isSecure().booleanValue()) {
                value = "******";
            }

            PersonalInfoHolder personalInfoHolder = (PersonalInfoHolder)holder;
            // The label is the placeholder uppercased with asterisks removed, e.g. "Email*"
            // becomes "EMAIL".
            personalInfoHolder.titleView.setText(item.getPlaceholder(itemContext).toUpperCase().replace("*", ""));
            personalInfoHolder.valueView.setText(value);
        }

        if (holder instanceof SectionTitleHolder) {
            ((SectionTitleHolder)holder).titleView.setText(item.getPlaceholder(itemContext));
        }

    }

    private View createView(ViewGroup parent, int position) {
        SignupFormItem item = (SignupFormItem)this.items.get(position);
        View v;
        FormViewHolder holder;
        // Only the section type gets the section layout; every other type shares the personal-info
        // row.
        switch (item.getType()) {
            case section:{
                v = LayoutInflater.from(this.context).inflate(R.layout.item_list_section, parent, false);
                holder = new SectionTitleHolder(v);
                break;
            }

            default:
                v = LayoutInflater.from(this.context).inflate(R.layout.item_list_personal_info, parent, false);
                holder = new PersonalInfoHolder(v);
        }

        // bindView casts this tag to choose how to fill the row.
        v.setTag(holder);
        return v;
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int position) {
        return this.items != null?this.items.get(position):null;
    }

    public long getItemId(int position) {
        return (long)position;
    }

    public int getItemViewType(int position) {
        return ((SignupFormItem)this.items.get(position)).getType().ordinal();
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        if (convertView == null) {
            v = this.createView(parent, position);
        }

        this.bindView((SignupFormItem)this.items.get(position), position, v);
        return v;
    }

    public int getViewTypeCount() {
        return SignupFormItem.Type.values().length;
    }

    public boolean isEnabled(int position) {
        // XOR with true negates the check: section rows are not clickable, and all other rows are.
        return (((SignupFormItem)this.items.get(position)).getType().equals(SignupFormItem.Type.section) ^ true);
    }

    /**
     * Common base type, so the tag can be cast once and then tested for its subtype.
     */
    private static class FormViewHolder {

        public FormViewHolder(View v) {
        }

    }

    protected static class PersonalInfoHolder extends FormViewHolder {
        TextView titleView;
        TextView valueView;

        PersonalInfoHolder(View v) {
            super(v);
            this.titleView = (TextView)v.findViewById(R.id.title);
            this.valueView = (TextView)v.findViewById(R.id.value);
        }


    }

    protected static class SectionTitleHolder extends FormViewHolder {
        TextView titleView;

        SectionTitleHolder(View v) {
            super(v);
            this.titleView = (TextView)v.findViewById(R.id.title);
        }


    }
}
