/*
 * Makes a view open a fixed URL with a title through UriRouter when tapped; the url and title are
 * set at construction. WebLinkData is a plain holder for a url, a count and a title.
 */
package app.home.holders;

import android.app.Activity;
import android.view.View;

import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.Customer;

import app.network.ApiController;

import kotlin.jvm.internal.Intrinsics;

public final class WebLinkHolder extends BaseHolder {

    public static class WebLinkData {
        private String url;
        private int count;
        private String title;

        /**
         * Values are stored as given, with no checks.
         */
        public WebLinkData(String webUrl, int countValue, String title_) {
            super();
            url = webUrl;
            count = countValue;
            title = title_;
        }

        public final int getCount() {
            return count;
        }

        public final String getTitle() {
            return title;
        }

        public final String getUrl() {
            return url;
        }
    }

    public WebLinkHolder(Activity activity, View view, String url, String title) {
        super(view);
        ApiController controller = FendeniaApp.Companion.controllerFor(view.getContext());
        String email = null;
        if (controller != null) {
            Customer customer = controller.getCustomer();
            if (customer != null) {
                email = customer.getEmail();
            }
        }
        Intrinsics.stringPlus(url, email);
        // The listener captures the activity, so the activity stays reachable for as long as the
        // view keeps this listener.
        view.setOnClickListener(clicked -> openLink(activity, view, url, title, clicked));
    }

    /**
     * view and clicked are the same view here; only view is passed on to the router.
     */
    private static final void openLink(Activity activity, View view, String url, String title, View clicked) {
        // rawUrl false: the url is resolved against the web view base URL.
        UriRouter.openUrl(activity, view, url, title, false);
    }
}
