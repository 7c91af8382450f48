/*
 * Turns a Base64 string into makeup selections matched against a catalog response. The text is
 * decoded as UTF-8 and cut at semicolons. When there is more than one part, each part after the
 * first becomes a selection: its position in categoryTypes gives the feature type, the response
 * supplies the product and the catalog lookup supplies the shape name. A string with no semicolon
 * comes back as it stands, and any failure yields null, so callers receive a List of
 * MakeUpSelection, a String or null.
 */
package com.gartetra.makeup.ui.adapter2;

import android.util.Base64;

import app.privotor.catalog.PrivotorProduct;
import app.privotor.catalog.PrivotorResponse;
import app.model.FeatureType;
import app.model.MakeUpSelection;
import app.makeup.model.MakeUpShape;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MakeupResponseParser {

    public static final MakeupResponseParser INSTANCE = new MakeupResponseParser();

    /**
     * Maps the position of an entry after the first segment to a feature type, for positions 0
     * through 5 only.
     */
    private static final Map<Integer, FeatureType> categoryTypes;

    static {
        categoryTypes = MapsKt.mapOf(
                TuplesKt.to(0, FeatureType.LIPS),
                TuplesKt.to(1, FeatureType.EYELASHES),
                TuplesKt.to(2, FeatureType.EYELINER),
                TuplesKt.to(3, FeatureType.EYESHADOW),
                TuplesKt.to(4, FeatureType.KOHL),
                TuplesKt.to(5, FeatureType.CHEEKS));
    }

    private MakeupResponseParser() {
    }

    public final Object parseMakeupResponse(
            String base64String,
            PrivotorResponse privotorResponse
    ) {
        Intrinsics.checkNotNullParameter(base64String, "base64String");
        Intrinsics.checkNotNullParameter(privotorResponse, "privotorResponse");
        try {
            byte[] decoded = Base64.decode(base64String, Base64.DEFAULT);
            Intrinsics.checkNotNullExpressionValue(decoded, "decode(base64String, Base64.DEFAULT)");
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            String utf8ByteArrayToString = new String(decoded, charset);

            List<String> splittedCategories = StringsKt.split(
                    utf8ByteArrayToString,
                    new String[]{";"},
                    false,
                    0);

            // Each listed entry holds a product key and a catalog index; its position selects the feature type.
            if (splittedCategories.size() > 1) {
                final List<MakeUpSelection> selectionList = new ArrayList<>();
                int i = 0;
                // i counts entries after the dropped first segment. For decoded text x;a,2;b,0 the
                // entry a,2 gets index 0 (LIPS, product key a, catalog index 2) and b,0 gets index
                // 1 (EYELASHES).
                for (Object index : CollectionsKt.drop(splittedCategories, 1)) {
                    int i2 = i + 1;
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    String item = (String) index;
                    final List<String> split = StringsKt.split(
                            item,
                            new String[]{","},
                            false,
                            0);
                    // getValue throws for an index above 5, and the catch turns that into a null
                    // result for the whole string, not just for this entry.
                    final FeatureType featureType = MapsKt.getValue(MakeupResponseParser.INSTANCE.getCategoryTypes(), i);

                    final PrivotorProduct product = privotorResponse.findProduct(split.get(0), featureType);
                    // A trailing semicolon leaves an empty entry whose split has no second
                    // element, so get(1) throws and the whole parse returns null.
                    int itemIndex = Integer.parseInt(split.get(1));
                    final MakeUpShape catalogItem = MakeupUtils.INSTANCE.getCatalogItem(featureType, itemIndex);
                    final String catalogId = catalogItem == null ? null : catalogItem.getName();

                    // An entry whose product or catalog shape is not found is skipped, and the
                    // remaining entries still go into the list.
                    if (catalogId != null && product != null) {
                        MakeUpSelection makeUpSelection = new MakeUpSelection(product, featureType, catalogId);
                        selectionList.add(makeUpSelection);
                    }

                    i = i2;
                }
                return selectionList;
            } else {
                // With no semicolon, split yields the whole decoded text as its only element.
                return splittedCategories.get(0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public final Map<Integer, FeatureType> getCategoryTypes() {
        return categoryTypes;
    }
}
