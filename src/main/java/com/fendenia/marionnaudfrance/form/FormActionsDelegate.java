/*
 * Passes form-library events on to one optional listener that can be set or replaced at any time.
 * Each event is dropped silently while no listener is set.
 */
package com.fendenia.marionnaudfrance.form;

import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.viewholder.VHFormItem;

import java.util.HashMap;

public final class FormActionsDelegate implements OnFormActions {
    private FormActionsDelegate.Listener listener;

    public final void setListener(FormActionsDelegate.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActionPerformed(String name, String actionId) {
        // Reading the field once means the null check and the call use the same listener, even if
        // setListener replaces it in between.
        FormActionsDelegate.Listener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onActionPerformed(name, actionId);
        }
    }

    @Override
    public void onSubmitClick(HashMap<String, Object> values) {
        FormActionsDelegate.Listener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onSubmitClick(values);
        }
    }

    @Override
    public <T> void onValueChanged(VHFormItem<?, ?> viewHolder, FormItem formItem, T value, boolean resendError) {
        FormActionsDelegate.Listener currentListener = this.listener;
        if (currentListener != null) {
            // Values of any type reach the listener as text through String.valueOf, so a null
            // value arrives as the four-character string "null".
            currentListener.onValueChanged2(viewHolder, formItem, String.valueOf(value), resendError);
        }

    }

    /**
     * Mirrors the library callbacks, except that the changed value arrives already converted to a
     * String.
     */
    public interface Listener {
        void onActionPerformed(String name, String actionId);

        void onSubmitClick(HashMap<String, Object> values);

        void onValueChanged2(VHFormItem<?, ?> viewHolder, FormItem formItem, String value, boolean resendError);
    }
}
