/*
 * Holds one FormItem validation rule: an id, error message, recovery suggestion, and either a
 * regex pattern or an alternate group name. Its kind depends on which field is non-null.
 * FormItem.getValidationError tests isRegex before isAlternate, so a rule with both acts as a
 * regex rule.
 */
package com.gartetra.consumeraswatson.model.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormItemValidationRoule implements Serializable {

    @SerializedName("rule_id")
    private String id;

    @SerializedName("error_message")
    private String error_message;

    @SerializedName("recovery_suggestion")
    private String recovery_suggestion;

    @SerializedName("regex_pattern")
    private String regex_pattern;

    /**
     * Name shared by all rules of an alternate group; the group passes when any member field has a
     * value.
     */
    @SerializedName("alternate")
    private String alternate;


    public String getAlternate() {
        return alternate;
    }

    public String getErrorMessage() {
        return this.error_message;
    }

    public String getId() {
        return this.id;
    }

    public String getRecoverySuggestion() {
        return this.recovery_suggestion;
    }

    public String getRegexPattern() {
        return this.regex_pattern;
    }

    public boolean isAlternate() {
        return alternate != null;
    }

    public boolean isRegex() {
        return this.regex_pattern != null;
    }
}
