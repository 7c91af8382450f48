/*
 * Holds the whole catalog reply and searches it: the category groups are walked in order, skipping
 * groups typed LOOKS and groups whose category list is null, to find a product by id, a category
 * by id, or a category by the feature type that FeatureType.LOOKUP.resolve gives for its first
 * render asset. findProduct stops at the first hit, while findCategoryAndLook, findProductLocation
 * and findCategoryByType keep scanning and report the last group that matched.
 * getProductWithRelated builds on findProduct, and the two $default helpers let callers omit the
 * feature type.
 */
package app.privotor.catalog;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

import app.model.FeatureType;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PrivotorResponse {
    @SerializedName(value = "banners")
    private List<Object> banners;
    /**
     * Each group has a type and a possibly null list of categories; every search below reads only
     * this list.
     */
    @SerializedName(value = "categories")
    private List<PrivotorCategoryGroup> categories;
    @SerializedName(value = "products")
    private List<Object> products;
    @SerializedName(value = "promotions")
    private List<Object> promotions;
    /**
     * Primitive double, so a reply without a version key reads as 0.0.
     */
    @SerializedName(value = "version")
    private double version;

    /**
     * Bit 2 of mask replaces featureType with null so the search ignores render assets; bit 1 and
     * obj are not consulted, so productId always passes through. For example mask 2 with any
     * featureType still calls findProductLocation(productId, null).
     */
    public static Triple findProductLocation$default(PrivotorResponse privotorResponse, String productId, FeatureType featureType, int mask, Object obj) {
        if ((mask & 2) != 0) {
            featureType = null;
        }
        return privotorResponse.findProductLocation(productId, featureType);
    }

    /**
     * Same mask rule as findProductLocation$default, forwarding to findProduct.
     */
    public static PrivotorProduct findProduct$default(PrivotorResponse privotorResponse, String productId, FeatureType featureType, int mask, Object obj) {
        if ((mask & 2) != 0) {
            featureType = null;
        }
        return privotorResponse.findProduct(productId, featureType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivotorResponse)) {
            return false;
        }
        PrivotorResponse privotorResponse = (PrivotorResponse) obj;
        return Intrinsics.areEqual(this.banners, privotorResponse.banners) && Intrinsics.areEqual(this.categories, privotorResponse.categories) && Intrinsics.areEqual(this.products, privotorResponse.products) && Intrinsics.areEqual(this.promotions, privotorResponse.promotions) && Intrinsics.areEqual(Double.valueOf(this.version), Double.valueOf(privotorResponse.version));
    }

    /**
     * Returns the first product whose id equals productId, walking groups, then categories, then
     * products in list order; with a non-null featureType only categories whose first render asset
     * resolves to that type are searched, and null comes back when nothing matches.
     */
    public final PrivotorProduct findProduct(String productId, FeatureType featureType) {
        Object obj;
        Intrinsics.checkNotNullParameter(productId, "productId");
        for (PrivotorCategoryGroup privotorCategoryGroup : this.categories) {
            if (privotorCategoryGroup.getType() != PrivotorCategoryType.LOOKS) {
                List<PrivotorCategory> categories = privotorCategoryGroup.getCategories();
                if (categories == null) {
                    continue;
                } else {
                    for (PrivotorCategory privotorCategory : categories) {
                        // firstOrNull gives null for an empty renderAssets list, so the filter
                        // also decides categories without assets; a category with a null products
                        // list is passed over.
                        if ((featureType == null || FeatureType.LOOKUP.resolve(CollectionsKt.firstOrNull(privotorCategory.getRenderAssets())) == featureType) && privotorCategory.getProducts() != null) {
                            Iterator it = privotorCategory.getProducts().iterator();
                            // Find-first loop: obj ends as the matching product, or null when the
                            // iterator runs out.
                            while (true) {
                                if (!it.hasNext()) {
                                    obj = null;
                                    break;
                                }
                                obj = it.next();
                                if (Intrinsics.areEqual(((PrivotorProduct) obj).getId(), productId)) {
                                    break;
                                }
                            }
                            PrivotorProduct privotorProduct = (PrivotorProduct) obj;
                            // A miss in one category falls through to the next category instead of
                            // returning, so every eligible category is tried before the final
                            // null.
                            if (privotorProduct != null) {
                                return privotorProduct;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the catalog's own category with the same id as the argument, plus the group holding
     * it; with no break, an id present in two groups yields the last one, and no match yields null
     * rather than a Pair of nulls.
     */
    public final Pair<PrivotorCategoryGroup, PrivotorCategory> findCategoryAndLook(PrivotorCategory privotorCategory) {
        Intrinsics.checkNotNullParameter(privotorCategory, "privotorCategory");
        PrivotorCategoryGroup privotorCategoryGroup = null;
        PrivotorCategory privotorCategory2 = null;
        for (PrivotorCategoryGroup privotorCategoryGroup2 : this.categories) {
            if (privotorCategoryGroup2.getType() != PrivotorCategoryType.LOOKS) {
                List<PrivotorCategory> categories = privotorCategoryGroup2.getCategories();
                if (categories == null) {
                    continue;
                } else {
                    for (PrivotorCategory privotorCategory3 : categories) {
                        if (Intrinsics.areEqual(privotorCategory.getId(), privotorCategory3.getId())) {
                            privotorCategoryGroup = privotorCategoryGroup2;
                            privotorCategory2 = privotorCategory3;
                        }
                    }
                }
            }
        }
        return (privotorCategoryGroup == null || privotorCategory2 == null) ? null : new Pair<>(privotorCategoryGroup, privotorCategory2);
    }

    /**
     * Like findProduct but also returns the group and category of the hit. Because a match moves
     * on to the next group instead of returning, an id found in several groups gives the last such
     * group, which can differ from what findProduct returns for the same arguments.
     */
    public final Triple<PrivotorCategoryGroup, PrivotorCategory, PrivotorProduct> findProductLocation(String productId, FeatureType featureType) {
        Object obj;
        Intrinsics.checkNotNullParameter(productId, "productId");
        PrivotorCategoryGroup privotorCategoryGroup = null;
        PrivotorCategory privotorCategory = null;
        PrivotorProduct privotorProduct = null;
        for (PrivotorCategoryGroup privotorCategoryGroup2 : this.categories) {
            if (privotorCategoryGroup2.getType() != PrivotorCategoryType.LOOKS) {
                List<PrivotorCategory> categories = privotorCategoryGroup2.getCategories();
                if (categories == null) {
                    continue;
                } else {
                    for (PrivotorCategory privotorCategory2 : categories) {
                        if ((featureType == null || FeatureType.LOOKUP.resolve(CollectionsKt.firstOrNull(privotorCategory2.getRenderAssets())) == featureType) && privotorCategory2.getProducts() != null) {
                            Iterator it = privotorCategory2.getProducts().iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    obj = null;
                                    break;
                                }
                                obj = it.next();
                                if (Intrinsics.areEqual(((PrivotorProduct) obj).getId(), productId)) {
                                    break;
                                }
                            }
                            PrivotorProduct privotorProduct2 = (PrivotorProduct) obj;
                            if (privotorProduct2 != null) {
                                privotorCategoryGroup = privotorCategoryGroup2;
                                privotorCategory = privotorCategory2;
                                privotorProduct = privotorProduct2;
                                // first match within a group; later groups still override it
                                break;
                            }
                        }
                    }
                }
            }
        }
        // All three locals are set together, so the null test amounts to whether any match was
        // found.
        return (privotorCategoryGroup == null || privotorCategory == null || privotorProduct == null) ? null : new Triple<>(privotorCategoryGroup, privotorCategory, privotorProduct);
    }

    /**
     * Returns the last category, across all non-LOOKS groups, whose first render asset resolves to
     * featureType, with its group, or null when none does; for example two matching categories in
     * groups A then B yield B's.
     */
    public final Pair<PrivotorCategoryGroup, PrivotorCategory> findCategoryByType(FeatureType featureType) {
        Intrinsics.checkNotNullParameter(featureType, "type");
        PrivotorCategoryGroup privotorCategoryGroup = null;
        PrivotorCategory privotorCategory = null;
        for (PrivotorCategoryGroup privotorCategoryGroup2 : this.categories) {
            if (privotorCategoryGroup2.getType() != PrivotorCategoryType.LOOKS) {
                List<PrivotorCategory> categories = privotorCategoryGroup2.getCategories();
                if (categories == null) {
                    continue;
                } else {
                    for (PrivotorCategory privotorCategory2 : categories) {
                        if (FeatureType.LOOKUP.resolve(CollectionsKt.firstOrNull(privotorCategory2.getRenderAssets())) == featureType) {
                            privotorCategoryGroup = privotorCategoryGroup2;
                            privotorCategory = privotorCategory2;
                        }
                    }
                }
            }
        }
        return (privotorCategoryGroup == null || privotorCategory == null) ? null : new Pair<>(privotorCategoryGroup, privotorCategory);
    }

    public final List<PrivotorCategoryGroup> getCategories() {
        return this.categories;
    }

    public final List<PrivotorProduct> getProductWithRelated(PrivotorProduct privotorProduct, FeatureType featureType) {
        Intrinsics.checkNotNullParameter(privotorProduct, "product");
        // The given product always comes first, even when it has no related ids.
        List productList = CollectionsKt.mutableListOf(new PrivotorProduct[]{privotorProduct});
        List<String> related = privotorProduct.getRelated();
        if (related != null) {
            Iterator it = related.iterator();
            while (it.hasNext()) {
                // Each related id is searched with the same featureType filter; ids that find
                // nothing are dropped and order follows the related list, so related [b, x] with
                // only b in the catalog gives [product, b]. Duplicate ids, or the product's own
                // id, produce repeated entries.
                PrivotorProduct relatedProduct = findProduct((String) it.next(), featureType);
                if (relatedProduct != null) {
                    productList.add(relatedProduct);
                }
            }
        }
        return productList;
    }

    @Override
    public int hashCode() {
        // Combines the five fields in equals order with multiplier 31; version goes through
        // Double.hashCode, matching the boxed comparison in equals.
        return ((((this.products.hashCode() + ((this.categories.hashCode() + (this.banners.hashCode() * 31)) * 31)) * 31) + this.promotions.hashCode()) * 31) + Double.hashCode(this.version);
    }

    @Override
    public String toString() {
        return "PrivotorResponse(banners=" + this.banners + ", categories=" + this.categories + ", products=" + this.products + ", promotions=" + this.promotions + ", version=" + this.version + ")";
    }
}
