/*
 * HTTP tests against ShopServer: each test starts a fresh server from the JSON data file and stops
 * it afterwards. send builds a form-encoded request, adding a bearer token only when one is given.
 * token posts a grant to /oauth/token and returns its access_token, which the tests then use on
 * the catalog, customer and cart endpoints. The tests cover token checks, the password and refresh
 * grants, facet filtering and cart totals.
 */
package shopserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of the shop stand-in that the app's jobs rest on, checked over real HTTP. */
public class ShopServerTest {

    /**
     * These client credentials are appended to every token request; a wrong secret gets 401.
     */
    private static final String CLIENT = "client_id=mobile_android&client_secret=secret-android";

    private ShopServer server;
    private String base;
    private final HttpClient http = HttpClient.newHttpClient();

    @Before
    public void startServer() {
        // Port 0 is passed, and the port actually in use is read back from server.port() to build
        // base.
        server = ShopServer.start(0, Path.of("stubs/shopserver/shop-data.json"));
        base = "http://localhost:" + server.port();
    }

    @After
    public void stopServer() {
        // Stopping after every test means each test talks to a server started just for it.
        server.stop();
    }

    /**
     * The form content type is always sent, even on requests with no body; a null form gives an
     * empty body.
     */
    private HttpResponse<String> send(String method, String path, String token, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form))
                .header("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Error replies are parsed too, so a refused grant can be read for its error field.
     */
    private JsonObject json(HttpResponse<String> response) {
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private String token(String grant) throws Exception {
        HttpResponse<String> response = send("POST", "/oauth/token", null, grant + "&" + CLIENT);
        // The response body is the failure message, so a refused grant shows the server's reason.
        assertEquals(response.body(), 200, response.statusCode());
        return json(response).get("access_token").getAsString();
    }

    private String customerToken() throws Exception {
        return token("grant_type=password&username=test%40example.com&password=Test1234%21");
    }

    @Test
    public void callsWithoutAValidTokenGet401() throws Exception {
        // A missing header and an unknown token are both refused.
        assertEquals(401, send("GET", "/api/categories", null, null).statusCode());
        assertEquals(401, send("GET", "/api/categories", "not-a-token", null).statusCode());

        // A client_credentials token is enough for the catalog but not for customers/current.
        String anonymous = token("grant_type=client_credentials");
        assertEquals(200, send("GET", "/api/categories", anonymous, null).statusCode());
        // customers/current/** needs a password-grant token
        assertEquals(401, send("GET", "/api/customers/current/cart", anonymous, null).statusCode());

        // Once expired, the same token that just worked is refused.
        server.expireToken(anonymous);
        assertEquals(401, send("GET", "/api/categories", anonymous, null).statusCode());

        HttpResponse<String> badClient = send("POST", "/oauth/token", null,
                "grant_type=client_credentials&client_id=mobile_android&client_secret=wrong");
        assertEquals(401, badClient.statusCode());
    }

    @Test
    public void passwordGrantChecksThePasswordAndRefreshTokensWorkOnce() throws Exception {
        // A wrong password gets 400 with invalid_grant, while a wrong client secret gets 401.
        HttpResponse<String> refused = send("POST", "/oauth/token", null,
                "grant_type=password&username=test%40example.com&password=wrong&" + CLIENT);
        assertEquals(400, refused.statusCode());
        assertEquals("invalid_grant", json(refused).get("error").getAsString());

        HttpResponse<String> granted = send("POST", "/oauth/token", null,
                "grant_type=password&username=test%40example.com&password=Test1234%21&" + CLIENT);
        JsonObject token = json(granted);
        HttpResponse<String> me = send("GET", "/api/customers/current", token.get("access_token").getAsString(), null);
        assertEquals(200, me.statusCode());
        assertEquals("test@example.com", json(me).get("uid").getAsString());

        // The same refresh token is sent twice; only the first use succeeds.
        String refresh = "grant_type=refresh_token&refresh_token="
                + token.getAsJsonObject("refreshToken").get("value").getAsString() + "&" + CLIENT;
        assertEquals(200, send("POST", "/oauth/token", null, refresh).statusCode());
        assertEquals(400, send("POST", "/oauth/token", null, refresh).statusCode());
    }

    @Test
    public void facetFilterNarrowsTextSearchAndFacetsCountTheMatches() throws Exception {
        String token = token("grant_type=client_credentials");
        JsonObject all = json(send("GET", "/api/products?text=eau&q=eau&page=0&resultsForPage=20", token, null));
        int total = all.getAsJsonObject("pagination").get("totalNumberOfResults").getAsInt();
        // Searching for "eau" matches 3 products, and the brand counts add up to that total.
        assertEquals(3, total);
        JsonObject brandFacet = facet(all, "brand");
        assertEquals(total, sumCounts(brandFacet));

        JsonObject nordia = null;
        for (JsonElement v : brandFacet.getAsJsonArray("values")) {
            if (v.getAsJsonObject().get("code").getAsString().equals("nordia")) {
                nordia = v.getAsJsonObject();
            }
        }
        // A facet value carries the q string that applies it: the text, "relevance" and the brand
        // pair, joined by colons. This line throws NullPointerException if nordia is absent.
        String q = nordia.getAsJsonObject("query").getAsJsonObject("query").get("value").getAsString();
        assertEquals("eau:relevance:brand:nordia", q);

        // q is URL-encoded so its colons arrive as one parameter value.
        String path = "/api/products?text=eau&page=0&resultsForPage=20&q=" + URLEncoder.encode(q, StandardCharsets.UTF_8);
        JsonObject filtered = json(send("GET", path, token, null));
        // After filtering, the total equals the facet's count, every result is a nordia product,
        // and the brand facet narrows to that one value, marked selected.
        assertEquals(nordia.get("count").getAsInt(), filtered.getAsJsonObject("pagination").get("totalNumberOfResults").getAsInt());
        for (JsonElement p : filtered.getAsJsonArray("results")) {
            assertEquals("nordia", p.getAsJsonObject().getAsJsonObject("brandData").get("code").getAsString());
        }
        JsonObject filteredBrands = facet(filtered, "brand");
        assertEquals(1, filteredBrands.getAsJsonArray("values").size());
        assertTrue(filteredBrands.getAsJsonArray("values").get(0).getAsJsonObject().get("selected").getAsBoolean());
    }

    /**
     * Returns the first facet whose code matches and fails the test if there is none.
     */
    private static JsonObject facet(JsonObject page, String code) {
        for (JsonElement f : page.getAsJsonArray("facets")) {
            if (f.getAsJsonObject().get("code").getAsString().equals(code)) {
                return f.getAsJsonObject();
            }
        }
        throw new AssertionError("no facet " + code);
    }

    private static int sumCounts(JsonObject facet) {
        int sum = 0;
        for (JsonElement v : facet.getAsJsonArray("values")) {
            sum += v.getAsJsonObject().get("count").getAsInt();
        }
        return sum;
    }

    @Test
    public void cartTotalsFollowAddUpdateAndRemove() throws Exception {
        String token = customerToken();
        String entries = "/api/customers/current/cart/entries";
        // With 2 x 19.90 and 1 x 14.50, the expected total is 39.80 + 14.50 = 54.30. Doubles are
        // compared within 0.001.
        assertEquals(200, send("POST", entries, token, "productCode=P200-RED&qty=2").statusCode());
        assertEquals(200, send("POST", entries, token, "productCode=P102-150&qty=1").statusCode());
        assertEquals(2 * 19.90 + 14.50, cartTotal(token), 0.001);

        // Entries are numbered from 0 in the order they were added, so entry 1 is P102-150.
        // Setting its quantity to 3 gives 39.80 + 43.50 = 83.30.
        assertEquals(200, send("PUT", entries + "/1", token, "qty=3").statusCode());
        assertEquals(2 * 19.90 + 3 * 14.50, cartTotal(token), 0.001);

        // Deleting entry 0 leaves only P102-150, at 3 x 14.50 = 43.50 and 3 units.
        assertEquals(200, send("DELETE", entries + "/0", token, null).statusCode());
        JsonObject cart = json(send("GET", "/api/customers/current/cart", token, null));
        JsonArray list = cart.getAsJsonArray("entries");
        assertEquals(1, list.size());
        assertEquals("P102-150", list.get(0).getAsJsonObject().getAsJsonObject("product").get("code").getAsString());
        assertEquals(3 * 14.50, cart.getAsJsonObject("totalPrice").get("value").getAsDouble(), 0.001);
        assertEquals(3, cart.get("totalUnitCount").getAsInt());

        // an out-of-stock variant and an unknown entry index are refused
        assertEquals(400, send("POST", entries, token, "productCode=P200-PLUM&qty=1").statusCode());
        assertEquals(400, send("DELETE", entries + "/5", token, null).statusCode());
    }

    /**
     * Reads totalPrice.value from a fresh GET of the cart.
     */
    private double cartTotal(String token) throws Exception {
        JsonObject cart = json(send("GET", "/api/customers/current/cart", token, null));
        return cart.getAsJsonObject("totalPrice").get("value").getAsDouble();
    }
}
