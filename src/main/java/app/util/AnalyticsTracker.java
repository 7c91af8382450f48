/*
 * Reports shop events to Firebase Analytics. Each method packs product, order or search details
 * into a Bundle under Firebase parameter keys and sends it with
 * FirebaseAnalytics.getInstance(context).logEvent under one event name. It then writes a debug
 * line with the tag FireBaseAnalyticsUtils. No state is shared between calls, since every method
 * is static and the only field is the INSTANCE singleton. A null context skips the Firebase call
 * in every method, but whether the debug line is still written differs by method; methods taking a
 * Product send nothing when it is null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gartetra.consumeraswatson.model.OrderDetailMRN;
import com.gartetra.consumeraswatson.model.Price;
import com.gartetra.consumeraswatson.model.Product;

public final class AnalyticsTracker {

    /**
     * The private constructor makes this the only instance, though callers do not need it because
     * the tracking methods are all static.
     */
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
        /* Singleton */
    }

    /**
     * Sends add_to_cart with the product code, short name, unit price, currency and quantity. Any
     * exception while building or sending the bundle is caught and dropped without a log.
     */
    public static void trackAddToCart(Context context, Product product, int quantity) {
        // The null check guards the whole try statement that follows, so a null product sends
        // nothing and writes no debug line.
        if(product!=null)
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", product.getCode());
            bundle.putString("item_name", product.getShortName());

            if (product.getPrice() != null) {
                if (product.getPrice().getValue() != null) {
                    // "value" is the line total: a unit price of 12.5 with quantity 3 gives price
                    // 12.5 and value 37.5. Both are left out when the price or its value is null.
                    double value = product.getPrice().getValue().doubleValue();
                    bundle.putDouble("price", value);//item price
                    bundle.putDouble("value",value*quantity );//price*quantity
                }
            }

            bundle.putString("currency", product.getPrice().getCurrencyIso());//price currency
            // The int quantity is widened to a long bundle entry.
            bundle.putLong("quantity", quantity);
            if (context!= null) {
                FirebaseAnalytics.getInstance(context).logEvent("add_to_cart", bundle);
            }
            android.util.Log.d("FireBaseAnalyticsUtils", "trackAddToCart");

        }catch (Exception ex){
        }
    }

    /**
     * Sends the same event and keys as trackAddToCart, plus source set to makeup-ar. Currency is
     * added only when both the price and its ISO code are non-null. A failure is logged at error
     * level with its message, or with the text null when the exception has none.
     */
    public static  void trackAddToCartWithSource(Context context, Product product, int quantity){
        if(product!=null)
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", product.getCode());
            bundle.putString("item_name", product.getShortName());

            if (product.getPrice() != null) {
                if (product.getPrice().getValue() != null) {
                    double value = product.getPrice().getValue().doubleValue();
                    bundle.putDouble("price", value);//item price
                    bundle.putDouble("value",value*quantity );//price*quantity
                }
            }
            if(product.getPrice()!=null)
            {
                String currencyIso = product.getPrice().getCurrencyIso();
                if(currencyIso!=null)
                    bundle.putString("currency", currencyIso);//price currency
            }
            bundle.putLong("quantity", quantity);
            bundle.putString("source", "makeup-ar");
            if (context!= null) {
                FirebaseAnalytics.getInstance(context).logEvent("add_to_cart", bundle);
            }
            android.util.Log.d("FireBaseAnalyticsUtils", "trackAddToCart");

        }catch (Exception ex){
            String TAG = "TAG";
            Log.e(TAG, ex.getMessage() == null ? "null" : ex.getMessage());
        }
    }

    public static void trackAppOpen(Context context) {
        Bundle bundle = new Bundle();
        if (context!= null)
            FirebaseAnalytics.getInstance(context).logEvent("app_open", bundle);
        // The debug line is written even when context is null and nothing was sent.
        android.util.Log.d("FireBaseAnalyticsUtils", "trackAppOpen");
    }

    public static void trackLogin(Context context) {
        if(context!= null) {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(context).logEvent("login", bundle);
            android.util.Log.d("FireBaseAnalyticsUtils", "trackLogin");
        }
    }

    /**
     * Sends ecommerce_purchase for an order: its code becomes transaction_id and its total price
     * supplies currency and value. A null total leaves both out, and the debug line is written
     * even for a null order.
     */
    public static void trackOrderHistory(Context context, OrderDetailMRN orderHistoryEntry) {
        if (orderHistoryEntry != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transaction_id", orderHistoryEntry.getCode());//order id for analytics
            if (orderHistoryEntry.getTotalPrice() != null) {
                bundle.putString("currency", orderHistoryEntry.getTotalPrice().getCurrencyIso());//order currency
                if (orderHistoryEntry.getTotalPrice().getValue() != null)
                    bundle.putDouble("value", orderHistoryEntry.getTotalPrice().getValue().doubleValue());//order total
            }

            if(context!= null)
                FirebaseAnalytics.getInstance(context).logEvent("ecommerce_purchase", bundle);
        }
        android.util.Log.d("FireBaseAnalyticsUtils", "trackOrderHistory");
    }

    /**
     * Unlike add_to_cart, value here comes from the separate totalPrice argument rather than price
     * times quantity, so the caller decides the removed amount. A null totalPrice or a null value
     * omits it.
     */
    public static void trackRemoveFromCart(Context context, Product product, int quantity, Price totalPrice) {
        if (product == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("item_id", product.getCode());
        bundle.putString("item_name", product.getShortName());
        if (product.getPrice() != null) {
            if (product.getPrice().getValue() != null) {
                bundle.putDouble("price", product.getPrice().getValue().doubleValue());//item price
            }
        }
        if (totalPrice != null)
            if (totalPrice.getValue() != null)
                bundle.putDouble("value", totalPrice.getValue().doubleValue());

        if (product.getPrice() != null)
            bundle.putString("currency", product.getPrice().getCurrencyIso());//price currency
        bundle.putLong("quantity", quantity);

        if (context!= null)
            FirebaseAnalytics.getInstance(context).logEvent("remove_from_cart", bundle);

        android.util.Log.d("FireBaseAnalyticsUtils", "trackRemoveFromCart");
    }

    /**
     * Reports the screen by the enum constant's name, with no screen class override. Exceptions
     * from the Firebase call are printed, and the debug line is still written.
     */
    public static void trackScreen(Activity activity, ScreenName screen) {
        try {
            if (activity != null)
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen.name(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.util.Log.d("FireBaseAnalyticsUtils", "TrackScreen " + screen.name());
    }

    /**
     * A null searchQuery is stored as a null search_term entry rather than skipped.
     */
    public static void trackSearch(Context context, String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", searchQuery);
        if (context != null)
            FirebaseAnalytics.getInstance(context).logEvent("search", bundle);
        android.util.Log.d("FireBaseAnalyticsUtils", "trackSearch");
    }

    /**
     * The sign-up method is added only when non-null, and the debug line is written whether or not
     * the event was sent.
     */
    public static void trackSignUp(Context context, String method) {

        Bundle bundle = new Bundle();

        if (context!= null) {
            if (method != null)
                bundle.putString("method", method);
            FirebaseAnalytics.getInstance(context).logEvent("sign_up", bundle);
        }
        android.util.Log.d("FireBaseAnalyticsUtils", "trackSignUp");
    }

    /**
     * Sends view_item with only the product code and short name; no price or currency is attached.
     */
    public static void trackViewItem(Context context, Product product) {
        if(product!=null){
            Bundle bundle = new Bundle();
            bundle.putString("item_id", product.getCode());//product code
            bundle.putString("item_name", product.getShortName());//product shortName
            if(context!= null)
                FirebaseAnalytics.getInstance(context).logEvent("view_item", bundle);
            android.util.Log.d("FireBaseAnalyticsUtils", "trackViewItem");

        }
    }

    /**
     * The list is reported by entityName under item_category, with no item details.
     */
    public static void trackViewItemList(Context context, String entityName) {
            Bundle bundle = new Bundle();

            bundle.putString("item_category", entityName);//category name

            if(context!= null)
                FirebaseAnalytics.getInstance(context).logEvent("view_item_list", bundle);

            android.util.Log.d("FireBaseAnalyticsUtils", "trackViewItemList");

    }
}
