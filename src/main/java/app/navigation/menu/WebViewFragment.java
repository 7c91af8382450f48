/*
 * Hosts a store website in a WebView and decides, for every navigation, whether the page stays in
 * the web view, goes to a native screen, opens the login screen, opens a new detail screen or
 * leaves the app. onCreateView reads the creation arguments into fields, wires the toolbar, the
 * web and chrome clients, and then calls loadPage for the start url. Every link the page follows
 * goes through shouldOverrideUrlLoading into handleUrl, which runs its intercept checks in a fixed
 * order and falls back to loadPage. pendingUrl is shared by these paths and onResume: a url parked
 * there before leaving for login or a detail screen is reloaded, or abandoned, when the fragment
 * resumes.
 */
package app.navigation.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.newlogin.LoginActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.utils.AppHelpers;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.OrderDetailMRN;
import com.gartetra.consumeraswatson.model.RetrofitUrl;
import com.gartetra.consumeraswatson.model.Token;

import app.network.ApiController;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ScreenName;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Arguments are set only through the static factory methods below; the keys they write
 * ("title_key", "url_key", "screen_key", "intercept_login", "open_product_in_wv") are the ones
 * onCreateView reads back.
 */
public class WebViewFragment extends BasketFragment {

    /**
     * Number of automatic reloads allowed after a server error page title is seen; retryCount is
     * reset to this value whenever a fresh view loads or a login hand-off starts.
     */
    private static final Integer DEFAULT_RETRY_COUNT = 1;

    protected WebView webView;

    protected String url;

    /**
     * Url to reload in onResume once control returns from login or another screen; onResume clears
     * it after loading, and a null or empty value means nothing is pending.
     */
    protected String pendingUrl;

    protected String title;

    protected Toolbar toolbar;

    protected ScreenName screen;

    /**
     * Counts down in onReceivedTitle; once it reaches zero, further error pages are left on
     * screen, so a failing server cannot cause an endless reload loop.
     */
    protected Integer retryCount = DEFAULT_RETRY_COUNT;
    /**
     * When true and no customer is logged in, handleUrl compares links against the configured
     * login-intercept paths and opens the login screen instead of the page.
     */
    protected Boolean interceptLogin = true;
    /**
     * Passed as the check flag to tryOpenNativeScreenChecked, so true keeps product and category
     * links inside the web view.
     */
    protected Boolean openProductInWebView = false;
    /**
     * Set once a url containing "confirmation" is handled or the configured order confirmation
     * path is reached; from then on goBackIfPossible refuses to step back in web history. Nothing
     * in this class sets it back to false.
     */
    protected Boolean isConfirmationPage = false;

    /**
     * Set once a url containing "carte-cadeau" is handled; if login is then intercepted,
     * pendingUrl is cleared so no page is reopened after login.
     */
    protected Boolean isGiftCardPage = false;

    public WebViewFragment() {
    }

    /**
     * Same as newInstanceWithScreen with no analytics screen.
     */
    public static WebViewFragment newInstance(String title, String url) {
        return newInstanceWithScreen(title, url, null);
    }

    /**
     * An empty title or url and a null screen are left out of the bundle, so onCreateView keeps
     * the field defaults for them.
     */
    public static WebViewFragment newInstanceWithScreen(String title, String url, ScreenName screenName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            args.putString("title_key", title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString("url_key", url);
        }
        if (screenName != null) {
            args.putSerializable("screen_key", screenName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds on newInstanceWithScreen and adds the login-intercept flag to the same bundle.
     */
    public static WebViewFragment newInstanceWithLogin(String title, String url, Boolean interceptLogin, ScreenName screenName) {
        WebViewFragment fragment = newInstanceWithScreen(title, url, screenName);
        Bundle args = fragment.getArguments();
        if(args != null) {
            args.putBoolean("intercept_login", interceptLogin);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the open_product_in_wv flag on top of newInstanceWithLogin; true makes the fragment
     * keep product and category links in the web view instead of opening native screens.
     */
    public static WebViewFragment newInstanceWithProductFlag(String title, String url, Boolean interceptLogin, ScreenName screenName, Boolean openProductInWebView) {
        WebViewFragment fragment = newInstanceWithLogin(title, url, interceptLogin, screenName);
        Bundle args = fragment.getArguments();
        if(args != null) {
            args.putBoolean("open_product_in_wv", openProductInWebView);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unchecked variant: always runs the product and category test.
     */
    public static boolean tryOpenNativeScreen(Activity activity, String url) {
       return tryOpenNativeScreenChecked(activity, url, false);
    }

    /**
     * Returns true only when it has already opened a native screen through UriRouter. With check
     * true it returns false at once; otherwise a product uri needs the ShowPDP setting and a
     * category uri needs ShowPLP, and a uri matching neither, or with its setting off, yields
     * false so the caller keeps handling the url.
     */
    public static boolean tryOpenNativeScreenChecked(Activity activity, String url, Boolean check) {
        if(check) return false;

        Boolean showPDP = AppHelper.getBooleanSetting(activity, ConfigKey.ShowPDP);
        Boolean showPLP = AppHelper.getBooleanSetting(activity, ConfigKey.ShowPLP);

        if (UriRouter.isProductUri(Uri.parse(url)) && showPDP) {
            UriRouter.openUrl(activity, null,
                    url, null, true);
                return true;
        } else if (UriRouter.isCategoryUri(Uri.parse(url)) && showPLP) {
            UriRouter.openUrl(activity, null,
                    url, null, true);
                return true;
        }

        return false;
    }

    /**
     * Tries to start an activity handling the passed intent. Failures are ignored.
     *
     * @param intent the passed intent
     */
    private void startActivitySafely(Intent intent) {
        // startActivity throws when no activity can handle the intent, for example an ACTION_VIEW
        // url with no app to open it; catching it keeps the screen from crashing.
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a given url in this web view, or in a new detail screen
     *
     * @param url      the passed url
     * @param disableSafeOpen open the url in a new detail screen instead of this web view
     */
    private void openDetail(String url, Boolean disableSafeOpen) {
        // pendingUrl is set to the fragment's start url in both branches, so the next onResume
        // reloads that start url.
        pendingUrl = this.url;
        if (!disableSafeOpen) {
            loadPage(webView, url);
        } else {
            WebViewFragment frag = WebViewFragment.newInstance(title, url);
            Intent in = new Intent(getActivity(), DetailActivity.class);
            DetailActivity.putFragmentExtras(frag, in);
            startActivity(in);
        }
    }


    /**
     * Loads the configured CartUrl in this web view, or reloads the current page when none is set,
     * before the base class handles the click.
     */
    @Override
    public void onBasketTitleClick() {
        if(webView != null) {
            String cartUrl = (String)FendeniaApp.getAppConfig(getContext(), ConfigKey.CartUrl);
            if (!TextUtils.isEmpty(cartUrl)) {
                webView.loadUrl(cartUrl);
            } else {
                webView.reload();
            }
        }
        super.onBasketTitleClick();
    }

    @Override
    protected int getMenuResId() {
        // The basket menu is offered only inside MainTabActivity; other hosts get an empty menu.
        // This matches onCreateOptionsMenu, which defers to the base menu only outside
        // MainTabActivity.
        return
            (getActivity() instanceof MainTabActivity)
                ? R.menu.menu_basket :
                R.menu.menu_empty;
    }

    @Override
    public boolean isBasketVisible() {
        return true;
    }

    public boolean isHttps(String url){
        return !TextUtils.isEmpty(url) && url.startsWith("https");
    }

    private static boolean isUnderBaseUrl(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        if (base.getHost() == null || !base.getHost().equalsIgnoreCase(target.getHost())) {
            return false;
        }
        if (base.getScheme() == null || !base.getScheme().equalsIgnoreCase(target.getScheme())) {
            return false;
        }
        // Uri.getPort gives -1 when no port is written, so an explicit :443 on only one side
        // counts as a different port.
        if (base.getPort() != target.getPort()) {
            return false;
        }
        String basePath = base.getPath();
        // A base with no path accepts every path on the matching origin.
        if (TextUtils.isEmpty(basePath)) {
            return true;
        }
        String targetPath = target.getPath();
        // Plain prefix match, so base path /fr also accepts /front.
        return targetPath != null && targetPath.startsWith(basePath);
    }

    /**
     * Loads url into the given web view. A guest hitting the institut path is first sent to login,
     * product and category links may go to native screens instead, and the url gets an
     * isMobileWebView flag. Base-site https urls carry auth headers for a logged-in customer,
     * non-https urls may open in an external app when OpenHttpExternal is on, and every other url
     * gets a plain loadUrl.
     */
    public void loadPage(WebView webView, String url){
        try {
            FendeniaApp.getAppFromContext(getContext());
            ApiController controller = FendeniaApp.controllerFor(getContext());
            // getCustomer being non-null is the only logged-in test this class uses.
            boolean isLoggedIn = controller.getCustomer() != null;
            //not logged in and the redirection is to a customer account, perform online login
            if (!isLoggedIn) {
                // match the institut path with the redirected url and perform login
                String institutUrl = AppHelper.getStringSetting(getContext(), ConfigKey.InstitutBasePathUrl);

                if (!institutUrl.isEmpty() && new URL(url).getPath().contains(new URL(institutUrl).getPath())){
                    final String finalUrl = url;
                    // Login is posted after 500 ms and the load below still goes ahead; pendingUrl
                    // is set only when the runnable runs, so the url is reloaded on a later
                    // onResume. Handler() binds to the calling thread's Looper, and the getContext
                    // check skips everything if the fragment was detached during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingUrl = finalUrl;
                            if(getContext() != null) {
                                LoginActivity.start(getContext(), false);
                                WebViewFragment.handleLoginRedirect(getContext());
                                retryCount = DEFAULT_RETRY_COUNT;
                            }
                        }
                    } , 500);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // When a native screen was opened, nothing is loaded here; openProductInWebView true turns
        // that route off.
        if (!WebViewFragment.tryOpenNativeScreenChecked(getActivity(), url, openProductInWebView)) {
        try {
            Log.d("TAG", Arrays.toString(url.split("#")));
            String respectEndpoint = (String) FendeniaApp.getAppConfig(getContext(), ConfigKey.WebViewBaseURL);
            // The flag is added only when it is not already present and the url does not contain
            // the WebViewBaseURL string.
            if (!url.contains("isMobileWebView=true") && !url.contains(respectEndpoint)) {
                String[] urlComponents = url.split("#");
                String query = new URI(url).getQuery() == null ? "?isMobileWebView=true" : "&isMobileWebView=true";
                if (urlComponents.length > 1) {
                    url = urlComponents[0] + query + "#" + urlComponents[1];
                } else {
                    url += query;
                }
            }
            Log.d("URL", url);
        } catch (URISyntaxException e) {
            // A url that java.net.URI rejects is loaded unchanged, without the flag.
            e.printStackTrace();
        }
        // authenticate https urls of the web view base when a customer is logged in
        if (isHttps(url)) {
            ApiController controller = FendeniaApp.controllerFor(webView.getContext());
            String endpoint = (String)FendeniaApp.getAppConfig(getContext(), ConfigKey.WebViewBaseURL);
            if (controller != null && controller.getCustomer() != null && !TextUtils.isEmpty(controller.getCustomer().getEmail())) {
                if (isUnderBaseUrl(url, endpoint)) {
                    // Headers come from the controller's getAuthHeaders and go only with this
                    // top-level request; urls outside the base get no headers and fall through to
                    // the plain load.
                    Map<String, String> headers = controller.getAuthHeaders();
                    webView.loadUrl(url, headers);
                    Log.d("AuthenticatedWebView", "Loaded web url: " + url);
                    return;
                }
            }
        } else {
            // Non-https urls, including http and custom schemes, leave the app only when
            // OpenHttpExternal is true; a null setting keeps them in the web view.
            Boolean openOutsideApp = (Boolean)FendeniaApp.getAppConfig(webView.getContext(), ConfigKey.OpenHttpExternal);
            if(openOutsideApp != null && openOutsideApp) {
                startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
        }
        // Reached for https urls with no logged-in customer or outside the base, and for non-https
        // urls when external opening is off.
        webView.loadUrl(url);
        }
    }

    /**
     * Once a confirmation page is flagged, back navigation in web history is refused and the
     * caller falls back to the activity's back handling, as the toolbar navigation listener does.
     */
    public Boolean goBackIfPossible() {
        if (webView.canGoBack() && !this.isConfirmationPage) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Decides where a link followed inside the page goes. It is called from both
     * shouldOverrideUrlLoading overloads, which always cancel the web view's own navigation.
     * Checks run in order: native screen, login, checkout, cart, product, order confirmation. The
     * first match sets intercepted and the later ones skip, but the external completed-checkout
     * check always runs. loadPage runs only if nothing intercepted. A url RetrofitUrl cannot
     * parse, or a detached fragment, is dropped without loading.
     */
    protected void handleUrl(String redirectTo) {
        if (WebViewFragment.tryOpenNativeScreenChecked(getActivity(), redirectTo, openProductInWebView)) {
            return;
        }
        // Plain substring tests, so a url containing "confirmation" anywhere, query included, sets
        // the flag.
        if(!TextUtils.isEmpty(redirectTo) && redirectTo.contains("confirmation")){
            isConfirmationPage = true;
        }

        if(!TextUtils.isEmpty(redirectTo) && redirectTo.contains("carte-cadeau")){
            isGiftCardPage = true;
        }
        RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(redirectTo);
        if (retrofitUrl != null && getContext() != null) {
            String respectEndpoint = (String)FendeniaApp.getAppConfig(getContext(), ConfigKey.WebViewBaseURL);
            // When baseUrl + "/" + filePath equals WebViewBaseURL exactly, the tab screen is
            // brought to the front with CLEAR_TOP and SINGLE_TOP and this activity is finished;
            // the checks below still run afterwards.
            if((retrofitUrl.baseUrl + "/" + retrofitUrl.filePath).equals(respectEndpoint)){
                Intent in = new Intent(getContext(), MainTabActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                getActivity().finish();
            }
            boolean intercepted = false;

            boolean isLoggedIn = false;
            // Any failure getting the controller or customer leaves isLoggedIn false, so the login
            // intercept may still trigger.
            try {
                FendeniaApp.getAppFromContext(getContext());
                ApiController controller = FendeniaApp.controllerFor(getContext());
                isLoggedIn = controller.getCustomer() != null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Online Login section
            if (!isLoggedIn && interceptLogin) {
                // Each configured path is matched either against the parsed filePath or against
                // the path of the full url; the first match ends the loop.
                List<String> pathList = (List<String>)FendeniaApp.getAppConfig(getContext(), ConfigKey.LoginInterceptPath);
                if(pathList != null && !pathList.isEmpty()) {
                    Log.d("AuthenticatedWebView", "retrofit url : " + retrofitUrl.filePath);
                    boolean shouldLogin = false;
                    for (String path : pathList) {
                        try {
                            if (path.equals(retrofitUrl.filePath) || new URL(retrofitUrl.getUrl()).getPath().equals(path)) {
                                // pendingUrl is built from the field url, the fragment's start
                                // url, with ?isMobileWebView=true appended when it is absent; the
                                // institut and target steps below may replace it.
                                pendingUrl = url.contains("isMobileWebView=true") ? url : url + "?isMobileWebView=true";
                                shouldLogin = true;
                                break;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                    // if url redirection is to login path with institut path
                    try {
                        String institutUrl = AppHelper.getStringSetting(getContext(), ConfigKey.InstitutBasePathUrl);

                        // A link into the institut path replaces pendingUrl with the clicked url
                        // itself, so that url is reopened after login.
                        if (!institutUrl.isEmpty() && new URL(redirectTo).getPath().contains(new URL(institutUrl).getPath())){
                            pendingUrl = redirectTo;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    if (shouldLogin) {
                        if(!this.isGiftCardPage){
                            if (!retrofitUrl.params.containsKey("target")) {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                }
                            } else {
                                pendingUrl = String.valueOf(FendeniaApp.<Object>getAppConfig(getContext(), ConfigKey.WebViewBaseURL)) + retrofitUrl.params.get("target");
                            }
                        } else {
                            // On a gift card page nothing is reopened after login.
                            pendingUrl = null;
                        }
                        // retryCount is reset so the page loaded after login gets a fresh error
                        // retry.
                        LoginActivity.start(getContext(), false);
                        WebViewFragment.handleLoginRedirect(getContext());
                        retryCount = DEFAULT_RETRY_COUNT;
                        intercepted = true;
                    }
                }
            }

            //OrderCheckout Section
            ArrayList<String> checkoutArrayList = AppHelper.getCheckoutInterceptPaths(getContext());
            // Checkout paths are matched as suffixes of the full url and open it in a new detail
            // screen through openDetail, leaving this page as it is.
            if(!intercepted && !checkoutArrayList.isEmpty()) {
                for(String path : checkoutArrayList){
                    if(retrofitUrl.getUrl().endsWith(path)){
                        openDetail(retrofitUrl.getUrl(), true);
                        intercepted = true;
                        break;
                    }
                }
            }

            //OrderCart Section
            ArrayList<String> cartArrayList = AppHelper.getCartInterceptPaths(getContext());
            // Same suffix rule as checkout, applied only when no earlier section matched.
            if(!intercepted && !cartArrayList.isEmpty()) {
                for(String path : cartArrayList){
                    if(retrofitUrl.getUrl().endsWith(path)){
                        openDetail(retrofitUrl.getUrl(), true);
                        intercepted = true;
                        break;
                    }
                }
            }

            //Categories path section
            if (!intercepted && AppHelper.getBooleanSetting(getContext(), ConfigKey.InterceptCategoriesPath)) {
                // With InterceptCategoriesPath on, product urls stay in this web view through
                // openDetail, which passes them to loadPage and its native-screen check.
                if(UriRouter.isProductUri(Uri.parse(retrofitUrl.getUrl()))) {
                    openDetail(retrofitUrl.getUrl(), false);
                    intercepted = true;
                }
            }

            //OrderConfirmation section
            String orderConfirmationPath = (String)FendeniaApp.getAppConfig(getContext(), ConfigKey.OrderConfirmationInterceptPath);
            // The configured path is matched against baseUrl, and filePath with every slash
            // removed serves as the order number, so "/000123" gives "000123". The page is loaded
            // directly, skipping loadPage's flag and headers. The order lookup only feeds
            // analytics, and its failure is only logged.
            if (!intercepted && orderConfirmationPath != null) {
                if (retrofitUrl.baseUrl.contains(orderConfirmationPath)) {
                    isConfirmationPage = true;
                    webView.loadUrl(redirectTo);
                    String orderMrn = retrofitUrl.filePath.replace("/","");
                    ApiController apiController = FendeniaApp.controllerFor(getContext());
                    apiController.getOrderDetailMRN(orderMrn, new Callback<OrderDetailMRN>() {
                        @Override
                        public void onFailure(Call<OrderDetailMRN> call, Throwable t) {
                            Log.d("FAILED", t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<OrderDetailMRN> call, Response<OrderDetailMRN> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                OrderDetailMRN order = response.body();
                                AnalyticsTracker.trackOrderHistory(getContext(),order);
                            }
                        }
                    });
                    intercepted = true;
                }
            }

            //External Closed Checkout section
            List<String> pathList = (List<String>)FendeniaApp.getAppConfig(getContext(), ConfigKey.CheckoutCompletedExternalURLPatterns);
            // A url containing any configured pattern is opened outside through AppUtils.openUrl
            // and this activity is finished, ending handleUrl.
            if(pathList != null) {
                for (String path : pathList) {
                    if (redirectTo.contains(path)) {
                        AppUtils.openUrl(getActivity(), redirectTo);
                        getActivity().finish();
                        return;
                    }
                }
            }

            // Fallback: the link is loaded through loadPage, which still applies its own institut
            // login, native screen and header rules.
            if (!intercepted) {
                loadPage(webView, redirectTo);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inside MainTabActivity the fragment uses its own toolbar menu, so the base options menu
        // is skipped.
        if (!(getActivity() instanceof MainTabActivity)) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Setup runs in this order: arguments first, then the optional external hand-off, the toolbar,
     * the web and chrome clients and the settings. Only then does the first loadPage run, with
     * retryCount reset.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        if (getArguments() != null) {
            if (getArguments().containsKey("title_key")) {
                title = getArguments().getString("title_key");
            }

            if (getArguments().containsKey("url_key")) {
                url = getArguments().getString("url_key");
                if (url != null && !url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "https://" + url;
                }
            }

            if (getArguments().containsKey("screen_key")) {
                screen = (ScreenName) getArguments().getSerializable("screen_key");
            }

            if (getArguments().containsKey("intercept_login")) {
                interceptLogin =  getArguments().getBoolean("intercept_login");
            }
            if (getArguments().containsKey("open_product_in_wv")) {
                openProductInWebView =  getArguments().getBoolean("open_product_in_wv");
            }
        }
       if(getActivity() != null){
           // When the start url is not https and OpenHttpExternal is true, the url is handed to an
           // external app and the activity is finished; setup continues anyway and reaches
           // loadPage below.
           if (!isHttps(url) && Boolean.TRUE.equals(FendeniaApp.getAppConfig(getActivity(), ConfigKey.OpenHttpExternal))) {
               try {
                   startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                   getActivity().finish();
               } catch (Exception e) {}
           }
       }
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Only MainTabActivity shows this fragment's own toolbar; other hosts rely on their
        // activity title, which is why titles go to setTitle there.
        if (getActivity() instanceof MainTabActivity) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setNavigationIcon(ContextCompat.getDrawable(requireContext(), R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in web history first, then falls back to the activity's back
                // handling.
                if (!goBackIfPossible()) {
                    getActivity().onBackPressed();
                }
            }
        });
        toolbar.inflateMenu(getMenuResId());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The basket item opens the configured cart url in a new detail screen rather than
                // this web view; returning false leaves the click unconsumed.
                if (item.getItemId() == R.id.basket) {
                    String title = getString(R.string.basket_title).toUpperCase();
                    String cartUrl = (String)FendeniaApp.getAppConfig(getContext(), ConfigKey.CartUrl);
                    WebViewFragment frag = WebViewFragment.newInstance(title, cartUrl);
                    Intent intent = DetailActivity.createIntent(getContext(), frag);
                    startActivity(intent);
                }
                return false;
            }
        });
        this.webView = (WebView) rootView.findViewById(R.id.webview);
        // Page start and finish only toggle the progress bar; all routing happens in
        // shouldOverrideUrlLoading and shouldInterceptRequest.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d(WebViewFragment.class.getSimpleName(), request.getUrl().toString());
                String urlString = request.getUrl().toString();

                List<String> pathList = (List<String>)FendeniaApp.getAppConfig(getContext(), ConfigKey.CloseWebviewAfterLoad);
                if(pathList != null) {
                    Boolean shouldClose = false;
                    for (String path : pathList) {
                        // A request whose url contains any CloseWebviewAfterLoad entry switches a
                        // hosting DetailActivity to close on back, with a close icon when it has
                        // an action bar.
                        if (request.getUrl().toString().contains(path)) {
                            shouldClose = true;
                            break;
                        }
                    }

                    if (shouldClose && getActivity() instanceof DetailActivity) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (((DetailActivity) getActivity()).getSupportActionBar() != null) {
                                    ((DetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
                                }
                                ((DetailActivity) getActivity()).setCloseOnBack(true);
                            }
                        });
                    }
                }

                if(!TextUtils.isEmpty(urlString)) {
                    // Cart-changing requests trigger refreshCart on the main thread one second
                    // after the request is seen.
                    if(urlString.contains("cart/update") || urlString.contains("cart/add")){
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshCart();
                            }
                        }, 1000);
                    }
                }
                // Secure media requests are also downloaded natively with the web view's session
                // cookies and opened as a PDF.
                if(!TextUtils.isEmpty(urlString) && urlString.contains("securemedias?mediaPK")){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                            CookieManager cookieManager = CookieManager.getInstance();
                            HashMap<String, String> generatedCookies = AppHelpers.parseCookies(cookieManager.getCookie(urlString));
                            HashMap<String, String> currentCookies = new HashMap<>();
                            // Only JSESSIONID and acceleratorSecureGUID are taken from the cookies
                            // CookieManager holds for this url; a missing one is left out.
                            if(generatedCookies.containsKey("JSESSIONID")) {
                                currentCookies.put("JSESSIONID", generatedCookies.get("JSESSIONID"));
                            }
                            if(generatedCookies.containsKey("acceleratorSecureGUID")){
                                currentCookies.put("acceleratorSecureGUID", generatedCookies.get("acceleratorSecureGUID"));
                            }
                            AppHelpers.joinCookies(currentCookies);


                            // On a failed download only the progress bar is hidden.
                            getSession().downloadFile(urlString, currentCookies, new Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    if(progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // The mediaPK value becomes the temp file prefix, and
                                    // createTempFile adds a unique part and ".pdf" inside the
                                    // cache directory. A prefix under three characters makes
                                    // createTempFile throw, and the catch below then only hides
                                    // the progress bar.
                                    String orderMrn = Uri.parse(urlString).getQueryParameter("mediaPK");
                                    File file = getContext().getCacheDir();
                                    try {
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        File createdFile = File.createTempFile(orderMrn, ".pdf", file);
                                        String sourceFile = createdFile.getAbsolutePath();

                                        AppHelpers.saveResponseToFile(response.body(), sourceFile, new Function1<Boolean, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean isWritten) {
                                                if(progressBar != null)
                                                progressBar.setVisibility(View.GONE);
                                                if (isWritten) {

                                                    // The file is shared through a FileProvider with
                                                    // authority packageName + ".provider" and granted
                                                    // read permission, then shown through a chooser
                                                    // titled with the app name; nothing opens when
                                                    // writing failed.
                                                    Uri uri = FileProvider.getUriForFile(getContext(),getContext().getPackageName() + ".provider", createdFile);
                                                    Intent target = new Intent(Intent.ACTION_VIEW);
                                                    target.setDataAndType(uri, "application/pdf");
                                                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

                                                    Intent intent = Intent.createChooser(target, getString(R.string.app_name));
                                                    startActivity(intent);
                                                }
                                                return null;
                                            }
                                        });
                                    } catch(Exception e){
                                        if(progressBar != null)
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request overload reads the url only on Lollipop and newer; on older versions
                // nothing is handled, but the load is still cancelled. Both overloads return true,
                // so the web view never navigates on its own and handleUrl decides what loads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String redirectTo = request.getUrl().toString();
                    handleUrl(redirectTo);
                }

                // Do not load the url on web view
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                // Do not load the url on web view
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                String endpoint = (String) FendeniaApp.getAppConfig(getContext(), ConfigKey.WebViewBaseURL);
                String baseHost = TextUtils.isEmpty(endpoint) ? null : Uri.parse(endpoint).getHost();
                // Location is granted only to https origins whose host equals the WebViewBaseURL
                // host, ignoring case; the false last argument means the decision is not
                // remembered.
                boolean allow = baseHost != null && isHttps(origin) && baseHost.equalsIgnoreCase(Uri.parse(origin).getHost());
                callback.invoke(origin, allow, false);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A server error-report title triggers a token refresh and then a reload of the
                // start url, at most retryCount times; the reload happens whether the token call
                // succeeds, fails or throws.
                if (title != null && title.contains("Apache Tomcat") && title.contains("Error report")) {
                    if (retryCount > 0) {
                        retryCount -= 1;
                        ApiController controller = FendeniaApp.controllerFor(getActivity());
                        try {
                            controller.ensureTokenAvailable(new Callback<Token>() {
                                @Override
                                public void onFailure(Call<Token> call, Throwable t) {
                                    loadPage(webView, url);
                                }

                                @Override
                                public void onResponse(Call<Token> call, Response<Token> response) {
                                    loadPage(webView, url);
                                }
                            });
                        } catch (Exception e) {
                            loadPage(webView, url);
                        }
                    }
                } else {
                    // Other titles are upper-cased and go to the activity title outside
                    // MainTabActivity, or to this toolbar inside it; an error title is never
                    // shown.
                    if (getActivity() != null && !TextUtils.isEmpty(title) && !(getActivity() instanceof MainTabActivity)) {
                        getActivity().setTitle(title.toUpperCase());
                    }

                    if (getActivity() != null && !TextUtils.isEmpty(title) && getActivity() instanceof MainTabActivity) {
                        toolbar.setTitle(title.toUpperCase());

                    }
                }

                super.onReceivedTitle(view, title);
            }
        });

        // JavaScript and DOM storage are on for the site, while file urls get no access to other
        // files or origins.
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        FendeniaApp app = FendeniaApp.getAppFromContext(getContext());
        // Registration here is paired with AdjustBridge.unregister in onDestroyView, so the two
        // must stay tied to the view lifecycle.
        AdjustBridge.registerAndGetInstance(app, webView);
        if(getContext() != null){
            // Geolocation data is kept in the app's files directory.
            webView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getContext() != null && (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }

        // Shows the argument title until onReceivedTitle replaces it with the page title.
        if (getActivity() != null && !(getActivity() instanceof MainTabActivity)) {
            getActivity().setTitle(title);
        }

        if (getActivity() != null && (getActivity() instanceof MainTabActivity)) {
            toolbar.setTitle(title);
        }

        // Each new view starts with the full retry budget before its first load.
        retryCount = DEFAULT_RETRY_COUNT;
        loadPage(webView, url);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears down the view, matching the registration in
        // onCreateView.
        AdjustBridge.unregister();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        //show the activity toolbar again
        if (getActivity() instanceof MainTabActivity) {
            // The activity toolbar is shown again 100 ms after pause, undoing what onResume hid;
            // the getActivity check skips this if the fragment has been detached.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // MainTabActivity's own toolbar is hidden 100 ms after resume, while this fragment shows
        // its own.
        if (getActivity() instanceof MainTabActivity) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
                }
            }, 100);
        }
        // The web view cache, disk files included, is cleared on every resume, and a parked
        // pendingUrl is then reloaded.
        webView.clearCache(true);
        if (!TextUtils.isEmpty(pendingUrl)) {
            try {
                FendeniaApp.getAppFromContext(getContext());
                ApiController controller = FendeniaApp.controllerFor(getContext());
                boolean isLoggedIn = controller.getCustomer() != null;

                // A guest coming back with a parked url under the institut or cart path is sent
                // back instead, and pendingUrl stays set. Any exception here, such as a malformed
                // url, skips these checks and the url loads.
                if(!isLoggedIn) {
                    String institutUrl = AppHelper.getStringSetting(getContext(), ConfigKey.InstitutBasePathUrl);
                    String cartUrl = AppHelper.getStringSetting(getContext(), ConfigKey.CartUrl);
                    if (!institutUrl.isEmpty() && new URL(pendingUrl).getPath().contains(new URL(institutUrl).getPath())){
                        getActivity().onBackPressed();
                        return;
                    } else if (!cartUrl.isEmpty() && new URL(pendingUrl).getPath().contains(new URL(cartUrl).getPath())){
                        getActivity().onBackPressed();
                        return;
                    }
                }
            } catch (Exception e){

            }
            // pendingUrl is cleared after loading, so a later resume does not load it again.
            loadPage(this.webView, pendingUrl);
            pendingUrl = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MainTabActivity) {
            // basketItem is looked up in this fragment's toolbar menu, which holds the basket item
            // only inside MainTabActivity.
            basketItem = toolbar.getMenu().findItem(R.id.basket);
        }
    }

    public static void handleLoginRedirect(Context context) {

    }

    @Override
    public ScreenName getAnalyticsScreen() {
        // Null when the fragment was created without a screen argument.
        return screen;
    }


}
