/*
 * Wraps the shop's Retrofit services in one process-wide controller that keeps the current OAuth2
 * token and customer in memory and mirrors them to PreferencesStore. Callers get it through
 * getOrCreate, which builds it once. Construction registers the controller as ApiClient's service
 * listener, restores the saved token and builds the shop and OAuth services. Most methods build
 * one service call, enqueue it and return the Call. The session methods chain calls instead: a
 * token request, then the customer profile, then cart, loyalty and vouchers. Token changes go to
 * the AuthListener and customer changes to the CustomerChangeListener.
 */
package app.network

import android.accounts.NetworkErrorException
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.gartetra.consumeraswatson.model.Address
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsRequest
import com.gartetra.consumeraswatson.model.AvisVerifiesReviewsResponse
import com.gartetra.consumeraswatson.model.Banner
import com.gartetra.consumeraswatson.model.Cart
import com.gartetra.consumeraswatson.model.Customer
import com.gartetra.consumeraswatson.model.DailyOffersData
import com.gartetra.consumeraswatson.model.DayOfWeek
import com.gartetra.consumeraswatson.model.EgiftCardRequest
import com.gartetra.consumeraswatson.model.Loyalty
import com.gartetra.consumeraswatson.model.FendeniaBannerResult
import com.gartetra.consumeraswatson.model.FendeniaNewHomeProductsResult
import com.gartetra.consumeraswatson.model.FendeniaResult
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse
import com.gartetra.consumeraswatson.model.MobileDevice
import com.gartetra.consumeraswatson.model.OrderDetail
import com.gartetra.consumeraswatson.model.OrderDetailMRN
import com.gartetra.consumeraswatson.model.OrdersHistoryResponse
import com.gartetra.consumeraswatson.model.PaypalFinancingRequest
import com.gartetra.consumeraswatson.model.PaypalFinancingResponse
import com.gartetra.consumeraswatson.model.PaypalTokenResponse
import com.gartetra.consumeraswatson.model.PersonalPromotion
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle
import com.gartetra.consumeraswatson.model.Price
import com.gartetra.consumeraswatson.model.Product
import com.gartetra.consumeraswatson.model.ProductCategory
import com.gartetra.consumeraswatson.model.ProductPromotionsResponse
import com.gartetra.consumeraswatson.model.ProductsPagination
import com.gartetra.consumeraswatson.model.ProductsSearchResult
import com.gartetra.consumeraswatson.model.RetrofitUrl
import com.gartetra.consumeraswatson.model.SearchResult
import com.gartetra.consumeraswatson.model.Store
import com.gartetra.consumeraswatson.model.StoreFeature
import com.gartetra.consumeraswatson.model.StoresStockResponse
import com.gartetra.consumeraswatson.model.SuggestionsSearchResult
import com.gartetra.consumeraswatson.model.TemporaryLogin
import com.gartetra.consumeraswatson.model.Token
import com.gartetra.consumeraswatson.model.WishList
import com.gartetra.consumeraswatson.model.facets.FacetsResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceLocalityResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistencePhoneNumberResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceResponse
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceStreetResponse
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse
import app.network.AuthUtilsKt.handleTokenResponse
import app.network.AuthUtilsKt.interceptAuthorized
import app.network.AuthUtilsKt.requestTokenAsync
import app.network.DayOfWeekParserKt.parseDayOfWeek
import app.network.api.AuthApi
import app.network.api.PaypalApi
import app.network.api.ShopApi
import app.util.DeviceInfo
import app.util.ErrorMessages
import app.util.PreferencesStore
import app.config2.ConfigKey
import app.base.ConfigurableApplication
import java.io.IOException
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI
import java.util.Locale
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Controlador principal que gestiona las llamadas a la API.
 *
 * Implementa [ApiClient.ServiceListener] para reaccionar a los eventos del cliente HTTP
 * y reintentar las peticiones no autorizadas.
 */
class ApiController private constructor(
        private var context: Context?,
        private val encryptedKey: String,
        apiUrl: String,
        oauthUrl: String,
        private val clientId: String,
        private val clientSecret: String,
        private val sandbox: Boolean,
        private val cartEnabled: Boolean,
        errorCallback: ((Request, okhttp3.Response?, Throwable?) -> Unit)?
) : ApiClient.ServiceListener {

    /**
     * Every service, header, token and cookie operation in this class goes through this client.
     * errorCallback is handed to it unchanged at construction and is not kept anywhere else in
     * this class.
     */
    private val apiClient = ApiClient(errorCallback)
    /**
     * AuthListener for maintenance, header-refresh and token events. It starts null and is set
     * only through setListener, so the token restored during init is stored without any
     * onTokenReceived call.
     */
    private var listener: AuthListener? = null
    var deviceId: String? = null
    /**
     * Only notifyCustomerChanged reads this listener; while it is null, customer changes are not
     * reported anywhere.
     */
    private var customerListener: CustomerChangeListener? = null

    /**
     * Current customer profile, null when no one is logged in. loadCustomer replaces it on every
     * HTTP 200, even with a null body. logout and clearSession set it back to null.
     */
    private var customer: Customer? = null
    /**
     * Current OAuth2 token. It is private and assigned only in setToken, which keeps
     * PreferencesStore and apiClient in step with this field.
     */
    private var token: Token? = null

    /**
     * Receives the customer as it stands when notifyCustomerChanged runs, which is null after
     * logout or clearSession.
     */
    interface CustomerChangeListener {
        fun onCustomerChanged(customer: Customer?)
    }

    /**
     * Holds the process-wide instance. The constructor is private, so getOrCreate is the only way
     * to get a controller.
     */
    companion object {
        /** Instancia única del controlador. */
        private var instance: ApiController? = null

        /**
         * Obtiene la instancia singleton del controlador.
         * Si ya existe, actualiza el contexto.
         * Si no, la crea con los parámetros proporcionados.
         */
        @Synchronized
        fun getOrCreate(
                context: Context?,
                encryptedKey: String,
                apiUrl: String?,
                oauthUrl: String?,
                clientId: String?,
                clientSecret: String?,
                sandbox: Boolean? = false,
                enableCart: Boolean? = true,
                errorCallback: ((Request, okhttp3.Response?, Throwable?) -> Unit)? = null
        ): ApiController? {
            // The controller is created, or its context refreshed, only when all four connection
            // values are non-null; otherwise the current instance is returned as it is. Example: a
            // first call with a null clientSecret returns null, and a later call with all four
            // values set creates the controller.
            if (clientId != null && clientSecret != null && apiUrl != null && oauthUrl != null) {
                if (instance == null) {
                    // Nullable flags become plain booleans here, and only an explicit true turns
                    // sandbox or the cart on. A caller that passes null for enableCart therefore
                    // disables the cart, even though the parameter's default is true.
                    instance = ApiController(context, encryptedKey, apiUrl, oauthUrl, clientId, clientSecret,
                            sandbox == true, enableCart == true, errorCallback)
                } else {
                    // After creation only the context is replaced. Different URLs, client values,
                    // flags or errorCallback passed in later calls are ignored, and the instance
                    // built by the first complete call is kept.
                    instance?.setContext(context)
                }
            }
            return instance
        }

        /** Convierte el día abreviado de la semana en [DayOfWeek]. */
        fun getDayOfWeek(shortWeekDay: String): DayOfWeek = parseDayOfWeek(shortWeekDay)

        /** Extrae el mensaje de error de una respuesta. */
        fun getErrorMessage(context: Context?, response: Response<*>): String? =
            ErrorMessages.extractErrorMessage(response)
    }

    /**
     * Steps run in this order: the controller registers as ApiClient's listener, the saved token
     * is restored, and only then are the shop and OAuth services built from the two URLs.
     */
    init {
        apiClient.setServiceListener(this)
        // setToken writes the loaded token back to PreferencesStore and hands it to apiClient
        // before the services exist. listener is still null at this point, so no onTokenReceived
        // is raised.
        setToken(PreferencesStore.loadLoginToken(context))
        setToken(PreferencesStore.loadLoginToken(context))
        initApiClient(apiUrl, oauthUrl)
    }

    /**
     * Both base URLs reach ApiClient only here, once, at construction; later getOrCreate calls
     * never rebuild the services.
     */
    private fun initApiClient(apiUrl: String, oauthUrl: String) {
        this.apiClient.initServices(apiUrl, oauthUrl)
    }

    // ─── ServiceListener ──────────────────────────────────────────────────

    override fun onMaintenance() { listener?.onMaintenance() }
    /**
     * Each request start becomes an onRefreshHeaders call on the AuthListener, if one is set; with
     * no listener it does nothing.
     */
    override fun onRequestStart() { listener?.onRefreshHeaders() }

    /**
     * Maneja las peticiones no autorizadas.
     * Los endpoints configurados como excluidos se ejecutan sin reintento.
     */
    @Throws(IOException::class)
    override fun retryUnauthorized(chain: Interceptor.Chain): okhttp3.Response {
        // OkHttp runs interceptors on worker threads, which normally have no Looper.
        // Looper.prepare throws if the thread already has one, hence the check, and the prepared
        // Looper stays attached to that worker thread afterwards.
        if (Looper.myLooper() == null) Looper.prepare()

        // Endpoints que no deben reintentarse
        val skipUrls = (ConfigurableApplication.companion.getConfigValue<Any?>(context, ConfigKey.DoNotRetryUnauthorizedEndpoints) as List<String>?)
                ?.any { chain.call().request().url.toUrl().path.contains(it) } ?: false

        // The DoNotRetryUnauthorizedEndpoints config value is read as a list of path fragments. If
        // any fragment occurs in the request path, the request proceeds once with no retry
        // handling; otherwise interceptAuthorized takes over. Example: the fragment "/logout" and
        // the path "/api/users/current/logout" match through contains, so chain.proceed is used. A
        // missing config value counts as no match.
        return if (skipUrls) chain.proceed(chain.request()) else interceptAuthorized(this, chain)
    }

    // ─── Setters/Getters ─────────────────────────────────────────────────────

    fun setContext(context: Context?) { this.context = context }
    /**
     * Callbacks in this class call getContext() when they fire. They therefore use the context
     * installed last by setContext or getOrCreate, not the one that was current when the request
     * was enqueued.
     */
    fun getContext(): Context? = context

    /** Obtiene el customer autenticado actual. */
    fun getCustomer(): Customer? = customer

    /** Establece el customer (usado internamente en login). */
    fun setCustomer(customer: Customer?) { this.customer = customer }

    /** CookieManager compartido del cliente HTTP. */
    fun getCookieManager(): CookieManager = apiClient.getCookieManager()

    /** Listener de eventos de autenticación (token recibido, limpiado, etc.). */
    fun setListener(authListener: AuthListener?) { this.listener = authListener }

    /**
     * Gives direct access to the shared client, the same one that holds the token and headers set
     * through this controller.
     */
    fun getApiClient(): ApiClient = apiClient

    /** Obtiene un servicio Retrofit personalizado para PayPal. */
    private fun getRetrofitService(baseUrl: String): PaypalApi = apiClient.getCustomJsonService(baseUrl)

    /** Servicio principal de la tienda. */
    fun getApiService(): ShopApi = apiClient.getApiService()!!

    /** Servicio de autenticación OAuth2. */
    fun getAuthService(): AuthApi = apiClient.getOAuthService()!!

    /**
     * Read on every call through PreferencesStore, with the key given at construction. null means
     * no username and password are stored.
     */
    fun getCredentials(): PreferencesStore.Credentials? = PreferencesStore.loadCredentials(context, encryptedKey)
    fun hasCredentials() = getCredentials() != null
    /**
     * True when the in-memory token carries a refresh-token value or, failing that, when stored
     * credentials exist, since those can also produce a new token.
     */
    fun hasRefreshToken() = getToken()?.refreshtoken?.value != null || hasCredentials()

    fun getToken(): Token? = token
    fun getClientId(): String = clientId
    fun getClientSecret(): String = clientSecret
    fun isSandbox() = sandbox

    /**
     * Retorna los headers de autorización (Bearer token).
     */
    fun getAuthHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        val t = getToken()
        if (t != null) {
            val authHeader = String.format(Locale.getDefault(), "Bearer %s", t.value)
            params["Authorization"] = authHeader
            params["Accept"] = "*/*"
        }
        return params
    }

    fun setToken(token: Token?) {
        // The tokens are compared with ==, that is equals, before the field is overwritten. The
        // listener hears only of a token that differs: setting null twice, or the same token
        // again, raises no event.
        val isSame = this.token == token
        this.token = token
        // Persistence and the HTTP client are updated on every call, whether or not the token
        // changed.
        PreferencesStore.saveLoginToken(context, token)
        apiClient.setToken(this.token)
        if (!isSame) {
            listener?.onTokenReceived(this.token)
        }
    }

    fun getEncryptedKey(): String = encryptedKey
    /**
     * Passes the current value of the customer field, so call it only after the field is updated
     * if the listener is to see the new customer.
     */
    fun notifyCustomerChanged() { customerListener?.onCustomerChanged(customer) }
    fun setLocale(tag: String?) { apiClient.setLanguage(tag) }
    fun addHeaders(headers: Headers) { apiClient.setBaseHeaders(headers) }
    fun removeHeaders(headers: Headers) { apiClient.setExtraHeaders(headers) }

    /**
     * The customer is nulled before setToken(null). A listener that reacts to
     * onTokenReceived(null), which is raised only if a token was set, therefore already finds
     * getCustomer() null. onCustomerChanged(null) comes last, after storage is cleared.
     */
    fun clearSession() {
        this.customer = null
        setToken(null)
        PreferencesStore.saveCredentials(context, null, null, encryptedKey)
        PreferencesStore.saveLoginToken(context, null)
        notifyCustomerChanged()
    }

    /**
     * Solicita un nuevo token, anónimo o con las credenciales dadas.
     */
    fun requestAnonymousToken(
        callback: Callback<Token>?,
        username: String? = null,
        password: String? = null
    ): Call<*> = requestTokenAsync(this, callback, username, password)

    /**
     * Asegura que el token esté disponible, usando las credenciales guardadas si existen.
     */
    fun ensureTokenAvailable(callback: Callback<Token>? = null): Call<*> {
        // Uses the stored username and password when present, so the new token belongs to the
        // saved account; otherwise the request goes out without credentials. The optional callback
        // is passed on unchanged.
        val creds = getCredentials()
        return if (creds == null) {
            requestAnonymousToken(callback)
        } else {
            requestAnonymousToken(callback, creds.getUsername(), creds.getPassword())
        }
    }

    /**
     * Inicia sesión con las credenciales guardadas si las hay; si no, solicita un token con el
     * refresh token guardado o, sin él, un token anónimo.
     */
    fun loginIfNeeded(callback: ShopApi.Callback): Call<*> {
        // Credentials are read fresh from PreferencesStore, so an account saved earlier by
        // loginWithCredentials is picked up here.
        val credentials = getCredentials()
        // This stored token is read only for the log line below; which branch runs depends on the
        // credentials alone.
        val token = PreferencesStore.loadLoginToken(context)
        Log.d("CoreController", "loginIfNeeded: credentials: [ ${credentials != null}] - Token [${token != null}]")

        // Without stored credentials, requestAnonymousToken uses a stored refresh token first.
        return if (credentials != null) {
            // With stored credentials the full login runs: a password token, the credentials saved
            // again, the customer profile, then cart, loyalty and vouchers.
            loginWithCredentials(credentials.getUsername(), credentials.getPassword(), callback)
        } else {
            // In this branch the caller's ShopApi.Callback is adapted to a token callback. No
            // customer profile is loaded, so getCustomer() stays as it was.
            requestAnonymousToken(object : Callback<Token> {
                override fun onFailure(call: Call<Token>, t: Throwable) {
                    // A transport failure reports false with no response and drops the throwable.
                    callback.onResult(false, null, null)
                }
                override fun onResponse(call: Call<Token>, response: Response<Token>) {
                    // Success means exactly HTTP 200. Any other status, including other 2xx codes,
                    // is reported as false with the response attached.
                    callback.onResult(response.code() == 200, response, null)
                }
            })
        }
    }

    /** Obtiene un token OAuth2 con username/password. */
    fun requestPasswordToken(username: String?, password: String?, callback: Callback<Token>): Call<*> {
        // Uses the OAuth2 password grant, sending this controller's client id and secret along
        // with the user's values.
        val apiCall = getAuthService().passwordToken(username, password, "password", clientId, clientSecret)
        apiCall.enqueue(object : Callback<Token> {
            override fun onFailure(call: Call<Token>, t: Throwable) {
                Log.d("CoreController", "Error ${t.message}")
                // Transport failures go straight to the caller with the original call and
                // throwable.
                callback.onFailure(call, t)
            }
            override fun onResponse(call: Call<Token>, response: Response<Token>) {
                // Responses go to handleTokenResponse, which receives this controller and the
                // caller's callback.
                handleTokenResponse(this@ApiController, call, response, callback)
            }
        })
        return apiCall
    }

    /**
     * Inicia sesión con usuario y contraseña, guarda las credenciales y carga el perfil del customer.
     */
    fun loginWithCredentials(username: String?, password: String?, callback: ShopApi.Callback?): Call<*> =
        requestPasswordToken(username, password, object : Callback<Token> {
            override fun onResponse(call: Call<Token>, loginResponse: Response<Token>) {
                // Credentials are stored only after the token request returns exactly 200, so a
                // rejected password never replaces the saved account.
                if (loginResponse.code() == 200) {
                    PreferencesStore.saveCredentials(getContext(), username, password, getEncryptedKey())
                    loadCustomer(object : Callback<Customer> {
                        override fun onFailure(call: Call<Customer>, t: Throwable) {
                            callback?.onResult(false, null, t)
                        }
                        override fun onResponse(call: Call<Customer>, response: Response<Customer>) {
                            Log.d("CoreController", "fullLogin - loadCustomerProfile: ${loginResponse.isSuccessful}")
                            // A profile response other than 200 still reports true, since the
                            // login itself succeeded. Only a 200 goes on to cart, loyalty and
                            // vouchers before the callback fires.
                            if (response.code() == 200) {
                                updateCustomerWithLoyalty(getCustomer(), response, callback)
                            } else {
                                callback?.onResult(true, response, null)
                            }
                        }
                    })
                } else {
                    // A non-200 token response reports false with that response and a generic
                    // Throwable; the saved credentials are left as they were.
                    callback?.onResult(false, loginResponse, Throwable("Failed to login"))
                }
            }
            override fun onFailure(call: Call<Token>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
        })

    /** Carga el perfil del customer y lo guarda como customer actual. */
    fun loadCustomer(callback: Callback<Customer>?): Call<Customer> {
        // The session flows in this class rely on this method. It updates the customer field
        // before forwarding, so their callbacks can read getCustomer() and see the new profile.
        val apiCall = getApiService().getCustomer()
        apiCall.enqueue(object : Callback<Customer> {
            override fun onFailure(call: Call<Customer>, t: Throwable) {
                // A transport failure leaves the current customer untouched and is forwarded as
                // is.
                callback?.onFailure(call, t)
            }
            override fun onResponse(call: Call<Customer>, response: Response<Customer>) {
                if (response.code() == 200) {
                    // On HTTP 200 the body replaces the customer even when it is null, and
                    // listeners are notified only when a customer remains. Other statuses leave
                    // the current customer in place.
                    setCustomer(response.body())
                    if (getCustomer() != null) {
                        notifyCustomerChanged()
                    }
                }
                // The caller gets every response, whatever its status, after the state update
                // above.
                callback?.onResponse(call, response)
            }
        })
        return apiCall
    }

    /** Obtiene los productos nuevos de la home. */
    fun getNewHomeProducts(callback: Callback<List<FendeniaNewHomeProductsResult>>): Call<List<FendeniaNewHomeProductsResult>> {
        // Like most getters in this class, this builds one Retrofit call, enqueues it
        // asynchronously with the caller's callback and returns the same Call so the caller can
        // cancel it. A Retrofit Call cannot be enqueued a second time.
        val apiCall = getApiService().getNewHomeProducts()
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene los banners. */
    fun getBanners(callback: Callback<FendeniaBannerResult<Banner>>): Call<FendeniaBannerResult<Banner>> {
        val apiCall = getApiService().getHomepageBanners()
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene los productos de la home. */
    fun getHomeProducts(callback: Callback<FendeniaResult<Product>>): Call<FendeniaResult<Product>> {
        val apiCall = getApiService().getBestSellers()
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene productos por sus códigos (separados por coma). */
    fun getProductsByCodes(codesArray: String, callback: Callback<ProductsSearchResult>): Call<ProductsSearchResult> {
        val apiCall = getApiService().getProductsByCodes(codesArray)
        // The anonymous callback forwards both events unchanged. The caller sees the same call and
        // response it would get by enqueuing its own callback directly.
        apiCall.enqueue(object : Callback<ProductsSearchResult> {
            override fun onFailure(call: Call<ProductsSearchResult>, t: Throwable) { callback.onFailure(call, t) }
            override fun onResponse(call: Call<ProductsSearchResult>, response: Response<ProductsSearchResult>) { callback.onResponse(call, response) }
        })
        return apiCall
    }

    /** Obtiene filtros (facets) de productos. */
    fun getFacets(categoryId: String?, query: String?, callback: Callback<FacetsResponse>): Call<FacetsResponse> {
        val apiCall = getApiService().getFacets(query, categoryId)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene productos de una categoría con paginación. */
    fun getProductsByCategory(categoryId: String, page: Int, query: String?, sort: String?, callback: Callback<ProductsPagination>): Call<ProductsPagination> {
        // Sends the category id through searchProductsByBrand with a fixed page size of 20. page
        // is passed as given, so its numbering follows the server.
        val apiCall = getApiService().searchProductsByBrand(categoryId, page, query, 20, sort)
        apiCall.enqueue(object : Callback<ProductsPagination> {
            override fun onFailure(call: Call<ProductsPagination>, t: Throwable) { callback.onFailure(call, t) }
            override fun onResponse(call: Call<ProductsPagination>, response: Response<ProductsPagination>) { callback.onResponse(call, response) }
        })
        return apiCall
    }

    /** Obtiene productos de una categoría con paginación y filtros. */
    fun getProductsByCategoryFiltered(categoryId: String, page: Int, query: String?, sort: String?, callback: Callback<ProductsPagination>): Call<ProductsPagination> {
        // A null query selects the plain category listing and any non-null query selects the
        // search endpoint; both use a page size of 20 and pass sort unchanged.
        val apiCall = if (query != null) {
            getApiService().searchProductsByCategory(categoryId, query, sort, page, 20)
        } else {
            getApiService().getCategoryProducts(categoryId, sort, page, 20)
        }
        apiCall.enqueue(callback)
        return apiCall
    }

    /**
     * Buscar tiendas cercanas a una ubicación geográfica.
     */
    fun getStoresNearLocation(location: Location, more: Int?, callback: Callback<FendeniaResult<Store>>): Call<FendeniaResult<Store>> {
        // buildLocationParams cuts the coordinates to at most seven decimals before they are sent,
        // and adds more only when it is non-null.
        val params = buildLocationParams(location, more)
        val apiCall = getApiService().getStores(params)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Versión simplificada sin paginación. */
    fun getStoresNearLocationSimple(location: Location, callback: Callback<FendeniaResult<Store>>): Call<FendeniaResult<Store>> =
        getStoresNearLocation(location, null, callback)

    /** Buscar tiendas según consulta. */
    fun searchStores(query: String, more: Int?, features: List<StoreFeature>?, callback: Callback<FendeniaResult<Store>>): Call<FendeniaResult<Store>> {
        // The search text always goes under q; more is added as a string only when non-null.
        val params = HashMap<String, String>()
        params["q"] = query
        if (more != null) params["more"] = more.toString()
        val apiCall = getApiService().getStores(params)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Versión simplificada sin parámetros adicionales. */
    fun searchStoresByQuery(query: String, callback: Callback<FendeniaResult<Store>>): Call<FendeniaResult<Store>> =
        searchStores(query, null, null, callback)

    /** Solicita un login temporal con la tarjeta de fidelidad. */
    fun requestTemporaryLogin(cardNumber: String, zipCode: String, saveCookies: Boolean, callback: Callback<TemporaryLogin>): Call<TemporaryLogin> {
        // The loyalty card number, zip code and saveCookies flag go to the loyalty login endpoint
        // as given; this controller does not store the response.
        val apiCall = getApiService().loginFromLoyalty(cardNumber, zipCode, saveCookies)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Banners T2S de una página. */
    fun getT2SBanners(pageId: String, callback: Callback<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>): Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>> {
        // Each of the three T2S page methods calls a different service endpoint with the same
        // pageId; this one returns only the banner list.
        val apiCall = getApiService().getT2SBanners(pageId)
        apiCall.enqueue(callback)
        return apiCall
    }

    /**
     * Carga el perfil del customer y, si es correcto, su carrito, loyalty y vouchers.
     */
    fun loadCustomerProfile(callback: ShopApi.Callback?): Call<*> =
        loadCustomer(object : Callback<Customer> {
            // Same chain as the profile step of loginWithCredentials: a 200 goes on to cart,
            // loyalty and vouchers, any other status reports true with the profile response, and a
            // transport failure reports false.
            override fun onFailure(call: Call<Customer>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
            override fun onResponse(call: Call<Customer>, response: Response<Customer>) {
                if (response.code() == 200) {
                    updateCustomerWithLoyalty(getCustomer(), response, callback)
                } else {
                    callback?.onResult(true, response, null)
                }
            }
        })

    /** Banners T2S de una página con la respuesta completa. */
    fun getT2SBannersResponse(pageId: String, callback: Callback<FendeniaT2SBannersResponse>): Call<FendeniaT2SBannersResponse> {
        val apiCall = getApiService().getT2SComponent(pageId)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Banners T2S de una página (inserts). */
    fun getT2SBannersList(pageId: String, callback: Callback<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>?>): Call<List<FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner>> {
        val apiCall = getApiService().getT2SInserts(pageId)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene filtros (facets) de una categoría. */
    fun getFacetsByCategory(categoryCode: String?, query: String?, query2: String?, callback: Callback<FacetsResponse>): Call<FacetsResponse> {
        // The argument order differs from the parameter order: query2 goes first, then
        // categoryCode, then query.
        val apiCall = getApiService().getFacetsByCategory(query2, categoryCode, query)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene sugerencias de autocompletado para direcciones. */
    fun getInputAssistanceSuggestions(submissionKey: String, countryIso: String, type: String?, input: String, callback: Callback<InputAssistenceResponse>): Call<InputAssistenceResponse> {
        // All four values are passed through unchanged; type may be null.
        val apiCall = getApiService().getAddressAssistance(submissionKey, countryIso, type, input)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Cierra sesión (logout). */
    fun logout(callback: Callback<ResponseBody>?): Call<ResponseBody> {
        // The logout request goes out while the current token and customer are still set; local
        // state is cleared only in the response handler below.
        val apiCall = getApiService().logout()
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onFailure(call, t)
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Local session state is cleared only on a 200. On any other status the caller's
                // callback gets the logout response as is.
                if (response.code() == 200) {
                    // On 200 the steps run in this order: stored credentials cleared, WebView
                    // cookies removed, customer and token nulled, listeners told, then a fresh
                    // anonymous token requested.
                    PreferencesStore.clearCredentials(getContext())
                    try {
                        // Only the WebView cookie store is cleared here, and a failure is only
                        // logged before logout continues. The java.net CookieManager returned by
                        // getCookieManager is a separate store.
                        android.webkit.CookieManager.getInstance().removeAllCookie()
                    } catch (e: Exception) {
                        Log.d("CoreController", "logout - removeAllCookie")
                    }
                    setCustomer(null)
                    setToken(null)
                    // Runs after both fields are null, so the CustomerChangeListener receives
                    // null.
                    notifyCustomerChanged()
                    // The caller's callback waits for the anonymous token request, then gets the
                    // original logout call and response whether that request succeeds or fails.
                    requestAnonymousToken(object : Callback<Token> {
                        override fun onFailure(call2: Call<Token>, t: Throwable) { callback?.onResponse(call, response) }
                        override fun onResponse(call2: Call<Token>, response2: Response<Token>) { callback?.onResponse(call, response) }
                    })
                } else {
                    callback?.onResponse(call, response)
                }
            }
        })
        return apiCall
    }

    /** Obtiene sugerencias de localidades. */
    fun getInputAssistanceLocalities(countryIso: String, input: String, callback: Callback<InputAssistenceLocalityResponse>): Call<InputAssistenceLocalityResponse> {
        val apiCall = getApiService().getLocalitySuggestions(countryIso, input)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Busca productos por texto con paginación. */
    fun searchProducts(page: Int, textToSearch: String, query: String?, callback: Callback<ProductsPagination>): Call<ProductsPagination> {
        // textToSearch is sent in two argument positions, together with the optional query and a
        // page size of 20.
        val apiCall = getApiService().searchProducts(textToSearch, textToSearch, query, page, 20)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene sugerencias de números telefónicos. */
    fun getInputAssistancePhoneNumbers(countryIso: String, input: String, callback: Callback<InputAssistencePhoneNumberResponse>): Call<InputAssistencePhoneNumberResponse> {
        val apiCall = getApiService().getPhoneNumberSuggestions(countryIso, input)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Busca productos por texto con paginación y orden. */
    fun searchProductsWithSort(page: Int, textToSearch: String, filter: String?, sort: String?, callback: Callback<ProductsPagination>): Call<ProductsPagination> {
        // The service receives the filter first and the text second, with a page size of 20 and an
        // optional sort.
        val apiCall = getApiService().searchProductsByText(filter, textToSearch, page, 20, sort)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene sugerencias de calles. */
    fun getStreetSuggestions(countryIso: String, localitySuggestion: InputAssistenceLocalityResponse.Suggestion, input: String, callback: Callback<InputAssistenceStreetResponse>): Call<InputAssistenceStreetResponse> {
        // Street suggestions are narrowed by the locality suggestion's id and postal code,
        // together with the country and the typed input.
        val apiCall = getApiService().getStreetSuggestions(countryIso, localitySuggestion.localityId, localitySuggestion.postalCode, input)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Solicita el email de recuperación de contraseña. */
    fun forgotPassword(email: String, callback: ShopApi.Callback?): Call<ResponseBody> {
        val apiCall = getApiService().requestPasswordReset(email)
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Transport failures are reported as a new NetworkErrorException; the original
                // throwable is not passed on.
                callback?.onResult(false, null, NetworkErrorException())
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // With no callback the response is left unread.
                if (callback == null) return
                try {
                    val rawError = response.errorBody()
                    // Retrofit sets errorBody only for non-2xx responses. Its JSON must hold an
                    // originalMessage string, which becomes the exception message; for example
                    // {"originalMessage":"Unknown email"} gives Exception("Unknown email").
                    if (rawError != null) {
                        val errorMessage = JSONObject(rawError.string()).getString("originalMessage")
                        callback.onResult(false, response, Exception(errorMessage))
                    } else {
                        // Without an error body, success still requires exactly 200, so another
                        // 2xx code reports false with no exception.
                        callback.onResult(response.code() == 200, response, null)
                    }
                } catch (e: Exception) {
                    // Invalid JSON, a missing originalMessage key or an I/O error while reading
                    // the body all end here and report a NetworkErrorException.
                    e.printStackTrace()
                    callback.onResult(false, response, NetworkErrorException())
                }
            }
        })
        return apiCall
    }

    /** Obtiene el menú de navegación por uid. */
    fun getNavigationMenuForUser(uid: String, callback: Callback<NavigationMenuResponse>): Call<NavigationMenuResponse> {
        val apiCall = getApiService().getNavigationMenu(uid)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene el menú de navegación. */
    fun getNavigationMenu(callback: Callback<NavigationMenuResponse>): Call<NavigationMenuResponse> {
        val apiCall = getApiService().getNavigationMenuPage()
        apiCall.enqueue(callback)
        return apiCall
    }

    /**
     * Envía los datos dados. Si la respuesta es correcta, vuelve a iniciar sesión
     * con las credenciales dadas antes de notificar.
     */
    fun postWithOptionalRefresh(dictionary: HashMap<String, Any>, username: String?, password: String?, callback: Callback<ResponseBody>?): Call<ResponseBody> {
        // The data is posted through registerCustomer. Only a 2xx response leads to a login with
        // the given username and password, and the caller then gets the original response whatever
        // the login result.
        val apiCall = getApiService().registerCustomer(dictionary)
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // The login's success flag, response and throwable are all ignored. It is
                    // awaited only so that the token and profile are in place before the caller
                    // hears back.
                    loginWithCredentials(username, password, ShopApi.Callback { _, _, _ ->
                        callback?.onResponse(call, response)
                    })
                } else {
                    // Both paths tolerate a null callback.
                    callback?.onResponse(call, response)
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onFailure(call, t)
            }
        })
        return apiCall
    }

    /** Registra el dispositivo móvil si hay un token de dispositivo. */
    fun registerMobileDevice(callback: ShopApi.Callback?): Call<ResponseBody>? {
        // Without a device token nothing is sent, null is returned and the callback is never
        // called.
        val deviceToken = DeviceInfo.getDeviceToken(context)
        if (deviceToken != null) {
            // The device token and the device name from DeviceInfo are the only values sent.
            val apiCall = getApiService().registerMobileDevice(deviceToken, DeviceInfo.getDeviceName())
            apiCall.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback?.onResult(false, null, t)
                }
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            try {
                                // body.string() reads and closes the body, so the response handed
                                // to the callback afterwards has a body that is already used up.
                                // Parse errors are only printed; the callback still runs.
                                onMobileDeviceReceived(Gson().fromJson(body.string(), MobileDevice::class.java))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // Success here is any 2xx status, unlike the exact-200 checks elsewhere in
                    // this class.
                    callback?.onResult(response.isSuccessful, response, null)
                }
            })
            return apiCall
        }
        return null
    }

    /** Obtiene el carrito (cart) actual si hay customer. */
    fun getCart(callback: Callback<Cart>): Call<Cart>? {
        // The request is made only while a customer is loaded; otherwise null is returned and the
        // callback is not called.
        if (customer != null) {
            val apiCall = getApiService().getCart()
            apiCall.enqueue(callback)
            return apiCall
        }
        return null
    }

    /** Obtiene información de lealtad del customer. */
    fun getLoyalty(callback: Callback<Loyalty>, params: HashMap<String, Any>?): Call<*> {
        val apiCall = getApiService().getLoyalty()
        // Forwards whichever of response or throwable is non-null, checking the response first;
        // when both are null, nothing is forwarded.
        apiCall.enqueue(LambdaCallback<Loyalty> { call, response, throwable ->
            when {
                response != null -> callback.onResponse(call, response)
                throwable != null -> callback.onFailure(call, throwable)
            }
        })
        return apiCall
    }

    /** Obtiene stock de tiendas para un producto por coordenadas. */
    fun getStoresStock(product: Product, latitude: Double, longitude: Double, callback: Callback<StoresStockResponse>): Call<StoresStockResponse> {
        val apiCall = getApiService().getStoresStock(product.code, latitude, longitude)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene stock de tiendas por ubicación (texto). */
    fun getStockAtLocation(product: Product, location: String, callback: Callback<StoresStockResponse>): Call<StoresStockResponse> {
        val apiCall = getApiService().getStoresStockByLocation(product.code, location)
        apiCall.enqueue(callback)
        return apiCall
    }

    /**
     * Cambia el email del customer. Guarda las nuevas credenciales y renueva el token;
     * si la renovación falla, restaura las credenciales anteriores.
     */
    fun changeEmail(newEmail: String, pwd: String, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().changeEmail(newEmail, pwd)
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailure(call, t)
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The previous credentials are read when the change response arrives, before
                // anything is saved, so they can be restored if the token refresh fails.
                val previous = PreferencesStore.loadCredentials(getContext(), getEncryptedKey())
                if (response.isSuccessful) {
                    // New credentials are stored only on a 2xx change. ensureTokenAvailable then
                    // runs either way, so after a failed change it refreshes with the old
                    // credentials.
                    PreferencesStore.saveCredentials(getContext(), newEmail, pwd, getEncryptedKey())
                }
                ensureTokenAvailable(object : Callback<Token> {
                    override fun onFailure(callT: Call<Token>, t: Throwable) {
                        callback.onFailure(call, t)
                        // Example: the change succeeds and the new email is saved, but the token
                        // request made with it fails. The caller gets onFailure with the original
                        // change call, and the old username and password are saved again.
                        if (previous != null) {
                            PreferencesStore.saveCredentials(getContext(), previous.getUsername(), previous.getPassword(), getEncryptedKey())
                        }
                    }
                    override fun onResponse(callT: Call<Token>, responseT: Response<Token>) {
                        if (responseT.isSuccessful) {
                            // The caller gets the change response only after a 2xx token response.
                            // A non-2xx token response becomes a failure that carries its
                            // extracted error message.
                            callback.onResponse(call, response)
                        } else {
                            if (previous != null) {
                                PreferencesStore.saveCredentials(getContext(), previous.getUsername(), previous.getPassword(), getEncryptedKey())
                            }
                            callback.onFailure(call, Throwable(ErrorMessages.extractErrorMessage(responseT)))
                        }
                    }
                })
            }
        })
        return apiCall
    }

    /** Cambia la contraseña del customer. */
    fun changePassword(oldPassword: String, newPassword: String, callback: Callback<ResponseBody>): Call<*> {
        // Sends the old and new passwords under the keys oldPwd and newPwd. newPassword is also
        // passed on its own so the stored credentials can be updated afterwards.
        return changePasswordRequest(hashMapOf("oldPwd" to oldPassword, "newPwd" to newPassword), newPassword, callback)
    }

    /** Obtiene las listas de deseos (wish lists). */
    fun getWishLists(callback: Callback<List<WishList<WishList.Entry>>>): Call<List<WishList<WishList.Entry>>> {
        val apiCall = getApiService().getWishLists()
        apiCall.enqueue(callback)
        return apiCall
    }

    /**
     * Cambia la contraseña y actualiza la contraseña almacenada con el mismo username;
     * después renueva el token.
     */
    fun changePasswordRequest(params: HashMap<String, String>, newPassword: String, callback: Callback<ResponseBody>): Call<*> {
        val apiCall = getApiService().changePassword(params)
        apiCall.enqueue(object: Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailure(call, t)
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The caller is answered first, before the credentials are updated and the token
                // renewed, so it does not wait for either step.
                callback.onResponse(call, response)
                if (response.isSuccessful) {
                    // Keeps the stored username and replaces only the password. With no stored
                    // credentials nothing is saved, and ensureTokenAvailable then requests a token
                    // without credentials.
                    getCredentials()?.let { current ->
                        PreferencesStore.saveCredentials(getContext(), current.getUsername(), newPassword, getEncryptedKey())
                    }
                    // Called without a callback, so the outcome of the token renewal is not
                    // reported to anyone.
                    ensureTokenAvailable()
                }
            }
        })
        return apiCall
    }

    fun onMobileDeviceReceived(device: MobileDevice?) {}

    /** Obtiene el historial de pedidos. */
    fun getOrdersHistory(page: Int, callback: Callback<OrdersHistoryResponse>): Call<OrdersHistoryResponse> {
        // Order history uses a fixed page size of 20; page is passed as given.
        val apiCall = getApiService().getOrdersHistory(page, 20)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene el detalle de un pedido. */
    fun getOrderDetail(orderCode: String, callback: Callback<OrderDetail>): Call<OrderDetail> {
        val apiCall = getApiService().getOrderDetail(orderCode)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene el detalle MRN de un pedido. */
    fun getOrderDetailMRN(orderCode: String, callback: Callback<OrderDetailMRN>): Call<OrderDetailMRN> {
        val apiCall = getApiService().getOrderDetailMrn(orderCode)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Elimina una entrada del carrito por número de línea. */
    fun deleteCartEntryByIndex(index: Int, callback: Callback<ResponseBody>): Call<ResponseBody> {
        // index is passed as given; deleteCartEntry supplies the list position that findEntryIndex
        // finds for a variant.
        val apiCall = getApiService().removeCartEntry(index)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Elimina del carrito la entrada de la variante dada. */
    fun deleteCartEntry(cart: Cart, variantOption: Product.VariantOption, callback: Callback<ResponseBody>): Call<ResponseBody> {
        return deleteCartEntryByIndex(findEntryIndex(cart, variantOption), callback)
    }

    /** Envía una valoración de una review de un producto. */
    fun submitReviewVote(product: Product, review: AvisVerifiesReviewsResponse.Review, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().reportReview(product.code, review.code)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Vota una review de un producto. */
    fun voteReview(product: Product, review: AvisVerifiesReviewsResponse.Review, helpful: Boolean, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().voteReview(product.code, review.code, helpful)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Crea un financiamiento PayPal. */
    fun createPaypalFinancing(price: Price, paypalToken: String, paypalUrl: String, callback: Callback<PaypalFinancingResponse>) {
        // If the URL cannot be parsed, the method returns without making a request and the
        // callback is never called.
        val retrofitUrl = RetrofitUrl.parseFrom(paypalUrl)
        if (retrofitUrl == null) return
        // A service is built for the parsed base URL, while the full paypalUrl is still passed to
        // the call itself.
        val apiService = getRetrofitService(retrofitUrl.baseUrl)

        // The PayPal token is sent as a Bearer header here, whereas createPaypalToken sends its
        // value as Basic credentials.
        val headers = mapOf("Authorization" to "Bearer $paypalToken",
            "Content-Type" to "application/x-www-form-urlencoded")
        // The price's currency code and value are wrapped into the request's amount and sent in
        // its map form.
        val body = PaypalFinancingRequest(PaypalFinancingRequest.Amount(price.currencyIso, price.value))
                .map
        apiService.createPaypalFinancing(paypalUrl, headers, body).enqueue(callback)
    }

    /** Compra una tarjeta eGift. */
    fun purchaseEgiftCard(egiftCardRequest: EgiftCardRequest, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().addEGiftCard(egiftCardRequest)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Crea un token PayPal (auth). */
    fun createPaypalToken(paypalToken: String, paypalUrl: String, callback: Callback<PaypalTokenResponse>) {
        val retrofitUrl = RetrofitUrl.parseFrom(paypalUrl)
        if (retrofitUrl == null) return
        val apiService = getRetrofitService(retrofitUrl.baseUrl)

        // Basic authorization together with the client_credentials grant type is the OAuth2
        // client-credentials flow; the resulting token is returned to the caller and not stored
        // here.
        val headers = mapOf("Authorization" to "Basic $paypalToken",
            "Content-Type" to "application/x-www-form-urlencoded")
        val body = mapOf("grant_type" to "client_credentials")
        apiService.createPaypalToken(paypalUrl, headers, body).enqueue(callback)
    }

    /** Actualiza loyalty y lo guarda en el customer. */
    fun updateLoyalty(callback: Callback<Loyalty>?, params: HashMap<String, Any>): Call<*>? {
        // Requires a loaded customer; without one, null is returned and no request is made.
        if (customer == null) return null
        val apiCall = getApiService().requestLoyalty(params)
        apiCall.enqueue(object: Callback<Loyalty> {
            override fun onFailure(call: Call<Loyalty>, t: Throwable) {
                callback?.onFailure(call, t)
            }
            override fun onResponse(call: Call<Loyalty>, response: Response<Loyalty>) {
                // Only a 2xx response with a body updates the customer's loyalty and notifies
                // listeners. The caller gets every response either way.
                if (response.isSuccessful && response.body() != null) {
                    // The ?. operator means that if the customer was cleared while the request was
                    // in flight, the loyalty result is not stored.
                    getCustomer()?.loyalty = response.body()
                    notifyCustomerChanged()
                }
                callback?.onResponse(call, response)
            }
        })
        return apiCall
    }

    /** Obtiene ofertas personales de un customer. */
    fun getPersonalPromotions(loyaltyNumber: Boolean, fetchOffers: Boolean, callback: Callback<List<PersonalPromotion>>): Call<List<PersonalPromotion>> {
        val apiCall = getApiService().getPersonalPromotionOffers(loyaltyNumber, fetchOffers)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene paquetes personales de un customer. */
    fun getPersonalPromotionBundles(offerNumber: Boolean, callback: Callback<List<PersonalPromotionBundle>>): Call<List<PersonalPromotionBundle>> {
        val apiCall = getApiService().getPersonalPromotionBundles(offerNumber)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Búsqueda general. */
    fun searchAll(textToSearch: String, callback: Callback<SearchResult>): Call<SearchResult> {
        val apiCall = getApiService().getSearchAutocomplete(textToSearch)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene detalle de un producto. */
    fun getProduct2(productCode: String, a: Boolean, callback: Callback<Product>): Call<Product> {
        val apiCall = getApiService().getProduct(productCode, a)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene detalle de un producto por código de barras. */
    fun getProductByBarcode(barcode: String, callback: Callback<Product>): Call<Product> {
        val apiCall = getApiService().getProductByBarcode(barcode)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene reviews de un producto con paginación y orden. */
    fun getProductReviews(product: Product, reviewsOnly: Boolean, maxReviewCount: Int, reviewOffset: Int, sortReviews: String?, callback: Callback<AvisVerifiesReviewsResponse>): Call<AvisVerifiesReviewsResponse> {
        // The review request carries the count, offset and sort; a null sort falls back to
        // PUBLICATION_DATE_NEWEST.
        val apiCall = getApiService().postReview(product.code, reviewsOnly,
                AvisVerifiesReviewsRequest(maxReviewCount, reviewOffset, sortReviews ?: "PUBLICATION_DATE_NEWEST"))
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene sugerencias populares de búsqueda. */
    fun getSearchSuggestions(callback: Callback<SuggestionsSearchResult>): Call<SuggestionsSearchResult> {
        val apiCall = getApiService().getPopularTerms()
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Activa una oferta personal (redeem). */
    fun redeemOffer(offerNumber: String?, bundleId: String, zeroAmount: Boolean, callback: Callback<ResponseBody>): Call<ResponseBody> {
        // offerNumber may be stored as null in the parameter map; bundleId is always set.
        val params = HashMap<String, String?>()
        params["offerNumber"] = offerNumber
        params["bundleId"] = bundleId
        val apiCall = getApiService().activatePersonalPromotion(params)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene promociones para un producto. */
    fun getProductPromotions(productCode: String, callback: Callback<ProductPromotionsResponse>): Call<ProductPromotionsResponse> {
        val apiCall = getApiService().getProductPromotions(productCode)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene los productos destacados. */
    fun getProducts(callback: Callback<FendeniaResult<Product>>): Call<FendeniaResult<Product>> {
        val apiCall = getApiService().getNewInProducts()
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Obtiene el árbol de categorías. */
    fun getCategories(callback: Callback<ProductCategory>): Call<*> {
        val apiCall = getApiService().getCategories()
        apiCall.enqueue(object : Callback<ProductCategory> {
            override fun onFailure(call: Call<ProductCategory>, t: Throwable) { callback.onFailure(call, t) }
            override fun onResponse(call: Call<ProductCategory>, response: Response<ProductCategory>) { callback.onResponse(call, response) }
        })
        return apiCall
    }

    /** Obtiene las ofertas diarias. */
    fun getDailyOffers(callback: Callback<DailyOffersData>): Call<DailyOffersData> {
        val apiCall = getApiService().getDailyOffers()
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Añade un producto al carrito. */
    fun addToCart(productCode: String, quantity: Int, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().addToCart(productCode, quantity)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Actualiza la cantidad de una entrada del carrito por número de línea. */
    fun updateCartEntryByIndex(index: Int, quantity: Int, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().updateCartEntry(index, quantity)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Actualiza la cantidad de la entrada del carrito de la variante dada. */
    fun updateCartEntry(cart: Cart, variantOption: Product.VariantOption, quantity: Int, callback: Callback<ResponseBody>): Call<ResponseBody> {
        return updateCartEntryByIndex(findEntryIndex(cart, variantOption), quantity, callback)
    }

    /** Crea una lista de deseos. */
    fun createWishList(name: String, description: String?, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().createWishList(name, description)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Añade un producto a una lista de deseos. */
    fun addToWishList(wishListName: String, productCode: String, quantity: Int, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().addToWishList(wishListName, productCode, quantity)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Pide un aviso por email cuando el producto esté disponible. */
    fun requestStockNotification(productCode: String, email: String, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val params = mapOf("productCode" to productCode, "userEmail" to email)
        val apiCall = getApiService().saveStockNotification(params)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Descarga un fichero añadiendo las cookies dadas. */
    fun downloadFile(fileUrl: String, cookies: HashMap<String, String>?, callback: Callback<ResponseBody>): Call<ResponseBody> {
        // Each given cookie is added to the shared cookie store under the file's URI before the
        // request is enqueued, so the download can carry it. URI.create throws
        // IllegalArgumentException for a malformed fileUrl before any request is made.
        if (cookies != null) {
            for (entry in cookies.entries) {
                getCookieManager().cookieStore.add(URI.create(fileUrl), HttpCookie(entry.key, entry.value))
            }
        }
        // fileUrl is handed to the service as is; with a null cookies map the download goes out
        // with only the cookies already in the store.
        val apiCall = getApiService().downloadFile(fileUrl)
        apiCall.enqueue(callback)
        return apiCall
    }

    /** Registra un customer y después inicia sesión con sus credenciales. */
    fun registerCustomer(email: String, password: String, parameters: HashMap<String, Any>, callback: ShopApi.Callback?) {
        // Any HTTP response from registration, including an error status, leads to the login; only
        // a transport failure stops the flow.
        getApiService().registerCustomer(parameters).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The caller gets the login's success flag and response, while the login's own
                // throwable is replaced with null.
                loginWithCredentials(email, password, ShopApi.Callback { success, loginResponse, _ ->
                    callback?.onResult(success, loginResponse, null)
                })
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
        })
    }

    /** Actualiza el perfil y después inicia sesión con las credenciales dadas. */
    fun updateProfileAndLogin(email: String, password: String, parameters: HashMap<String, Any>, callback: ShopApi.Callback?) {
        // Same pattern as registerCustomer, except that the first call patches the existing
        // customer with parameters before logging in with email and password.
        val apiCall: Call<ResponseBody>? = getApiService().patchCustomer(parameters)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                loginWithCredentials(email, password, ShopApi.Callback { success, loginResponse, _ ->
                    callback?.onResult(success, loginResponse, null)
                })
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
        })
    }

    /** Actualiza los datos del customer y refresca el perfil. */
    fun updateCustomer(properties: HashMap<String, Any>, fullProfile: Boolean, callback: ShopApi.Callback?): Call<ResponseBody> {
        // fullProfile false sends properties to updateCustomer, and true sends them to
        // patchCustomer.
        val apiCall = if (!fullProfile) {
            getApiService().updateCustomer(properties)
        } else {
            getApiService().patchCustomer(properties)
        }
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // On exactly 200 the profile is reloaded, and the callback reports the reload's
                // outcome and response, not the update's.
                if (response.code() == 200) {
                    loadCustomer(object : Callback<Customer> {
                        override fun onFailure(call2: Call<Customer>, t: Throwable) {}
                        override fun onResponse(call2: Call<Customer>, response2: Response<Customer>) {
                            callback?.onResult(response2.code() == 200, response2, null)
                        }
                    })
                } else {
                    // Any other status reports false with the update response and no throwable.
                    callback?.onResult(false, response, null)
                }
            }
        })
        return apiCall
    }

    /** Actualiza datos del customer y recarga el perfil. */
    fun updateCustomerDetailsAndReload(params: HashMap<String, Any>, callback: Callback<ResponseBody>): Call<ResponseBody> {
        return updateCustomerDetails(params, true, callback)
    }

    /**
     * Actualiza datos del customer. Si [reloadProfile] es true y la respuesta es correcta,
     * recarga el perfil antes de notificar.
     */
    fun updateCustomerDetails(params: HashMap<String, Any>, reloadProfile: Boolean, callback: Callback<ResponseBody>): Call<ResponseBody> {
        val apiCall = getApiService().updateMarketingNotifications(params)
        // With reloadProfile, a 2xx update reloads the profile together with cart, loyalty and
        // vouchers, then gives the caller the original update response whatever the reload result.
        if (reloadProfile) {
            apiCall.enqueue(LambdaCallback<ResponseBody> { call1, response, _ ->
                if (response != null && response.isSuccessful) {
                    loadCustomerProfile(ShopApi.Callback { _, _, _ -> callback.onResponse(call1, response) })
                } else if (response != null) {
                    callback.onResponse(call1, response)
                }
            })
        } else {
            // Without reloadProfile, the caller's callback is enqueued directly.
            apiCall.enqueue(callback)
        }
        return apiCall
    }

    /**
     * Con carrito habilitado, carga el carrito del customer antes de loyalty y vouchers.
     */
    fun updateCustomerWithLoyalty(customer: Customer?, customerResponse: Response<Customer>, callback: ShopApi.Callback?): Call<*>? {
        // With the cart enabled this returns getCart's result directly, so the branch below runs
        // only when the cart is disabled. Loyalty and vouchers are then loaded inside the cart
        // callback.
        if (cartEnabled) {
            return getCart(object : Callback<Cart> {
                override fun onFailure(call: Call<Cart>, t: Throwable) {
                    if (customer != null) {
                        // A failed cart request leaves the customer with no cart. An error status
                        // also gives a null cart, since response.body() is null then.
                        customer.cart = null
                        loadLoyaltyAndVouchers(customer, customerResponse, callback)
                    }
                }
                override fun onResponse(call: Call<Cart>, response: Response<Cart>) {
                    if (customer != null) {
                        customer.cart = response.body()
                        loadLoyaltyAndVouchers(customer, customerResponse, callback)
                    }
                }
            })
        }
        // customer here is the argument, not the field. With a null argument and the cart disabled
        // nothing is loaded and null is returned, so the callback is not called.
        if (customer != null) {
            return loadLoyaltyAndVouchers(customer, customerResponse, callback)
        }
        return null
    }

    /** Carga loyalty y después vouchers del customer. */
    private fun loadLoyaltyAndVouchers(customer: Customer, customerResponse: Response<Customer>, callback: ShopApi.Callback?): Call<Loyalty> =
        customer.loadLoyalty(getApiService()) { _, _, _ ->
            notifyCustomerChanged()
            // Vouchers are loaded only after loyalty answers, and listeners are notified in
            // between. The callback then reports the customer response's success, not the loyalty
            // or voucher results.
            customer.loadVouchers(getApiService()) { _, _, _ ->
                callback?.onResult(customerResponse.isSuccessful, customerResponse, null)
            }
        }

    // ─── Lógica interna ───────────────────────────────────────────────────────

    /** Índice de la entrada del carrito con el código de la variante, o -1. */
    private fun findEntryIndex(cart: Cart, option: Product.VariantOption): Int {
        // Linear scan that compares each entry's product code with the variant code; the first
        // match wins. Example: entries coded A, B, C and a variant coded B give 1.
        val size = cart.entries.size
        for (i in 0 until size) {
            if (cart.entries[i].product.code == option.code) {
                return i
            }
        }
        return -1
    }

    /**
     * Construye los parámetros de ubicación para búsqueda de tiendas.
     * Recorta a 7 decimales.
     */
    private fun buildLocationParams(location: Location, more: Int?): HashMap<String, String> {
        val params = HashMap<String, String>()
        var latitude = location.latitude.toString()
        // Truncates rather than rounds to seven decimals. Example: "40.416775129" has its dot at
        // index 2, and 2 + 8 = 10 < 12, so substring(0, 10) gives "40.4167751". Values with seven
        // or fewer decimals are sent unchanged.
        if (latitude.contains(".") && latitude.indexOf(".") + 8 < latitude.length)
            latitude = latitude.substring(0, latitude.indexOf(".") + 8)
        var longitude = location.longitude.toString()
        // Longitude follows the same rule. Both values, and more when it is present, are sent as
        // strings.
        if (longitude.contains(".") && longitude.indexOf(".") + 8 < longitude.length)
            longitude = longitude.substring(0, longitude.indexOf(".") + 8)
        params["latitude"] = latitude
        params["longitude"] = longitude
        if (more != null) params["more"] = more.toString()
        return params
    }

    /** Agrega una dirección al customer y refresca el perfil. */
    fun addAddress(address: Address, callback: ShopApi.Callback): Call<ResponseBody> =
        postAddress(address.serializedProperties(), callback)

    /**
     * POST genérico de direcciones. Tras completar, refresca el perfil del customer.
     */
    fun postAddress(params: HashMap<String, Any>?, callback: ShopApi.Callback?): Call<ResponseBody> {
        // params may be null and is passed to addAddress as is.
        val apiCall = getApiService().addAddress(params)
        apiCall.enqueue(object: Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
            override fun onResponse(call: Call<ResponseBody>, addAddressResponse: Response<ResponseBody>) {
                // Only exactly 200 reloads the customer; any other status reports false with the
                // add response and no throwable.
                if (addAddressResponse.code() == 200) {
                    loadCustomer(callback = object : Callback<Customer> {
                        override fun onFailure(call2: Call<Customer>, t2: Throwable) {
                            Log.d("ERROR", t2.message ?: "null")
                            callback?.onResult(false, addAddressResponse, t2)
                        }
                        override fun onResponse(call2: Call<Customer>, loadCustomerProfileResponse: Response<Customer>) {
                            // The result reflects the profile reload: success means a 200 reload,
                            // and an error body becomes a Throwable carrying the extracted error
                            // message.
                            val error = if (loadCustomerProfileResponse.errorBody() != null)
                                Throwable(getErrorMessage(getContext(), loadCustomerProfileResponse)) else null
                            callback?.onResult(loadCustomerProfileResponse.code() == 200, loadCustomerProfileResponse, error)
                        }
                    })
                } else {
                    callback?.onResult(false, addAddressResponse, null)
                }
            }
        })
        return apiCall
    }

    /** Actualiza una dirección del customer y refresca el perfil. */
    fun updateAddress(address: Address, callback: ShopApi.Callback): Call<ResponseBody> {
        // The address's own properties are serialised, and its id is added under the key id, which
        // putAddress reads back to build the request.
        val params = address.serializedProperties()
        params["id"] = address.id
        return putAddress(params, callback)
    }

    /**
     * Actualiza la dirección con el "id" de los parámetros. Tras completar, refresca el perfil del customer.
     */
    fun putAddress(params: HashMap<String, Any>?, callback: ShopApi.Callback?): Call<ResponseBody> {
        val service = getApiService()
        // params must not be null: the !! throws NullPointerException before any request is made.
        // The id is read back from the same map that is sent as the body.
        val map = params!!
        val apiCall = service.updateAddress(map["id"] as String?, map)
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Success is judged by the absence of an error body, that is any 2xx status,
                // unlike postAddress, which needs exactly 200.
                if (response.errorBody() == null) {
                    loadCustomer(object : Callback<Customer> {
                        override fun onFailure(call2: Call<Customer>, t: Throwable) {
                            callback?.onResult(false, null, t)
                        }
                        override fun onResponse(call2: Call<Customer>, response2: Response<Customer>) {
                            // After a reload the callback carries the profile response rather than
                            // the update response.
                            callback?.onResult(response2.code() == 200, response2, null)
                        }
                    })
                } else {
                    callback?.onResult(false, response, Throwable(getErrorMessage(getContext(), response)))
                }
            }
        })
        return apiCall
    }

    /** Elimina una dirección del customer. */
    fun deleteAddress(address: Address, callback: ShopApi.Callback): Call<ResponseBody> {
        return deleteAddressById(address.id, callback)
    }

    /** Elimina una dirección por id y refresca el perfil. */
    fun deleteAddressById(addressId: String, callback: ShopApi.Callback?): Call<ResponseBody> {
        val apiCall = getApiService().deleteAddress(addressId)
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback?.onResult(false, null, t)
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The profile is reloaded after any delete response, whatever its status, and the
                // callback reports only the reload's status and response.
                loadCustomer(object : Callback<Customer> {
                    override fun onFailure(call2: Call<Customer>, t: Throwable) {}
                    override fun onResponse(call2: Call<Customer>, response2: Response<Customer>) {
                        callback?.onResult(response2.code() == 200, response2, null)
                    }
                })
            }
        })
        return apiCall
    }
}
