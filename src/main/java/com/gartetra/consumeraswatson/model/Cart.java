/*
 * Cart holds a shopping cart read from JSON by Gson, which fills each field from the key named in
 * its @SerializedName annotation. Several keys differ from the field names, for example
 * "totalUnitCount" into itemsCount, "igcStore" into store, "appliedVouchers" into vouchers and
 * "code" into cartCode. The nested static classes Charity, Entry, Entry.Promo and AppliedVoucher
 * mirror nested JSON objects. Getters hand back the stored values as they are, except those with
 * primitive return types, which turn a missing boxed value into 0 or false.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Java serialization of a Cart succeeds only if every non-null referenced object, such as Address,
 * Price or Store, is itself Serializable; otherwise writing it throws NotSerializableException.
 */
public class Cart implements Serializable {


    /**
     * Gson expects a JSON array of arrays of strings here, so each coupon entry is itself a list.
     */
    @SerializedName("appliedCouponCodes")
    private List<List<String>> appliedCouponCodes;

    @SerializedName("billingAddress")
    private Address billingAddress;



    @SerializedName("charityProductData")
    private List<Charity> charityProductData;

    @SerializedName("deliveryAddress")
    private Address deliveryAddress;

    @SerializedName("deliveryCostAfterDiscounts")
    private Price deliveryCostAfterDiscounts;

    @SerializedName("deliveryMode")
    private DeliveryMode deliveryMode;

    @SerializedName("entries")
    private List<Entry> entries;

    @SerializedName("estimatedEarnedPoints")
    private Integer estimatedEarnedPoints;

    @SerializedName("giftCardInfos")
    private List<GiftCardInfo> giftCardInfos;

    @SerializedName("igcPointsToRedeem")
    private Integer igcPointsToRedeem;

    /**
     * The JSON key "totalUnitCount" lands in itemsCount, so a search for the key will not find
     * this field by name.
     */
    @SerializedName("totalUnitCount")
    private Integer itemsCount;

    @SerializedName("paymentMode")
    private PaymentMode paymentMode;

    @SerializedName("receivedPromotions")
    private List<CartReceivedPromotion> receivedPromotions;

    @SerializedName("igcStore")
    private Store store;

    @SerializedName("subTotal")
    private Price subTotal;

    @SerializedName("totalDiscounts")
    private Price totalDiscounts;

    /**
     * Unlike estimatedEarnedPoints, this value is kept as a String, so Gson reads the JSON value
     * as text and no number is parsed.
     */
    @SerializedName("totalEarnedPoints")
    private String totalEarnedPoints;

    @SerializedName("totalGiftCard")
    private Price totalGiftCard;

    @SerializedName("totalLoyaltyDiscount")
    private Price totalLoyaltyDiscount;

    @SerializedName("totalPrice")
    private Price totalPrice;

    @SerializedName("totalTax")
    private Price totalTax;

    @SerializedName("appliedVouchers")
    private List<AppliedVoucher> vouchers;

    /**
     * A public field with no getter, so it can be read or overwritten directly as well as filled
     * by Gson.
     */
    @SerializedName("code")
    public String cartCode;

    /**
     * Returns the same list Gson built rather than a copy, so a caller that modifies it changes
     * this cart; it is null when the key was absent.
     */
    public List<List<String>> getAppliedCouponCodes() {
        return appliedCouponCodes;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }




    public List<Charity> getCharityProductData() {
        return charityProductData;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public Price getDeliveryCostAfterDiscounts() {
        return deliveryCostAfterDiscounts;
    }

    public DeliveryMode getDeliveryMode() {
        return deliveryMode;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Return type is int, so a null Integer would throw NullPointerException on unboxing; a
     * missing key yields 0 instead.
     */
    public int getEstimatedEarnedPoints() {
        return estimatedEarnedPoints == null ? 0 : estimatedEarnedPoints;
    }

    public List<GiftCardInfo> getGiftCardInfos() {
        return giftCardInfos;
    }

    public int getIgcPointsToRedeem() {
        return igcPointsToRedeem == null ? 0 : igcPointsToRedeem;
    }

    /**
     * Unlike the points getters, this keeps the boxed type and returns null when "totalUnitCount"
     * was absent.
     */
    public Integer getItemsCount() {
        return itemsCount;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public List<CartReceivedPromotion> getReceivedPromotions() {
        return receivedPromotions;
    }

    public Store getStore() {
        return store;
    }

    public Price getSubTotal() {
        return subTotal;
    }

    public Price getTotalDiscounts() {
        return totalDiscounts;
    }

    public String getTotalEarnedPoints() {
        return totalEarnedPoints;
    }

    public Price getTotalGiftCard() {
        return totalGiftCard;
    }

    public Price getTotalLoyaltyDiscount() {
        return totalLoyaltyDiscount;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public Price getTotalTax() {
        return totalTax;
    }

    public List<AppliedVoucher> getVouchers() {
        return vouchers;
    }

    //Inner classes
    public static class Charity implements Serializable {
        /**
         * One charity line in the cart, filled from an element of "charityProductData".
         */
        @SerializedName("code")
        private String code;

        @SerializedName("entryNumber")
        private String entryNumber;

        @SerializedName("igcLoyaltyPoints")
        private Integer igcLoyaltyPoints;

        @SerializedName("name")
        private String name;

        @SerializedName("totalPrice")
        private Price totalPrice;

        public String getCode() {
            return code;
        }

        public String getEntryNumber() {
            return entryNumber;
        }

        /**
         * A missing "igcLoyaltyPoints" becomes 0, e.g. an element with only code and name gives 0
         * here.
         */
        public int getIgcLoyaltyPoints() {
            return igcLoyaltyPoints == null ? 0 : igcLoyaltyPoints;
        }

        public String getName() {
            return name;
        }

        public Price getTotalPrice() {
            return totalPrice;
        }
    }

    /**
     * One line of the cart from the "entries" array, with its product, quantity, prices, engraving
     * and gift wrap details.
     */
    public static class Entry implements Serializable {
        @SerializedName("basePrice")
        private Price basePrice;

        @SerializedName("engraving")
        private Boolean engraving;

        /**
         * Each engraving is a map of string keys to string values, so Gson maps every JSON object
         * in the array into a HashMap.
         */
        @SerializedName("engravings")
        private List<HashMap<String, String>> engravings;

        /**
         * Declared as primitive int, so when "entryNumber" is missing it stays 0 rather than null.
         */
        @SerializedName("entryNumber")
        private int entryNumber;

        @SerializedName("entryReceivedPromotion")
        private List<Promo> entryReceivedPromotion;

        @SerializedName("finalEntryPrice")
        private Price finalEntryPrice;

        @SerializedName("giftWrapAvailable")
        private Boolean giftWrapAvailable;

        @SerializedName("giftWrapMessage")
        private String giftWrapMessage;

        @SerializedName("giftWrapProductCode")
        private String giftWrapProductCode;

        /**
         * Public and also exposed through getProduct, so it can be replaced without going through
         * any setter.
         */
        @SerializedName("product")
        public Product product;

        @SerializedName("quantity")
        private int quantity;

        @SerializedName("totalPrice")
        private Price totalPrice;

        @SerializedName("totalPriceWithoutDiscount")
        private Price totalPriceWithoutDiscount;

        public Price getBasePrice() {
            return basePrice;
        }

        public List<HashMap<String, String>> getEngravings() {
            return engravings;
        }

        public int getEntryNumber() {
            return entryNumber;
        }

        public List<Promo> getEntryReceivedPromotion() {
            return entryReceivedPromotion;
        }

        public Price getFinalEntryPrice() {
            return finalEntryPrice;
        }

        public String getGiftWrapMessage() {
            return giftWrapMessage;
        }

        public String getGiftWrapProductCode() {
            return giftWrapProductCode;
        }

        public Product getProduct() {
            return product;
        }

        public int getQuantity() {
            return quantity;
        }

        public Price getTotalPrice() {
            return totalPrice;
        }

        public Price getTotalPriceWithoutDiscount() {
            return totalPriceWithoutDiscount;
        }

        /**
         * A missing or null "engraving" reads as false, so callers never see null.
         */
        public boolean isEngraving() {
            return engraving == null ? false : engraving;
        }

        public boolean isGiftWrapAvailable() {
            return giftWrapAvailable == null ? false : giftWrapAvailable;
        }

        /**
         * The only mutator in the model; totalPrice and the other prices are not recalculated, so
         * after setQuantity(3) they still reflect the quantity Gson read.
         */
        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        // Inner Classes
        public static class Promo implements Serializable {
            @SerializedName("message")
            private String message;

            @SerializedName("promoAmount")
            private Price promoAmount;

            /**
             * Boxed so that a missing "promoNumber" can be told apart here; the getter maps it to
             * 0.
             */
            @SerializedName("promoNumber")
            private Integer promoNumber;

            public String getMessage() {
                return message;
            }

            public Price getPromoAmount() {
                return promoAmount;
            }

            /**
             * Returns 0 when the key was absent, so a real promotion numbered 0 and a missing
             * number look the same.
             */
            public int getPromoNumber() {
                return promoNumber != null ? promoNumber : 0;
            }
        }
    }

    /**
     * Holds only the voucher code from each element of "appliedVouchers", as a public field with
     * no getter.
     */
    public static class AppliedVoucher implements Serializable {
        @SerializedName("voucherCode")
        public String voucherCode;
    }

}
