/*
 * Covers the account tab's orders screen against the test server. openOrders signs in through the
 * API controller, switches to the account tab, finds the Orders row in the nested actions fragment
 * and taps it; it leaves the activity in the main field for later intent checks. The first test
 * pages through the order history, opens one order in its detail activity, places it again and
 * reads the basket back from the server. The second test uses a customer with no orders. Rows are
 * read through view holders, which exist only for laid-out positions, so the helpers return null
 * until they do.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.gartetra.consumeraswatson.model.Cart;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import app.navigation.menu.AccountActionsFragment;
import app.network.ApiController;
import app.ui.adapter.AccountAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Account → Orders: the paged order history and one order's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class MyOrdersFragmentTest {
    /**
     * Set by openOrders and read by the tests to inspect the activities it starts.
     */
    private MainTabActivity main;

    private static void signIn(String email, String password) throws InterruptedException {
        // Signs in directly on the app's controller with no callback, then waits up to ten seconds
        // for a customer to be set, which marks the login as complete.
        ApiController controller = FendeniaApp.controllerFor(RuntimeEnvironment.getApplication());
        controller.loginWithCredentials(email, password, null);
        assertTrue(ShopTestApp.await(() -> controller.getCustomer() != null, 10000));
    }

    private static RecyclerView orders(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.ordersRecyclerView);
    }

    /**
     * Returns null while the position has no bound holder, for example before it is scrolled into
     * view, so callers poll until the result is not null.
     */
    private static String rowNumber(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.txtOrderNumber)).getText().toString();
    }

    /** Signs in, opens the account tab and taps its Orders row; returns the orders screen. */
    private MyOrdersFragment openOrders(String email, String password) throws Exception {
        // The activity is started before signing in, and the account tab is selected only
        // afterwards, once a customer is present.
        main = ShopTestApp.startMain(null);
        signIn(email, password);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_account);
        AccountActionsFragment[] actions = new AccountActionsFragment[1];
        assertTrue(ShopTestApp.await(() -> {
            // The account fragment hosts the actions list as a child in actionsContainer. Each
            // check returns false until that child exists, is added and has a view, and its Orders
            // row is bound.
            Fragment account = main.getSupportFragmentManager().findFragmentById(R.id.container);
            if (account == null || !account.isAdded()) {
                return false;
            }
            Fragment child = account.getChildFragmentManager().findFragmentById(R.id.actionsContainer);
            if (!(child instanceof AccountActionsFragment) || child.getView() == null) {
                return false;
            }
            actions[0] = (AccountActionsFragment) child;
            return orderRow(actions[0]) != null;
        }, 5000));
        orderRow(actions[0]).performClick();
        assertTrue(ShopTestApp.await(() -> SearchFragmentTest.shown(main) instanceof MyOrdersFragment
                && SearchFragmentTest.shown(main).getView() != null, 5000));
        return (MyOrdersFragment) SearchFragmentTest.shown(main);
    }

    /**
     * Finds the Orders item by type among the fragment's items and returns the laid-out view at
     * the same position, so the item list and the RecyclerView must share positions. It returns
     * null if the item is absent or its row is not bound.
     */
    private static View orderRow(AccountActionsFragment actions) {
        List<Object> items = actions.getItems();
        RecyclerView list = actions.requireView().findViewById(R.id.listView);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AccountAdapter.AccountItem
                    && ((AccountAdapter.AccountItem) items.get(i)).getType() == AccountAdapter.AccountItem.AccountItemType.Orders) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void ordersArePagedAndAnOrderShowsItsEntriesAndGoesBackIntoTheBasket() throws Exception {
        MyOrdersFragment fragment = openOrders("buyer@example.com", "Buyer1234!");
        RecyclerView list = orders(fragment);
        // The first page holds 20 orders, and the newest, O2021, comes first.
        assertTrue(ShopTestApp.await(() -> list.getAdapter().getItemCount() == 20, 5000));
        assertEquals(fragment.getString(R.string.order_number, "O2021"), rowNumber(list, 0));

        // scrolling to the end of the first page fetches the next one
        list.scrollToPosition(19);
        // Reaching position 19, the last row of the first page, requests the next page, which adds
        // one order for 21 in all.
        assertTrue(ShopTestApp.await(() -> list.getAdapter().getItemCount() == 21, 5000));
        list.scrollToPosition(20);
        assertTrue(ShopTestApp.await(() -> rowNumber(list, 20) != null, 5000));
        // Row 20 is the oldest order, O2001.
        assertEquals(fragment.getString(R.string.order_number, "O2001"), rowNumber(list, 20));

        // a row opens the order's detail
        list.scrollToPosition(0);
        assertTrue(ShopTestApp.await(() -> rowNumber(list, 0) != null, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click starts the detail activity; its intent is then used to build and set up a real
        // DetailActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        TextView status = detail.findViewById(R.id.txtDeliveryStatus);
        // The detail loads from the server, so the status text is polled until it reads SHIPPED.
        assertTrue(ShopTestApp.await(() -> "SHIPPED".equals(status.getText().toString()), 5000));
        assertEquals("1", ((TextView) detail.findViewById(R.id.txtNumItems)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.txtViewTracking).getVisibility());
        assertTrue(((TextView) detail.findViewById(R.id.txtShippingAddress)).getText().toString().contains("Rue du Louvre"));
        RecyclerView entries = detail.findViewById(R.id.recyclerView);
        assertEquals(1, entries.getAdapter().getItemCount());
        // the row names the product's content, 150 ml, beside its one ordered unit
        RecyclerView.Adapter adapter = entries.getAdapter();
        // Builds and binds a holder straight from the adapter, so the row can be read without the
        // activity being laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(entries, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        View entry = holder.itemView;
        assertEquals("1", ((TextView) entry.findViewById(R.id.txtQuantity)).getText().toString());
        assertTrue(((TextView) entry.findViewById(R.id.txtBrand)).getText().toString().endsWith(" 150 ml"));

        // place it again: its entries go back into the basket on the server
        detail.findViewById(R.id.btnPlaceOrderAgain).performClick();
        // The toast signals that the order's entries were added to the cart.
        assertTrue(ShopTestApp.await(() -> detail.getString(R.string.items_added_to_cart).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Cart[] cart = new Cart[1];
        // The cart is fetched again from the server through the controller, so the checks see the
        // server's basket: one entry for P102-150 with quantity 1.
        FendeniaApp.controllerFor(main).getCart(new app.network.SimpleCallback<>((call, response, error) -> cart[0] = response.body()));
        assertTrue(ShopTestApp.await(() -> cart[0] != null, 5000));
        assertEquals(1, cart[0].getEntries().size());
        assertEquals("P102-150", cart[0].getEntries().get(0).getProduct().getCode());
        assertEquals(1, cart[0].getEntries().get(0).getQuantity());
    }

    @Test
    public void aCustomerWithoutOrdersSeesTheEmptyText() throws Exception {
        MyOrdersFragment fragment = openOrders("fresh@example.com", "Fresh1234!");
        View empty = fragment.requireView().findViewById(R.id.emptyOrdersText);
        // The empty text becomes visible once the empty answer arrives. At that point the list has
        // no rows and the progress bar is hidden.
        assertTrue(ShopTestApp.await(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, orders(fragment).getAdapter().getItemCount());
        assertFalse(fragment.requireView().findViewById(R.id.ordersProgressBar).getVisibility() == View.VISIBLE);
    }
}
