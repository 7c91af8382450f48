/*
 * Builds a JSON catalog of product shades from a catalog response and hands it to the makeup kit
 * parser. It walks category groups, then categories, then products. Each product that has a shade
 * map, a shade category and an EAN has its shade filed under brands, then category, then EAN. The
 * result holds cmsVersion plus products.brands.category.ean.shadeArray, with the shade map as the
 * single array entry. After Gson serializes it, the camelCase color and sparkle keys are rewritten
 * to snake_case in the text before parsing.
 */
package com.fendenia.marionnaudfrance.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.selverel.mfemakeupkit.utils.MFEMakeupProductInfoParser;

import app.privotor.catalog.PrivotorCategory;
import app.privotor.catalog.PrivotorCategoryGroup;
import app.privotor.catalog.PrivotorProduct;
import app.privotor.catalog.PrivotorResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Gathers information from a given PrivotorResponse, and returns it in the format
 * suitable for the MakeupKit
 *
 */

public final class MakeupProductMapper {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final MFEMakeupProductInfoParser.Result parseProductInfo(PrivotorResponse privotorResponse) {
            Map serializedMap = new LinkedHashMap();
            // A fixed version tag at the top level of the JSON.
            serializedMap.put("cmsVersion", "v3.3");
            // Maps each shade category to a map of EAN to shade entry; LinkedHashMap keeps the
            // order in which products were met.
            Map productsList = new LinkedHashMap();

            // A null response still yields a document with an empty brands map.
            if (privotorResponse != null) {
                Iterable<? extends PrivotorCategoryGroup> groups = privotorResponse.getCategories();
                if (groups != null) {
                    for (PrivotorCategoryGroup category : groups) {
                        Iterable<? extends PrivotorCategory> categories = category.getCategories();
                        if (categories == null) {
                            continue;
                        }
                        for (PrivotorCategory product: categories) {
                            Iterable<? extends PrivotorProduct> products = product.getProducts();
                            if (products == null) {
                                continue;
                            }
                            for (PrivotorProduct result : products) {
                                // Products without provider info, a shade entry, a shade category
                                // or an EAN are skipped without notice.
                                HashMap<String, HashMap<String, String>> productShade = result.getProviderInfo();
                                if (productShade == null) {
                                    continue;
                                }
                                HashMap<String, String> productShadeInfo = productShade.get("shade");
                                if (productShadeInfo == null) {
                                    continue;
                                }
                                String shadeCategory = productShadeInfo.get("category");
                                if (shadeCategory == null) {
                                    continue;
                                }

                                Map existing = (Map) productsList.get(shadeCategory);
                                // Reuses the category's map when one exists, so products that
                                // share a category end up together.
                                Map shadesByEan = existing != null ? existing : new LinkedHashMap();
                                String ean = result.getEanCode();
                                // A product skipped here never adds an empty category, because the
                                // put below is not reached.
                                if (ean == null) {
                                    continue;
                                }
                                HashMap<String, HashMap<String, String>> properties = result.getProviderInfo();
                                HashMap<String, String> shade = properties.get("shade");
                                Map shadeArray = new LinkedHashMap();
                                shadeArray.put("shadeArray", kotlin.collections.CollectionsKt.listOf(shade));
                                // A repeated EAN in the same category replaces the earlier entry.
                                shadesByEan.put(ean, shadeArray);
                                productsList.put(shadeCategory, shadesByEan);
                            }
                        }
                    }
                }
            }

            serializedMap.put("products", MapsKt.mapOf(TuplesKt.to("brands", productsList)));
            String listJson = new Gson().toJson(serializedMap);
            boolean replacement = false;
            // This is a case-sensitive text replacement over the whole JSON string, values
            // included; for example, a colorR key becomes color_r.
            String serializedString = kotlin.text.StringsKt.replace(listJson, "colorA", "color_a", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "colorR", "color_r", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "colorG", "color_g", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "colorB", "color_b", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "sparkleA", "sparkle_a", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "sparkleR", "sparkle_r", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "sparkleG", "sparkle_g", replacement);
            serializedString = kotlin.text.StringsKt.replace(serializedString, "sparkleB", "sparkle_b", replacement);

            Log.e("MFEMakeupProductInfo", serializedString);
            MFEMakeupProductInfoParser.Result makeupProductResult = MFEMakeupProductInfoParser.parse(serializedString);

            return makeupProductResult;
        }
    }
}
