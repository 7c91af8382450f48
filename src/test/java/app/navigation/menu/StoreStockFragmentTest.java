/*
 * Checks a product's stock by store. Each test opens a product page, replays its stock button's
 * intent into DetailStoreStockActivity, then reads the store list, opens a store's DetailActivity
 * and, in one test, feeds the picked store back. locateAt fakes a GPS fix through the shadow
 * LocationManager; without it the list is ordered from the default position. rows binds every
 * adapter position into new view holders and flattens their texts, so order is asserted by
 * comparing the indexes of store names.
 */
package app.navigation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailStoreStockActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.Store;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/**
 * A product's stock by store: the stores nearest first, a store's detail, the store picked. No
 * screen of the app opens the stock search yet, so it is started as its host activity is meant to
 * be, with the fragment named in the intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class StoreStockFragmentTest {

    /**
     * Grants fine location and enables the GPS provider, so the app may read this fix. The fix
     * gets the current time, since a new Location starts at time 0.
     */
    static void locateAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Binds every position into a newly created holder instead of reading the laid-out children,
     * so rows off screen count. The texts of all rows go into one list, in which a store name's
     * index gives its order.
     */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.storeList);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.addAll(ViewTexts.of(holder.itemView));
        }
        return texts;
    }

    /** The screen that a button of the product's page opens. */
    public static Intent fromProductPage(Activity main, Product product, int button) throws Exception {
        // The page is built from its own createIntent, and its button is awaited because it may
        // appear after setup. The result is the intent the click recorded, or null if it started
        // nothing.
        ProductDetailActivityNew page = Robolectric.buildActivity(ProductDetailActivityNew.class,
                ProductDetailActivityNew.createIntent(main, product)).setup().get();
        assertTrue(ShopTestApp.await(() -> page.findViewById(button) != null, 3000));
        page.findViewById(button).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void theNearestStoresListFirstAndThePickedStoreGoesBackToTheCaller() throws Exception {
        locateAt(45.76, 4.83); // Lyon
        Intent intent = fromProductPage(ShopTestApp.startMain(null), new Product("P100"), R.id.storeStockButton);
        DetailStoreStockActivity stock = Robolectric.buildActivity(DetailStoreStockActivity.class, intent).setup().get();
        // Waits for the last expected store so the list is complete before its order is checked.
        assertTrue(ShopTestApp.await(() -> rows(stock).contains("VIEUX PORT"), 8000));
        List<String> rows = rows(stock);
        // From the fix in Lyon, GARE comes first and VIEUX PORT before CENTRE.
        assertTrue(rows.toString(), rows.indexOf("GARE") == 0 && rows.indexOf("VIEUX PORT") < rows.indexOf("CENTRE"));

        RecyclerView list = stock.findViewById(R.id.storeList);
        // findViewHolderForAdapterPosition only finds holders that are laid out; position 0 is on
        // screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity shadow = shadowOf(stock);
        // The store detail is started for a result; its intent is kept so receiveResult below can
        // match it.
        ShadowActivity.IntentForResult detailIntent = shadow.getNextStartedActivityForResult();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent.intent).setup().get();
        List<String> hours = ViewTexts.ofRows(detail.findViewById(R.id.listView));
        // Day labels and their hours alternate in the flattened rows, so a day's hours are the
        // entry right after its name.
        assertEquals("10:00 - 13:00", hours.get(hours.indexOf("Sunday") + 1));
        detail.findViewById(R.id.btnSelectStore).performClick();
        Intent picked = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Handing the picked intent back finishes the stock screen, which passes the Store on
        // under store_key.
        shadow.receiveResult(detailIntent.intent, Activity.RESULT_OK, picked);
        assertTrue(stock.isFinishing());
        assertEquals("Gare", ((Store) shadow.getResultIntent().getSerializableExtra("store_key")).getName());
    }

    @Test
    public void withoutALocationTheDefaultPositionListsParisFirstAndAClosedDayShowsClosed() throws Exception {
        Intent intent = fromProductPage(ShopTestApp.startMain(null), new Product("P100"), R.id.storeStockButton);
        DetailStoreStockActivity stock = Robolectric.buildActivity(DetailStoreStockActivity.class, intent).setup().get();
        assertTrue(ShopTestApp.await(() -> rows(stock).contains("VIEUX PORT"), 8000));
        List<String> rows = rows(stock);
        // With no fix the default position applies: CENTRE first, then GARE before VIEUX PORT.
        assertTrue(rows.toString(), rows.indexOf("CENTRE") == 0 && rows.indexOf("GARE") < rows.indexOf("VIEUX PORT"));

        RecyclerView list = stock.findViewById(R.id.storeList);
        // Centre's Christmas Eve opening shows; Gare, open every day, tells today's closing and has no special opening
        StoreViewHolder centre = (StoreViewHolder) list.findViewHolderForAdapterPosition(0);
        StoreViewHolder gare = (StoreViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, centre.getSpecialOpeningView().getVisibility());
        // The text is the openingDate string followed by the formatted special date.
        assertEquals(stock.getString(R.string.openingDate) + "24 December 2026", centre.getSpecialOpeningView().getText().toString());
        assertEquals(View.VISIBLE, gare.getOpeningView().getVisibility());
        assertTrue(gare.getOpeningView().getText().length() > 0);
        assertEquals(View.GONE, gare.getSpecialOpeningView().getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(stock).getNextStartedActivityForResult().intent).setup().get();
        List<String> hours = ViewTexts.ofRows(detail.findViewById(R.id.listView));
        // Centre's detail shows the closed string for Sunday and regular hours for Thursday.
        assertEquals(detail.getString(R.string.closed), hours.get(hours.indexOf("Sunday") + 1));
        assertEquals("10:00 - 20:00", hours.get(hours.indexOf("Thursday") + 1));
    }
}
