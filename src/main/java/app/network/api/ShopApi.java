/*
 * Retrofit declarations for the shop backend: catalogue search and facets, product detail and
 * stock, the customer account, addresses, wishlists, the cart, loyalty, personal promotions,
 * orders, CMS content and address input assistance. Paths are relative to the base URL of the
 * Retrofit instance, except downloadFile, which takes its URL on each call. Each method returns a
 * Call that the caller must execute or enqueue. Bodies are parsed by the configured converter into
 * the named model types, or left raw as ResponseBody where no model is named.
 */
package app.network.api;

import com.gartetra.consumeraswatson.model.Address;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsRequest;
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse;
import com.gartetra.consumeraswatson.model.Banner;
import com.gartetra.consumeraswatson.model.Cart;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.DailyOffersData;
import com.gartetra.consumeraswatson.model.EgiftCardRequest;
import com.gartetra.consumeraswatson.model.Loyalty;
import com.gartetra.consumeraswatson.model.FendeniaBannerResult;
import com.gartetra.consumeraswatson.model.FendeniaNewHomeProductsResult;
import com.gartetra.consumeraswatson.model.FendeniaResult;
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse;
import com.gartetra.consumeraswatson.model.OrderDetail;
import com.gartetra.consumeraswatson.model.OrderDetailMRN;
import com.gartetra.consumeraswatson.model.OrdersHistoryResponse;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.ProductPromotionsResponse;
import com.gartetra.consumeraswatson.model.ProductsPagination;
import com.gartetra.consumeraswatson.model.ProductsSearchResult;
import com.gartetra.consumeraswatson.model.Promotion;
import com.gartetra.consumeraswatson.model.SearchResult;
import com.gartetra.consumeraswatson.model.Store;
import com.gartetra.consumeraswatson.model.StoresStockResponse;
import com.gartetra.consumeraswatson.model.SuggestionsSearchResult;
import com.gartetra.consumeraswatson.model.TemporaryLogin;
import com.gartetra.consumeraswatson.model.Voucher;
import com.gartetra.consumeraswatson.model.WishList;
import com.gartetra.consumeraswatson.model.facets.FacetsResponse;
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceLocalityResponse;
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistencePhoneNumberResponse;
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceResponse;
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceStreetResponse;
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Methods that share one path, such as products or cms/pages, are told apart only by the query
 * parameters they send.
 */
public interface ShopApi {
    @GET("categories")
    Call<ProductCategory> getCategories();

    /**
     * The logout response is kept as a raw body and is not parsed.
     */
    @POST("customers/current/logout")
    Call<ResponseBody> logout();

    /**
     * encoded = true means q is sent exactly as given, so the caller must percent-encode it;
     * Retrofit encodes brandCode itself.
     */
    @GET("products/facets")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<FacetsResponse> getFacets(@Query("brandCode") String query2, @Query(encoded = true, value = "q") String query3);

    /**
     * Works like getFacets but is keyed by category, and the free text is also passed pre-encoded.
     */
    @GET("products/facets")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<FacetsResponse> getFacetsByCategory(@Query("categoryCode") String query2,
                                             @Query(encoded = true, value = "q") String query3,
                                             @Query(encoded = true, value = "text") String textQuery);


    /**
     * Arguments go in the order code, page, q, size, sort, unlike searchProductsByCategory, which
     * puts q and sort before page; each call site must follow its own signature.
     */
    @GET("products")
    Call<ProductsPagination> searchProductsByBrand(@Query("brandCategoryCode") String query1,
                                                   @Query("page") int query2, @Query(encoded = true, value = "q") String query3, @Query("resultsForPage") int query4, @Query("sort") String sort);

    @GET("products")
    Call<ProductsPagination> searchProductsByCategory(@Query("categoryCode") String query1,
                                                      @Query(encoded = true, value = "q") String query2,
                                                      @Query("sort") String sort, @Query("page") int page,
                                                      @Query("resultsForPage") int resultForPage);

    /**
     * page and resultsForPage are Integer here, so either can be null, and Retrofit then leaves
     * that query parameter out.
     */
    @GET("products")
    Call<ProductsPagination> getCategoryProducts(@Query("categoryCode") String categoryCode,
                                                 @Query("sort") String sort,
                                                 @Query("page") Integer page,
                                                 @Query("resultsForPage") Integer resultsForPage);

    /**
     * The result is a raw ResponseBody that the caller has to parse and close.
     */
    @GET("promotions/byexternalid/{identifier}")
    public Call<ResponseBody> getPromotionByExternalId(@Path("identifier") String identifier);


    /**
     * Uses the same endpoint as searchProducts, but sort is the last argument here and the third
     * one there.
     */
    @GET("products")
    Call<ProductsPagination> searchProductsByText(@Query("q") String query1,
                                                  @Query("text") String query2, @Query("page") Integer page, @Query("resultsForPage")
                                                          Integer resultsForPage, @Query("sort") String sort);

    @GET("products")
    Call<ProductsPagination> searchProducts(@Query("q") String query1,
                                            @Query("text") String query2, @Query("sort") String sort, @Query("page") Integer page,
                                            @Query("resultsForPage") Integer resultsForPage);

    /**
     * useEan is sent as the text true or false; getProductByBarcode instead fixes useEan=1 in its
     * path.
     */
    @GET("products/{productCode}")
    Call<Product> getProduct(@Path("productCode") String productCode, @Query("useEan") boolean useEan);

    @GET("customers/current")
    Call<Customer> getCustomer();

    /**
     * Retrofit passes the full parameterised return type to the converter, so the nested entries
     * parse as WishList.Entry.
     */
    @GET("customers/current/wishlists")
    Call<List<WishList<WishList.Entry>>> getWishLists();

    /**
     * The current customer's order is read as OrderDetailMRN, while getOrderDetail reads the
     * orders path as OrderDetail.
     */
    @GET("customers/current/orders/{order-code}")
    Call<OrderDetailMRN> getOrderDetailMrn(@Path("order-code") String orderCode);

    @GET("orders/{order-code}")
    Call<OrderDetail> getOrderDetail(@Path("order-code") String orderCode);

    /**
     * A null latitude or longitude is dropped from the query; getStoresStockByLocation sends a
     * location string instead.
     */
    @GET("products/{productId}/stock")
    Call<StoresStockResponse> getStoresStock(@Path("productId") String productId, @Query("latitude") Double latitude, @Query("longitude") Double longitude);

    @GET("products/{productId}/stock")
    Call<StoresStockResponse> getStoresStockByLocation(@Path("productId") String productId, @Query("location") String location);

    /**
     * A POST whose form fields come entirely from the map; Retrofit rejects null keys and null
     * values.
     */
    @FormUrlEncoded
    @POST("stores")
    Call<FendeniaResult<Store>> getStores(@FieldMap Map<String, String> body);

    /**
     * Paging here uses pageSize, where the product listings use resultsForPage.
     */
    @GET("orders")
    Call<OrdersHistoryResponse> getOrdersHistory(@Query("page") Integer page, @Query("pageSize") Integer pageSize);

    /**
     * resultsForPage=4 and sort=ranking are fixed in the relative URL, so callers cannot change
     * them.
     */
    @GET("specialcategories/bestsellers/products?resultsForPage=4&sort=ranking")
    Call<FendeniaResult<Product>> getBestSellers();

    /**
     * Uses the same fixed page size of four as getBestSellers, but sends no sort.
     */
    @GET("specialcategories/newin/products?resultsForPage=4")
    Call<FendeniaResult<Product>> getNewInProducts();

    @GET("cms/pages/homepage/slots/Section1/components")
    Call<FendeniaBannerResult<Banner>> getHomepageBanners();

    /**
     * The typed term goes into the term parameter, and Retrofit URL-encodes it.
     */
    @GET("search/autocomplete")
    Call<SearchResult> getSearchAutocomplete(@Query("term") String query);

    @GET("search/popularTerms")
    Call<SuggestionsSearchResult> getPopularTerms();

    /**
     * Adds an item through a GET, with productCode and desiredCount in the query; the wishlist
     * name is URL-encoded into the path.
     */
    @GET("customers/current/wishlists/{wishlist-name}")
    Call<ResponseBody> addToWishList(@Path("wishlist-name") String wishListName, @Query("productCode") String productCode, @Query("desiredCount") int desiredCount);

    @POST("customers/current/wishlists")
    @FormUrlEncoded
    Call<ResponseBody> createWishList(@Field("name") String name, @Field("description") String description);


    @GET("cms/pages/homepage/slots/daily-offers/components")
    Call<DailyOffersData> getDailyOffers();

    /**
     * productCodes is a single string, so when several codes are needed the caller must join them
     * beforehand.
     */
    @GET("products")
    Call<ProductsSearchResult> getProductsByCodes(@Query("productCodes") String productCodes);

    @GET("cms/pages")
    Call<NavigationMenuResponse> getNavigationMenuPage();

    /**
     * Values are Objects that Retrofit converts to strings; null keys or values throw
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("customers/current")
    Call<ResponseBody> updateCustomer(@FieldMap HashMap<String, Object> body);

    @GET("customers/current/addresses")
    Call<List<Address>> getAddresses();

    @POST("informUser/saveStockNotification")
    @FormUrlEncoded
    Call<ResponseBody> saveStockNotification(@FieldMap Map<String, String> body);

    /**
     * The trailing slash is part of the path, so this URL differs from the one getAddresses uses.
     */
    @FormUrlEncoded
    @POST("customers/current/addresses/")
    Call<ResponseBody> addAddress(@FieldMap HashMap<String, Object> body);

    /**
     * The address id is URL-encoded into the path segment, which updateAddress also uses.
     */
    @DELETE("customers/current/addresses/{identifier}")
    Call<ResponseBody> deleteAddress(@Path("identifier") String addressId);

    /**
     * Replaces the address through a PUT whose form body is built from the map.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @PUT("customers/current/addresses/{identifier}")
    Call<ResponseBody> updateAddress(@Path("identifier") String identfier, @FieldMap HashMap<String, Object> body);

    /**
     * Sends the page uid; if pageName is null, Retrofit omits it and the request matches
     * getNavigationMenuPage.
     */
    @GET("cms/pages")
    Call<NavigationMenuResponse> getNavigationMenu(@Query("uid") String pageName);

    /**
     * isUseful is sent as the query text true or false, and the vote carries no body.
     */
    @POST("products/{productCode}/reviews/{reviewCode}/vote")
    Call<ResponseBody> voteReview(@Path("productCode") String productCode, @Path("reviewCode") String reviewCode, @Query("isUseful") boolean isUseful);

    @POST("products/{productCode}/reviews/{reviewCode}/report")
    Call<ResponseBody> reportReview(@Path("productCode") String productCode, @Path("reviewCode") String reviewCode);


    /**
     * The configured converter serialises the request object as the body, while useEan stays in
     * the query.
     */
    @POST("products/{productCode}/reviews")
    Call<AvisVerifiesReviewsResponse> postReview(@Path("productCode") String productCode, @Query("useEan") boolean useEan, @Body AvisVerifiesReviewsRequest reviewsRequest);

    /**
     * The field names come from the map, so the caller chooses them.
     */
    @POST("customers/current/password")
    @FormUrlEncoded
    Call<ResponseBody> changePassword(@FieldMap HashMap<String, String> body);

    @FormUrlEncoded
    @POST("customers/forgottenpassword")
    Call<ResponseBody> requestPasswordReset(@Field("email") String email);

    /**
     * Loyalty association and loyalty request both post a form built from a map and return the
     * Loyalty parsed from the response.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("customers/current/loyalty/associate")
    public Call<Loyalty> associateLoyalty(@FieldMap HashMap<String, Object> body);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("customers/current/loyalty/request")
    public Call<Loyalty> requestLoyalty(@FieldMap HashMap<String, Object> body);

    @GET("customers/current/loyalty")
    public Call<Loyalty> getLoyalty();

    /**
     * Registration posts the whole customer form from one map and leaves the response raw.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("customers")
    Call<ResponseBody> registerCustomer(@FieldMap HashMap<String, Object> body);

    /**
     * A null argument is left out of the form by Retrofit.
     */
    @FormUrlEncoded
    @POST("customers/registerMobileDevice")
    Call<ResponseBody> registerMobileDevice(@Field("deviceUid") String deviceUid,
                                            @Field("deviceDescription") String deviceDescription);

    /**
     * Uses the same path as updateCustomer, but with PUT and without its explicit Content-Type
     * header.
     */
    @FormUrlEncoded
    @PUT("customers/current")
    Call<ResponseBody> patchCustomer(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @PUT("customers/current/contactaddress")
    Call<ResponseBody> updateContactAddress(@FieldMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("customers/current/marketingnotifications")
    Call<ResponseBody> updateMarketingNotifications(@FieldMap HashMap<String, Object> params);

    /**
     * qty is an Integer, so a null quantity is left out of the form, unlike addToCart, where qty
     * is a primitive int.
     */
    @FormUrlEncoded
    @POST("customers/current/cart/entries/quickcollect")
    Call<ResponseBody> addToQuickCollect(@Field("posName") String posName, @Field("productCode") String productCode,
                                         @Field("qty") Integer qty);

    /**
     * A completion hook that takes a raw Response, so any body type can be passed; whoever calls
     * onResult supplies the finished flag, the response and the throwable.
     */
    interface Callback {
        void onResult(boolean finished, Response response, Throwable th);
    }

    /**
     * Both fields are primitives or required values, and qty is sent on every call.
     */
    @FormUrlEncoded
    @POST("customers/current/cart/entries")
    Call<ResponseBody> addToCart(
            @Field("productCode") String productCode,
            @Field("qty") int qty);

    @GET("customers/current/cart")
    Call<Cart> getCart();

    /**
     * forceUpdateFromCRM is sent as true or false on every call, as are the matching flags on
     * getLoyaltyVouchers and getPersonalPromotionOffers.
     */
    @GET("customers/current/personalPromotions/offerBundles")
    Call<List<PersonalPromotionBundle>> getPersonalPromotionBundles(
            @Query("forceUpdateFromCRM") boolean forceUpdateFromCRM);

    @GET("customers/current/loyaltyVouchers")
    Call<List<Voucher>> getLoyaltyVouchers(
            @Query("forceUpdateFromCRM") boolean forceUpdateFromCRM);


    /**
     * The configured converter serialises the gift card request as the request body.
     */
    @POST("customers/current/cart/addEGiftCard")
    Call<ResponseBody> addEGiftCard(@Body EgiftCardRequest eGiftCardRequest);

    /**
     * entryNumber fills the entry-index segment; removeCartEntry refers to the same entry with the
     * same number.
     */
    @FormUrlEncoded
    @PUT("customers/current/cart/entries/{entry-index}")
    Call<ResponseBody> updateCartEntry(
            @Path("entry-index") int entryNumber, @Field("qty") int qty);

    @DELETE("customers/current/cart/entries/{entry-index}")
    Call<ResponseBody> removeCartEntry(@Path("entry-index") int entryNumber);

    @GET("customers/current/personalPromotions")
    Call<List<Promotion>> getPersonalPromotions();

    @GET("customers/current/personalPromotions/offers")
    Call<List<PersonalPromotion>> getPersonalPromotionOffers(
            @Query("forceUpdateFromCRM") boolean forceUpdateFromCRM,
            @Query("onlyNew") boolean onlyNew);

    @POST("customers/current/personalPromotions/activate")
    Call<ResponseBody> activatePersonalPromotion(@Body HashMap<String, String> eGiftCardRequest);

    /**
     * Used for Download
     */
    @Streaming
    @GET()
    Call<ResponseBody> downloadFile(@Url String url);


    /**
     * Change email
     */
    @POST("customers/current/email")
    @FormUrlEncoded
    Call<ResponseBody> changeEmail(@Field("newEmail") String newEmail, @Field("pwd") String password);


    /**
     * Input assistance
     */

    @GET("input-assistance/address/phone-number")
    Call<InputAssistencePhoneNumberResponse> getPhoneNumberSuggestions(@Query("countryIsoCode") String countryIsoCode, @Query("userInput") String userInput);

    /**
     * Locality and street suggestions both take the country ISO code and the raw user input; the
     * street lookup also sends the locality id and the postal code.
     */
    @GET("input-assistance/address/locality")
    Call<InputAssistenceLocalityResponse> getLocalitySuggestions(@Query("countryIsoCode") String countryIsoCode, @Query("userInput") String userInput);

    @GET("input-assistance/address/street-name")
    Call<InputAssistenceStreetResponse> getStreetSuggestions(@Query("countryIsoCode") String countryIsoCode, @Query("localityId") String localityId, @Query("postalCode") String postalCode, @Query("userInput") String userInput);

    /**
     * key picks the path segment under input-assistance/address, so one method serves several
     * kinds of lookup.
     */
    @GET("input-assistance/address/{key}")
    Call<InputAssistenceResponse> getAddressAssistance(@Path("key") String key, @Query("countryIsoCode") String countryIsoCode, @Query("civility") String civility, @Query("userInput") String userInput);

    /**
     * useEan=1 is fixed in the relative URL; the barcode fills the path segment and is
     * URL-encoded.
     */
    @GET("products/{barcode}?useEan=1")
    Call<Product> getProductByBarcode(@Path("barcode") String productCode);

    /**
     * Target 2 sell
     */
    @GET("cms/pages/t2sComponent/{pageId}")
    Call<FendeniaT2SBannersResponse> getT2SComponent(@Path("pageId") String pageId);

    /**
     * Inserts and banners share the same nested banner element type and differ only in the last
     * path segment.
     */
    @GET("categories/{categoryCode}/target2sell/inserts")
    Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>> getT2SInserts(@Path("categoryCode") String categoryCode);

    @GET("categories/{categoryCode}/target2sell/banner")
    Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>> getT2SBanners(@Path("categoryCode") String categoryCode);

    /**
     * createFromCRMIfNotExist is a primitive boolean, so it is sent on every call.
     */
    @FormUrlEncoded
    @POST("customers/fromloyalty")
    Call<TemporaryLogin> loginFromLoyalty(
            @Field("memberNumber") String memberNumber,
            @Field("zipCode") String zipCode,
            @Field("createFromCRMIfNotExist") boolean createFromCRMIfNotExist);

    /**
     * The homepage carousel response is a JSON array, parsed into a list of result objects.
     */
    @GET("cms/pages/homepage/carousels/products")
    Call<List<FendeniaNewHomeProductsResult>> getNewHomeProducts();


    /*Product prom*/
    @GET("promotions")
    Call<ProductPromotionsResponse> getProductPromotions(@Query("productCode") String productCode);

}
