/*
 * One validation check for a form row: a regular expression pattern, the message tied to it and an
 * id naming the rule. The class only holds these values and runs no matching itself.
 */
package com.gartetra.common.form.model;

import com.google.gson.annotations.SerializedName;

public final class ValidationRule {

    @SerializedName("rule_message")
    private String message;

    /**
     * Kept as the raw pattern string; nothing here compiles or checks it.
     */
    @SerializedName("regex_pattern")
    private String regexPattern;

    @SerializedName("rule_id")
    private String ruleId;

    public final String getMessage() {
        return this.message;
    }

    public final String getRegexPattern() {
        return this.regexPattern;
    }

    public final String getRuleId() {
        return this.ruleId;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final void setRegexPattern(String str) {
        this.regexPattern = str;
    }

    public final void setRuleId(String str) {
        this.ruleId = str;
    }
}
