package com.gartetra.consumeraswatson.model;

/**
 * Banner slot of the home page; the banners arrive in igcBanners.
 */
public class FendeniaBannerResult<T> extends FendeniaResult<T> {
}
