package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.gartetra.consumeraswatson.model.ProductCategory;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shopserver.ShopServer;

/**
 * The app's own client stack (ApiController, ApiClient, Retrofit, OkHttp, Gson) against the shop
 * stand-in: the anonymous token first, then the category tree, as the app does at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShopServerClientTest {

    private ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0, Paths.get("stubs/shopserver/shop-data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Retrofit delivers callbacks through the main looper, so the looper is run while waiting.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(20, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no answer within 20 s", 0, latch.getCount());
    }

    @Test
    public void anonymousTokenThenCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = "http://localhost:" + server.port();
        // ApiController is a singleton that cannot be reset; this is the only test that builds it.
        ApiController controller = ApiController.Companion.getOrCreate(context, "test-key",
                base + "/api/", base + "/oauth/", "mobile_android", "secret-android", false, true, null);
        assertNotNull(controller);

        CountDownLatch loggedIn = new CountDownLatch(1);
        AtomicReference<Boolean> loginSuccess = new AtomicReference<>();
        controller.loginIfNeeded((finished, response, th) -> {
            loginSuccess.set(finished);
            loggedIn.countDown();
        });
        await(loggedIn);
        assertEquals(Boolean.TRUE, loginSuccess.get());
        assertNotNull(controller.getToken());
        assertNotNull(controller.getToken().getValue());

        CountDownLatch loaded = new CountDownLatch(1);
        AtomicReference<Response<ProductCategory>> categories = new AtomicReference<>();
        controller.getCategories(new Callback<ProductCategory>() {
            @Override
            public void onResponse(Call<ProductCategory> call, Response<ProductCategory> response) {
                categories.set(response);
                loaded.countDown();
            }

            @Override
            public void onFailure(Call<ProductCategory> call, Throwable t) {
                loaded.countDown();
            }
        });
        await(loaded);

        Response<ProductCategory> response = categories.get();
        assertNotNull("request failed", response);
        assertEquals(200, response.code());
        ProductCategory root = response.body();
        List<String> names = new ArrayList<>();
        for (ProductCategory c : root.getCategories()) {
            names.add(c.getCode() + "=" + c.getName());
        }
        // The three top categories of shop-data.json, in file order.
        assertEquals(List.of("face=Face", "makeup=Make-up", "fragrance=Fragrance"), names);
        ProductCategory makeup = root.getCategories().get(1);
        assertTrue(makeup.getCategories().stream().anyMatch(c -> "lips".equals(c.getCode()) && "Lips".equals(c.getName())));
    }
}
