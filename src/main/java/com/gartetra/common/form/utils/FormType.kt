/*
 * Maps each form item type string to its row layout and holder class. getIndex turns a type string
 * into a view type and getType turns it back. View types are positions in this list, so moving or
 * inserting an entry changes the numbers of those after it. PICKER and PICKER_LABEL share a layout
 * but keep distinct view types and holders.
 */
package com.gartetra.common.form.utils

import androidx.annotation.LayoutRes
import com.fendenia.marionnaudfrance.R
import com.gartetra.common.form.viewholder.VHFormItem
import com.gartetra.common.form.viewholder.VHFormItemAutocompleteTextField
import com.gartetra.common.form.viewholder.VHFormItemButton
import com.gartetra.common.form.viewholder.VHFormItemDatePicker
import com.gartetra.common.form.viewholder.VHFormItemInternationalPhoneNumber
import com.gartetra.common.form.viewholder.VHFormItemPicker
import com.gartetra.common.form.viewholder.VHFormItemPickerLabel
import com.gartetra.common.form.viewholder.VHFormItemRadio
import com.gartetra.common.form.viewholder.VHFormItemRadioPicker
import com.gartetra.common.form.viewholder.VHFormItemSwitch
import com.gartetra.common.form.viewholder.VHFormItemTextField
import com.gartetra.common.form.viewholder.VHFormItemTextStatic
import com.gartetra.common.form.viewholder.VHFormItemView

/**
 * The item types of the form JSON ("type"), each with its row layout and holder class; the
 * RecyclerView view type of an item is the ordinal of its type.
 */
enum class FormType(
    val value: String,
    @LayoutRes val layout: Int,
    val viewHolderClass: Class<out VHFormItem<*, *>>
) {
    /**
     * Ordinal 0, so view type 0.
     */
    TEXT_FIELD("text_field", R.layout.form_item_text_field, VHFormItemTextField::class.java),
    AUTOCOMPLETE_TEXT_FIELD("autocomplete_text_field", R.layout.form_item_autocomplete_field, VHFormItemAutocompleteTextField::class.java),
    PHONE_INTERNATIONAL("phone_international", R.layout.form_item_phone_international, VHFormItemInternationalPhoneNumber::class.java),
    PICKER("picker", R.layout.form_item_picker, VHFormItemPicker::class.java),
    /**
     * Uses the same layout as PICKER with a different holder class. The separate entry keeps a
     * distinct view type, so RecyclerView never reuses a holder of one class for a row of the
     * other.
     */
    PICKER_LABEL("picker_label", R.layout.form_item_picker, VHFormItemPickerLabel::class.java),
    DATE_PICKER("date_picker", R.layout.form_item_date_picker, VHFormItemDatePicker::class.java),
    RADIO("radio", R.layout.form_item_radio, VHFormItemRadio::class.java),
    RADIO_PICKER("radio_picker", R.layout.form_item_radio_picker, VHFormItemRadioPicker::class.java),
    SWITCH("switch", R.layout.form_item_switch, VHFormItemSwitch::class.java),
    BUTTON("button", R.layout.form_item_button, VHFormItemButton::class.java),
    TEXT_STATIC("text_static", R.layout.form_item_text_static, VHFormItemTextStatic::class.java),
    VIEW("view", R.layout.form_item_view, VHFormItemView::class.java);

    /**
     * Example: getIndex("radio") is 6 and getType(6) is RADIO. getIndex("unknown") is -1, and
     * getType(-1) is null, as is getType(12) with twelve entries.
     */
    companion object {
        /** The type of a view type, or null for -1 and other unknown view types. */
        @JvmStatic
        fun getType(viewType: Int): FormType? = values().getOrNull(viewType)

        /** The view type of a type string, or -1 when no type has that value. */
        @JvmStatic
        fun getIndex(type: String): Int = values().indexOfFirst { it.value == type }

        /**
         * Exact, case-sensitive comparison with the entry's string.
         */
        @JvmStatic
        fun isValue(type: String, formType: FormType): Boolean = type == formType.value
    }
}
