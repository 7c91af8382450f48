/*
 * Preference form that keeps the parent layout's view holders except in one case. When a boolean
 * app setting is on, the push-notification and geolocation items get switch rows inflated from
 * form_item_pref. A click on the push row opens the system notification settings, and a click on
 * the geolocation row opens the app settings screen. Every other item, and both of these items
 * when the setting is off, keep the holder that the parent built.
 */
package com.fendenia.marionnaudfrance.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormType;
import com.gartetra.common.form.viewholder.VHFormItem;

import java.util.Objects;

public final class ChangeContactPreferenceForm extends FormLayoutFendenia {
    public ChangeContactPreferenceForm(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected VHFormItem<?, ?> inflateView(FormItem item, FormType formType, int parentOrientation) {
        // The parent holder is always built first; it is thrown away when one of the two ids below
        // matches.
        VHFormItem viewHolderItem = super.inflateView(item, formType, parentOrientation);
        if (AppHelper.getBooleanSetting(this.getContext(), ConfigKey.IsActiveA4SLibrary)) {
            SwitchPrefFormItem item_switch  ;
            // Ids are compared with Objects.equals, so an item with a null id falls through to the
            // parent holder.
            if (Objects.equals(item.getId(), "prefsPushNotification")) {
                View pushView = View.inflate(this.getContext(), R.layout.form_item_pref, null);
                item_switch = new SwitchPrefFormItem(pushView, item);
                item_switch.setClickListener(view -> onPushSettingsClick(this,view));
                viewHolderItem = item_switch;
            }

            if (Objects.equals(item.getId(), "prefsGeoLocation")) {
                View geoLocationView = View.inflate(this.getContext(), R.layout.form_item_pref, null);
                item_switch = new SwitchPrefFormItem(geoLocationView, item);
                item_switch.setClickListener(view -> onGeoLocationSettingsClick(this,view));
                viewHolderItem = item_switch;
            }
        }
        return viewHolderItem;
    }
    /**
     * The clicked view is ignored; only the form's context is needed to open the settings screen.
     */
    private static final void onPushSettingsClick(ChangeContactPreferenceForm form, View view) {
        AppHelper.openNotificationSettings(form.getContext());
    }

    private static final void onGeoLocationSettingsClick(ChangeContactPreferenceForm form, View view) {
        AppHelper.openAppSettings(form.getContext());
    }

    @Override
    public void _$_clearFindViewByIdCache() {
    }
}
