/*
 * One row of a form, parsed from JSON by Gson. It carries display settings (colors, text,
 * keyboard, padding and line count), the key that the row's value is submitted under, an optional
 * list of choices, and validation rules with their prompts. Boxed fields such as fontSize,
 * maxLength and secure stay null when the JSON omits them, so callers can tell "unset" apart from
 * zero or false. Most fields also have setters, which lets a row be adjusted after parsing.
 */
package com.gartetra.common.form.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class FormItem {

    @SerializedName("action_event")
    private String actionEvent;

    @SerializedName("action_icon")
    private String actionIcon;

    @SerializedName("action_text")
    private String actionText;

    @SerializedName("autocapitalization")
    private String autoCapitalization;

    @SerializedName("background_color")
    private String backgroundColor;

    @SerializedName("button")
    private String button;

    @SerializedName("choices")
    private List<String> choices;

    /**
     * hasChoicesConditions tests only whether this field is present: any non-null value counts,
     * whatever its content.
     */
    @SerializedName("choices_condition")
    private String choicesCondition;

    @SerializedName("font_size")
    private Integer fontSize;

    @SerializedName("group")
    private String group;

    /**
     * FormLayout treats a button row whose id equals "submit" as the form's submit trigger, and
     * that click is not passed on to its button listener.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("invalid_color")
    private String invalid_color;

    @SerializedName("key_path")
    private String keyPath;

    @SerializedName("keyboard_type")
    private String keyboardType;

    @SerializedName("max_length")
    private Integer maxLength;

    @SerializedName("number_of_lines")
    private Integer numberOfLines;

    @SerializedName("padding")
    private List<Integer> padding;

    @SerializedName("placeholder")
    private String placeholder;

    @SerializedName("secure")
    private Boolean secure;

    /**
     * FormLayout.getSubmitMap stores the row's value under this key. Rows without a key are left
     * out of the map, as are rows whose value is null or that the last visibility reload hid.
     */
    @SerializedName("submit_key")
    private String submitKey;

    @SerializedName("text_alignment")
    private String textAlignment;

    @SerializedName("text_color")
    private String textColor;

    @SerializedName("text_size")
    private String textSize;

    @SerializedName("type")
    private String type;

    /**
     * Unlike the other keys, this JSON key is camel case. The field can be null after parsing, so
     * read it through useResources(), which maps null to false.
     */
    @SerializedName("useResources")
    private Boolean useResources;

    @SerializedName("valid_color")
    private String validColor;

    /**
     * Holds the id of another row. When validationKeyPath is "alternateField" and the tapped radio
     * button shows an error, FormLayout.onRadioChanged clears that other row's error. It throws if
     * this id is null.
     */
    @SerializedName("validation_check_id")
    private String validationCheckId;

    @SerializedName("validation_key_path")
    private String validationKeyPath;

    @SerializedName("validation_prompt")
    private String validationPrompt;

    @SerializedName("validation_prompt_id")
    private String validationPromptId;

    /**
     * Each rule pairs a regex pattern with a message and an id. Nothing in this class applies the
     * rules.
     */
    @SerializedName("validation_rules")
    private List<ValidationRule> validationRules;

    /**
     * FormLayout's submit map reads values from the view holders, not from this field.
     */
    @SerializedName("value")
    private String value;

    public final String getActionEvent() {
        return this.actionEvent;
    }

    public final String getActionIcon() {
        return this.actionIcon;
    }

    public final String getActionText() {
        return this.actionText;
    }

    public final String getAutoCapitalization() {
        return this.autoCapitalization;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getButton() {
        return this.button;
    }

    public final List<String> getChoices() {
        return this.choices;
    }

    public final String getChoicesCondition() {
        return this.choicesCondition;
    }

    public final Integer getFontSize() {
        return this.fontSize;
    }

    public final String getGroup() {
        return this.group;
    }

    public final String getId() {
        return this.id;
    }

    public final String getInvalid_color() {
        return this.invalid_color;
    }

    public final String getKeyPath() {
        return this.keyPath;
    }

    public final String getKeyboardType() {
        return this.keyboardType;
    }

    public final Integer getMaxLength() {
        return this.maxLength;
    }

    public final Integer getNumberOfLines() {
        return this.numberOfLines;
    }

    public final List<Integer> getPadding() {
        return this.padding;
    }

    public final String getPlaceholder() {
        return this.placeholder;
    }

    public final Boolean getSecure() {
        return this.secure;
    }

    /**
     * Null when the row has no submit key. FormLayout then skips the row for submit and for lookup
     * by key.
     */
    public final @androidx.annotation.Nullable String getSubmitKey() {
        return this.submitKey;
    }

    public final String getTextAlignment() {
        return this.textAlignment;
    }

    public final String getTextColor() {
        return this.textColor;
    }

    public final String getTextSize() {
        return this.textSize;
    }

    public final String getType() {
        return this.type;
    }

    public final String getValidColor() {
        return this.validColor;
    }

    public final String getValidationCheckId() {
        return this.validationCheckId;
    }

    public final String getValidationKeyPath() {
        return this.validationKeyPath;
    }

    public final String getValidationPrompt() {
        return this.validationPrompt;
    }

    public final String getValidationPromptId() {
        return this.validationPromptId;
    }

    public final List<ValidationRule> getValidationRules() {
        return this.validationRules;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * True for any non-null condition, even one whose content means nothing to the caller.
     */
    public final boolean hasChoicesConditions() {
        return this.choicesCondition != null;
    }

    public final void setActionEvent(String str) {
        this.actionEvent = str;
    }

    public final void setActionIcon(String str) {
        this.actionIcon = str;
    }

    public final void setActionText(String str) {
        this.actionText = str;
    }

    public final void setBackgroundColor(String str) {
        this.backgroundColor = str;
    }

    public final void setChoices(List<String> list) {
        this.choices = list;
    }

    public final void setChoicesCondition(String str) {
        this.choicesCondition = str;
    }

    public final void setFontSize(Integer num) {
        this.fontSize = num;
    }

    public final void setGroup(String str) {
        this.group = str;
    }

    public final void setId(String str) {
        this.id = str;
    }

    public final void setInvalid_color(String str) {
        this.invalid_color = str;
    }

    public final void setKeyPath(String str) {
        this.keyPath = str;
    }

    public final void setKeyboardType(String str) {
        this.keyboardType = str;
    }

    public final void setNumberOfLines(Integer num) {
        this.numberOfLines = num;
    }

    public final void setPadding(List<Integer> list) {
        this.padding = list;
    }

    public final void setPlaceholder(String str) {
        this.placeholder = str;
    }

    public final void setSecure(Boolean bool) {
        this.secure = bool;
    }

    public final void setSubmitKey(String str) {
        this.submitKey = str;
    }

    public final void setTextAlignment(String str) {
        this.textAlignment = str;
    }

    public final void setTextColor(String str) {
        this.textColor = str;
    }

    public final void setType(String str) {
        this.type = str;
    }

    /**
     * Takes a primitive, so once this setter has been called the field can no longer be null.
     */
    public final void setUseResources(boolean z) {
        this.useResources = z;
    }

    public final void setValidColor(String str) {
        this.validColor = str;
    }

    public final void setValidationKeyPath(String str) {
        this.validationKeyPath = str;
    }

    public final void setValidationPrompt(String str) {
        this.validationPrompt = str;
    }

    public final void setValidationPromptId(String str) {
        this.validationPromptId = str;
    }

    public final void setValidationRules(List<ValidationRule> list) {
        this.validationRules = list;
    }

    public final void setValue(String str) {
        this.value = str;
    }

    /**
     * Never returns null: an absent flag reads as false.
     */
    public final Boolean useResources() {
        Boolean bool = this.useResources;
        return bool == null ? Boolean.FALSE : bool;
    }
}
