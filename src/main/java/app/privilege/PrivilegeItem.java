/*
 * A Gson-mapped privilege entry holding a title, body text and an icon name, where the icon name
 * is turned into a drawable resource id only when asked for. Equality compares the three fields
 * one by one and treats two nulls as equal.
 */
package app.privilege;

import com.google.gson.annotations.SerializedName;
import com.fendenia.marionnaudfrance.application.FendeniaApp;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class PrivilegeItem implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("icon")
    private String icon;

    /**
     * The icon string is looked up as a drawable name in the app's own package on every call, so
     * nothing is cached; Android's getIdentifier returns 0 when no drawable has that name.
     */
    public final int getIconResId() {
        FendeniaApp.Companion companion = FendeniaApp.Companion;
        return companion.requireInstance().getResources().getIdentifier(icon, "drawable", companion.requireInstance().getPackageName());
    }

    public final String getText() {
        return text;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrivilegeItem)) return false;
        PrivilegeItem that = (PrivilegeItem) o;
        if (!Intrinsics.areEqual(title, that.title)) return false;
        if (!Intrinsics.areEqual(text, that.text)) return false;
        if (!Intrinsics.areEqual(icon, that.icon)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded with the usual multiplier of 31 in declaration order, the same order
        // equals checks them.
        int result = title.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + icon.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Privilege(title=" + title + ", text=" + text + ", icon=" + icon + ")";
    }
}
