/*
 * Exercises the app's client stack against the stub shop server. @Before waits until the app has
 * loaded its configuration and then takes its ApiController. into adapts a Retrofit Callback that
 * stores the Response in an AtomicReference, which the tests poll with await. The tests cover an
 * anonymous token followed by a categories call, and an expired token that is refreshed before the
 * call is retried. A last test runs a local HttpServer that answers 503 to every request and
 * checks that a separate ApiClient, with the controller as its listener, opens the maintenance
 * page.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.MaintenancePageActivity;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.Token;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's own client stack (ApiController, ApiClient, Retrofit, OkHttp, Gson), as FendeniaApp
 * builds it from its configuration, against the stub shop server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ApiClientTest {
    private FendeniaApp app;
    private ApiController controller;

    @Before
    public void configLoaded() throws Exception {
        app = (FendeniaApp) RuntimeEnvironment.getApplication();
        // The configuration loads asynchronously, and controllerFor is called only after
        // isStarted.
        assertTrue(ShopTestApp.await(app::isStarted, 10000));
        controller = FendeniaApp.controllerFor(app);
    }

    /**
     * The reference lets a callback on another thread hand its Response back to the polling test.
     * A failure throws instead of storing anything, so the reference stays unset and the test's
     * await fails.
     */
    private static <T> Callback<T> into(AtomicReference<Response<T>> result) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        };
    }

    @Test
    public void anonymousTokenThenCategories() throws Exception {
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        // The flag stays null until the callback runs, so the await can tell "not yet" apart from
        // false.
        controller.loginIfNeeded((success, response, error) -> loggedIn.set(success));
        assertTrue(ShopTestApp.await(() -> loggedIn.get() != null, 10000));
        assertEquals(Boolean.TRUE, loggedIn.get());

        AtomicReference<Response<ProductCategory>> categories = new AtomicReference<>();
        controller.getCategories(into(categories));
        assertTrue(ShopTestApp.await(() -> categories.get() != null, 10000));
        List<String> names = new ArrayList<>();
        for (ProductCategory c : categories.get().body().getCategories()) {
            names.add(c.getCode() + "=" + c.getName());
        }
        // The three top categories of shop-data.json, in file order.
        assertEquals(List.of("face=Face", "makeup=Make-up", "fragrance=Fragrance"), names);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        AtomicReference<Response<Token>> login = new AtomicReference<>();
        controller.requestPasswordToken("test@example.com", "Test1234!", into(login));
        assertTrue(ShopTestApp.await(() -> login.get() != null, 10000));
        // The token from the password login is marked expired on the server, so the next
        // authenticated call must refresh it.
        String expired = controller.getToken().getValue();
        ShopTestApp.SERVER.expireToken(expired);

        AtomicReference<Response<Customer>> customer = new AtomicReference<>();
        controller.loadCustomer(into(customer));
        assertTrue(ShopTestApp.await(() -> customer.get() != null, 10000));
        assertEquals(200, customer.get().code());
        assertEquals("test@example.com", customer.get().body().getUid());
        // A changed token together with the 200 answer shows that the refresh happened and the
        // call was retried.
        assertNotEquals(expired, controller.getToken().getValue());
    }

    @Test
    public void anApiUnderMaintenanceOpensTheMaintenancePage() throws Exception {
        // Port 0 lets the system choose a free port; a length of -1 sends the 503 with no body.
        HttpServer maintenance = HttpServer.create(new InetSocketAddress(0), 0);
        maintenance.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        maintenance.start();
        try {
            String base = "http://localhost:" + maintenance.getAddress().getPort();
            // The controller as service listener is what turns the 503 into the app's maintenance
            // handling.
            ApiClient client = new ApiClient(null).setServiceListener(controller);
            client.initServices(base + "/api/", base + "/oauth/");
            try {
                // execute runs the call synchronously on the test thread, so the 503 has been
                // handled before the server stops.
                client.getApiService().getCategories().execute();
            } catch (java.io.IOException | IllegalStateException expected) {
                // the client closes the 503 answer, so it cannot be read
            }
        } finally {
            // Stopped in finally so the port is released even when the call throws something
            // unexpected.
            maintenance.stop(0);
        }
        // The start is recorded on the application's shadow, since the client does not run from an
        // activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MaintenancePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.isMaintenanceShown());
    }
}
