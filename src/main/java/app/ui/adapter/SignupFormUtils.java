/*
 * Static helpers for a signup form built from SignupFormItem entries. They inflate the row layout
 * for each item type, gather entered values into a map for submission, test a value against a
 * regex, and show alert and date-picker dialogs. createItemView stores a holder in each row's tag.
 * collectFormValues skips section items and hands its map to a FormSubmitListener, and
 * showDatePicker reports the picked day through a DateSelectedListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import app.util.DateUtils;

import com.fendenia.marionnaudfrance.R;
import com.gartetra.consumeraswatson.model.SignupFormItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public abstract class SignupFormUtils
       extends BaseAdapter
{

    /**
     * Shows a dialog with the launcher icon and a single OK button whose only action is to dismiss
     * it.
     */
    public static void showAlert(
            final Context context,
            final String title,
            final String message ) {
        new AlertDialog.Builder( context )
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog, int which ){

                        dialog.dismiss();
                    }
                })
                .setIcon( R.mipmap.ic_launcher )
                .show();
    }

    /**
     * Keeps the original order and drops every item of type section; a list made only of sections
     * gives an empty result.
     */
    private static ArrayList<SignupFormItem> nonSectionItems(
            final List<SignupFormItem> items) {
        ArrayList<SignupFormItem> result = new ArrayList<>();
        for( SignupFormItem item : items ) {
            if( !item.getType().equals(SignupFormItem.Type.section) )
                result.add( item );
        }
        return result;
    }

    /**
     * Builds a map from submit key to value, using only items that have both a non-empty value and
     * a submit key, so empty fields are left out rather than sent blank. If two items share a
     * submit key, only the later value is kept. The listener is called even when the map is empty,
     * and with a null listener the map is dropped.
     */
    public static void collectFormValues(
            final Context context,
            final List<SignupFormItem> signupFormItems,
            final FormSubmitListener formSubmitListener ) {
        final List<SignupFormItem> nonSectionItems = nonSectionItems( signupFormItems );
        final HashMap<String, Object> result = new HashMap<>();
        for( SignupFormItem item : nonSectionItems ) {
            if( !TextUtils.isEmpty( item.getValue()) && item.getSubmitKey() != null ) {

                Object value;


                // Date picker values go through DateUtils.parseDefault; switch items and all other
                // types keep the raw string.
                if( item.getType().equals(SignupFormItem.Type.date_picker) ) {
                    value = DateUtils.parseDefault(item.getValue());
                } else if( item.getType().equals(SignupFormItem.Type.switch_element) ) {
                    value = item.getValue();
                } else
                    value = item.getValue();

                result.put(item.getSubmitKey(), value);
            }
        }
        if( formSubmitListener != null )
            formSubmitListener.onFormSubmit( result );
    }

    /**
     * String.matches needs the whole target to match. For example, the pattern \d+ accepts 123 but
     * not a123.
     */
    public static boolean matchesPattern(
            final String pattern,
            final String target ) {
        return target.matches(pattern);
    }

    /**
     * Inflates the layout for the given type and stores a matching holder as the row's tag, so
     * later code can fetch it with getTag. A type with no case here yields a bare View tagged with
     * a plain FormItemViewHolder.
     */
    public static View createItemView(
            final Context context,
            final SignupFormItem.Type type,
            final ViewGroup viewGroup ) {
        View result = new View( context );
        FormItemViewHolder holder = new FormItemViewHolder(result);

        switch( type ) {
            case section: {
                result = LayoutInflater.from(context).inflate( R.layout.item_list_section, viewGroup, false);
                holder = new SectionViewHolder(result);
                break;
            }
            case picker: {
                result = LayoutInflater.from( context ).inflate( R.layout.item_list_picker, viewGroup, false);
                holder = new PickerViewHolder(result);
                break;
            }
            case date_picker: {
                result = LayoutInflater.from( context ).inflate( R.layout.item_list_date_picker, viewGroup, false);
                holder = new DatePickerViewHolder(result);
                break;
            }
            case text_field: {
                result = LayoutInflater.from( context ).inflate( R.layout.item_list_text, viewGroup, false);
                holder = new TextFieldViewHolder(result);
                break;
            }
            case switch_element: {
                result = LayoutInflater.from(context).inflate( R.layout.item_list_switch, viewGroup, false);
                holder = new SwitchViewHolder(result);
                break;
            }
            case footer: {
                result = LayoutInflater.from(context).inflate( R.layout.item_list_footer, viewGroup, false);
                holder = new FooterViewHolder(result);
                break;
            }
            case phone_international: {
                result = LayoutInflater.from(context).inflate( R.layout.form_item_international_phone_item, viewGroup, false);
                holder = new PhoneInternationalViewHolder(result);
                break;
            }
            case autocomplete_text_field: {
                result = LayoutInflater.from(context).inflate( R.layout.form_item_autocomplete_text_field, viewGroup, false);
                holder = new AutocompleteFieldViewHolder(result);
                break;
            }
        }

        result.setTag( holder );
        return result;
    }

    /**
     * Opens a dialog whose picker starts at the given date and stops at the current moment.
     * Pressing the set button reports the chosen day and closes the dialog.
     */
    public static void showDatePicker(
            final Context context,
            final Date date,
            final DateSelectedListener dateSelectedListener ) {
        final View view = View.inflate(context, R.layout.dialog_datetime_picker, null);

        final AlertDialog dialog =
                new AlertDialog.Builder( context )
                    .create();

        view.findViewById(R.id.date_time_set).setOnClickListener( new View.OnClickListener(){

            public void onClick(View clickedView ){

                final DatePicker datePicker = view.findViewById(R.id.date_picker);

                datePicker.setSpinnersShown( true );
                datePicker.setCalendarViewShown( false );

                // DatePicker and Calendar both count months from zero, so getMonth passes through
                // unchanged; March is 2 in both. The time is fixed at 12:00 in the default time
                // zone.
                final Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 12, 0);

                if( dateSelectedListener != null )
                    dateSelectedListener.onDateSelected( new Date( calendar.getTimeInMillis()) );

                dialog.dismiss();
            }
        } );



        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        datePicker.setMaxDate( Calendar.getInstance().getTimeInMillis() );

        final Calendar calendar = Calendar.getInstance();
        // Splits the incoming date into year, month and day in the default time zone to preset the
        // picker; the date must not be null.
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The view is attached only after its button listener is wired. The click handler reaches
        // this same dialog through the captured final reference.
        dialog.setView( view );
        dialog.show();
    }

    /**
     * Base tag type stored on every row by createItemView.
     */
    protected static class FormItemViewHolder
    {
        public FormItemViewHolder(final View itemView ) {

        }
    }

    protected static class SectionViewHolder
            extends FormItemViewHolder
    {

        SectionViewHolder(
                final View itemView ) {

            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
        }
    }

    protected static class PickerViewHolder
            extends FormItemViewHolder
    {

        PickerViewHolder(
                final View itemView ) {

            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
            AppCompatSpinner spinner = itemView.findViewById(R.id.spinner);
        }
    }

    protected static class DatePickerViewHolder
            extends FormItemViewHolder
    {

        DatePickerViewHolder(
                final View itemView ) {

            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
        }
    }

    protected static class TextFieldViewHolder
            extends FormItemViewHolder
    {

        TextFieldViewHolder(
                final View itemView ) {

            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
        }
    }

    protected static class SwitchViewHolder
            extends FormItemViewHolder
    {

        private SwitchViewHolder(
                final View itemView ) {

            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
            SwitchCompat switchElement = itemView.findViewById(R.id.switchElement);
        }
    }

    protected static class FooterViewHolder
            extends FormItemViewHolder
    {

        FooterViewHolder(
                final View itemView ) {

            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
            CheckBox acceptTerms = itemView.findViewById(R.id.acceptTerms);
            itemView.findViewById(R.id.submitButton);
        }
    }

    protected static class PhoneInternationalViewHolder
            extends FormItemViewHolder
    {

        PhoneInternationalViewHolder(final View itemView) {
            super(itemView);

            TextView title = itemView.findViewById(R.id.title);
            itemView.findViewById(R.id.submitButton);
        }
    }

    protected static class AutocompleteFieldViewHolder
            extends FormItemViewHolder
    {

        AutocompleteFieldViewHolder(final View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.title);
        }

    }

    /**
     * Receives the map built by collectFormValues, keyed by submit key.
     */
    public interface FormSubmitListener
    {
        void onFormSubmit(
                HashMap<String, Object> nameValueResult );
    }

    /**
     * Receives the picked day, set to noon, from showDatePicker.
     */
    public interface DateSelectedListener
    {
        void onDateSelected(
                Date date );
    }
}
