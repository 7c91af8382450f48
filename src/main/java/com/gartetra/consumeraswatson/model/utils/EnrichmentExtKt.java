/*
 * Builds a map from key to a short display label for a product. Engraving titles from the
 * product's variant options are added first, keyed by option code. Promotion tag descriptions from
 * the enriched promotion lists are then added only for keys not already present, so an engraving
 * title wins over a promotion for the same key. The LinkedHashMap keeps engraving entries ahead of
 * promotion entries in iteration order.
 */
package com.gartetra.consumeraswatson.model.utils;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.gartetra.consumeraswatson.model.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EnrichmentExtKt {

    /**
     * A null product yields an empty map, because both the option loop and the promotion loop are
     * skipped.
     */
    public static final LinkedHashMap<String, String> getEnrichments(Product $this$enrichments) {
        HashMap<String, ArrayList<LinkedTreeMap<String, Object>>> enrichmentLists = $this$enrichments == null ? null : $this$enrichments.getListPromotionEnriched();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if ($this$enrichments != null) {
            List<Product.VariantOption> variantOptions = $this$enrichments.getVariantOptions();
            if (variantOptions != null) {
                for (Product.VariantOption variantOption : variantOptions) {
                    // Only options with engraving enabled and a non-null roundel title contribute;
                    // a later option with the same code overwrites the earlier title.
                    if (variantOption.isEngravingEnabled()) {
                        Product.Roundel roundel = variantOption.getEngravingRoundel();
                        if (roundel != null) {
                            String title = roundel.getTitle();
                            if (title != null) {
                                map.put(variantOption.getCode(), title);
                            }
                        }
                    }
                }
            }
        }
        if (enrichmentLists != null) {
            Enumeration en = Collections.enumeration(enrichmentLists.keySet());
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                if (!map.containsKey(key)) {
                    Collection promotions = enrichmentLists.get(key);
                    if (promotions != null && !promotions.isEmpty()) {
                        ArrayList<LinkedTreeMap<String, Object>> promotionList = enrichmentLists.get(key);
                        Object label = null;
                        if (promotionList != null) {
                            // Only the first promotion in each list is read; the others are
                            // ignored.
                            LinkedTreeMap<String, Object> promotion = CollectionsKt.firstOrNull(promotionList);
                            if (promotion != null) {
                                label = promotion.get("promoTagDescription");
                            }
                        }
                        // Skips a missing label, the literal text "null" and an empty string; any
                        // other value is stored through toString, e.g. a number parsed by Gson as
                        // 5.0 becomes "5.0".
                        if (!"null".equals(label) && label != null && !TextUtils.isEmpty(label.toString())) {
                            map.put(key, label.toString());
                        }
                    }
                }
            }
        }
        return map;
    }
}
