/*
 * Describes one validation rule read from JSON by Gson: a numeric id, a regular-expression string,
 * a type string and a message string. Two rules are equal when all four fields are equal.
 */
package com.fendenia.marionnaudfrance.application.config;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class ValRule {
    @SerializedName("id")
    private int id;

    /**
     * Stored as raw text; this class never compiles or applies it.
     */
    @SerializedName("regex")
    private String regex;

    @SerializedName("type")
    private String type;

    @SerializedName("message")
    private String message;

    public final int getId() {
        return this.id;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getRegex() {
        return this.regex;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof ValRule))
            return false;

        ValRule rule = (ValRule) other;

        if (this.id != rule.id)
            return false;

        if (!Objects.equals(this.regex, rule.regex))
            return false;

        if (!Objects.equals(this.type, rule.type))
            return false;

        if (!Objects.equals(this.message, rule.message))
            return false;

        return true;
    }

    /**
     * Follows the field order used by equals (id, regex, type, message), so equal rules hash
     * alike.
     */
    @Override
    public int hashCode() { return ((this.id * 31 + this.regex.hashCode()) * 31 + this.type.hashCode()) * 31 + this.message.hashCode(); }

    /**
     * Prints the message field under the label msg, which differs from both its field name and its
     * JSON name.
     */
    @Override
    public String toString() { return "ValRule(id=" + this.id + ", regex=" + this.regex + ", type=" + this.type + ", msg=" + this.message + ')'; }
}
