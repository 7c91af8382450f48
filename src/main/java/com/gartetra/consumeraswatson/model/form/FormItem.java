/*
 * Describes one form row, storing its settings as strings that the getters convert into enums and
 * Android constants. Static factories build section headers, custom rows and submit rows outside
 * the normal field layout. Validation runs through getValidationError. It applies the item's own
 * regex and alternate rules first and then its validation key path. It consults the whole item
 * list for cross-field checks such as password confirmation, alternate groups and e-receipt email.
 * setValue and setChoice keep value and localizedValue in step, so pickers and date pickers hold a
 * raw form beside a displayed one.
 */
package com.gartetra.consumeraswatson.model.form;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import com.google.gson.annotations.SerializedName;

import app.util.DateUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormItem implements Serializable {

    /**
     * Display pattern returned by getDateFormat unless the item supplies its own date_format.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Compared with validation_key_path in isRequired; it equals the name of
     * Validation.requiredField.
     */
    private static final String REQUIRED_FIELD = "requiredField";
    private static final String PRIVACY_AGREEMENT_FIELD = "privacyAgreeFlag";
    /**
     * Pattern for the value kept in value and submitted. It equals DATE_FORMAT, so by default a
     * date's raw and displayed forms read the same.
     */
    public static final String SUBMIT_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * getType maps the stored string onto these names with valueOf, so it must match a constant
     * exactly, case included.
     */
    public enum Type {
        picker, text_field, date_picker, switch_element, section, custom, checkbox, footer, hidden, submit
    }

    /**
     * getButtonAction strips colons before matching these names, so "doScanCard:" yields
     * doScanCard.
     */
    public enum Action {
        doScanCard, doCompanySearch, doZipSearch
    }

    /**
     * Names as written in validation_key_path. getValidationError returns the failing constant's
     * name as its error string.
     */
    public enum Validation {
        requiredField, AlternateRequiredField, email, optionalEmail, EAN13Barcode, OptionalEAN13Barcode, EReceipt, confirmPassword, none
    }

    /**
     * unknown is what getChoicesKeyPath returns for an empty choices_key_path.
     */
    public enum ChoicesKeyPath {
        countries, titles, provides, suggestedAddresses, unknown
    }

    /**
     * Keyboard types
     */
    public enum KeyboardType {
        /**
         * generic is the fallback for an empty or unrecognized keyboard_type.
         */
        numbers, email, phone, generic
    }


    /**
     * Common attributes
     */

    @SerializedName("type")
    private String type;

    @SerializedName("placeholder")
    private String placeholder = "";

    @SerializedName(value = "label")
    private String label = "";

    private Boolean hide_key_after_selection = false;

    private ArrayList<String> choices = new ArrayList<>();

    /**
     * These labels are kept in the same order as choices.
     */
    private ArrayList<String> choicesLabels = new ArrayList<>();

    /**
     * Identifies the field among its siblings. Cross-field checks look for the items whose key
     * path is "pwd" or "emailAddress".
     */
    private String key_path;

    @SerializedName("validation_key_path")
    private String validation_key_path;

    /**
     * Display form of value. setChoice fills it with the picker label, and setValue fills it with
     * the date in display format.
     */
    @SerializedName("localizedValue")
    private String localizedValue;

    @SerializedName("secure")
    private Boolean secure = false;

    /**
     * Raw value that validation checks. For a date picker it holds the date in submit_date_format.
     */
    @SerializedName("value")
    private String value;

    private String button_icon;

    private String button_action;

    @SerializedName("validation_prompt")
    private String validation_prompt;

    /**
     * Checked in list order before validation_key_path. When null, only the key path applies.
     */
    @SerializedName("validation_rules")
    private ArrayList<FormItemValidationRoule> validation_rules;

    private String keyboard_type;
    private String choices_key_path;
    private Boolean read_only = false;
    private String date_format = DATE_FORMAT;
    private String submit_date_format = SUBMIT_DATE_FORMAT;
    private String submit_key;
    private String return_key_type;
    @SerializedName("valid_color")
    private String valid_color;
    @SerializedName("text_alignment")
    private String text_alignment;
    @SerializedName("text_color")
    private String text_color;
    @SerializedName("font_size")
    private String font_size;
    private Integer height_when_closed;
    /**
     * Payload and layout resource for custom and submit rows; other items keep null and 0.
     */
    private Object customObject;
    private int customLayout;


    /**
     * Used by createFormItemWithType; every field keeps its declared default.
     */
    private FormItem() {

    }

    /**
     * Section header whose title is carried in placeholder, where getPlaceholder picks it up.
     */
    private FormItem(String title) {
        this.type = Type.section.name();
        this.placeholder = title;
    }

    private FormItem(FormSection formSection) {
        this.type = Type.section.name();
        this.placeholder = formSection.getTitle();
    }

    /**
     * Custom row rendered from customLayout with customObject as its payload.
     */
    private FormItem(Object customObject, int customLayout) {
        this.type = Type.custom.name();
        this.customObject = customObject;
        this.customLayout = customLayout;
    }

    /**
     * Resolves "R.string.name" placeholders to string resources. The prefix is dropped,
     * languageCode is appended directly to the name, and replacements fill the resource's format
     * arguments. Any other placeholder, or a name with no matching resource (identifier 0), comes
     * back unchanged. For example, "R.string.title" with languageCode "_x" looks up "title_x".
     */
    public static String byIdName(Context context, String placeholder, ArrayList<String> replacements, String languageCode) {
        String toRet;
        if (placeholder.startsWith("R.string.")) {
            String idName = placeholder.replace("R.string.", "");
            if (!TextUtils.isEmpty(languageCode)) {
                idName += languageCode;
            }
            Resources res = context.getResources();
            int resourceId = res.getIdentifier(idName, "string", context.getPackageName());
            if (resourceId != 0) {
                toRet = res.getString(resourceId, replacements != null ? replacements.toArray() : new Object[0]);
            } else {
                toRet = placeholder;
            }
        } else {
            toRet = placeholder;
        }
        return toRet;
    }

    /**
     * The first comma-separated part is the placeholder and the rest are format arguments. For
     * example, "R.string.greet,a,b" resolves R.string.greet with replacements ["a", "b"].
     */
    private static String composeReplacement(Context context, String stringContent, String languageCode) {
        String[] strings = stringContent.split(",");
        ArrayList<String> replacements = new ArrayList<>();
        if (strings.length > 1) {
            replacements.addAll(Arrays.asList(strings).subList(1, strings.length));
        }
        return byIdName(context, strings[0], replacements, languageCode);
    }

    public static FormItem createFormItemWithType(Type type) {
        FormItem toRet = new FormItem();
        toRet.type = type.toString();
        return toRet;
    }

    /**
     * Builds a header from a clone of the section and takes the clone's title. If cloning throws,
     * the stack trace is printed and null is returned.
     */
    public static FormItem createSectionFormItem(FormSection formSection) {
        FormItem toRet;
        try {
            FormSection formSectionClone = (FormSection) formSection.clone();
            toRet = new FormItem(formSectionClone);
        } catch (Exception e) {
            e.printStackTrace();
            toRet = null;
        }
        return toRet;
    }

    public static FormItem createSectionFormItemWithTitle(String title) {
        return new FormItem(title);
    }

    /**
     * With no return key type, getReturnKey gives "" and getReturnKeyType gives IME_ACTION_NEXT.
     */
    public static FormItem createSubmitObject(Object customObject, int customLayout) {
        return createSubmitObject(customObject, customLayout, null);
    }

    /**
     * Starts from the custom-row constructor to keep the payload and layout, then replaces the
     * type with submit.
     */
    public static FormItem createSubmitObject(Object customObject, int customLayout, String returnKeyType) {
        FormItem toRet = new FormItem(customObject, customLayout);
        toRet.type = Type.submit.name();
        toRet.return_key_type = returnKeyType;
        return toRet;
    }

    public static String getLocalizedString(Context context, String rawString) {
        return getLocalizedString(context, rawString, null);
    }

    /**
     * For example, "[Email]" becomes "Email"; context and languageCode do not change the result.
     */
    public static String getLocalizedString(Context context, String rawString, String languageCode) {
        // Only strips the square brackets from the raw string
        return rawString.replace("[", "").replace("]", "");
    }

    /**
     * Accepts a 13-digit EAN after spaces and newlines are removed. The first twelve digits are
     * summed with weight 1 at even indexes and weight 3 at odd ones. The check digit is 10 minus
     * that sum mod 10, with 10 read as 0. For 4006381333931: evens 4+0+3+1+3+9=20, odds
     * 0+6+8+3+3+3=23, 3*23+20=89, and 10-9=1, which matches the last digit.
     */
    public static boolean isEAN13Valid(String ean13) {
        if (TextUtils.isEmpty(ean13)) return false;
        String strippedText = ean13.replace(" ", "").replace("\n", "");

        try {
            // Rejects text whose start cannot be read as a number. NumberFormat parses only a
            // leading prefix, so the digit checks below do the per-character check.
            NumberFormat.getInstance().parse(strippedText);
        } catch (Exception e) {
            return false;
        }

        if (strippedText.length() != 13) {
            return false;
        }

        Integer ean13CheckDigit;
        try {
            ean13CheckDigit = Integer.parseInt(strippedText.substring(strippedText.length() - 1));
        } catch (Exception e) {
            return false;
        }

        String subText = strippedText.substring(0, strippedText.length() - 1);
        // Non-digits in the first twelve characters fail here, before the per-character parseInt
        // calls could throw.
        if (!TextUtils.isDigitsOnly(subText)) return false;
        Integer evens = 0, threeOdds = 0;
        for (int i = 0; i < subText.length(); i++) {
            if (i % 2 != 0) {
                threeOdds += Integer.parseInt("" + subText.charAt(i));
            } else { // Even.
                evens += Integer.parseInt("" + subText.charAt(i));
            }
        }

        Integer evDigit = 3 * threeOdds + evens; // The sum of evens and three times the sum of odds.
        Integer checkDigit = (10 - (evDigit % 10));
        checkDigit = (checkDigit == 10) ? 0 : checkDigit; // A check digit of 10 is considered 0.

        return checkDigit.equals(ean13CheckDigit);
    }

    /**
     * Requires a local part of word characters, dots or hyphens, one or more dot-terminated domain
     * labels, and a last label of two or more letters, matched case-insensitively. A host with no
     * dot therefore fails.
     */
    public static boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) return false;

        String regex = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Compares value with the first item whose key path is "pwd". An empty password fails, and a
     * list with no such item passes.
     */
    public static boolean isPasswordConfirmed(String value, List<FormItem> list) {
        for (FormItem formItem : list) {
            if (formItem.getKeyPath().equals("pwd")) {
                return !TextUtils.isEmpty(formItem.getValue()) && formItem.getValue().equals(value);
            }
        }
        return true;
    }

    /**
     * Passes when no receipt is requested. Otherwise it needs an "emailAddress" item that is
     * non-empty and passes its own validation against the same list.
     */
    public static boolean isValidEreceipt(String value, List<FormItem> list) {

        if ("0".equals(value) || "false".equals(value)) {
            return true; // no eReceipt was to be sent, no validation required
        }
        for (FormItem formItem : list) {
            if (formItem.getKeyPath().equals("emailAddress")) {
                if (!TextUtils.isEmpty(formItem.getValue()) && formItem.checkIsValid(list)) {
                    return true; // eReceipt is set to send a receipt and valid e-mail is entered
                }
            }
        }
        return false;
    }

    /**
     * Both a null and an empty error string count as valid.
     */
    public boolean checkIsValid(List<FormItem> list) {
        String errString = getValidationError(list);
        return (errString == null || TextUtils.isEmpty(errString));
    }

    public Action getButtonAction() {
        if (TextUtils.isEmpty(this.button_action)) {
            return null;
        }
        // A name that matches no Action after colons are removed makes valueOf throw
        // IllegalArgumentException.
        return Action.valueOf(this.button_action.replace(":", ""));
    }

    /**
     * Looks up button_icon as a drawable name, giving 0 when it is empty or not found.
     */
    public int getButtonIcon(Context context) {
        if (TextUtils.isEmpty(this.button_icon)) {
            return 0;
        }
        return context.getResources().getIdentifier(this.button_icon, "drawable", context.getPackageName());
    }

    public ArrayList<String> getChoices() {
        return this.choices;
    }

    public ChoicesKeyPath getChoicesKeyPath() {
        if (TextUtils.isEmpty(this.choices_key_path)) {
            return ChoicesKeyPath.unknown;
        }
        // A name that matches no constant makes valueOf throw IllegalArgumentException.
        return ChoicesKeyPath.valueOf(this.choices_key_path) == null ? ChoicesKeyPath.unknown : ChoicesKeyPath.valueOf(this.choices_key_path);
    }

    /**
     * Labels run parallel to choices. With no labels, the choices serve as labels, so an index
     * from getCurrentChoice works in either list.
     */
    public ArrayList<String> getChoicesLabels() {

        if (this.choicesLabels == null) {
            return getChoices();
        }
        if (this.choicesLabels.size() == 0) {
            return getChoices();
        }
        return this.choicesLabels;
    }

    /**
     * Index of the first choice equal to value, ignoring case, or -1 for an empty value or no
     * match. For example, value "fr" with choices [DE, FR] gives 1.
     */
    public int getCurrentChoice() {

        if (TextUtils.isEmpty(this.getValue())) {
            return -1;
        } else {
            for (int i = 0; i < getChoices().size(); i++) {
                if (getChoices().get(i).equalsIgnoreCase(getValue())) {
                    return i;
                }
            }
            return -1;
        }
    }

    public int getCustomLayout() {
        return this.customLayout;
    }

    public Object getCustomObject() {
        return this.customObject;
    }

    public String getDateFormat() {
        return this.date_format;
    }

    public String getFontSize() {
        return this.font_size;
    }

    public Integer getHeightWhenClosed() {
        return this.height_when_closed;
    }

    public Boolean getHideKeyAfterSelection() {
        return this.hide_key_after_selection;
    }

    /**
     * Never null, so callers can call equals on it directly.
     */
    public String getKeyPath() {
        if (TextUtils.isEmpty(this.key_path)) {
            return "";
        }
        return this.key_path;
    }

    /**
     * Empty or unrecognized names fall back to generic, and the valueOf match is case-sensitive.
     */
    public KeyboardType getKeyboardType() {
        if (TextUtils.isEmpty(this.keyboard_type)) {
            return KeyboardType.generic;
        }
        KeyboardType keyboardType;
        try {
            keyboardType = KeyboardType.valueOf(this.keyboard_type);
        } catch (Exception e) {
            e.printStackTrace();
            keyboardType = KeyboardType.generic;
        }
        return keyboardType;
    }

    /**
     * An empty localizedValue yields the raw value. Otherwise a picker shows the label at the
     * current choice index, or the raw value when nothing matches. Any other type shows the stored
     * localizedValue.
     */
    public String getLocalizedValue() {

        if (TextUtils.isEmpty(this.localizedValue)) {
            return this.value;
        }
        if (this.getType().equals(FormItem.Type.picker)) {
            int selectedChoice = this.getCurrentChoice();
            if (selectedChoice > -1) {
                return this.getChoicesLabels().get(selectedChoice);
            } else {
                return this.value;
            }
        }
        return this.localizedValue;
    }

    /**
     * An empty placeholder falls back to label as is, without bracket stripping.
     */
    public String getPlaceholder(Context context) {
        if (TextUtils.isEmpty(this.placeholder)) {
            return this.label;
        }
        return getLocalizedString(context, this.placeholder);
    }

    public String getReturnKey() {
        if (TextUtils.isEmpty(this.return_key_type)) {
            return "";
        }
        return this.return_key_type;
    }

    /**
     * Only "search" maps to IME_ACTION_SEARCH; an empty or any other value gives IME_ACTION_NEXT.
     */
    public int getReturnKeyType() {
        if (TextUtils.isEmpty(this.return_key_type)) {
            return EditorInfo.IME_ACTION_NEXT;
        }
        if (this.return_key_type.equals("search")) {
            return EditorInfo.IME_ACTION_SEARCH;
        }
        return EditorInfo.IME_ACTION_NEXT;
    }

    public String getSubmitDateFormat() {
        return this.submit_date_format;
    }

    public String getSubmitKey() {
        return this.submit_key;
    }

    /**
     * null, "center" or any unrecognized value gives Gravity.CENTER.
     */
    public int getTextAlignment() {
        int toRet = Gravity.CENTER;
        if (this.text_alignment == null || this.text_alignment.equals("center")) {
            return toRet;
        } else if (this.text_alignment.equals("left")) {
            return Gravity.LEFT;
        } else if (this.text_alignment.equals("right")) {
            return Gravity.RIGHT;
        }
        return toRet;
    }

    public String getTextColor() {
        return this.text_color;
    }

    /**
     * valueOf throws when type is null or matches no constant.
     */
    public Type getType() {
        return Type.valueOf(this.type);
    }

    public String getValidColor() {
        return this.valid_color;
    }

    /**
     * Returns null when the item is valid, otherwise an error string: a rule's error_message or
     * the validation key path's name. Rules run first in list order, and a failing regex rule
     * returns at once. The first alternate rule reached ends the whole check, so later rules and
     * the key-path check are skipped.
     */
    public String getValidationError(List<FormItem> formItems) {

        if (this.getValidationRoules() != null) {
            for (FormItemValidationRoule rule : getValidationRoules()) {
                if (rule.isRegex()) {
                    // A missing value is checked as "". String.matches requires the whole value to
                    // match the pattern.
                    String value = TextUtils.isEmpty(getValue()) ? "" : getValue();
                    if (!value.matches(rule.getRegexPattern())) {
                        return rule.getErrorMessage();
                    }
                } else if (rule.isAlternate()) {
                    boolean alternateFieldCompleted = false;
                    // Scans every item, this one included, for a rule in the same alternate group.
                    // The group passes once any member has a non-empty value.
                    for (FormItem formItem : formItems) {
                        FormItemValidationRoule alternateRule = formItem.hasAlternateValidationRule(rule.getAlternate());
                        if (alternateRule != null) {
                            if (!alternateFieldCompleted && TextUtils.isEmpty(formItem.getValue())) {
                                // nothing to do, need to continue enumerate to see if any other field's value has been set
                            } else {
                                alternateFieldCompleted = true;
                            }
                        }
                    }
                    if (!alternateFieldCompleted) {
                        return rule.getErrorMessage();
                    } else {
                        return null;
                    }
                }
            }
        }

        // Key-path checks run only when no alternate rule ended the check above.
        switch (getValidationKeyPath()) {
            case requiredField:
            case AlternateRequiredField:
                // A switch counts as filled only when its value is exactly "true".
                if (getType() == Type.switch_element) {
                    if (!"true".equals(getValue())) {
                        return getValidationKeyPath().name();
                    }
                } else {
                    if (TextUtils.isEmpty(getValue())) {
                        return getValidationKeyPath().name();
                    }
                }
                break;
            // With a value present, control falls through into the email case.
            case optionalEmail:
                if (TextUtils.isEmpty(getValue())) { // optional field, no value set is OK
                    break;
                }
            case email:
                if (!isEmailValid(getValue())) {
                    return getValidationKeyPath().name();
                }
                break;
            case OptionalEAN13Barcode:
                // Optional, so an empty value is OK
                if (TextUtils.isEmpty(getValue())) {
                    break;
                }
            // Reached directly, or from OptionalEAN13Barcode when a value is present.
            case EAN13Barcode:
                if (!isEAN13Valid(getValue())) {
                    return getValidationKeyPath().name();
                }
                break;
            case EReceipt:
                if (!isValidEreceipt(getValue(), formItems)) {
                    return getValidationKeyPath().name();
                }
                break;
            case confirmPassword:
                if (!isPasswordConfirmed(getValue(), formItems)) {
                    return getValidationKeyPath().name();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Empty means none, which passes the switch in getValidationError untouched. Other names must
     * match a Validation constant exactly or valueOf throws.
     */
    public Validation getValidationKeyPath() {
        if (TextUtils.isEmpty(this.validation_key_path)) {
            return Validation.none;
        }
        return Validation.valueOf(this.validation_key_path);
    }

    public String getValidationPrompt() {
        return this.validation_prompt;
    }

    public ArrayList<FormItemValidationRoule> getValidationRoules() {
        return this.validation_rules;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns this item's first alternate rule in the named group, or null when it has none.
     */
    public FormItemValidationRoule hasAlternateValidationRule(String name) {
        if (this.getValidationRoules() != null) {
            for (FormItemValidationRoule rule : getValidationRoules()) {
                if (rule.isAlternate() && rule.getAlternate().equals(name)) {
                    return rule;
                }
            }
        }
        return null;
    }

    public boolean isReadOnly() {
        return this.read_only;
    }

    /**
     * An empty placeholder is never required, even with requiredField validation. Otherwise an
     * asterisk in the placeholder, as in "Email*", or a validation_key_path of exactly
     * "requiredField" marks the item required.
     */
    public Boolean isRequired() {
        if (TextUtils.isEmpty(this.placeholder)) {
            return false;
        }
        boolean isRequiredByValidetion = validation_key_path != null ? validation_key_path.equals(REQUIRED_FIELD) : false;
        return this.placeholder.contains("*") || isRequiredByValidetion;
    }

    public Boolean isSecure() {
        return this.secure;
    }

    /**
     * Sets the label and the raw choice at index from the parallel lists. An index at or beyond
     * the choice count is ignored.
     */
    public void setChoice(Integer index) {
        if (index < choices.size()) {
            setLocalizedValue(getChoicesLabels().get(index));
            setValue(getChoices().get(index));
        }
    }

    public void setChoices(ArrayList<String> choices) {
        this.choices = choices;
    }

    public void setChoicesLabels(ArrayList<String> choicesLabels) {
        this.choicesLabels = choicesLabels;
    }

    public void setLocalizedValue(String value) {
        this.localizedValue = value;
    }

    /**
     * A null value leaves the current value untouched, and newlines are removed. For a date
     * picker, the text is parsed with the submit format, then the display format, then
     * DateUtils.parseDefault. A parsed date is stored as value in submit format and as
     * localizedValue in display format. Text that fails to parse stays as entered.
     */
    public void setValue(String value) {
        if (value == null) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            this.value = "";
        }
        this.value = value.replace("\n", "");
        if (getType() == Type.date_picker) {

            Date date = DateUtils.parseWithPattern(this.value, getSubmitDateFormat());
            if (date == null) {
                date = DateUtils.parseWithPattern(this.value, getDateFormat());
            }
            if (date == null) {
                date = DateUtils.parseDefault(this.value);
            }
            if (date != null) {
                this.value = DateUtils.formatWithPattern(date, getSubmitDateFormat());
                this.localizedValue = DateUtils.formatWithPattern(date, getDateFormat());
            }
        }
    }
}
