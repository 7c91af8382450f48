/*
 * Form layout that changes how the shared form library builds view holders. inflateView picks
 * app-specific layouts for several static and switch item types and gives two marketing opt-ins a
 * different indicator. inflateLayout passes picker holders parallel lists of labels and keys:
 * titles from string arrays, EU countries from the billing config, and phone prefixes from a
 * bundled JSON asset. It also disables opt-in switches for underage users when a setting asks for
 * it, and installs a handler that moves focus to the first invalid field. The nested loader reads
 * and reshapes the phone-code asset and is shared through a static instance.
 */
package com.fendenia.marionnaudfrance.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.config.Country2;
import com.fendenia.marionnaudfrance.application.config.EBillingConfig;
import com.fendenia.marionnaudfrance.utils.AppHelpers;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.ui.FormLayout;
import com.gartetra.common.form.utils.FormType;
import com.gartetra.common.form.validator.FormValidatorError;
import com.gartetra.common.form.viewholder.VHFormItem;
import com.gartetra.common.form.viewholder.VHFormItemSwitch;
import com.gartetra.common.form.viewholder.VHFormItemTextStatic;

import app.form.view.OptInSwitchViewHolder;
import app.form.view.SwitchFormLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public class FormLayoutFendenia extends SwitchFormLayout {
    /**
     * The loader holds no state, so each call through it opens and parses the asset again.
     */
    public static final FormLayoutFendenia.PhoneCodesLoader loader = new FormLayoutFendenia.PhoneCodesLoader((DefaultConstructorMarker)null);

    public FormLayoutFendenia(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returns the values list first and the keys list second, each a mutable LinkedList copy of
     * its resource array. Entry i of one list matches entry i of the other only if the two arrays
     * are ordered alike.
     */
    private final LinkedList<String>[] loadValuesAndKeys(int valuesArray, int keysArray) {
        String[] tempValues_array = this.getContext().getResources().getStringArray(valuesArray);
        List<String> tempValues = (List)(new LinkedList<>(ArraysKt.toList(tempValues_array)));
        String[] tempKeys_array = this.getContext().getResources().getStringArray(keysArray);
        List<String> tempKeys = (List)(new LinkedList<>(ArraysKt.toList(tempKeys_array)));
        return new LinkedList[]{(LinkedList)tempValues, (LinkedList)tempKeys};
    }

    /**
     * Builds the labels and then the country codes from the same countries list in the same order,
     * so index i of both lists refers to the same Country2.
     */
    private final LinkedList<String>[] getEuCountries() {
        EBillingConfig europeanBillingInfo  = AppHelper.getEuropeanBillingInfo(this.getContext());
        Iterable<Country2> countries = europeanBillingInfo .getCountries();
        // Presizes the list to the collection's size; for an iterable that is not a collection, it
        // falls back to 10.
        Collection labels = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(countries, 10));
        for (Country2 item : countries) {
            labels.add(item.getLabel());
        }
        LinkedList labelList = new LinkedList(labels);
        countries = europeanBillingInfo .getCountries();
        Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(countries, 10));
        for (Country2 item : countries) {
            values.add(item.getCountryCode());
        }
        LinkedList codeList = new LinkedList(values);
        return new LinkedList[]{labelList, codeList};
    }

    private final LinkedList<String>[] getInternationalPrefixes() {
        FormLayoutFendenia.PhoneCodesLoader phoneCodesLoader = loader;
        Context context = this.getContext();
        return phoneCodesLoader.getPhoneCodeLists(context);
    }

    /**
     * title_values comes first in the result, and inflateLayout selects its first entry by
     * default.
     */
    private final LinkedList<String>[] getTitles() {
        return this.loadValuesAndKeys(R.array.title_values, R.array.title_keys);
    }

    @Override
    protected VHFormItem<Object, ?> inflateLayout(int item) {
        // The base holder is built first; everything below only adjusts it or fills in its values.
        VHFormItem viewHolderItem = super.inflateLayout(item);
        // Moves focus to the field of the first validation error
        final class ErrorFocusHandler extends Lambda implements Function1 {
            ErrorFocusHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object p1) {
                this.focusFirstError((LinkedList)p1);
                return Unit.INSTANCE;
            }
            public final void focusFirstError(LinkedList<FormValidatorError> list) {
                // Focuses only the first error. An empty list, an error without a form item id, or
                // an id with no matching holder leaves focus unchanged.
                FormValidatorError formValidatorError  = CollectionsKt.firstOrNull(list);
                if (formValidatorError  != null) {
                    FormLayout layout = FormLayoutFendenia.this;
                    String formItemId = formValidatorError.getFormItemId();
                    if (formItemId != null) {
                        RecyclerView.ViewHolder holder = ((VHFormItem) layout.getViewHolderFromId(formItemId));
                        if (holder != null) {
                            View itemView = holder.itemView;
                            if (itemView != null)
                                itemView.requestFocus();
                        }
                    }
                }
            }
        }
        // A new handler is set on every call and replaces the previous one; each one behaves the
        // same.
        setOnError(new ErrorFocusHandler());
        FormItem formItem = viewHolderItem.getFormItem();
        // A missing form item maps to a null id, so each comparison below fails instead of
        // throwing.
        if (Objects.equals(formItem == null ? null:formItem.getId(), "title")) {
            LinkedList[] valuesKeys = this.getTitles();
            // The holder first receives the values and keys pair, then the first title value as
            // its current value. Example: for title_values [A, B], A is preselected.
            viewHolderItem.setValue(valuesKeys);
            viewHolderItem.setValue(ArraysKt.first(valuesKeys).get(0));
        }  else {
            formItem = viewHolderItem.getFormItem();
            // This branch matches by item id, while the phone branch below matches by item type,
            // so any number of phone fields get the prefix lists.
            if (Objects.equals(formItem == null ? null:formItem.getId(), "eu_country")) {
                viewHolderItem.setValue(this.getEuCountries());
            } else {
                formItem = viewHolderItem.getFormItem();
                // Each phone field makes the loader read and parse the JSON asset again.
                if (Objects.equals(formItem != null ? formItem.getType() : null, "phone_international")) {
                    viewHolderItem.setValue(this.getInternationalPrefixes());
                } else if (AppHelper.getBooleanSetting(this.getContext(), ConfigKey.DisableTCIfUnderage)) {
                    // Underage users cannot change any preference except push and geolocation
                    boolean ok = true;
                    // The two checks leave ok true only for prefsGeoLocation and
                    // prefsPushNotification; every other item can be disabled. This branch is
                    // reached only by items that are not titles, EU countries or international
                    // phones.
                    if (!Objects.equals(viewHolderItem.getFormItem() == null  ? null : viewHolderItem.getFormItem().getId(),"prefsGeoLocation")){
                        ok = false;
                    }
                    if (!ok){
                        FormItem formItem1 = viewHolderItem.getFormItem();
                        if (Objects.equals(formItem1 == null  ? null : formItem1.getId(), "prefsPushNotification"))
                            ok = true;
                    }
                    // The underage check runs only for items that are not exempt. Only holders of
                    // type OptInSwitchViewHolder are disabled; other holders stay as they are.
                    if (!ok &&  AppHelper.isUnderage(this.getContext())) {
                        OptInSwitchViewHolder optInSwitchViewHolder = viewHolderItem instanceof OptInSwitchViewHolder ? (OptInSwitchViewHolder)viewHolderItem : null;
                        if (optInSwitchViewHolder != null)
                            optInSwitchViewHolder.setEnabled(false);
                    }
                }
            }
        }
        return viewHolderItem;
    }

    @Override
    protected VHFormItem<?, ?> inflateView(FormItem item, FormType formType, int parentOrientation) {
        VHFormItem viewHolderItem;
        if (Objects.equals(item.getType(), "static_card_header")) {
            // Passing false means this layout only supplies layout params; the view is not
            // attached here, and the caller attaches it.
            View cardHeaderView = LayoutInflater.from(this.getContext()).inflate(R.layout.form_request_card_header, this, false);
            viewHolderItem = new CardHeaderViewHolder(cardHeaderView);
        } else if (Objects.equals(item.getType(), "static_list_section")) {
            View sectionView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_list_section_form, this, false);
            viewHolderItem = new SectionFormItem(sectionView);
        } else  if (Objects.equals(item.getType(), "static_nofont")) {
            View noFontView = LayoutInflater.from(this.getContext()).inflate(R.layout.form_item_text_static_nofont, this, false);
            viewHolderItem = new VHFormItemTextStatic(noFontView);
        } else  if (Objects.equals(item.getType(), "static_close")) {
            View closeView = LayoutInflater.from(this.getContext()).inflate(R.layout.form_item_text_static_less_margin, this, false);
            viewHolderItem = new VHFormItemTextStatic(closeView);
        } else if (Objects.equals(item.getType(), "switch_picker_disclosure")) {
            View switchPickerView = LayoutInflater.from(this.getContext()).inflate(R.layout.form_item_switch_picker, this, false);
            viewHolderItem = new VHFormItemSwitch(switchPickerView);
        } else {
            // Types without a special case use the library's default holder.
            viewHolderItem = super.inflateView(item, formType, parentOrientation);
            // For marketingEmail and marketingPost the default holder is cast to VHFormItemSwitch,
            // so these ids must be defined as switch items.
            if (CollectionsKt.contains(CollectionsKt.listOf(new String[] { "marketingEmail", "marketingPost" }), item.getId())) {
                // Marketing opt-ins are shown with the radio button indicator
                  VHFormItemSwitch switchItem = (VHFormItemSwitch)viewHolderItem;
                TypedValue indicator = new TypedValue();
                // Resolving with true follows attribute references down to a final drawable
                // resource id. That id becomes the left compound drawable of the holder's
                // checkbox.
                this.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, indicator, true);
                    switchItem.getCheckbox().setCompoundDrawablesWithIntrinsicBounds(indicator.resourceId, 0, 0, 0);

            }
        }
        return viewHolderItem;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
    }

    public static final class PhoneCodesLoader {
        private PhoneCodesLoader() {
        }
        /**
         * Reads all of phoneCodes.json as UTF-8 and parses it as a JSON array. If opening or
         * reading fails, it prints the stack trace and the default text "[]" produces an empty
         * array.
         */
        public final JsonArray loadPhoneCodes(Context context) {
            String phoneCodesContent = "[]";
            try {
                InputStream is = context.getAssets().open("phoneCodes.json");
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                Charset charset = Charset.forName("UTF-8");
                phoneCodesContent = new String(buffer, charset);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object fromJson = (new Gson()).fromJson(phoneCodesContent, JsonArray.class);
            return (JsonArray)fromJson;
        }
        /**
         * Returns display strings first and ISO codes second. Both come from two passes over the
         * same parsed array, so index i matches. Each entry must be an object with string
         * countryIso and prefix members. Example: an entry with countryIso "FR" and prefix "+33"
         * gives the countryCodeToFlagEmoji result for "FR" followed by " +33" in the first list,
         * and "FR" in the second.
         */
        public final LinkedList<String>[] getPhoneCodeLists(Context context) {
            JsonArray phoneCodes = this.loadPhoneCodes(context);
            Iterable<JsonElement> labels = phoneCodes;
            Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(labels, 10));
            for (JsonElement element : labels) {
                AppHelpers.Companion helpers = AppHelpers.Companion;
                String countryIso = element.getAsJsonObject().get("countryIso").getAsString();
                values.add(helpers.countryCodeToFlagEmoji(countryIso) + " " + element.getAsJsonObject().get("prefix").getAsString());
            }
            LinkedList prefixList = new LinkedList(values);
            Iterable<JsonElement> values1 = phoneCodes;
            Collection isoCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(values1, 10));
            for (JsonElement element1 : values1) {
                isoCodes.add(element1.getAsJsonObject().get("countryIso").getAsString());
            }
            LinkedList isoCodeList = new LinkedList(isoCodes);
            return new LinkedList[]{prefixList, isoCodeList};
        }
        /**
         * The loop body runs once per element: an element that does not match continues, and
         * either the first match or the end of the array falls through to the single exit below.
         * The result is the first matching entry's prefix, or an empty string when no entry has
         * that countryIso.
         */
        public final String getPrefixForCountry(Context context, String countryIso) {
            Iterator<JsonElement> iterator = this.loadPhoneCodes(context).iterator();
            Object candidate;
            while (true) {
                if (iterator.hasNext()) {
                    candidate = iterator.next();
                    JsonElement it = (JsonElement)candidate;
                    // The comparison is exact and case-sensitive, and a null countryIso never
                    // matches.
                    if (!it.getAsJsonObject().get("countryIso").getAsString().equals(countryIso))
                        continue;
                } else
                    candidate = null;

                JsonElement match = (JsonElement)candidate;
                if (match != null) {
                    JsonObject matchObject = match.getAsJsonObject();
                    if (matchObject != null) {
                        JsonElement prefixElement = matchObject.get("prefix");
                        if (prefixElement != null) {
                            String prefix = prefixElement.getAsString();
                            if (prefix != null)
                                return prefix;
                        }
                    }
                }

                return "";
            }
        }
        /**
         * The ISO code of the app's default country, the key the phone country picker selects by.
         */
        public final String getDefaultCountryCode(Context context) {
            // The config value for DefaultCountryIso is cast to String, so it must be stored as
            // text.
            return (String) FendeniaApp.getAppConfig(context, ConfigKey.DefaultCountryIso);
        }
        public PhoneCodesLoader(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
