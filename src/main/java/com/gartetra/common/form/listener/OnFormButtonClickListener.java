/*
 * Callback for clicks on form buttons, given the button's FormItem and its Button view.
 */
package com.gartetra.common.form.listener;

import android.widget.Button;

import com.gartetra.common.form.model.FormItem;

/**
 * Notified when a form button other than "submit" is clicked.
 */
public interface OnFormButtonClickListener {

    void onButtonClick(FormItem formItem, Button button);
}
