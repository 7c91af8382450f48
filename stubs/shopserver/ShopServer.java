// Stand-in for the shop's REST back end (not the real server): a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the ShopApi, AuthApi and PaypalApi calls the app makes,
// from the data in shop-data.json. Shop API under /api/, OAuth token endpoint under /oauth/,
// PayPal stand-in under /paypal/.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.Shop.ApiError;
import shopserver.Shop.Customer;

import static shopserver.Catalog.obj;
import static shopserver.Catalog.str;

public final class ShopServer {

    /** Who may call an endpoint: anyone, any valid token, or a customer (password-grant) token. */
    enum Access { OPEN, TOKEN, CUSTOMER }

    /** One request: path groups, query and form fields, JSON body, and the token's customer. */
    record Call(Matcher path, Map<String, String> query, Map<String, String> form, JsonElement body,
                TokenStore.Token token, String method) {
        String group(int i) {
            return URLDecoder.decode(path.group(i), StandardCharsets.UTF_8);
        }

        String q(String name) {
            return query.get(name);
        }

        int intQ(String name, int fallback) {
            String v = query.get(name);
            return v == null || v.isBlank() ? fallback : Integer.parseInt(v.trim());
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    /** A web page, sent as HTML rather than JSON. */
    record Page(String html) {
    }

    record Route(String method, Pattern pattern, Access access, Handler handler) {
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final JsonObject OK = new JsonObject();

    private final HttpServer http;
    private Shop shop;
    private Catalog catalog;
    private TokenStore tokens;
    private final JsonObject data;
    private final JsonObject pristine;
    private final List<Route> routes = new ArrayList<>();

    private ShopServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        this.pristine = data.deepCopy();
        this.shop = new Shop(data);
        this.catalog = shop.catalog;
        this.tokens = new TokenStore(data.get("accessTokenSeconds").getAsLong(), data.get("refreshTokenSeconds").getAsLong());
        defineRoutes();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
    }

    public static ShopServer start(int port, Path dataFile) {
        try {
            JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            ShopServer server = new ShopServer(http, data);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** For tests: forgets tokens, carts, orders and every other change, back to the data file's state. */
    public void reset() {
        shop = new Shop(pristine.deepCopy());
        catalog = shop.catalog;
        tokens = new TokenStore(data.get("accessTokenSeconds").getAsLong(), data.get("refreshTokenSeconds").getAsLong());
    }

    /** For tests: the customer with this e-mail as the server holds it, or null. */
    public JsonObject customerData(String uid) {
        synchronized (shop) {
            Customer c = shop.customers.get(uid);
            return c == null ? null : shop.customerJson(c);
        }
    }

    /** For tests: the description of the mobile device registered under this push token, or null. */
    public String device(String deviceUid) {
        synchronized (shop) {
            return shop.devices.get(deviceUid);
        }
    }

    /** For tests: lets the access token with this value expire now. */
    public void expireToken(String value) {
        tokens.expire(value);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/shopserver/shop-data.json");
        ShopServer server = start(port, dataFile);
        String base = "http://localhost:" + server.port();
        System.out.println("Shop stand-in running (not the real back end)");
        System.out.println("APIBaseURL   = " + base + "/api/");
        System.out.println("OAuthBaseURL = " + base + "/oauth/");
        System.out.println("PayPal URLs  = " + base + "/paypal/...");
    }

    // ---- routes ----------------------------------------------------------------------------

    private void route(String method, String path, Access access, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), access, handler));
    }

    private void defineRoutes() {
        route("POST", "/oauth/token", Access.OPEN, this::token);
        route("POST", "/paypal/.*", Access.OPEN, this::paypal);
        // the remote configuration that the app merges over its bundled one (ConfigurationURL)
        route("GET", "/config/RemoteConfig.json", Access.OPEN, c -> obj("config", data.get("remoteConfig")));
        // the make-up try-on catalogue (MakeupPrivotorConfigURL), fetched without a token
        route("GET", "/config/makeup-catalog.json", Access.OPEN, c -> data.get("makeupCatalog"));

        // catalogue
        route("GET", "/api/categories", Access.TOKEN, c -> catalog.categoryTree());
        route("GET", "/api/products/facets", Access.TOKEN, this::facets);
        route("GET", "/api/products", Access.TOKEN, this::products);
        route("GET", "/api/products/([^/]+)", Access.TOKEN, this::product);
        route("GET", "/api/products/([^/]+)/stock", Access.TOKEN, this::stock);
        route("POST", "/api/products/([^/]+)/reviews", Access.TOKEN, this::reviews);
        route("POST", "/api/products/([^/]+)/reviews/([^/]+)/vote", Access.TOKEN, c -> {
            shop.vote(c.group(1), c.group(2), voter(c), Boolean.parseBoolean(c.q("isUseful")));
            return OK;
        });
        route("POST", "/api/products/([^/]+)/reviews/([^/]+)/report", Access.TOKEN, c -> {
            shop.report(c.group(1), c.group(2), voter(c));
            return OK;
        });
        route("GET", "/api/promotions", Access.TOKEN, this::productPromotions);
        route("GET", "/api/promotions/byexternalid/([^/]+)", Access.TOKEN, c -> {
            JsonObject offer = shop.offers.get(c.group(1));
            if (offer == null) {
                throw new ApiError(404, "UnknownIdentifierError", "No promotion " + c.group(1));
            }
            return shop.offerJson(c.token().customer() == null ? null : shop.customers.get(c.token().customer()), offer);
        });
        route("GET", "/api/specialcategories/(bestsellers|newin)/products", Access.TOKEN, this::specialCategory);
        route("GET", "/api/search/autocomplete", Access.TOKEN, this::autocomplete);
        route("GET", "/api/search/popularTerms", Access.TOKEN, this::popularTerms);
        route("POST", "/api/stores", Access.TOKEN, this::stores);
        route("POST", "/api/informUser/saveStockNotification", Access.TOKEN, this::stockNotification);

        // CMS
        route("GET", "/api/cms/pages/homepage/slots/Section1/components", Access.TOKEN, c -> banners());
        route("GET", "/api/cms/pages/homepage/slots/daily-offers/components", Access.TOKEN, c -> dailyOffer());
        route("GET", "/api/cms/pages/homepage/carousels/products", Access.TOKEN, c -> carousels());
        route("GET", "/api/cms/pages", Access.TOKEN, c -> navigation(c.q("uid")));
        route("GET", "/api/cms/pages/t2sComponent/([^/]+)", Access.TOKEN, c -> {
            JsonArray containers = new JsonArray();
            containers.add(obj("mobile", t2s("component", c.group(1))));
            return obj("banners", containers);
        });
        route("GET", "/api/categories/([^/]+)/target2sell/inserts", Access.TOKEN, c -> t2s("insert", c.group(1)));
        route("GET", "/api/categories/([^/]+)/target2sell/banner", Access.TOKEN, c -> t2s("banner", c.group(1)));

        // input assistance
        route("GET", "/api/input-assistance/address/phone-number", Access.TOKEN, this::phoneNumber);
        route("GET", "/api/input-assistance/address/locality", Access.TOKEN, this::localities);
        route("GET", "/api/input-assistance/address/street-name", Access.TOKEN, this::streets);
        route("GET", "/api/input-assistance/address/([^/]+)", Access.TOKEN, this::addressAssistance);

        // customers without a customer token
        route("POST", "/api/customers", Access.TOKEN, c -> shop.customerJson(shop.register(c.form())));
        route("POST", "/api/customers/forgottenpassword", Access.TOKEN, c -> {
            if (c.form().get("email") == null || !shop.customers.containsKey(c.form().get("email").trim().toLowerCase())) {
                throw new ApiError(400, "UnknownIdentifierError", "No account for this e-mail address");
            }
            return OK;
        });
        route("POST", "/api/customers/fromloyalty", Access.TOKEN, this::fromLoyalty);
        route("POST", "/api/customers/registerMobileDevice", Access.TOKEN, c -> {
            shop.devices.put(c.form().get("deviceUid"), c.form().get("deviceDescription"));
            return obj("deviceUid", c.form().get("deviceUid"), "deviceDescription", c.form().get("deviceDescription"),
                    "customer", c.token().customer());
        });

        // customers/current/**
        String me = "/api/customers/current";
        route("GET", me, Access.CUSTOMER, c -> shop.customerJson(me(c)));
        route("POST", me, Access.CUSTOMER, this::updateCustomer);
        route("PUT", me, Access.CUSTOMER, this::updateCustomer);
        route("POST", me + "/logout", Access.CUSTOMER, c -> {
            tokens.revokeCustomer(me(c).uid);
            return OK;
        });
        route("POST", me + "/marketingnotifications", Access.CUSTOMER, this::updateCustomer);
        route("POST", me + "/password", Access.CUSTOMER, this::changePassword);
        route("POST", me + "/email", Access.CUSTOMER, this::changeEmail);
        route("GET", me + "/addresses", Access.CUSTOMER, c -> {
            JsonArray list = new JsonArray();
            me(c).addresses.forEach(a -> list.add(shop.addressJson(a)));
            return list;
        });
        route("POST", me + "/addresses", Access.CUSTOMER,
                c -> shop.addressJson(shop.saveAddress(me(c), shop.addressFromForm(c.form(), new JsonObject()))));
        route("PUT", me + "/addresses/([^/]+)", Access.CUSTOMER, c -> {
            Customer customer = me(c);
            return shop.addressJson(shop.saveAddress(customer, shop.addressFromForm(c.form(), shop.address(customer, c.group(1)))));
        });
        route("DELETE", me + "/addresses/([^/]+)", Access.CUSTOMER, c -> {
            shop.deleteAddress(me(c), c.group(1));
            return OK;
        });
        route("GET", me + "/loyalty", Access.CUSTOMER, c -> shop.loyaltyJson(me(c)));
        route("POST", me + "/loyalty/associate", Access.CUSTOMER, c -> shop.associate(me(c),
                Shop.first(c.form(), "cardNumber", "memberNumber"), Shop.first(c.form(), "zipCode", "postcode")));
        route("POST", me + "/loyalty/request", Access.CUSTOMER,
                c -> shop.requestCard(me(c), Shop.first(c.form(), "postcode", "zipCode")));
        route("GET", me + "/loyaltyVouchers", Access.CUSTOMER, c -> shop.vouchersJson(me(c)));
        route("GET", me + "/personalPromotions/offers", Access.CUSTOMER,
                c -> shop.offersJson(me(c), Boolean.parseBoolean(c.q("onlyNew"))));
        route("GET", me + "/personalPromotions/offerBundles", Access.CUSTOMER, c -> shop.bundlesJson(me(c)));
        route("POST", me + "/personalPromotions/activate", Access.CUSTOMER, c -> {
            // The app activates a whole bundle by its id, without an offer number.
            if (c.body() != null && str(c.body(), "offerNumber") == null && str(c.body(), "bundleId") != null) {
                shop.activateBundle(me(c), str(c.body(), "bundleId"));
            } else {
                shop.activate(me(c), c.body() == null ? null : str(c.body(), "offerNumber"));
            }
            return OK;
        });
        route("GET", me + "/cart", Access.CUSTOMER, c -> shop.cartJson(me(c)));
        route("POST", me + "/cart/entries", Access.CUSTOMER,
                c -> shop.addToCart(me(c), c.form().get("productCode"), intField(c, "qty")));
        route("PUT", me + "/cart/entries/(-?\\d+)", Access.CUSTOMER,
                c -> shop.updateEntry(me(c), Integer.parseInt(c.group(1)), intField(c, "qty")));
        route("DELETE", me + "/cart/entries/(-?\\d+)", Access.CUSTOMER, c -> {
            shop.removeEntry(me(c), Integer.parseInt(c.group(1)));
            return OK;
        });
        route("POST", me + "/cart/addEGiftCard", Access.CUSTOMER, c -> {
            throw new ApiError(402, "PaymentRequiredError", "E-gift cards cannot be bought on the shop stand-in");
        });
        route("GET", me + "/wishlists", Access.CUSTOMER, c -> shop.wishListsJson(me(c)));
        route("POST", me + "/wishlists", Access.CUSTOMER, c -> {
            shop.createWishList(me(c), c.form().get("name"), c.form().get("description"));
            return OK;
        });
        route("GET", me + "/wishlists/([^/]+)", Access.CUSTOMER, c -> {
            shop.addToWishList(me(c), c.group(1), c.q("productCode"), c.intQ("desiredCount", 1));
            return OK;
        });
        route("GET", me + "/orders/([^/]+)", Access.CUSTOMER, c -> {
            JsonObject detail = shop.orderDetailJson(me(c), shop.order(me(c), c.group(1)));
            return obj("code", detail.get("code"), "totalPrice", detail.get("totalPrice"));
        });

        // the web pages the app's web view shows for the signed-in customer: the cart and the checkout
        route("GET", "/(cart|checkout)", Access.CUSTOMER, c -> cartPage(me(c), c.group(1)));

        // orders are a customer's own data too
        route("GET", "/api/orders", Access.CUSTOMER, this::ordersHistory);
        route("GET", "/api/orders/([^/]+)", Access.CUSTOMER, c -> shop.orderDetailJson(me(c), shop.order(me(c), c.group(1))));
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            result = dispatch(exchange);
        } catch (OAuthError e) {
            status = e.status;
            result = obj("error", e.type, "error_description", e.getMessage());
        } catch (ApiError e) {
            status = e.status;
            result = error(e.type, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            result = error("BadRequestError", String.valueOf(e.getMessage()));
        }
        byte[] body = (result instanceof JsonElement json ? GSON.toJson(json)
                : result instanceof Page page ? page.html() : String.valueOf(result)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (result instanceof Page ? "text/html" : "application/json") + ";charset=UTF-8");
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(method)) {
                continue;
            }
            TokenStore.Token token = null;
            if (route.access() != Access.OPEN) {
                String header = exchange.getRequestHeaders().getFirst("Authorization");
                token = header != null && header.startsWith("Bearer ") ? tokens.access(header.substring(7).trim()) : null;
                if (token == null) {
                    throw new ApiError(401, "InvalidTokenError", "Missing, unknown or expired access token");
                }
                if (route.access() == Access.CUSTOMER && token.customer() == null) {
                    throw new ApiError(401, "InvalidTokenError", "This call needs a customer (password) token");
                }
            }
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String text = new String(raw, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean isJson = type != null && type.contains("json") && !text.isBlank();
            Map<String, String> form = isJson ? Map.of() : parseParams(text);
            JsonElement body = isJson ? JsonParser.parseString(text) : null;
            Map<String, String> query = parseParams(exchange.getRequestURI().getRawQuery());
            // One request at a time touches the in-memory state.
            synchronized (shop) {
                return route.handler().handle(new Call(m, query, form, body, token, method));
            }
        }
        throw pathKnown ? new ApiError(405, "MethodNotAllowedError", method + " is not allowed on " + path)
                : new ApiError(404, "UnknownResourceError", "No endpoint " + path);
    }

    /** Decodes a query string or form body; for repeated names the first value wins. */
    static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
        return params;
    }

    /** The text where each reader of the app looks: message (ErrorResponse, ErrorBody), errors[], originalMessage. */
    private static JsonObject error(String type, String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("type", type, "message", message));
        return obj("message", message, "errors", errors, "originalMessage", message);
    }

    private Customer me(Call c) {
        return shop.customer(c.token().customer());
    }

    private static String voter(Call c) {
        return c.token().customer() != null ? c.token().customer() : c.token().value();
    }

    private static int intField(Call c, String name) {
        String v = c.form().get(name);
        if (v == null || v.isBlank()) {
            throw new ApiError(400, "ValidationError", "Missing field " + name);
        }
        return Integer.parseInt(v.trim());
    }

    // ---- OAuth and PayPal ------------------------------------------------------------------

    private Object token(Call c) {
        Map<String, String> f = c.form();
        boolean clientOk = false;
        // Client credentials are read only from the form fields client_id and client_secret in
        // this stub. An OAuth2 token endpoint also accepts them through HTTP Basic authentication
        // in the Authorization header, and that header is ignored here.
        for (JsonElement client : data.getAsJsonArray("clients")) {
            clientOk |= str(client, "clientId").equals(f.get("client_id")) && str(client, "clientSecret").equals(f.get("client_secret"));
        }
        if (!clientOk) {
            throw oauthError(401, "invalid_client", "Bad client credentials");
        }
        String grant = String.valueOf(f.get("grant_type"));
        String customer;
        switch (grant) {
            case "client_credentials" -> customer = null;
            case "password" -> {
                String uid = f.get("username") == null ? "" : f.get("username").trim().toLowerCase();
                Customer found = shop.customers.get(uid);
                if (found == null || !found.password.equals(f.get("password"))) {
                    throw oauthError(400, "invalid_grant", "Bad credentials");
                }
                customer = found.uid;
            }
            case "refresh_token" -> {
                TokenStore.Token refresh = tokens.useRefresh(f.get("refresh_token"));
                if (refresh == null || !shop.customers.containsKey(refresh.customer())) {
                    throw oauthError(400, "invalid_grant", "Invalid refresh token");
                }
                customer = refresh.customer();
            }
            default -> throw oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        TokenStore.Token access = tokens.issueAccess(customer);
        SimpleDateFormat format = new SimpleDateFormat(Shop.DATE_FORMAT);
        // The standard OAuth2 fields plus the value/refreshToken shape that the app's Token reads.
        JsonObject json = obj("access_token", access.value(), "token_type", "bearer", "expires_in", tokens.accessSeconds(),
                "scope", customer == null ? "basic" : "basic openid", "value", access.value(), "tokenType", "bearer",
                "expiration", format.format(new Date(access.expiresAtMillis())));
        if (customer != null) {
            TokenStore.Token refresh = tokens.issueRefresh(customer);
            Catalog.put(json, "refresh_token", refresh.value(), "refreshToken",
                    obj("value", refresh.value(), "expiration", format.format(new Date(refresh.expiresAtMillis()))));
        }
        // The token response goes out without the Cache-Control: no-store header that OAuth2
        // requires on any response carrying tokens. serve sets only Content-Type on it.
        return json;
    }

    /** An OAuth2 error, answered as {"error": ..., "error_description": ...}. */
    static final class OAuthError extends ApiError {
        OAuthError(int status, String error, String description) {
            super(status, error, description);
        }
    }

    private static ApiError oauthError(int status, String error, String description) {
        return new OAuthError(status, error, description);
    }

    /** PayPal is billing: the token call is refused as unpaid, financing has no offer. */
    private Object paypal(Call c) {
        // PayPal's own OAuth token endpoint answers valid client credentials with an access token.
        // This stub instead refuses every path ending in /token with 402 without reading the
        // request. Every other PayPal path gets an empty messages list, whatever it asks for.
        if (c.path().group().endsWith("/token")) {
            throw new ApiError(402, "payment_required", "PayPal is not available on the shop stand-in");
        }
        return obj("messages", new JsonArray());
    }

    // ---- catalogue -------------------------------------------------------------------------

    private Object products(Call c) {
        if (c.q("productCodes") != null) {
            JsonArray results = new JsonArray();
            for (String code : c.q("productCodes").split(",")) {
                JsonObject p = catalog.product(code.trim());
                if (p != null) {
                    results.add(catalog.productJson(p));
                }
            }
            return obj("results", results);
        }
        String scope = c.q("categoryCode") != null ? c.q("categoryCode") : c.q("brandCategoryCode");
        Catalog.Query query = Catalog.Query.parse(c.q("q"), c.q("text"), c.q("sort"));
        return catalog.page(catalog.search(scope, query), query, c.intQ("page", 0), c.intQ("resultsForPage", 20));
    }

    private Object facets(Call c) {
        String scope = c.q("categoryCode") != null ? c.q("categoryCode") : c.q("brandCode");
        Catalog.Query query = Catalog.Query.parse(c.q("q"), c.q("text"), null);
        List<JsonObject> matches = catalog.search(scope, query);
        return obj("count", matches.size(), "facets", catalog.facets(matches, query));
    }

    private Object product(Call c) {
        String useEan = c.q("useEan");
        boolean byEan = "1".equals(useEan) || "true".equalsIgnoreCase(useEan);
        JsonObject p = byEan ? catalog.productByEan(c.group(1)) : catalog.product(c.group(1));
        if (p == null) {
            throw new ApiError(404, "UnknownIdentifierError", "No product " + c.group(1));
        }
        return catalog.productJson(p);
    }

    private Object reviews(Call c) {
        JsonObject p = Boolean.parseBoolean(c.q("useEan")) ? catalog.productByEan(c.group(1)) : catalog.product(c.group(1));
        if (p == null) {
            throw new ApiError(404, "UnknownIdentifierError", "No product " + c.group(1));
        }
        JsonObject request = c.body() == null ? new JsonObject() : c.body().getAsJsonObject();
        int start = request.has("startIndex") ? request.get("startIndex").getAsInt() : 0;
        int amount = request.has("amount") ? request.get("amount").getAsInt() : 10;
        return shop.reviewsJson(str(p, "code"), voter(c), start, amount, str(request, "sort"));
    }

    private Object productPromotions(Call c) {
        JsonObject p = catalog.product(String.valueOf(c.q("productCode")));
        if (p == null) {
            throw new ApiError(404, "UnknownIdentifierError", "No product " + c.q("productCode"));
        }
        JsonObject json = new JsonObject();
        JsonArray enrichment = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("productPromotions")) {
            if (!str(p, "code").equals(str(e, "product"))) {
                continue;
            }
            JsonArray rewards = new JsonArray();
            rewards.add(obj("rewardTypeId", str(e, "rewardTypeId"), "rewardTypeValue", e.getAsJsonObject().get("rewardTypeValue")));
            JsonObject promo = obj("description", str(e, "description"), "imageUrl", str(e, "imageUrl"),
                    "enrichmentContent", str(e, "description"), "rewardsList", rewards);
            json.add(Shop.bool(e.getAsJsonObject(), "gift") ? "gwpPromotion" : "normalPromotion", promo);
            enrichment.add(str(e, "description"));
        }
        json.add("enrichmentContentList", enrichment);
        JsonObject daily = data.getAsJsonObject("cms").getAsJsonObject("dailyOffer");
        if (str(p, "code").equals(str(daily, "product"))) {
            json.add("dailyOffer", obj("endDate", new SimpleDateFormat(Shop.DATE_FORMAT).format(endOfDay()),
                    "promoBadge", str(daily, "badge"), "countdownBackgroundColor", str(daily, "color")));
        }
        return json;
    }

    private Object specialCategory(Call c) {
        boolean bestsellers = c.group(1).equals("bestsellers");
        String sort = c.q("sort") != null ? c.q("sort") : bestsellers ? "ranking" : "newest";
        List<JsonObject> list = catalog.sorted(catalog.products(), sort, null);
        JsonArray results = new JsonArray();
        list.stream().limit(c.intQ("resultsForPage", 4)).forEach(p -> results.add(catalog.productJson(p)));
        return obj("results", results);
    }

    private Object autocomplete(Call c) {
        String term = c.q("term") == null ? "" : c.q("term").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> matches = catalog.search(null, new Catalog.Query(term, "ranking", List.of()));
        JsonArray products = new JsonArray();
        matches.stream().limit(5).forEach(p -> products.add(catalog.productJson(p)));
        JsonArray brands = new JsonArray();
        catalog.brands().forEach((code, name) -> {
            if (!term.isEmpty() && name.toLowerCase(Locale.ROOT).contains(term)) {
                brands.add(obj("code", code, "name", name, "count", brandCount(code)));
            }
        });
        JsonArray categories = new JsonArray();
        matches.stream().map(p -> str(p, "category")).distinct().forEach(code -> {
            JsonObject cat = catalog.categoryJson(code);
            cat.remove("childCategories");
            categories.add(Catalog.put(cat, "breadcrumbs", catalog.breadcrumbs(code)));
        });
        JsonArray suggestions = new JsonArray();
        data.getAsJsonArray("popularTerms").forEach(t -> {
            if (!term.isEmpty() && t.getAsString().startsWith(term)) {
                suggestions.add(obj("term", t.getAsString()));
            }
        });
        return obj("products", products, "productCount", matches.size(), "brands", brands,
                "categories", categories, "suggestions", suggestions);
    }

    /** Popular terms ranked by how many products each one finds. */
    private Object popularTerms(Call c) {
        List<JsonObject> terms = new ArrayList<>();
        for (JsonElement t : data.getAsJsonArray("popularTerms")) {
            int found = catalog.search(null, new Catalog.Query(t.getAsString(), "ranking", List.of())).size();
            terms.add(obj("keyword", t.getAsString(), "ranking", found, "url", "/search/?text=" + t.getAsString()));
        }
        terms.sort(Comparator.comparingInt((JsonObject t) -> t.get("ranking").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        terms.forEach(list::add);
        return obj("popularSearchKeywordList", list);
    }

    private Object stockNotification(Call c) {
        String code = c.form().get("productCode");
        String email = c.form().get("userEmail");
        if (code == null || catalog.item(code) == null || email == null || !email.contains("@")) {
            throw new ApiError(400, "ValidationError", "A known product code and an e-mail address are needed");
        }
        shop.stockNotifications.add(new String[]{code, email});
        return OK;
    }

    // ---- stores ----------------------------------------------------------------------------

    private JsonObject storeJson(JsonObject s, Double lat, Double lon) {
        JsonObject address = obj("line1", str(s, "line1"), "town", str(s, "town"), "postalCode", str(s, "postalCode"),
                "phone", str(s, "phone"), "country", obj("isocode", str(s, "country")));
        JsonArray featureList = new JsonArray();
        s.getAsJsonObject("features").entrySet().forEach(e ->
                featureList.add(obj("storeFeatureCode", e.getKey(), "storeFeatureName", e.getValue().getAsString())));
        // Opening is not among the app's models in the tree; the names follow its getters.
        JsonArray openings = new JsonArray();
        for (JsonElement o : s.getAsJsonArray("openings")) {
            JsonArray day = o.getAsJsonArray();
            openings.add(obj("weekDay", day.get(0).getAsString(), "shortWeekDay", day.get(0).getAsString(),
                    "closed", day.get(1).isJsonNull(), "formattedOpeningTime", day.get(1), "formattedClosingTime", day.get(2)));
        }
        JsonObject hours = obj("name", str(s, "name"), "servicePhoneNumber", str(s, "phone"),
                "weekDayOpeningList", openings, "specialDayOpeningList", s.get("specialOpenings"));
        JsonObject json = obj("code", str(s, "code"), "storeId", str(s, "code"), "name", str(s, "name"),
                "url", "/store/" + str(s, "code"), "address", address,
                "latitude", s.get("latitude"), "longitude", s.get("longitude"),
                "geoPoint", obj("latitude", s.get("latitude"), "longitude", s.get("longitude")),
                "features", s.get("features"), "featureList", featureList, "openingHours", hours,
                "weekdayOpenings", openings, "specialDayOpeningList", s.get("specialOpenings"));
        if (lat != null && lon != null) {
            double km = distanceKm(lat, lon, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble());
            Catalog.put(json, "calculatedDistance", Math.round(km * 10) / 10.0,
                    "formattedDistance", String.format(Locale.FRANCE, "%.1f km", km));
        }
        return json;
    }

    /** Stores near a point (closest first), or those whose name, town or postcode match a text. */
    private List<JsonObject> findStores(String text, Double lat, Double lon) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            String t = text == null ? null : text.trim().toLowerCase(Locale.ROOT);
            boolean match = t == null || t.isEmpty() || str(s, "town").toLowerCase(Locale.ROOT).contains(t)
                    || str(s, "postalCode").startsWith(t) || str(s, "name").toLowerCase(Locale.ROOT).contains(t);
            if (match) {
                result.add(storeJson(s, lat, lon));
            }
        }
        if (lat != null && lon != null) {
            result.sort(Comparator.comparingDouble(s -> s.get("calculatedDistance").getAsDouble()));
        }
        return result;
    }

    private Object stores(Call c) {
        Double lat = parseDouble(c.form().get("latitude"));
        Double lon = parseDouble(c.form().get("longitude"));
        List<JsonObject> stores = findStores(c.form().get("q"), lat, lon);
        int limit = 10 + (c.form().get("more") == null ? 0 : Integer.parseInt(c.form().get("more")));
        JsonArray results = new JsonArray();
        stores.stream().limit(limit).forEach(results::add);
        return obj("results", results);
    }

    /** Each store with an order entry for the product; unavailableQuantity 1 means none in store. */
    private Object stock(Call c) {
        Catalog.Item item = catalog.item(c.group(1));
        if (item == null) {
            throw new ApiError(404, "UnknownIdentifierError", "No product " + c.group(1));
        }
        List<JsonObject> stores = findStores(c.q("location"), parseDouble(c.q("latitude")), parseDouble(c.q("longitude")));
        JsonArray list = new JsonArray();
        for (JsonObject store : stores) {
            int level = Catalog.stock(item, str(store, "code"));
            JsonObject product = Catalog.put(catalog.variantProductJson(item), "stock", Catalog.stockJson(level, false));
            JsonArray entries = new JsonArray();
            entries.add(obj("orderEntry", obj("product", product, "quantity", 1), "unavailableQuantity", level > 0 ? 0 : 1));
            list.add(Catalog.put(store, "orderEntries", entries));
        }
        return obj("numberOfStores", list.size(), "pointsOfService", list);
    }

    private static Double parseDouble(String s) {
        return s == null || s.isBlank() ? null : Double.valueOf(s.trim());
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- CMS -------------------------------------------------------------------------------

    private JsonObject banners() {
        JsonArray list = new JsonArray();
        for (JsonElement b : data.getAsJsonObject("cms").getAsJsonArray("banners")) {
            list.add(obj("banner", obj("urlLink", str(b, "link"), "media", obj("url", str(b, "image"))),
                    "slideTitle", str(b, "title")));
        }
        return obj("igcBanners", list);
    }

    /** The daily offer runs until the end of the current day. */
    private JsonObject dailyOffer() {
        JsonObject daily = data.getAsJsonObject("cms").getAsJsonObject("dailyOffer");
        return obj("title", str(daily, "title"), "mobileBannerUrl", str(daily, "image"),
                "endDate", new SimpleDateFormat(Shop.DATE_FORMAT).format(endOfDay()), "promoBadge", str(daily, "badge"),
                "countdownBackgroundColor", str(daily, "color"),
                "product", catalog.productJson(catalog.product(str(daily, "product"))));
    }

    private static Date endOfDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private JsonArray carousels() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("cms").getAsJsonArray("carousels")) {
            JsonArray products = new JsonArray();
            e.getAsJsonObject().getAsJsonArray("products")
                    .forEach(code -> products.add(catalog.productJson(catalog.product(code.getAsString()))));
            list.add(obj("title1", str(e, "title1"), "title2", str(e, "title2"), "products", products));
        }
        return list;
    }

    /** NavigationMenuResponse built from the category tree and the brands; uid picks a node. */
    private JsonObject navigation(String uid) {
        JsonArray top = new JsonArray();
        for (JsonElement c : catalog.categoryTree().getAsJsonArray("childCategories")) {
            top.add(navNode(c.getAsJsonObject(), "MrnAdvancedNavigationBarComponent"));
        }
        // The brands menu lists groups with children: the brands grouped by their initial.
        Map<String, JsonObject> byInitial = new TreeMap<>();
        catalog.brands().forEach((code, name) -> {
            String initial = name.substring(0, 1).toUpperCase(Locale.ROOT);
            JsonObject group = byInitial.computeIfAbsent(initial, i -> Catalog.put(navLink("brands-" + i, i, null, 0),
                    "componentType", "NavigationBarComponent", "components", new JsonArray()));
            int count = brandCount(code);
            group.getAsJsonArray("components").add(navLink(code, name, "/b/" + code, count));
            group.addProperty("productCount", group.get("productCount").getAsInt() + count);
        });
        JsonObject brands = navLink("MarquesBarComponent", "Brands", "/brands", catalog.products().size());
        brands.addProperty("componentType", "MrnBrandNavigationBarComponent");
        JsonArray groups = new JsonArray();
        byInitial.values().forEach(groups::add);
        brands.add("components", groups);
        top.add(brands);
        JsonObject root = navLink("MobileNavigation", "Shop", "/", catalog.products().size());
        root.addProperty("componentType", "NavigationBarCollectionComponent");
        root.add("components", top);
        if (uid == null || uid.isBlank() || uid.equals("MobileNavigation")) {
            return root;
        }
        for (JsonElement node : top) {
            if (uid.equals(str(node, "uid"))) {
                return node.getAsJsonObject();
            }
        }
        throw new ApiError(404, "UnknownIdentifierError", "No CMS page " + uid);
    }

    private int brandCount(String brand) {
        return catalog.search(brand, new Catalog.Query("", "relevance", List.of())).size();
    }

    private JsonObject navNode(JsonObject category, String type) {
        JsonObject node = navLink(str(category, "code"), str(category, "name"), str(category, "url"), category.get("count").getAsInt());
        node.addProperty("componentType", type);
        node.addProperty("image", str(category, "mobileAppImageUrl"));
        JsonArray children = new JsonArray();
        for (JsonElement c : category.getAsJsonArray("childCategories")) {
            children.add(navNode(c.getAsJsonObject(), type.equals("MrnAdvancedNavigationBarComponent") ? "NavigationBarComponent" : "CMSLinkComponent"));
        }
        // A sub-category group of the menu lists its links; a group without sub-categories of its
        // own links to the whole category.
        if (type.equals("NavigationBarComponent") && children.isEmpty()) {
            children.add(navLink(str(category, "code") + "-all", str(category, "name"), str(category, "url"),
                    category.get("count").getAsInt()));
        }
        node.add("components", children);
        return node;
    }

    private static JsonObject navLink(String uid, String name, String link, int count) {
        return obj("uid", uid, "name", name, "link", link, "componentType", "CMSLinkComponent", "productCount", count);
    }

    /** Target2Sell banners of one slot for a page, or for a category and its parents. */
    private JsonArray t2s(String slot, String page) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("cms").getAsJsonArray("t2s")) {
            String target = str(e, "page");
            boolean forPage = target.equals(page) || catalog.isCategory(page) && catalog.isCategory(target)
                    && catalog.products().stream().anyMatch(p -> catalog.inCategory(p, page) && catalog.inCategory(p, target));
            if (slot.equals(str(e, "slot")) && forPage) {
                list.add(obj("altText", str(e, "altText"), "imageUrl", str(e, "imageUrl"), "url", str(e, "url")));
            }
        }
        return list;
    }

    // ---- input assistance ------------------------------------------------------------------

    private static JsonObject suggestions(JsonArray list) {
        return obj("suggestions", list);
    }

    private Object localities(Call c) {
        String input = c.q("userInput") == null ? "" : c.q("userInput").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("localities")) {
            if (str(l, "locality").toLowerCase(Locale.ROOT).startsWith(input) || str(l, "postalCode").startsWith(input)) {
                list.add(obj("locality", str(l, "locality"), "localityId", str(l, "localityId"), "postalCode", str(l, "postalCode")));
            }
        }
        return suggestions(list);
    }

    private Object streets(Call c) {
        String input = c.q("userInput") == null ? "" : c.q("userInput").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("localities")) {
            if (!str(l, "localityId").equals(c.q("localityId")) && !str(l, "postalCode").equals(c.q("postalCode"))) {
                continue;
            }
            for (JsonElement street : l.getAsJsonObject().getAsJsonArray("streets")) {
                if (street.getAsString().toLowerCase(Locale.ROOT).contains(input)) {
                    list.add(obj("locality", str(l, "locality"), "localityId", str(l, "localityId"),
                            "postalCode", str(l, "postalCode"), "streetId", str(l, "localityId") + "-" + list.size(),
                            "streetName", street.getAsString()));
                }
            }
        }
        return suggestions(list);
    }

    /** A French number written in international form, if the digits make one. */
    private Object phoneNumber(Call c) {
        String digits = c.q("userInput") == null ? "" : c.q("userInput").replaceAll("[^0-9+]", "");
        JsonArray list = new JsonArray();
        String international = digits.startsWith("+33") ? digits : digits.startsWith("0") ? "+33" + digits.substring(1) : null;
        if (international != null && international.length() == 12) {
            list.add(obj("number", international, "countryIsoCode", c.q("countryIsoCode"), "suggestion", international));
        }
        return Catalog.put(suggestions(list), "phone", list.isEmpty() ? null : international);
    }

    /** Towns or postcodes of the known localities for the address field named by the key. */
    private Object addressAssistance(Call c) {
        String input = c.q("userInput") == null ? "" : c.q("userInput").trim().toLowerCase(Locale.ROOT);
        String field = c.group(1).equals("postcode") || c.group(1).equals("postalCode") ? "postalCode"
                : c.group(1).equals("city") || c.group(1).equals("town") ? "locality" : null;
        JsonArray list = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("localities")) {
            if (field != null && str(l, field).toLowerCase(Locale.ROOT).startsWith(input)) {
                list.add(obj("suggestion", str(l, field), "civility", c.q("civility")));
            }
        }
        return suggestions(list);
    }

    // ---- customer account ------------------------------------------------------------------

    /**
     * Temporary login from a loyalty card and postcode: a card already held gives the holder's
     * login; a free card creates an account with a temporary password if asked to.
     */
    private Object fromLoyalty(Call c) {
        String number = c.form().get("memberNumber");
        JsonObject card = number == null ? null : shop.cards.get(number);
        if (card == null || !str(card, "zipCode").equals(c.form().get("zipCode"))) {
            throw new ApiError(400, "LoyaltyCardError", "Unknown card number or postcode");
        }
        Customer holder = shop.cardHolder(number);
        if (holder != null) {
            return obj("login", holder.uid, "isNewCustomer", false);
        }
        if (!Boolean.parseBoolean(c.form().get("createFromCRMIfNotExist"))) {
            throw new ApiError(404, "UnknownIdentifierError", "No account for this card");
        }
        String password = "T" + java.util.UUID.randomUUID().toString().substring(0, 8);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("email", "card-" + number + "@example.invalid");
        form.put("pwd", password);
        form.put("postcode", str(card, "zipCode"));
        Customer created = shop.register(form);
        created.cardNumber = number;
        return obj("login", created.uid, "temporaryPassword", password, "isNewCustomer", true);
    }

    private Object updateCustomer(Call c) {
        Customer customer = me(c);
        // the profile form sends the contact address's fields, and the profile's, as "address.<field>"
        Map<String, String> form = new java.util.LinkedHashMap<>(c.form());
        c.form().forEach((key, value) -> {
            if (key.startsWith("address.")) {
                form.put(key.substring("address.".length()), value);
            }
        });
        shop.updateProfile(customer, form);
        JsonObject contact = customer.addresses.stream().filter(a -> Shop.bool(a, "contactAddress")).findFirst().orElse(null);
        JsonObject changes = shop.addressFromForm(form, new JsonObject());
        changes.remove("contactAddress");
        if (contact != null) {
            changes.entrySet().forEach(e -> contact.add(e.getKey(), e.getValue()));
        }
        return shop.customerJson(customer);
    }

    private Object changePassword(Call c) {
        Customer customer = me(c);
        String oldPwd = Shop.first(c.form(), "oldPwd", "old");
        String newPwd = Shop.first(c.form(), "newPwd", "new");
        if (!customer.password.equals(oldPwd)) {
            throw new ApiError(400, "PasswordMismatchError", "The current password is wrong");
        }
        if (newPwd == null || newPwd.length() < 6) {
            throw new ApiError(400, "ValidationError", "The new password needs at least 6 characters");
        }
        customer.password = newPwd;
        return OK;
    }

    private Object changeEmail(Call c) {
        Customer customer = me(c);
        String newEmail = c.form().get("newEmail") == null ? "" : c.form().get("newEmail").trim().toLowerCase();
        if (!customer.password.equals(c.form().get("pwd"))) {
            throw new ApiError(400, "PasswordMismatchError", "The password is wrong");
        }
        if (!newEmail.contains("@") || shop.customers.containsKey(newEmail)) {
            throw new ApiError(400, "DuplicateUidError", "This e-mail address cannot be used");
        }
        shop.customers.remove(customer.uid);
        tokens.renameCustomer(customer.uid, newEmail);
        shop.orders.replaceAll(o -> {
            if (customer.uid.equals(str(o, "customer"))) {
                JsonObject copy = o.deepCopy();
                copy.addProperty("customer", newEmail);
                return copy;
            }
            return o;
        });
        customer.addresses.stream().filter(a -> Shop.bool(a, "contactAddress") || customer.uid.equalsIgnoreCase(str(a, "email")))
                .forEach(a -> a.addProperty("email", newEmail));
        customer.uid = newEmail;
        shop.customers.put(newEmail, customer);
        return OK;
    }

    private Page cartPage(Customer customer, String page) {
        JsonObject cart = shop.cartJson(customer);
        StringBuilder html = new StringBuilder("<html><head><title>").append(page).append("</title></head><body><ul>");
        for (JsonElement e : cart.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            html.append("<li>").append(entry.get("quantity").getAsInt()).append(" x ")
                    .append(entry.getAsJsonObject("product").get("name").getAsString()).append("</li>");
        }
        return new Page(html.append("</ul><p>").append(cart.getAsJsonObject("totalPrice").get("formattedValue").getAsString())
                .append("</p></body></html>").toString());
    }

    private Object ordersHistory(Call c) {
        Customer customer = me(c);
        List<JsonObject> orders = new ArrayList<>(shop.orders(customer));
        orders.sort(Comparator.comparing((JsonObject o) -> str(o, "placed")).reversed());
        int page = c.intQ("page", 0);
        int size = c.intQ("pageSize", 20);
        JsonArray results = new JsonArray();
        orders.stream().skip((long) page * size).limit(size).forEach(o -> results.add(shop.orderHistoryJson(customer, o)));
        return obj("results", results, "pagination", Catalog.pagination(page, size, orders.size(), "byDate"));
    }
}
