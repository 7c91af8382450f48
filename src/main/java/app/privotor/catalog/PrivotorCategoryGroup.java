/*
 * Gson fills these fields by reflection from the JSON keys named in SerializedName, the final ones
 * included, so a key missing from the JSON leaves its field null.
 */
package app.privotor.catalog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A group of try-on categories as parsed by Gson: either product categories or looks.
 */
public final class PrivotorCategoryGroup implements Serializable {
    @SerializedName("type")
    private final PrivotorCategoryType type;
    @SerializedName("categories")
    private final List<PrivotorCategory> categories;
    @SerializedName("localization_key")
    private String localizationKey;
    @SerializedName("title")
    private String title;

    /**
     * Built this way, the group keeps localizationKey and title null.
     */
    public PrivotorCategoryGroup(PrivotorCategoryType type, List<PrivotorCategory> categories) {
        this.type = type;
        this.categories = categories;
    }

    public final PrivotorCategoryType getType() {
        return type;
    }

    public final List<PrivotorCategory> getCategories() {
        return categories;
    }

    public final String getLocalizationKey() {
        return localizationKey;
    }

    public final String getTitle() {
        return title;
    }
}
