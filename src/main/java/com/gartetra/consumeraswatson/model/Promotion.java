/*
 * Describes a promotion offer read from JSON. A list of offers is parsed in one call by
 * getPromotionsFromJSON. Each offer can then fetch its full detail through ShopApi using its
 * offerId, and the outcome goes to a ShopApi.Callback.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.network.api.ShopApi;

import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Promotion {

    @SerializedName("offerId")
    private String identifier;

    @SerializedName("offerNumber")
    private String offerNumber;

    /**
     * No annotation, so Gson only fills it from a JSON key named startDate.
     */
    private Date startDate;

    @SerializedName("offerName")
    private String title;

    /**
     * Returns null, not an empty list, for null input and for the exact strings "{}" and "[]". "[
     * ]" with a space still reaches Gson and yields an empty list, while a JSON object or other
     * non-array text makes Gson throw.
     */
    public static List<Promotion> getPromotionsFromJSON(String json) {

        if (json == null || "{}".equals(json) || "[]".equals(json)) {
            return null;
        }

        Gson gson = new GsonBuilder().create();
        List<Promotion> promotions = gson.fromJson(json, new TypeToken<List<Promotion>>() {}.getType());
        return promotions;
    }

    /**
     * A null callback is allowed: the request still runs and its outcome is dropped.
     */
    public void loadDetail(ShopApi shopApi, ShopApi.Callback callback) {

        if (identifier != null) {

            shopApi.getPromotionByExternalId(identifier).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    if (callback != null) {
                        callback.onResult(false, null, throwable);
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> apiResponse) {

                    // Retrofit calls onResponse for any HTTP reply, including error statuses, so
                    // success here only means a reply arrived, and the callback must check
                    // apiResponse itself.
                    if (callback != null) {
                        callback.onResult(true, apiResponse, null);
                    }
                }
            });
        } else {

            // Without an identifier, nothing is sent, and the callback hears failure right away on
            // the calling thread instead of later from Retrofit.
            if (callback != null) {
                callback.onResult(false, null, new Throwable("Missing identifier"));
            }
        }
    }

    public interface OnLoadDetail {
        void onLoadDetail(Exception e);
    }
}
