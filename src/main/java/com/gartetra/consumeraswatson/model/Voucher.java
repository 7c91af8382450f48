/*
 * Gson model of a voucher with helpers that parse a JSON array of vouchers, turn a status into a
 * localized label by looking up a string resource named after it, and format the amount with a
 * currency symbol and two decimals.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class Voucher implements Serializable {

    @SerializedName("startDate")
    private Date startDate;

    @SerializedName("value")
    private String value;

    @SerializedName("currencyCode")
    private String currencyCode;

    @SerializedName("expirationDate")
    private Date expirationDate;

    @SerializedName("status")
    private String status;

    @SerializedName("loyaltyNumber")
    private String codeNumber;

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    /**
     * The status is stripped of spaces and lower-cased to form a resource name, so "Partially
     * Used" becomes voucher_partiallyused. An unknown name makes getIdentifier return 0, which
     * leaves the label empty. The status must not be null.
     */
    public static String getStatusLabel(Context context, String status){
        String output = "";

        final Resources resources = context.getResources();

        int resId = resources.getIdentifier("voucher_" + status.replace(" ", "").toLowerCase(), "string", context.getPackageName());
        if (resId != 0) {
            output = resources.getString(resId);
        }
        return output;
    }

    public static List<Voucher> getVouchersFromJSON(String json) {
        // Null, "{}" and "[]" all give null instead of a list; any other text must be a JSON array
        // of voucher objects.
        if (json != null && !"{}".equals(json) && !"[]".equals(json)) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, new TypeToken<List<Voucher>>() {}.getType());
        }
        return null;
    }

    public String getCodeNumber() {
        return TextUtils.isEmpty(codeNumber) ? "" : codeNumber;
    }

    public Date getExpirationDATE() {
        return expirationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus(Context context) {
        return TextUtils.isEmpty(status) ? "" : getStatusLabel(context, this.status);
    }
    /**
     * A null or empty value is returned unchanged; otherwise the value must parse as a number.
     * With "12.5" and EUR the result is the default locale's symbol for EUR, a space and 12.50.
     * Without a currency code the result starts with a space.
     */
    public String getValue() {
        if(TextUtils.isEmpty(value)){
            return value;
        }

        Double p = Double.valueOf(value);
        String currencySymbol = "";
        if(!TextUtils.isEmpty(currencyCode)){
            Currency cur = Currency.getInstance(currencyCode);
            currencySymbol =  cur.getSymbol();
        }

        // Replacing commas keeps a dot as the decimal separator under locales that would print
        // 12,50.
        return  currencySymbol + " " + String.format("%.2f", p ).replace(",",".");
    }

}
