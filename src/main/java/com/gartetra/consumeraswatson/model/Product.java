/*
 * Holds one catalogue product as Gson reads it from JSON, together with nested variant, stock,
 * brand, roundel and rating types, and turns raw fields into display values such as a price, a
 * brand name, an image URL and a variant type. Price lookup goes through getPrice. It uses the
 * deserialized price, or else getBackupPrice, which digs into the untyped baseOptions maps and
 * finally falls back to finalPrice. Among the shown methods, only reformatProduct writes hasPrice,
 * hasRrpAndSave, rrpPrice and savePrice, and it may replace price with the markdown, first-variant
 * or backup price, so it must run after deserialization for those values to hold. Variant data
 * reaches callers through variantMatrix, whose entries getVariantOptions and getVariantType read
 * field by field.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import com.fendenia.marionnaudfrance.R;
import app.util.AppUtils;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Implements Serializable, so Java serialization of a product succeeds only if every object held
 * in its fields, including the nested types below, is serializable too.
 */
public class Product implements Serializable {

    /**
     * Computed by reformatProduct as price != null. It has no SerializedName annotation, so it
     * stays false until that method runs unless the JSON carries a hasPrice key, which Gson maps
     * by field name.
     */
    private boolean hasPrice;

    /**
     * Computed by reformatProduct, true only when both rrpPrice and savePrice are non-null after
     * it has copied them from a single variant option.
     */
    private boolean hasRrpAndSave;
    /**
     * Neither this nor savePrice has a SerializedName annotation; reformatProduct fills both from
     * the first variantOptions entry, and only when exactly one variant option is counted.
     */
    private Price rrpPrice;
    private Price savePrice;
    @SerializedName("eanCode")
    private String eanCode;

    /**
     * Gson converts the JSON object's string keys into Integer keys, so a non-numeric key makes
     * deserialization of the product fail.
     */
    @SerializedName("discountPromotion")
    private Map<Integer, ProductDiscount> discountPromotion;

    /**
     * Left null when the key is absent, and isPurchasable then reports true.
     */
    @SerializedName("purchasable")
    private Boolean purchasable;

    @SerializedName("reviews")
    private List<Review> reviews;

    @SerializedName("ratingDistribution")
    private RatingDistribution ratingDistribution;

    @SerializedName("qualityScores")
    private QualityScores qualityScores;

    /**
     * Gson accepts either igcUses or uses as the key; if both appear in one object, the value read
     * last wins.
     */
    @SerializedName(alternate = {"uses"}, value = "igcUses")
    private String igcUses;

    @SerializedName("igcLoyaltyPoints")
    private Float loyaltyPoints;

    @SerializedName("superdrugGeneralPromotionText")
    private List<String> superdrugGeneralPromotionText;

    @SerializedName("igcPromotionsData")
    private List<ProductDiscount> igcPromotionsData;

    @SerializedName("igcPromotionTag")
    private List<String> igcPromotionTag;

    @SerializedName("igcInformativeText1")
    private String igcInformativeText1;

    @SerializedName("igcInformativeText2")
    private String igcInformativeText2;

    @SerializedName("igcIngredients")
    private String igcIngredients;

    @SerializedName("igcFeatures")
    private String igcFeatures;

    @SerializedName("igcDepth")
    private String igcDepth;

    @SerializedName("igcHeight")
    private String igcHeight;

    @SerializedName("igcWidth")
    private String igcWidth;

    @SerializedName("igcTipsAdviceHtml")
    private String igcTipsAdviceHtml;

    @SerializedName("skinType")
    private String skinType;

    /**
     * Primitive, so it is false when the key is absent; getIsEgiftCard returns it boxed.
     */
    @SerializedName("isEGiftCard")
    private boolean isEGiftCard;

    @SerializedName("egiftCardData")
    private EGiftCard eGiftCardData;

    @SerializedName("isCustomProduct")
    private Boolean isCustomProduct;

    @SerializedName("customProductConfiguration")
    private CustomProduct customProductConfiguration;

    @SerializedName("benefits")
    private String benefits;

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    @SerializedName("averageRating")
    private Double averageRating;

    @SerializedName("numberOfReviews")
    private Integer numberOfReviews;

    @SerializedName("baseProduct")
    private String baseProduct;

    /**
     * Read by getDefaultImage and getProdImageUrl, which both fall back to thumbnail when this
     * list is null or empty.
     */
    @SerializedName("images")
    private List<Image> images;

    @SerializedName("thumbnailImage")
    private Image thumbnailImage;

    @SerializedName("categoryHierarchy")
    private String[] categories;

    /**
     * Untyped because Gson maps nested JSON objects to LinkedTreeMap and arrays to ArrayList.
     * getBackupPrice and getBackupPriceFormatted navigate the first entry by the keys selected,
     * options and priceData using unchecked casts.
     */
    @SerializedName("baseOptions")
    private ArrayList<LinkedTreeMap<String, Object>> baseOptions;

    @SerializedName("baseNotes")
    private String baseNotes;

    @SerializedName("heartNotes")
    private String heartNotes;

    @SerializedName("topNotes")
    private String topNotes;

    @SerializedName("fragranceInfo")
    private FragranceInfo fragranceInfo;

    /**
     * Used by getBrand only when brandData is null.
     */
    @SerializedName("brandName")
    private String brandName;

    @SerializedName("brandData")
    private Brand brandData;

    @SerializedName("thumbnailURL")
    private String thumbnail;

    @SerializedName("displayRealTimeStock")
    private Boolean displayRealTimeStock;

    @SerializedName("stock")
    private ProductStock stock;

    /**
     * When null or empty, getDetailURLString builds a path from code instead.
     */
    @SerializedName("url")
    private String detailURLString;

    @SerializedName("defaultVariantCode")
    private String defaultVariantCode;

    @SerializedName("openVariant")
    private Variant openVariant;

    /**
     * Read from price or priceData. When it is null, getPrice computes a backup on each call, and
     * reformatProduct may overwrite it.
     */
    @SerializedName(alternate = {"priceData"}, value = "price")
    private Price price;

    @SerializedName("oldPrice")
    private Price oldPrice;

    /**
     * Read from igcVariantType or variantType, and returned by getVariantType only when no
     * variantMatrix entry supplies a parent category code.
     */
    @SerializedName(alternate = {"variantType"}, value = "igcVariantType")
    private String variantType;

    /**
     * Takes precedence in reformatProduct, but only when its value is above 0.
     */
    @SerializedName("igcMarkDownPrice")
    private Price markdownPrice;

    @SerializedName("listPromotionEnriched")
    private HashMap<String, ArrayList<LinkedTreeMap<String, Object>>> listPromotionEnriched;

    @SerializedName("contentUnit")
    private String contentUnit;

    @SerializedName("contentUnitPrice")
    private String contentUnitPrice;

    @SerializedName("warnings")
    private String warnings;

    /**
     * Read directly from the JSON variantOptions array. reformatProduct indexes its first entry,
     * while getVariantOptions builds its list from variantMatrix and never returns this field.
     */
    @SerializedName("variantOptions")
    private ArrayList<VariantOption> variantOptions = null;

    /**
     * The last resort in getBackupPrice when no priceData can be found in baseOptions.
     */
    @SerializedName("finalPrice")
    private Double finalPrice;

    @SerializedName("initialPrice")
    private Double initialPrice;

    /**
     * Only the first entry is ever read, through getRoundel.
     */
    @SerializedName("roundelAttributesData")
    private ArrayList<Roundel> roundels;

    @SerializedName("normalsList")
    private List<Image> normalsList;

    @SerializedName("contentSize")
    private String contentSize;

    @SerializedName("localInventoryRestricted")
    private Boolean localInventoryRestricted;

    @SerializedName("promoBadge1Url")
    private String promoBadgeImageURL;

    @SerializedName("promoBadgeMessageRewardValue")
    private Double promoBadgeMessageRewardValue;

    /**
     * Either spelling of the key fills this field; if both are present, the one read last wins.
     */
    @SerializedName(alternate = {"gwpPromotionBadgeRoundel"}, value = "gwpPromotionBadgeRoundle")
    private String gwpPromotionBadge;

    @SerializedName(alternate = {"normalPromotionBadgeRoundel"}, value = "normalPromotionBadgeRoundle")
    private String normalPromotionBadge;

    @SerializedName("prohibitDiscount")
    private Boolean prohibitDiscount;

    @SerializedName("isAppRestricted")
    private Boolean isAppRestricted;

    @SerializedName("engravingRoundel")
    private Roundel engravingRoundel;

    @SerializedName("isRoundelHidden")
    private Boolean isRoundelHidden;

    @SerializedName("engravingEnabled")
    private Boolean engravingEnabled;

    @SerializedName("engravingCharacterLimit")
    private Integer engravingCharacterLimit;

    @SerializedName("engravingLinesNumber")
    private Integer engravingLinesNumber;

    @SerializedName("gwpQualifyingProductsUrl")
    private String gwpQualifyingProductsUrl;

    @SerializedName("promoBadgeType")
    private String promoBadgeType;

    @SerializedName("variantMatrix")
    private List<VariantMatrix> variantMatrix;

    @SerializedName("dailyOffer")
    private DailyOffer dailyOffer;

    /**
     * Primitive, so it is 0 when neither variantsNumber nor colorGroupVariantsSize is present, and
     * hasMoreVariants then returns false.
     */
    @SerializedName(alternate = {"colorGroupVariantsSize"}, value = "variantsNumber")
    private int variantsNumber;

    @SerializedName("rangeName")
    private String shortName;

    @SerializedName("thirdParty")
    private Boolean thirdParty;

    @SerializedName("usageTips")
    private String usageTips;

    @SerializedName("superdrugcategories")
    List<SDCategory> superdrugcategories;

    public Product() {
    }

    /**
     * Builds a product that carries only its code. Every other field is null, false or 0, so
     * getDetailURLString yields /p/ followed by the code, and getPrice falls through the backup
     * path to null.
     */
    public Product(String productCode) {
        code = productCode;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    /**
     * Looks only at the first baseOptions entry. It tries selected.priceData first, then the
     * priceData of the first element of options, and uses finalPrice when both fail. Each
     * priceData is a LinkedTreeMap, so it is written back to JSON with Gson and read again as a
     * Price. Any exception on the way, such as a ClassCastException from an unexpected shape or a
     * NullPointerException from a null selected or options value, is printed and the method
     * continues to the finalPrice fallback. Returns null when nothing matches and finalPrice is
     * null.
     */
    public Price getBackupPrice() {
        Price price = null;
        try {
            if (baseOptions != null && baseOptions.size() > 0) {
                LinkedTreeMap<String, Object> baseOption = baseOptions.get(0);
                if (baseOption != null) {
                    if (baseOption.containsKey("selected")) {
                        LinkedTreeMap<String, Object> selected = (LinkedTreeMap<String, Object>) baseOption.get("selected");
                        if (selected.containsKey("priceData")) {
                            Gson gson = new Gson();
                            price = gson.fromJson(gson.toJson(selected.get("priceData")), new TypeToken<Price>() {
                            }.getType());
                        }
                    }
                    // Also reached when selected existed but held no priceData, so the first
                    // option is the second choice, not an alternative to selected.
                    if (price == null) {
                        if (baseOption.containsKey("options")) {
                            ArrayList<LinkedTreeMap<String, Object>> options = (ArrayList<LinkedTreeMap<String, Object>>) baseOption.get("options");
                            if (options.size() > 0) {
                                LinkedTreeMap<String, Object> option = options.get(0);
                                if (option.containsKey("priceData")) {
                                    Gson gson = new Gson();
                                    price = gson.fromJson(gson.toJson(option.get("priceData")), new TypeToken<Price>() {
                                    }.getType());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();

        }
        // last resort: build a price from the final price in the French locale's currency
        if (price == null && finalPrice != null) {
            // Only a value and a currency code are passed; for example, finalPrice 24.9 gives a
            // Price built from 24.9 and EUR.
            price = new Price(finalPrice, Currency.getInstance(Locale.FRANCE).getCurrencyCode());
        }
        return price;
    }

    /**
     * Unlike getBackupPrice, it ignores selected and reads formattedValue only from the first
     * option of the first baseOptions entry. It returns an empty string when that path is missing
     * or when a cast fails and the exception is caught.
     */
    public String getBackupPriceFormatted() {

        String priceFormatted = "";
        try {
            if (baseOptions != null && baseOptions.size() > 0) {
                LinkedTreeMap<String, Object> baseOption = baseOptions.get(0);
                if (baseOption != null) {
                    if (baseOption.containsKey("options")) {
                        ArrayList<LinkedTreeMap<String, Object>> options = (ArrayList<LinkedTreeMap<String, Object>>) baseOption.get("options");
                        if (options.size() > 0) {
                            LinkedTreeMap<String, Object> option = options.get(0);
                            if (option.containsKey("priceData")) {
                                LinkedTreeMap<String, Object> priceData = (LinkedTreeMap<String, Object>) option.get("priceData");
                                if (priceData.containsKey("formattedValue")) {
                                    priceFormatted = (String) priceData.get("formattedValue");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return priceFormatted;
    }

    public String getBaseNotes() {
        return baseNotes;
    }

    public ArrayList<LinkedTreeMap<String, Object>> getBaseOptions() {
        return baseOptions;
    }

    public String getBaseProduct() {
        return baseProduct;
    }

    public String getBenefits() {
        return benefits;
    }

    /**
     * brandData wins whenever it is present, even if its name is empty; Brand.getName then returns
     * an empty string and brandName is never consulted. For example, brandData with a null name
     * and brandName X gives an empty string.
     */
    public String getBrand() {
        if (brandData != null)
            return brandData.getName();
        else if (!TextUtils.isEmpty(brandName))
            return brandName;
        return "";
    }

    public Brand getBrandData() {
        return brandData;
    }

    public String[] getCategories() {
        return categories;
    }

    public String getCode() {
        return code;
    }

    public String getContentSize() {
        return contentSize;
    }

    public String getContentUnit() {
        return contentUnit;
    }

    public String getContentUnitPrice() {
        return contentUnitPrice;
    }

    public CustomProduct getCustomProductConfiguration() {
        return customProductConfiguration;
    }

    public DailyOffer getDailyOffer() {
        return dailyOffer;
    }

    /**
     * Takes the first image whatever its format, while getProdImageUrl prefers an image whose
     * format is product. With no images it returns thumbnail, which may be null.
     */
    public String getDefaultImage() {
        if (images != null && images.size() > 0) {
            return images.get(0).getUrl();
        } else {
            return thumbnail;
        }
    }

    public String getDefaultVariantCode() {
        return defaultVariantCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null or empty url yields a path from the product code; for example, code 12345 gives
     * /p/12345.
     */
    public String getDetailURLString() {
        if (TextUtils.isEmpty(detailURLString))
            return "/p/" + code;
        return detailURLString;
    }

    public Map<Integer, ProductDiscount> getDiscountPromotion() {
        return discountPromotion;
    }

    public Boolean getDisplayRealTimeStock() {
        return displayRealTimeStock;
    }

    public EGiftCard getEGiftCard() {
        return eGiftCardData;
    }

    public String getEanCode() {
        return eanCode;
    }

    public Integer getEngravingCharacterLimit() {
        return engravingCharacterLimit;
    }

    public Integer getEngravingLinesNumber() {
        return engravingLinesNumber;
    }

    public Roundel getEngravingRoundel() {
        return engravingRoundel;
    }

    /**
     * Shares the price-type prefixing of getFormattedPrice(Price, Context), so it returns null
     * when no markdown price was read.
     */
    public String getFormattedMarkdownPrice(Context context) {
        return getFormattedPrice(getMarkdownPrice(), context);
    }

    /**
     * Skips the price-type label used by the Context overloads and returns an empty string instead
     * of null when getPrice, including its backup path, yields nothing. getPrice is called twice,
     * so the backup lookup may run twice.
     */
    public String getFormattedPrice() {
        return getPrice() == null ? "" : getPrice().getFormattedValue();
    }

    public String getFormattedPrice(Context context) {
        return getFormattedPrice(getPrice(), context);
    }

    /**
     * A null or BUY price type gives the formatted value alone. Any other type is lowercased and
     * looked up through AppUtils.getStringResourceOrNull, and the raw type is used when that
     * lookup returns null. For type FROM with no matching resource, the result is FROM, a space,
     * then the formatted value.
     */
    public String getFormattedPrice(Price price, Context context) {
        if (price != null) {
            String key = price.getPriceType();
            if (key == null || "BUY".equals(key))
                return price.getFormattedValue();

            String str = AppUtils.getStringResourceOrNull(context, key.toLowerCase());
            if (str == null)
                str = key;
            return str + " " + price.getFormattedValue();
        }
        return null;
    }


    public FragranceInfo getFragranceInfo() {
        return fragranceInfo;
    }

    public String getGwpPromotionBadge() {
        return gwpPromotionBadge;
    }

    public String getGwpQualifyingProductsUrl() {
        return gwpQualifyingProductsUrl;
    }

    public String getHeartNotes() {
        return heartNotes;
    }

    public String getIgcDepth() {
        return igcDepth;
    }

    public String getIgcFeatures() {
        return igcFeatures;
    }

    public String getIgcHeight() {
        return igcHeight;
    }

    public String getIgcInformativeText1() {
        return igcInformativeText1;
    }

    public String getIgcInformativeText2() {
        return igcInformativeText2;
    }

    public String getIgcIngredients() {
        return igcIngredients;
    }

    public List<String> getIgcPromotionTag() {
        return igcPromotionTag;
    }

    public List<ProductDiscount> getIgcPromotionsData() {
        return igcPromotionsData;
    }

    public String getIgcTipsAdviceHtml() {
        return igcTipsAdviceHtml;
    }

    public String getIgcUses() {
        return igcUses;
    }

    public String getIgcWidth() {
        return igcWidth;
    }

    public List<Image> getImages() {
        return images;
    }

    public Boolean getIsCustomProduct() {
        return isCustomProduct;
    }

    public Boolean getIsEgiftCard() {
        return isEGiftCard;
    }

    public HashMap<String, ArrayList<LinkedTreeMap<String, Object>>> getListPromotionEnriched() {
        return listPromotionEnriched;
    }

    /**
     * Treats a missing flag as false, so this getter never returns null.
     */
    public Boolean getLocalInventoryRestricted() {
        return localInventoryRestricted != null && localInventoryRestricted;
    }

    public Float getLoyaltyPoints() {
        return loyaltyPoints;
    }
    /**
     * Passes loyaltyPoints, possibly null, as the single format argument of the label string.
     */
    public String getLoyaltyPointsLabel(Context context) {
        return context.getString(R.string.loyaltyPointsLabel, loyaltyPoints);
    }

    public Price getMarkdownPrice() {
        return markdownPrice;
    }

    public String getName() {
        return name;
    }

    public String getNormalPromotionBadge() {
        return normalPromotionBadge;
    }

    public List<Image> getNormalsList() {
        return normalsList;
    }

    public Integer getNumberOfReviews() {
        return numberOfReviews;
    }

    public Price getOldPrice() {
        return oldPrice;
    }

    public Variant getOpenVariant() {
        return openVariant;
    }

    /**
     * The backup result is not stored, so when price is null every call re-parses baseOptions
     * through getBackupPrice.
     */
    public Price getPrice() {
        if (price == null) {
            return getBackupPrice();
        } else
            return price;
    }

    /**
     * Prefers the first image whose format equals product; because the constant is compared first,
     * images with a null format are skipped. It falls back to the first image of any format, and
     * to thumbnail when the list is null or empty.
     */
    public String getProdImageUrl() {
        if (images != null && images.size() > 0) {
            Optional<Image> prodImage = StreamSupport.stream(images).filter(image -> "product".equals(image.getFormat())).findFirst();
            if (prodImage.isPresent())
                return prodImage.get().getUrl();
            else
                return images.get(0).getUrl();

        } else {
            return thumbnail;
        }
    }

    public Boolean getProhibitDiscount() {
        return prohibitDiscount;
    }

    public String getPromoBadgeImageURL() {
        return promoBadgeImageURL;
    }

    public Double getPromoBadgeMessageRewardValue() {
        return promoBadgeMessageRewardValue;
    }

    public String getPromoBadgeType() {
        return promoBadgeType;
    }

    public QualityScores getQualityScores() {
        return qualityScores;
    }

    public RatingDistribution getRatingDistribution() {
        return ratingDistribution;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    /**
     * Returns the first roundel, or null when the list is absent or empty.
     */
    public Roundel getRoundel() {
        if (roundels == null)
            return null;
        else if (roundels.size() > 0) {
            return roundels.get(0);
        } else
            return null;
    }

    public Boolean getRoundelHidden() {
        return isRoundelHidden;
    }

    public Price getRrpPrice() {
        return rrpPrice;
    }

    public Price getSavePrice() {
        return savePrice;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSkinType() {
        return skinType;
    }

    public ProductStock getStock() {
        return stock;
    }

    public List<String> getSuperdrugGeneralPromotionText() {
        return superdrugGeneralPromotionText;
    }

    /**
     * Treats a missing flag as false, so callers always get a non-null value.
     */
    public Boolean getThirdParty() {
        return thirdParty != null && thirdParty;
    }

    public String getTopNotes() {
        return topNotes;
    }

    public String getUsageTips() {
        return usageTips;
    }

    public List<VariantMatrix> getVariantMatrix() {
        return variantMatrix;
    }

    /**
     * Builds a fresh list on each call from the variantOption of every variantMatrix entry,
     * skipping entries without one. It returns an empty list rather than null when there is no
     * matrix, and changing the returned list does not change the product.
     */
    public ArrayList<VariantOption> getVariantOptions() {
        ArrayList<VariantOption> variantOptionList = new ArrayList<>();
        if (variantMatrix != null) {
            for (VariantMatrix v : variantMatrix) {
                if (v.variantOption != null)
                    variantOptionList.add(v.variantOption);
            }
        }
        return variantOptionList;
    }

    /**
     * The first variantMatrix entry whose parent category has a non-null code decides the result;
     * the variantType field applies only when no entry supplies one.
     */
    public String getVariantType() {
        if (variantMatrix != null) {
            for (VariantMatrix v : variantMatrix) {
                if (v.parentVariantCategory != null && v.parentVariantCategory.code != null)
                    return v.parentVariantCategory.code;
            }
        }
        return variantType;
    }

    public int getVariantsNumber() {
        return variantsNumber;
    }

    public String getWarnings() {
        return warnings;
    }

    /**
     * A count of 2 or more returns true; 0, the value when the key is absent, and 1 both return
     * false.
     */
    public boolean hasMoreVariants() {
        return variantsNumber > 1;
    }

    public boolean hasPrice() {
        return hasPrice;
    }

    public boolean hasRrpAndSave() {
        return hasRrpAndSave;
    }

    public Boolean isAppRestricted() {
        return isAppRestricted;
    }

    /**
     * A missing flag means engraving is off.
     */
    public boolean isEngravingEnabled() {
        return engravingEnabled == null ? false : engravingEnabled;
    }

    /**
     * An empty gwpQualifyingProductsUrl counts the same as a missing one.
     */
    public boolean isGwp() {
        return gwpQualifyingProductsUrl != null && !TextUtils.isEmpty(gwpQualifyingProductsUrl);
    }

    /**
     * Defaults to true when the key was absent, so only an explicit false marks the product as not
     * purchasable.
     */
    public Boolean isPurchasable() {
        return purchasable == null ? true : purchasable;
    }

    // single price logic - to handle products with variants
    public void reformatProduct() {

        // The count comes from getVariantOptions, which reads variantMatrix, but the entries read
        // below come from the variantOptions field. Requiring that field to be non-empty keeps
        // variantOptions.get(0) in range whenever the count is positive.
        int variantsLimitToHandle = 0;
        if (getVariantOptions() != null && variantOptions != null && !variantOptions.isEmpty())
            variantsLimitToHandle = getVariantOptions().size();

        // Priority runs as follows: a markdown price above 0, then the first variant option's
        // priceData, then getBackupPrice, and a markdown value of 0 falls through. When no branch
        // applies, the deserialized price is kept. Because getBackupPrice can return null, the
        // third branch can replace a price that Gson had set with null.
        if (markdownPrice != null && markdownPrice.getValue() >0) {
            price = markdownPrice;
        } else if (variantsLimitToHandle > 0 && variantOptions.get(0).priceData != null) { //markdown price is empty -> backup is variant price
            price = variantOptions.get(0).priceData;
        } else if (baseOptions != null && baseOptions.size() > 0) { //variant price also empty -> backup from backup
            price = getBackupPrice();
        }

        // RRP and save prices are copied only when exactly one variant is counted; with 0, or with
        // 2 or more, they keep their earlier values. Each becomes null when the single option
        // lacks it.
        if (variantsLimitToHandle == 1) {
            VariantOption option = variantOptions.get(0);
            rrpPrice = option.hasRRPrice() ? option.rrpPrice : null;
            savePrice = option.hasSavePrice() ? option.savePrice : null;
        }

        // Computed last so both flags match the prices chosen above; for example, one variant with
        // both rrpprice and savePrice present makes hasRrpAndSave true.
        hasPrice = price != null;
        hasRrpAndSave = rrpPrice != null && savePrice != null;
    }

    public void setCategories(String[] productsCategoriesArray) {
        this.categories = productsCategoriesArray;
    }

    public void setCode(String productCode) {
        this.code = productCode;
    }

    public void setDefaultVariantCode(String defaultVariantCode) {
        this.defaultVariantCode = defaultVariantCode;
    }

    /**
     * Holds the openVariant data. As a non-static inner class, each instance is tied to an
     * enclosing Product.
     */
    public class Variant implements Serializable {
        @SerializedName("stock")
        private Stock stock;
        @SerializedName("url")
        private String url;
        @SerializedName("igcContentSizeUnit")
        private String igcContentSizeUnit;

        public String getIgcContentSizeUnit() {
            return igcContentSizeUnit;
        }

        public Stock getStock() {
            return stock;
        }

        public String getUrl() {
            return url;
        }

    }

    /**
     * Static, unlike most nested types here, so it can be created without a Product instance.
     */
    public static class CustomProduct implements Serializable {
        @SerializedName(value = "lastFormula")
        String lastFormula;

        public String getLastFormula() {
            return lastFormula;
        }

    }

    /**
     * Amounts and currency are kept exactly as read, and nothing here relates fixedAmount to
     * minAmount or maxAmount.
     */
    public static class EGiftCard implements Serializable {
        @SerializedName("amountCurrency")
        String amountCurrency;

        @SerializedName("egiftCard")
        Boolean egiftCard;

        @SerializedName("egiftCardImage")
        Image egiftCardImage;

        @SerializedName("egiftCardSku")
        String egiftCardSku;

        @SerializedName("fixedAmount")
        Double fixedAmount;

        @SerializedName("maxAmount")
        Double maxAmount;

        @SerializedName("minAmount")
        Double minAmount;

        public String getAmountCurrency() {
            return amountCurrency;
        }

        public Boolean getEgiftCard() {
            return egiftCard;
        }

        public Image getEgiftCardImage() {
            return egiftCardImage;
        }

        public String getEgiftCardSku() {
            return egiftCardSku;
        }

        public Double getFixedAmount() {
            return fixedAmount;
        }

        public Double getMaxAmount() {
            return maxAmount;
        }

        public Double getMinAmount() {
            return minAmount;
        }


    }

    public class Roundel implements Serializable {
        @SerializedName("label")
        private String title;

        @SerializedName("backgrouncColorHexCode")
        private String backgroundColor;

        @SerializedName("textColor")
        private String textColor;

        /**
         * A null or empty hex string yields the transparent platform color; anything else goes to
         * Color.parseColor, which throws IllegalArgumentException for text it cannot parse, such
         * as a hex code without its leading #.
         */
        public int getBackgroundColor(Context context) {
            return TextUtils.isEmpty(backgroundColor) ? ContextCompat.getColor(context, android.R.color.transparent) : Color.parseColor(backgroundColor);
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * Follows the same rule as getBackgroundColor(Context): empty gives transparent, and
         * anything else must be parseable.
         */
        public int getTextColor(Context context) {
            return TextUtils.isEmpty(textColor) ? ContextCompat.getColor(context, android.R.color.transparent) : Color.parseColor(textColor);
        }

        public String getTextColor() {
            return textColor;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Describes one variant of the product. reformatProduct reads priceData, rrpPrice and
     * savePrice from the first one, and availability is derived from stock and qualitativeStock.
     */
    public class VariantOption implements Serializable {
        @SerializedName("engravingRoundel")
        private Roundel engravingRoundel;
        @SerializedName("priceData")
        private Price priceData;
        @SerializedName("ean")
        private String ean;
        @SerializedName("rrpprice")
        private Price rrpPrice;
        @SerializedName("savePrice")
        private Price savePrice;
        @SerializedName("legalPrice")
        private Price legalPrice;
        @SerializedName("code")
        private String code;
        @SerializedName("colorHexCode")
        private String colorHexCode;
        @SerializedName("qualitativeStock")
        private String qualitativeStock;
        @SerializedName("stock")
        private Stock stock;
        @SerializedName("colorDescription")
        private String colorDescription;
        @SerializedName("variantSize")
        private String variantSize;
        @SerializedName("variantType")
        private String variantType;
        @SerializedName("webExclusive")
        private Boolean webExclusive;
        @SerializedName("smallSwatch")
        private Image smallSwatch;
        @SerializedName("promoBadge1Url")
        private String promoBadgeImageURL;
        @SerializedName("promoBadgeMessageRewardValue")
        private Double promoBadgeMessageRewardValue;
        @SerializedName("promoBadgeType")
        private String promoBadgeType;
        @SerializedName("engravingEnabled")
        private Boolean engravingEnabled;

        @SerializedName("igcMarkDownPrice")
        private Price markDownPrice;

        /**
         * Has no SerializedName annotation, and setVariantOptionsQualifiers is the only method
         * here that writes it.
         */
        private List<List<String>> variantOptionsQualifiers;

        public String getCode() {
            return code;
        }

        public String getColorDescription() {
            return colorDescription;
        }

        public String getColorHexCode() {
            return colorHexCode;
        }

        public String getEan() {
            return ean;
        }

        public Roundel getEngravingRoundel() {
            return engravingRoundel;
        }

        public Price getLegalPrice() {
            return legalPrice;
        }

        /**
         * A qualitativeStock of notSpecified switches to the numeric stock count; any other value,
         * null included, uses the letter mapping.
         */
        public Stock.Level getStockLevel() {
            return getStockLevel(qualitativeStock != null ? "notSpecified".equals(qualitativeStock) : false);
        }

        // when useStockCount is set, the numeric stock level decides availability
        Stock.Level getStockLevel(boolean useStockCount) {
            // Both stock and qualitativeStock must be present, even when only the count is used;
            // otherwise the result is UNKNOWN. Letters are compared case-sensitively, so g or any
            // letter other than R, A or G also gives UNKNOWN. For example, notSpecified with a
            // stock level of 0 gives OUT_OF_STOCK, while G gives AVAILABLE whatever the count.
            if (stock != null && qualitativeStock != null) {
                if (useStockCount)
                    return stock.getStockLevel() > 0 ? Stock.Level.AVAILABLE : Stock.Level.OUT_OF_STOCK;
                else if (qualitativeStock.equals("R"))
                    return Stock.Level.DELIVERY_DELAY_WEEK;
                else if (qualitativeStock.equals("A"))
                    return Stock.Level.DELIVERY_DELAY_DAY;
                else if (qualitativeStock.equals("G"))
                    return Stock.Level.AVAILABLE;
            }
            return Stock.Level.UNKNOWN;
        }

        public Price getMarkDownPrice() {
            return markDownPrice;
        }

        public Price getPriceData() {
            return priceData;
        }

        public String getPromoBadgeImageURL() {
            return promoBadgeImageURL;
        }

        public Double getPromoBadgeMessageRewardValue() {
            return promoBadgeMessageRewardValue;
        }

        public String getPromoBadgeType() {
            return promoBadgeType;
        }

        public String getQualitativeStock() {
            return qualitativeStock;
        }

        public Price getRrpPrice() {
            return rrpPrice;
        }

        public boolean hasRRPrice() {
            return rrpPrice != null;
        }

        public boolean hasSavePrice() {
            return savePrice != null;
        }

        public boolean isEngravingEnabled() {
            return engravingEnabled == null ? false : engravingEnabled;
        }

        public Price getSavePrice() {
            return savePrice;
        }

        public Image getSmallSwatch() {
            return smallSwatch;
        }

        public Stock getStock() {
            return stock;
        }

        public List<List<String>> getVariantOptionsQualifiers() {
            return variantOptionsQualifiers;
        }

        public String getVariantSize() {
            return variantSize;
        }

        public String getVariantType() {
            return variantType;
        }

        public void setVariantOptionsQualifiers(List<List<String>> variantOptionsQualifiers) {
            this.variantOptionsQualifiers = variantOptionsQualifiers;
        }

        /**
         * A missing flag is reported as Boolean.FALSE, never null.
         */
        public Boolean getWebExclusive() {
            return webExclusive == null ? Boolean.FALSE : webExclusive;
        }
    }

    /**
     * Keeps a status code and its lowercase form as both arrive in JSON; nothing here derives one
     * from the other.
     */
    public class StockLevelStatus implements Serializable {
        @SerializedName("code")
        private String code;
        @SerializedName("codeLowerCase")
        private String codeLowerCase;

        public String getCode() {
            return code;
        }

        public String getCodeLowerCase() {
            return codeLowerCase;
        }
    }

    public class ProductStock implements Serializable {
        @SerializedName("stockLevel")
        private Double stockLevel;
        @SerializedName("stockLevelStatus")
        private String stockLevelStatus;
        @SerializedName("storeOnly")
        private Boolean storeOnly;

        public Double getStockLevel() {
            return stockLevel;
        }

        /**
         * Returns the same string as getStockLevelStatus, null included.
         */
        public String getStockLevelCode() {
            return stockLevelStatus != null ? stockLevelStatus : null;
        }

        public String getStockLevelStatus() {
            return stockLevelStatus;
        }

        public Boolean getStoreOnly() {
            return storeOnly;
        }
    }

    public class Brand implements Serializable {
        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;

        @SerializedName("smallLogoUrl")
        private String smallLogoUrl;

        @SerializedName("brandPageUrl")
        private String brandPageUrl;

        @SerializedName("excludeDisplayPromotions")
        private Boolean excludeDisplayPromotions;

        @SerializedName("isABrand")
        private boolean isABrand;

        /**
         * Public and mutable, and 0 when the key is absent.
         */
        @SerializedName("count")
        public int count = 0;

        public Brand() {
        }


        /**
         * Equality depends only on code and name; logo, page URL, flags and count are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Brand))
                return false;

            Brand b = (Brand) obj;

            // This brand's code and name must be non-null because String.equals is called on them;
            // a null code or name on the other brand simply compares unequal.
            if (!this.code.equals(b.code) || !this.name.equals(b.name))
                return false;

            return true;
        }

        public String getBrandPageUrl() {
            return brandPageUrl;
        }

        public String getCode() {
            return code;
        }

        public Boolean getExcludeDisplayPromotions() {
            return excludeDisplayPromotions;
        }

        /**
         * Turns a null or empty name into an empty string, which getBrand passes on unchanged.
         */
        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }

        public String getSmallLogoUrl() {
            return smallLogoUrl;
        }

        @Override
        public int hashCode() {
            // Combines all seven fields with Objects.hash, which accepts null values.
            return Objects.hash(code, name, smallLogoUrl, brandPageUrl, excludeDisplayPromotions, isABrand, count);
        }

        public boolean isABrand() {
            return isABrand;
        }
    }

    public class FragranceInfo implements Serializable {
        @SerializedName("fragranceBaseNotes")
        private String fragranceBaseNotes;

        @SerializedName("fragranceFamily")
        private String fragranceFamily;

        @SerializedName("fragranceHeartNotes")
        private String fragranceHeartNotes;

        @SerializedName("fragranceTopNotes")
        private String fragranceTopNotes;

        public String getFragranceBaseNotes() {
            return fragranceBaseNotes;
        }

        public String getFragranceFamily() {
            return fragranceFamily;
        }

        public String getFragranceHeartNotes() {
            return fragranceHeartNotes;
        }

        public String getFragranceTopNotes() {
            return fragranceTopNotes;
        }

        /**
         * True only when all four texts are null or empty, so a family without any notes already
         * makes it non-empty.
         */
        public Boolean isEmpty() {
            return TextUtils.isEmpty(fragranceTopNotes) &&
                    TextUtils.isEmpty(fragranceBaseNotes) &&
                    TextUtils.isEmpty(fragranceHeartNotes) &&
                    TextUtils.isEmpty(fragranceFamily);
        }
    }

    /**
     * Its code, when held as a matrix entry's parent category, is what getVariantType returns.
     */
    public class VariantCategory implements Serializable {
        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;

        public VariantCategory() {
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fields are package-private so Product can read variantOption and parentVariantCategory
     * directly; getParentVariantOption returns parentVariantCategory.
     */
    public class VariantMatrix implements Serializable {
        @SerializedName("isLeaf")
        Boolean isLeaf;
        @SerializedName("parentVariantCategory")
        VariantCategory parentVariantCategory;
        @SerializedName("variantOption")
        VariantOption variantOption;
        @SerializedName("variantValueCategory")
        VariantCategory variantValueCategory;

        public VariantMatrix() {
        }

        public VariantCategory getParentVariantOption() {
            return parentVariantCategory;
        }

        public VariantOption getVariantOption() {
            return variantOption;
        }

        public VariantCategory getVariantValueCategory() {
            return variantValueCategory;
        }
    }

    /**
     * Five nullable scores kept as read; nothing here totals them or compares them with
     * numberOfReviews.
     */
    public class RatingDistribution implements Serializable {
        @SerializedName("score1")
        private Integer score1;
        @SerializedName("score2")
        private Integer score2;
        @SerializedName("score3")
        private Integer score3;
        @SerializedName("score4")
        private Integer score4;
        @SerializedName("score5")
        private Integer score5;

        public Integer getScore1() {
            return score1;
        }

        public Integer getScore2() {
            return score2;
        }

        public Integer getScore3() {
            return score3;
        }

        public Integer getScore4() {
            return score4;
        }

        public Integer getScore5() {
            return score5;
        }

    }

    /**
     * Three nullable scores kept as read, with no range enforced here.
     */
    public class QualityScores implements Serializable {
        @SerializedName("efficiency")
        private Double efficiency;

        @SerializedName("pleasureOfUse")
        private Double pleasureOfUse;

        @SerializedName("qualityPriceRatio")
        private Double qualityPriceRatio;

        public Double getEfficiency() {
            return efficiency;
        }

        public Double getPleasureOfUse() {
            return pleasureOfUse;
        }

        public Double getQualityPriceRatio() {
            return qualityPriceRatio;
        }
    }
}
