/*
 * Wraps a condition string and compares it with another Condition or a plain string, ignoring
 * case, so "Yes" matches "yes". When the other side is a Condition, a null or empty string on that
 * side counts as "".
 */
package com.gartetra.consumeraswatson.model.form;

import android.text.TextUtils;

import java.io.Serializable;

public class Condition implements Serializable {

    private String condition;

    public Condition(String condition) {
        this.condition = condition;
    }

    private String getStringCondition() {
        return TextUtils.isEmpty(this.condition) ? "" : this.condition;
    }

    public boolean evaluateCondition(Condition condition) {

        return this.condition.equalsIgnoreCase(condition.getStringCondition());
    }

    public boolean evaluateCondition(String condition) {

        return this.condition.equalsIgnoreCase(condition);
    }
}
