/*
 * Builds the Retrofit services for the authentication and shop APIs, each on its own OkHttp
 * client. initServices creates the OAuth service, whose interceptor reports each request start to
 * the ServiceListener and applies extraHeaders. It then creates the shop service, whose
 * interceptor applies base headers, bearer token and language, and hands 401 and 503 responses to
 * the ServiceListener. Token, headers and language are read from fields at request time, so
 * setters affect later requests without a rebuild. Every client also passes failed responses and
 * exceptions to the optional error callback.
 */
package app.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartetra.consumeraswatson.model.Token;

import app.network.api.AuthApi;
import app.network.api.PaypalApi;
import app.network.api.ShopApi;
import app.json.variant.VariantOptionAdapterFactory;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    /**
     * May be null; when set, it receives the request with either the unsuccessful response or the
     * thrown exception, the other argument being null.
     */
    private final Function3<Request, Response, Throwable, Unit> errorCallback;
    /**
     * Replaced each time a client is built, so it holds the cookie store of the most recently
     * created service.
     */
    public CookieManager cookieManager;
    private Headers extraHeaders;
    private Headers baseHeaders;
    private Token token;
    private String language;

    private AuthApi oAuthService;
    private ShopApi apiService;

    private ServiceListener serviceListener;

    public ApiClient(Function3<? super Request, ? super Response, ? super Throwable, Unit> errorCallback) {
        this.errorCallback = (Function3<Request, Response, Throwable, Unit>) errorCallback;
    }

    public final PaypalApi getCustomJsonService(String defaultBaseUrl) {
        Intrinsics.checkNotNullParameter(defaultBaseUrl, "defaultBaseUrl");
        // Retrofit rejects a base URL without a trailing slash, so one is added: host/api becomes
        // host/api/, while host/api/ is kept as is.
        String baseURL = !StringsKt.endsWith(defaultBaseUrl, "/", false) ? Intrinsics.stringPlus(defaultBaseUrl, "/") : defaultBaseUrl;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZ")
                .create();
        Intrinsics.checkNotNullExpressionValue(gson, "gson");


        // No interceptor is passed, so this client only sets the Accept header; this Gson also
        // leaves out null fields, unlike the other two services.
        Object create = createRetrofit(baseURL, gson, null).create(PaypalApi.class);
        Intrinsics.checkNotNullExpressionValue(create, "getRetrofit(baseURL, gso\u2026ceCustomJSON::class.java)");
        return (PaypalApi) create;
    }

    public final AuthApi getOAuthService() {
        return this.oAuthService;
    }

    private final OkHttpClient createHttpClient(Interceptor extraInterceptor) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // Added before the error interceptor, so it runs first; the error interceptor then sees
        // the request it forwards and the response before this interceptor changes it.
        clientBuilder.addInterceptor(extraInterceptor);

        clientBuilder.addInterceptor((Interceptor.Chain chain) -> {
            try {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                // Errors are reported, not handled: after the callback runs, the response is
                // returned or the exception rethrown unchanged.
                Response response = chain.proceed(chain.request());
                if (!response.isSuccessful()) {
                    if (errorCallback != null) {
                        Request request = chain.request();
                        Intrinsics.checkNotNullExpressionValue(request, "chain.request()");
                        errorCallback.invoke(request, response, null);
                    }
                }
                return response;
            } catch (Exception e) {
                if (errorCallback != null) {
                    Request request = chain.request();
                    Intrinsics.checkNotNullExpressionValue(request, "chain.request()");
                    errorCallback.invoke(request, null, e);
                }
                throw e;
            }
        });

        // Each of the three timeouts is five minutes.
        clientBuilder.connectTimeout(300, TimeUnit.SECONDS);
        clientBuilder.readTimeout(300, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(300, TimeUnit.SECONDS);

        // Each client gets a new CookieManager that accepts all cookies, so cookies set through
        // one service are not sent by another.
        setCookieManager(new CookieManager());
        getCookieManager().setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        clientBuilder.cookieJar(new JavaNetCookieJar(getCookieManager()));

        OkHttpClient httpClient = clientBuilder.build();

        return httpClient;
    }

    private final void initOAuthService(String oAuthBaseURL) {
        Interceptor oauthServiceInterceptor =
                (Interceptor.Chain chain) -> {
                    ServiceListener it = serviceListener;
                    if (it != null) {
                        it.onRequestStart();
                    }

                    Headers headers = getExtraHeaders();
                    Request.Builder requestBuilder = null;
                    if (headers != null) {
                        // headers() replaces every header of the original request, so when
                        // extraHeaders is set the request's own headers are dropped.
                        requestBuilder = chain.request().newBuilder().headers(headers);
                    }
                    if (requestBuilder == null) {
                        requestBuilder = chain.request().newBuilder();
                    }
                    return chain.proceed(requestBuilder.build());
                };

        // Logs the headers as they are at setup time; later setter calls are not logged here but
        // are still applied per request.
        Log.i("SERVER", Intrinsics.stringPlus("Header: ", this.extraHeaders));
        Log.i("SERVER", Intrinsics.stringPlus("Header: ", this.baseHeaders));

        Gson gson = (new GsonBuilder()).setDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZ")
                .serializeNulls()
                .create();

        Intrinsics.checkNotNullExpressionValue(gson, "gson");
        Object create = createRetrofit(oAuthBaseURL, gson, oauthServiceInterceptor).create(AuthApi.class);
        oAuthService = (AuthApi) create;
    }

    /**
     * Rebuilds a request for the shop interceptor and for resent authorized calls: base headers,
     * when set, replace all original headers, then Accept and Authorization are set and lang is
     * added. Example: with token value abc and language en, a request for /items goes out with
     * Authorization: Bearer abc and the URL /items?lang=en.
     */
    public final Request.Builder applyHeaders(Interceptor.Chain chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request original = chain.request();

        Headers headers = this.baseHeaders;
        Request.Builder requestBuilder = null;
        if (headers != null) {
            requestBuilder = chain.request().newBuilder().headers(headers);
        }
        if (requestBuilder == null) {
            requestBuilder = original.newBuilder();
        }

        requestBuilder.header("Accept", "application/json");

        Token token = this.token;
        if (token != null) {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format(Locale.getDefault(), "Bearer %s", Arrays.copyOf(new Object[]{token.getValue()}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
            requestBuilder.header("Authorization", format);
        }

        if (this.language != null) {
            HttpUrl.Builder builder = original.url().newBuilder();
            // addQueryParameter appends, so a URL that already carries lang gets a second one.
            builder.addQueryParameter("lang", language);
            requestBuilder.url(builder.build());
        }
        return requestBuilder;
    }

    public final CookieManager getCookieManager() {
        CookieManager cookieManager = this.cookieManager;
        if (cookieManager == null) {
            // Throws until a client has been built or setCookieManager has been called, since the
            // field starts null.
            Intrinsics.throwUninitializedPropertyAccessException("cookieManager");
            throw null;
        }
        return cookieManager;
    }

    public final Headers getExtraHeaders() {
        return this.extraHeaders;
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public final ApiClient setServiceListener(ServiceListener serviceListener) {
        Intrinsics.checkNotNullParameter(serviceListener, "serviceListener");
        this.serviceListener = serviceListener;
        return this;
    }

    public final ShopApi getApiService() {
        return apiService;
    }

    public final void initServices(String apiBaseUrl, String oAuthUrl) {
        Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
        Intrinsics.checkNotNullParameter(oAuthUrl, "oAuthUrl");
        // Until this method runs, getOAuthService and getApiService return null.
        initOAuthService(oAuthUrl);

        Interceptor interceptor = (Interceptor.Chain chain) -> {
            try {

                Intrinsics.checkNotNullExpressionValue(chain, "chain");
                // Base headers, token and language are applied to every outgoing shop request
                // here, not when the service is built.
                Response response = chain.proceed(applyHeaders(chain).build());
                // On 401 the listener may retry the call with fresh credentials; its response replaces the original one.
                int respCode = response.code();
                if (respCode == 401) {
                    Log.d("CoreRestServices", "UnauthorizedCall " + chain.call().request().url() + " retrying...");
                    // The first response is closed before the retry so its connection is released.
                    // If no retry happens, a copy holding its buffered body is returned.
                    ResponseBody buffered = response.peekBody(Long.MAX_VALUE);
                    response.close();
                    Response it = (serviceListener == null) ? null : serviceListener.retryUnauthorized(chain);
                    if (it != null) {
                        response = it;
                    } else {
                        response = response.newBuilder().body(buffered).build();
                    }
                    StringBuilder sb = new StringBuilder();
                    // The logged status is null when the listener returned no replacement
                    // response.
                    sb.append("UnauthorizedCall status after retry ").append((it == null) ? null : Integer.valueOf(it.code())).append(' ').append(chain.call().request().url());
                    Log.d("CoreRestServices", sb.toString());
                }
                if (respCode == 503) {
                    Log.d("CoreRestServices", Intrinsics.stringPlus("MaintenancePage show at error 503 for url ", chain.call().request().url()));
                    // Here a copy holding the buffered body is returned to Retrofit after
                    // onMaintenance, so its body can still be read.
                    ResponseBody buffered = response.peekBody(Long.MAX_VALUE);
                    response.close();
                    response = response.newBuilder().body(buffered).build();
                    ServiceListener it = serviceListener;
                    if (it != null) {
                        it.onMaintenance();
                    }
                }

                return response;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one thrown by the retry listener or by proceed, reaches
                // Retrofit as an IOException without a message; the cause is only printed.
                throw new IOException();
            }
        };

        // Shop responses use the variant option adapter, and requests send null fields explicitly.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZ")
                .registerTypeAdapterFactory(new VariantOptionAdapterFactory())
                .serializeNulls()
                .create();

        Intrinsics.checkNotNullExpressionValue(gson, "gson");
        Object create = createRetrofit(apiBaseUrl, gson, interceptor).create(ShopApi.class);
        apiService = (ShopApi) create;
    }

    private final Retrofit createRetrofit(String baseURL, Gson gson, Interceptor extraInterceptor) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseURL);

        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        builder.addConverterFactory(converterFactory);


        // Without a given interceptor, a default one that only sets Accept: application/json is
        // used.
        OkHttpClient httpClient = extraInterceptor != null ? createHttpClient(extraInterceptor) : createHttpClient((Interceptor) (chain) -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.header("Accept", "application/json");

            return chain.proceed(requestBuilder.build());
        });

        builder.client(httpClient);
        Retrofit retrofit = builder.build();

        return retrofit;
    }

    public final void setToken(Token token) {
        this.token = token;
    }

    public final void setBaseHeaders(Headers headers) {
        this.baseHeaders = headers;
    }

    public final void setCookieManager(CookieManager cookieManager) {
        Intrinsics.checkNotNullParameter(cookieManager, "<set-?>");
        this.cookieManager = cookieManager;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setExtraHeaders(Headers headers) {
        this.extraHeaders = headers;
    }

    /**
     * Called on the thread that executes the request: onRequestStart before each OAuth request,
     * retryUnauthorized after a shop 401 with a replacement response or null to keep the original,
     * and onMaintenance after a shop 503.
     */
    public interface ServiceListener {
        void onRequestStart();

        Response retryUnauthorized(Interceptor.Chain chain) throws IOException;

        void onMaintenance();
    }
}
