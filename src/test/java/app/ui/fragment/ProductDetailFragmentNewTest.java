/*
 * Robolectric tests that drive the product page reached from a category list, and the wish-list
 * screen, against the test app's server. openFirstOf starts the main tab activity and switches to
 * the Shop tab. It opens a category, waits for the product list to fill and taps the first row,
 * then builds the detail activity from the intent that tap started. The wish-list test creates and
 * refills a list through WishListActivity, and desired reads the result back from the server
 * through the controller. After each test, ProductsFragmentTest's teardown clears the API
 * controller singleton, so no signed-in customer carries over.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.navigation.menu.ShoppingFragment2;



import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AccountTestSupport;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.WishList;
import com.gartetra.consumeraswatson.ui.activity.WishListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The product page opened from a category list, and the server's wish lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ProductDetailFragmentNewTest {
    /**
     * Set by openFirstOf or by the wish-list test itself; inCart, openWishLists and desired all
     * read it, so they work only after one of those has run.
     */
    private MainTabActivity main;

    @After
    public void endProcess() throws Exception {
        // Reuses the other class's teardown, which nulls ApiController's static instance by
        // reflection; a throwaway test object is enough because that method uses no instance
        // state.
        new ProductsFragmentTest().endProcess();
    }

    /** Opens a category from the Shop tab and taps its first tile, the best seller. */
    private ProductDetailActivityNew openFirstOf(String category) throws Exception {
        main = ShopTestApp.startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_shop);
        ShoppingFragment2.openCategory(main, new ProductCategory(category, category), null, null, false, true);
        // The category loads asynchronously, so this waits up to 5000 ms for both the fragment
        // swap and a first row; tapping earlier would find no child at position 0.
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.shown(main) instanceof ProductsFragment
                && ((RecyclerView) SearchFragmentTest.shown(main).requireView().findViewById(R.id.recyclerView)).getChildCount() > 0, 5000));
        RecyclerView list = SearchFragmentTest.shown(main).requireView().findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them, so the test takes the
        // recorded intent and builds the page itself; setup() runs it through create, start and
        // resume.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivityNew.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(ProductDetailActivityNew.class, page).setup().get();
    }

    /** The variant list's entry at this position, scrolled into view. */
    private static View variant(RecyclerView variants, int position) throws Exception {
        // Scrolling alone does not lay the row out at once; the wait gives the RecyclerView time
        // to bind a holder, because until then findViewHolderForAdapterPosition returns null.
        variants.scrollToPosition(position);
        ShopTestApp.await(() -> variants.findViewHolderForAdapterPosition(position) != null, 2000);
        return variants.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void thePageShowsTheProductAndAddsTheChosenVariant() throws Exception {
        ShopTestApp.signIn();
        ProductDetailActivityNew page = openFirstOf("face-creams");   // Hydra Day Cream
        RecyclerView variants = page.findViewById(R.id.variantsList);
        // The variant count reaches 2 only once the page's product data has arrived, so the text
        // checks below wait for it.
        assertTrue(ShopTestApp.await(() -> variants.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Hydra Day Cream", ((TextView) page.findViewById(R.id.productNameText)).getText().toString());
        // Upper-casing on the test side matches the brand whatever case the view shows it in.
        assertEquals("LUMEN", ((TextView) page.findViewById(R.id.brandText)).getText().toString().toUpperCase());
        assertEquals("24,90 €", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals(List.of("30 ml"), SearchFragmentTest.texts(variant(variants, 0)));
        assertEquals(List.of("50 ml"), SearchFragmentTest.texts(variant(variants, 1)));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.imagePager)).getAdapter().getCount());

        variant(variants, 1).performClick();
        // Before any tap the price reads 24,90 €; choosing the second variant changes it to 34,90
        // €, so the price follows the selected variant.
        assertEquals("34,90 €", ((TextView) page.findViewById(R.id.price)).getText().toString());
        // The basket quantity is read before the tap so the check is relative: the add must raise
        // P100-50 by exactly one, whatever the basket already held.
        int before = FavouritesFragmentTest.inCart(main, "P100-50");
        page.findViewById(R.id.addToCartButton).performClick();
        // inCart can throw a checked exception, which the condition lambda rethrows unchecked so
        // it fits the await call.
        assertTrue(ShopTestApp.await(() -> {
            try {
                return FavouritesFragmentTest.inCart(main, "P100-50") == before + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        // Every text in the window's decor view is searched, so the confirmation is found wherever
        // the page shows it.
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.texts(page.getWindow().getDecorView())
                .contains(page.getString(R.string.items_added_to_cart)), 5000));
    }

    @Test
    public void anOutOfStockVariantCannotBeAdded() throws Exception {
        ShopTestApp.signIn();
        ProductDetailActivityNew page = openFirstOf("lips");   // Velvet Lipstick: Red, Nude, Plum (none left)
        RecyclerView variants = page.findViewById(R.id.variantsList);
        assertTrue(ShopTestApp.await(() -> variants.getAdapter().getItemCount() == 3, 5000));
        // The button starts enabled; picking the third variant, which has none left, must show the
        // stock text and disable it.
        assertTrue(page.findViewById(R.id.addToCartButton).isEnabled());
        // the swatch is drawn in the variant's colour
        LayerDrawable swatch = (LayerDrawable) ((ImageView) variant(variants, 0).findViewById(R.id.imgVariantColor)).getDrawable();
        // Layer 0 of the swatch is a GradientDrawable, reached through getCurrent, and its fill is
        // compared as an int against the parsed colour.
        assertEquals(Color.parseColor("#b0303a"), ((GradientDrawable) swatch.getDrawable(0).getCurrent()).getColor().getDefaultColor());
        variant(variants, 2).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.stockText).getVisibility());
        assertFalse(page.findViewById(R.id.addToCartButton).isEnabled());
    }

    @Test
    public void aMarkedDownProductShowsItsPriceWithTheRegularOneStruckThrough() throws Exception {
        // No sign-in here, so the marked-down price must show to a signed-out visitor too.
        ProductDetailActivityNew page = openFirstOf("fragrance-men");   // Cedar Eau de Parfum, 95 marked down to 85
        TextView regular = page.findViewById(R.id.markdownPrice);
        // The regular price view becomes visible only once the product has loaded, so its
        // visibility is what the test waits on.
        assertTrue(ShopTestApp.await(() -> regular.getVisibility() == View.VISIBLE, 5000));
        assertEquals("85,00 €", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals("95,00 €", regular.getText().toString());
        // The strike-through is a bit in the paint flags, so it is tested with a mask rather than
        // by equality.
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    /** Opens the wish list choice for P101 once the lists are loaded. */
    private WishListActivity openWishLists() throws Exception {
        // The screen is built directly with the PRODUCT_CODE extra, not reached by a tap; the
        // spinner only gets an adapter once the lists have loaded, which is what the wait detects.
        WishListActivity wishLists = Robolectric.buildActivity(WishListActivity.class,
                new Intent(main, WishListActivity.class).putExtra("PRODUCT_CODE", "P101")).setup().get();
        Spinner spinner = wishLists.findViewById(R.id.wishListSpinner);
        assertTrue(ShopTestApp.await(() -> spinner.getAdapter() != null, 5000));
        return wishLists;
    }

    /** Picks "new wish list", names it and submits. */
    private static void createList(WishListActivity wishLists, String name) throws Exception {
        Spinner spinner = wishLists.findViewById(R.id.wishListSpinner);
        // The last spinner entry is taken as the "new wish list" choice; selecting it reveals the
        // name field, which the wait below expects.
        spinner.setSelection(spinner.getAdapter().getCount() - 1);
        ShopTestApp.await(() -> wishLists.findViewById(R.id.newWishListName).getVisibility() == View.VISIBLE, 2000);
        ((TextView) wishLists.findViewById(R.id.newWishListName)).setText(name);
        wishLists.findViewById(R.id.submitButton).performClick();
    }

    /** How many of P101 the server's wish list of this name holds; 0 without it. */
    private int desired(String name) {
        // A one-element array lets the anonymous callback store the body, because locals captured
        // by an inner class must be effectively final.
        List<WishList<WishList.Entry>>[] held = new List[1];
        ShopTestApp.controllerFor(main).getWishLists(new retrofit2.Callback<List<WishList<WishList.Entry>>>() {
            public void onResponse(retrofit2.Call<List<WishList<WishList.Entry>>> call,
                    retrofit2.Response<List<WishList<WishList.Entry>>> response) {
                held[0] = response.body();
            }

            // A failure leaves held[0] null, so the await below times out after 5000 ms and the
            // assertion fails.
            public void onFailure(retrofit2.Call<List<WishList<WishList.Entry>>> call, Throwable t) {
            }
        });
        try {
            assertTrue(ShopTestApp.await(() -> held[0] != null, 5000));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Lists with another name or null entries are skipped and P101's desired counts are
        // summed, so a missing list gives 0; a "Winter" list holding one P101 entry with desired 2
        // gives 2.
        return held[0].stream().filter(l -> name.equals(l.getName()) && l.getEntries() != null)
                .flatMap(l -> l.getEntries().stream())
                .filter(e -> "P101".equals(e.getBaseProduct().getCode())).mapToInt(WishList.Entry::getDesired).sum();
    }

    @Test
    public void aProductGoesIntoANewServerWishListAndAgainRaisesItsQuantity() throws Exception {
        ShopTestApp.signIn();
        main = ShopTestApp.startMain(null);
        // Creating the list with P101 in it puts the desired count at 1.
        createList(openWishLists(), "Winter");
        assertTrue(ShopTestApp.await(() -> desired("Winter") == 1, 5000));

        // the list is the one chosen first now; adding again asks for 2 in all
        openWishLists().findViewById(R.id.submitButton).performClick();
        // The second submit picks nothing, so it goes to the preselected list and the total must
        // reach 2.
        assertTrue(ShopTestApp.await(() -> desired("Winter") == 2, 5000));

        // a second list of that name is refused with the shop's message
        createList(openWishLists(), "Winter");
        // A duplicate name does not add a second list; the server's refusal is shown as a dialog,
        // read through AccountTestSupport.
        assertTrue(ShopTestApp.await(() -> "A wish list named Winter exists".equals(AccountTestSupport.dialogMessage()), 5000));
    }
}
