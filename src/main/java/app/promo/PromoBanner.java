/*
 * A Gson-mapped promotional banner: a message plus background and text colours kept as raw
 * strings, with nothing here parsing or checking them. Equality compares all three fields and
 * treats two nulls as equal.
 */
package app.promo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class PromoBanner implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("textColor")
    private String textColor;

    public final String getBackgroundColor() {
        return backgroundColor;
    }

    public final String getMessage() {
        return message;
    }

    public final String getTextColor() {
        return textColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PromoBanner)) return false;
        PromoBanner that = (PromoBanner) o;
        if (!Intrinsics.areEqual(message, that.message)) return false;
        if (!Intrinsics.areEqual(backgroundColor, that.backgroundColor)) return false;
        if (!Intrinsics.areEqual(textColor, that.textColor)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The colours may be null here and then count as 0, so a banner without colours hashes the
        // same as one whose colour strings hash to 0; the message is hashed directly.
        int result = message.hashCode();
        result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
        result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FendeniaPromoBanner(message=" + message + ", background=" + backgroundColor + ", textColor=" + textColor + ")";
    }
}
