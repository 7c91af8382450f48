/*
 * Names the two kinds of category group by their JSON strings; the PrivotorResponse searches skip
 * LOOKS groups.
 */
package app.privotor.catalog;

import com.google.gson.annotations.SerializedName;

public enum PrivotorCategoryType {
    @SerializedName(value = "category")
    CATEGORY,
    @SerializedName(value = "looks")
    LOOKS
}
