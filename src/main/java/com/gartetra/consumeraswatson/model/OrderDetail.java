/*
 * Holds one order's full detail as Gson parses it from JSON. Each annotated field is bound to a
 * JSON key and read back only through getters. With no setters, values are fixed once parsing
 * ends. Amounts are nested Price objects, and consignments, line items and the delivery mode use
 * the inner Consignment, Entry and DeliveryMode classes. The status object is kept as a raw string
 * map and reduced to a single string by getOrderStatusCode.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class OrderDetail implements Serializable {

    @SerializedName("code")
    private String code;

    private List<List<Object>> consignmentOrderEntryMap;

    @SerializedName("consignments")
    private List<Consignment> consignments;

    /**
     * Bound to the JSON key couponCodes rather than coupons. No default array is assigned, so it
     * stays null when the response omits the key.
     */
    @SerializedName("couponCodes")
    private String[] coupons;

    @SerializedName("deliveryAddress")
    private Address deliveryAddress;

    @SerializedName("deliveryCost")
    private Price deliveryCost;

    @SerializedName("deliveryCostAfterDiscounts")
    private Price deliveryCostAfterDiscounts;

    @SerializedName("deliveryMode")
    private DeliveryMode deliveryMode;

    @SerializedName("deliveryModeDisplayName")
    private String deliveryModeDisplayName;

    @SerializedName("entries")
    private List<Entry> entries;

    @SerializedName("orderDiscounts")
    private Price orderDiscounts;

    /**
     * The JSON status object is read as a flat string-to-string map, and only its codeLowerCase
     * entry is used. The class has an implicit no-argument constructor, so the empty map
     * initializer survives when the key is missing from the JSON.
     */
    @SerializedName("status")
    private HashMap<String, String> orderStatusCode = new HashMap<>();

    @SerializedName("paidByLoyaltyPointsPrice")
    private Price paidByLoyaltyPointsPrice;

    @SerializedName("paymentAddress")
    private Address paymentAddress;

    @SerializedName("paymentMode")
    private PaymentMode paymentMode;

    @SerializedName("productDiscounts")
    private Price productDiscounts;

    @SerializedName("statusDisplay")
    private String statusDisplay;

    @SerializedName("subTotal")
    private Price subTotal;

    @SerializedName("totalDiscounts")
    private Price totalDiscounts;

    /**
     * Kept as a string, like totalRedeemedPoints, so callers must parse it themselves if they need
     * a number.
     */
    @SerializedName("totalEarnedPoints")
    private String totalEarnedPoints;

    /**
     * A primitive, so it reads 0 rather than null when the key is absent.
     */
    @SerializedName("totalItems")
    private int totalItems;

    @SerializedName("totalPrice")
    private Price totalPrice;

    @SerializedName("totalPriceWithTax")
    private Price totalPriceWithTax;

    @SerializedName("totalRedeemedPoints")
    private String totalRedeemedPoints;

    @SerializedName("totalTax")
    private Price totalTax;

    /**
     * Bound to the JSON key igcTrackingUrl, not trackingUrl.
     */
    @SerializedName("igcTrackingUrl")
    private String trackingUrl;

    public String getCode() {
        return code;
    }

    public List<List<Object>> getConsignmentOrderEntryMap() {
        return consignmentOrderEntryMap;
    }

    public List<Consignment> getConsignments() {
        return consignments;
    }

    public String[] getCoupons() {
        return coupons;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public Price getDeliveryCost() {
        return deliveryCost;
    }

    public Price getDeliveryCostAfterDiscounts() {
        return deliveryCostAfterDiscounts;
    }

    public DeliveryMode getDeliveryMode() {
        return deliveryMode;
    }

    public String getDeliveryModeDisplayName() {
        return deliveryModeDisplayName;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public Price getOrderDiscounts() {
        return orderDiscounts;
    }

    /**
     * Returns null when codeLowerCase is not in the status map. The containsKey check keeps that
     * case apart from the map lookup, and a key present with a null value also yields null.
     */
    public String getOrderStatusCode() {
        if (!orderStatusCode.containsKey("codeLowerCase") ) {
            return null;
        }
        return orderStatusCode.get("codeLowerCase");
    }

    public Price getPaidByLoyaltyPointsPrice() {
        return paidByLoyaltyPointsPrice;
    }

    public Address getPaymentAddress() {
        return paymentAddress;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public Price getProductDiscounts() {
        return productDiscounts;
    }

    public String getStatusDisplay() {
        return statusDisplay;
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

    public int getTotalItems() {
        return totalItems;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public Price getTotalPriceWithTax() {
        return totalPriceWithTax;
    }

    public String getTotalRedeemedPoints() {
        return totalRedeemedPoints;
    }

    public Price getTotalTax() {
        return totalTax;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing OrderDetail.
     * Java serialization of a Consignment therefore also writes the whole order.
     */
    public class Consignment implements Serializable {

        @SerializedName("code")
        private String code;

        @SerializedName("status")
        private Product.StockLevelStatus status;

        public String getCode() {
            return code;
        }

        public Product.StockLevelStatus getStatus() {
            return status;
        }
    }

    /**
     * One line item, also an inner class bound to its order. basePrice, discountedBasePrice,
     * finalEntryPrice and totalPrice are separate Price objects taken as sent, and nothing here
     * computes them from quantity.
     */
    public class Entry implements Serializable {

        @SerializedName("basePrice")
        private Price basePrice;

        @SerializedName("discountedBasePrice")
        private Price discountedBasePrice;

        @SerializedName("finalEntryPrice")
        private Price finalEntryPrice;

        @SerializedName("product")
        private Product product;

        /**
         * A primitive, so an entry without a quantity key reads 0.
         */
        @SerializedName("quantity")
        private int quantity;

        @SerializedName("totalEntryDiscounts")
        private Price totalEntryDiscounts;

        @SerializedName("totalPrice")
        private Price totalPrice;

        public Price getBasePrice() {
            return basePrice;
        }

        public Price getDiscountedBasePrice() {
            return discountedBasePrice;
        }

        public Price getFinalEntryPrice() {
            return finalEntryPrice;
        }

        public Product getProduct() {
            return product;
        }

        public int getQuantity() {
            return quantity;
        }

        public Price getTotalEntryDiscounts() {
            return totalEntryDiscounts;
        }

        public Price getTotalPrice() {
            return totalPrice;
        }
    }

    /**
     * The chosen delivery mode. Its own deliveryCost is parsed independently of the order-level
     * deliveryCost and deliveryCostAfterDiscounts, and nothing here checks that they agree.
     */
    public class DeliveryMode implements Serializable {

        @SerializedName("code")
        private String code;

        @SerializedName("deliveryCost")
        private Price deliveryCost;

        @SerializedName("description")
        private String description;

        @SerializedName("name")
        private String name;

        public String getCode() {
            return code;
        }

        public Price getDeliveryCost() {
            return deliveryCost;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }
    }
}
