/*
 * Generic Gson wrapper. T is fixed by the type the response is parsed as, and a list whose key is
 * absent stays null.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Home-page and store-search payload: a list under "results" (products, stores) or, for CMS
 * banner slots, under "igcBanners".
 */
public class FendeniaResult<T> implements Serializable {

    @SerializedName("results")
    public List<T> results;

    @SerializedName("igcBanners")
    public List<T> igcBanners;
}
