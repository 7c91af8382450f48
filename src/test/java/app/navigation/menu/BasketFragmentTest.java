/*
 * Exercises the basket against the test shop server. CartPresenter adds, loads and updates cart
 * entries while the Results listener records each answer; serverCart reads the server's cart back,
 * and badge reads the count drawn on the basket menu icon. Web pages open in DetailActivity and
 * are checked through Robolectric's WebView shadow for the loaded URL and the Authorization
 * header. startMain keeps the main screen's controller so a test can pause it while a detail
 * screen runs and resume it afterwards. HttpExternalApp switches on external handling of plain
 * http links and a checkout intercept path.
 */
package app.navigation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.SplashActivity;
import com.gartetra.consumeraswatson.model.Cart;
import com.gartetra.consumeraswatson.model.Product;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.network.ApiController;
import app.presenter.CartPresenter;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The basket: cart changes through CartPresenter, the badge, and the web view of cart and checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class BasketFragmentTest {

    /** The bundled configuration's https WebViewBaseURL, where the web view sends the customer's token. */
    static String base() {
        return "https://localhost:" + ShopTestApp.SERVER.port() + "/";
    }

    /** Plain http links are handed to the system when OpenHttpExternal is on. */
    public static class HttpExternalApp extends ShopTestApp {
        /**
         * Adds OpenHttpExternal and a /checkout intercept path on top of the standard test
         * configuration.
         */
        @Override
        protected void adjust(Map<String, Object> config) {
            config.put("OpenHttpExternal", true);
            config.put("CheckoutInterceptPath", new ArrayList<>(List.of("/checkout")));
        }
    }

    private ActivityController<MainTabActivity> mainController;
    private MainTabActivity main;

    /** As ShopTestApp.startMain, keeping the main screen's controller so it can be paused and resumed. */
    private void startMain() throws InterruptedException {
        // The splash screen decides where to go next. Its started intent is awaited for up to 10
        // seconds and then used to build the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
        // A one-element array lets the lambda below store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(ShopTestApp.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        mainController = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup();
        main = mainController.get();
    }

    private BasketFragment shown() {
        // Casts whatever fragment is in the container, so call it only while the basket is shown.
        return (BasketFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The count the badge on the basket item draws, null when none is drawn. */
    private static String badge(MenuItem item) throws ReflectiveOperationException {
        // The basket icon is a LayerDrawable, and only a BadgeDrawable in its ic_basket layer
        // carries a count.
        Drawable layer = ((LayerDrawable) item.getIcon()).findDrawableByLayerId(R.id.ic_basket);
        if (!(layer instanceof com.fendenia.marionnaudfrance.ui.widget.BadgeDrawable)) {
            return null;
        }
        // visible and text are private fields read by reflection; the text counts only while
        // visible is true.
        java.lang.reflect.Field visible = layer.getClass().getDeclaredField("visible");
        java.lang.reflect.Field text = layer.getClass().getDeclaredField("text");
        visible.setAccessible(true);
        text.setAccessible(true);
        return visible.getBoolean(layer) ? (String) text.get(layer) : null;
    }

    /**
     * Fetches the cart straight from the server with the app's ApiController and waits up to 5
     * seconds for a non-null body. A null body or no answer fails the assertion.
     */
    private static Cart serverCart() throws InterruptedException {
        ApiController controller = FendeniaApp.controllerFor(org.robolectric.RuntimeEnvironment.getApplication());
        Cart[] cart = new Cart[1];
        controller.getCart(new app.network.SimpleCallback<>((call, response, error) -> cart[0] = response.body()));
        assertTrue(ShopTestApp.await(() -> cart[0] != null, 5000));
        return cart[0];
    }

    /**
     * Lists each entry as quantity x product code; for example, 3 of P100-30 becomes "3 x
     * P100-30".
     */
    private static List<String> entries(Cart cart) {
        List<String> found = new ArrayList<>();
        for (Cart.Entry entry : cart.getEntries()) {
            found.add(entry.getQuantity() + " x " + entry.getProduct().getCode());
        }
        return found;
    }

    /** Collects what CartPresenter reports. */
    private static final class Results implements CartPresenter.CartListener, Callback<ResponseBody> {
        /**
         * onCartUpdated results, in the order they arrive.
         */
        final List<Boolean> updates = new ArrayList<>();
        /**
         * One entry per addToCart answer: true for any response, false for a failure.
         */
        final List<Boolean> added = new ArrayList<>();
        Cart loaded;
        /**
         * Set even when the loaded cart is null, which tells an empty answer apart from no answer.
         */
        boolean loadAnswered;

        @Override
        public void onCartLoaded(Response<?> response, Cart data) {
            loaded = data;
            loadAnswered = true;
        }

        @Override
        public void onCartUpdated(boolean result, Response<?> response) {
            updates.add(result);
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            added.add(true);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            added.add(false);
        }
    }

    /**
     * Builds a variant option from JSON with only its code set.
     */
    private static Product.VariantOption variant(String code) {
        return new Gson().fromJson("{\"code\":\"" + code + "\"}", Product.VariantOption.class);
    }

    @Test
    public void cartChangesReachTheServerTheBadgeAndTheBasketPage() throws Exception {
        startMain();
        ShopTestApp.signIn();
        Results results = new Results();
        CartPresenter presenter = new CartPresenter(main).setCartListener(results);

        // Each add is awaited before the next, so the two answers arrive in order.
        presenter.addToCart("P100-30", 1, results, false);
        assertTrue(ShopTestApp.await(() -> results.added.size() == 1, 5000));
        presenter.addToCart("P202-BLACK", 2, results, false);
        assertTrue(ShopTestApp.await(() -> results.added.size() == 2, 5000));
        assertEquals(List.of(true, true), results.added);

        presenter.loadCart();
        assertTrue(ShopTestApp.await(() -> results.loaded != null, 5000));
        presenter.updateEntry(results.loaded, variant("P100-30"), 3);
        // updates holds every onCartUpdated answer so far, so each wait is for one more than the
        // total before it.
        assertTrue(ShopTestApp.await(() -> results.updates.size() == 3, 5000));
        presenter.updateVariant(results.loaded, variant("P202-BLACK"));
        assertTrue(ShopTestApp.await(() -> results.updates.size() == 4, 5000));
        assertEquals(List.of(true, true, true, true), results.updates);
        Cart cart = serverCart();
        // Failure messages list the server's entries; P202-BLACK is expected to be gone after
        // updateVariant.
        assertTrue(entries(cart).toString(), entries(cart).contains("3 x P100-30"));
        assertFalse(entries(cart).toString(), entries(cart).toString().contains("P202-BLACK"));

        // the basket opens the cart page in a detail screen, with the customer's token
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.basket));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is paused and stopped, as when the detail screen covers it, so the later
        // restart().resume() runs its return path.
        mainController.pause().stop();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        WebView webView = detail.findViewById(R.id.webview);
        assertEquals(base() + "cart", shadowOf(webView).getLastLoadedUrl());
        String token = FendeniaApp.controllerFor(main).getAuthHeaders().get("Authorization");
        // Only a Bearer token is checked, and the same header must reach the web view.
        assertTrue(token.startsWith("Bearer "));
        assertEquals(token, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));

        // back on the main screen the badge shows the server's count
        mainController.restart().resume();
        // The badge is compared with the server's itemsCount and polled, so the count may arrive
        // after resume.
        MenuItem basket = shown().basketItem;
        assertNotNull(basket);
        assertTrue(ShopTestApp.await(() -> {
            try {
                // The lambda cannot throw a checked exception, so a reflection failure becomes an
                // AssertionError.
                return String.valueOf(cart.getItemsCount()).equals(badge(basket));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 5000));
    }

    @Test
    public void signedOutTheCartIsNotAskedForAndALoginLinkResumesAfterLogin() throws Exception {
        startMain();
        Results results = new Results();
        new CartPresenter(main).setCartListener(results).loadCart();
        // Signed out, loadCart answers at once without a cart, so no wait is needed and the cart
        // is null.
        assertTrue(results.loadAnswered);
        assertNull(results.loaded);

        // a content page whose link leads to the login path opens login, and the page waits for it
        String page = base() + "delivery-information";
        // The page is hosted by a WebViewFragment inside a DetailActivity built from createIntent.
        Intent intent = DetailActivity.createIntent(main, WebViewFragment.newInstance("DELIVERY", page));
        ActivityController<DetailActivity> detailController = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity detail = detailController.get();
        WebView webView = detail.findViewById(R.id.webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // Signed out, no Authorization header goes with the page; the headers are either absent or
        // empty.
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders() == null
                || shadowOf(webView).getLastAdditionalHttpHeaders().isEmpty());

        // one that names the page to go on to opens login as well
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base() + "login?target=my-account");
        // shouldOverrideUrlLoading is called directly, as the web view would call it for a tapped
        // link, and here it starts LoginActivity.
        assertEquals(com.fendenia.marionnaudfrance.ui.activity.LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base() + "login");
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(com.fendenia.marionnaudfrance.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());

        detailController.pause();
        ShopTestApp.signIn();
        detailController.resume();
        // Signing in while the screen is paused makes the resume reload the page with
        // isMobileWebView=true and the new token.
        assertEquals(page + "?isMobileWebView=true", shadowOf(webView).getLastLoadedUrl());
        assertEquals(FendeniaApp.controllerFor(main).getAuthHeaders().get("Authorization"),
                shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    @Config(application = HttpExternalApp.class)
    public void checkoutLinksOpenADetailScreenAndPlainHttpLinksLeaveTheApp() throws Exception {
        startMain();
        ShopTestApp.signIn();
        // Under HttpExternalApp, the cart page's links are routed by the checkout intercept path
        // and by the http rule.
        Intent intent = DetailActivity.createIntent(main,
                WebViewFragment.newInstance("BASKET", base() + "cart"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView webView = detail.findViewById(R.id.webview);

        // A link on the /checkout path starts another DetailActivity instead of loading in place.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base() + "checkout");
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), checkout.getComponent().getClassName());
        // Building that screen shows the checkout URL loading as given, with no parameter
        // appended.
        WebView checkoutView = Robolectric.buildActivity(DetailActivity.class, checkout).setup().get().findViewById(R.id.webview);
        assertEquals(base() + "checkout", shadowOf(checkoutView).getLastLoadedUrl());

        String external = "http://example.org/brand-story";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, external);
        // A plain http link leaves the app as an ACTION_VIEW intent carrying the URL with
        // isMobileWebView=true. Meanwhile the cart page stays loaded and the screen stays open.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(external + "?isMobileWebView=true"), view.getData());
        assertEquals(base() + "cart", shadowOf(webView).getLastLoadedUrl());
        assertFalse(detail.isFinishing());
    }
}
