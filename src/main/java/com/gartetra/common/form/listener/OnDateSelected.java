/*
 * Single-method callback that carries a picked Date.
 */
package com.gartetra.common.form.listener;

import java.util.Date;

/**
 * Receives the date chosen in a form date picker.
 */
public interface OnDateSelected {

    void onDateSelected(Date date);
}
