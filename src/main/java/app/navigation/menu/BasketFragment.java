/*
 * Base toolbar fragment that puts a basket item with a count badge and a card item in the options
 * menu, and opens the basket web page or a card screen when they are tapped. Subclasses pick the
 * menu resource and decide whether the menu shows inside a DetailActivity. The count comes from
 * the customer held by the ApiController. onCreateOptionsMenu inflates the menu, keeps basketItem
 * and draws any cached count. refreshCart then requests the cart, and onCartLoaded stores it on
 * the customer and redraws the badge. onResume repeats the refresh each time the screen comes
 * back.
 */
package app.navigation.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.newlogin.LoginFragment;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivityRotation;
import com.fendenia.marionnaudfrance.ui.widget.BadgeDrawable;
import com.gartetra.consumeraswatson.model.Cart;
import com.gartetra.consumeraswatson.model.Customer;

import app.network.ApiController;
import app.network.SimpleCallback;
import app.ui.fragment.LoyaltyCardFragment;
import app.ui.fragment.MyCardFragment;
import app.ui.fragment.ToolbarFragment;
import app.util.ScreenName;

import retrofit2.Call;
import retrofit2.Response;

public class BasketFragment extends ToolbarFragment {

    /**
     * The menu last passed to onCreateOptionsMenu, visible to subclasses.
     */
    protected Menu menu;
    /**
     * Item with the basket id in the inflated menu; it stays null before the menu is built or when
     * the resource has no such item, and then refreshCart sends no request.
     */
    protected MenuItem basketItem;
    /**
     * The cart request in flight, if any; a new refresh cancels it so an older request is dropped
     * before the next one starts.
     */
    private Call<Cart> cartCall;

    /**
     * Menu resource inflated by onCreateOptionsMenu; the badge is only drawn when this resource
     * contains an item with the basket id.
     */
    protected int getMenuResId() {
        return R.menu.menu_home;
    }

    /**
     * Only consulted inside a DetailActivity: outside one the options menu is always enabled,
     * inside one only when this returns true (see onCreate).
     */
    public boolean isBasketVisible() {
        return false;
    }

    /**
     * Requests the cart only when a controller, a customer and the basket item all exist, since
     * the result is only used to badge that item.
     */
    protected void refreshCart() {
        ApiController controller = FendeniaApp.controllerFor(getContext());
        if (controller != null && controller.getCustomer() != null && basketItem != null) {
            if (cartCall != null) {
                cartCall.cancel();
                cartCall = null;
            }
            // The callback carries the controller captured here, so onCartLoaded writes the cart
            // to the same controller the request went through.
            cartCall = controller.getCart(new SimpleCallback<>((call, response, error) -> {
                onCartLoaded(controller, call, response, error);
            }));
        }
    }

    /**
     * A null response or a null body leaves the stored cart and the badge unchanged; the customer
     * is read again when the response arrives, and a null customer at that point skips the update.
     */
    private void onCartLoaded(ApiController controller, Call call, Response response, Throwable error) {
        if (response != null) {
            Cart cart = (Cart) response.body();
            if (cart != null && controller.getCustomer() != null) {
                controller.getCustomer().setCart(cart);
                BadgeDrawable.setBadgeOnItem(getContext(), basketItem, cart.getItemsCount(),
                        R.color.colorPrimary, R.color.colorAccent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside a DetailActivity the menu is always on; inside one it depends on
        // isBasketVisible, so for example a MakeupFragment hosted in a DetailActivity gets no
        // options menu.
        boolean hasBasket = !(getActivity() instanceof DetailActivity) || isBasketVisible();
        setHasOptionsMenu(hasBasket);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already in the menu from being doubled when this fragment
        // inflates its own resource.
        menu.clear();
        this.menu = menu;
        inflater.inflate(getMenuResId(), menu);
        basketItem = menu.findItem(R.id.basket);
        ApiController controller = FendeniaApp.controllerFor(getContext());

        // Starts a fresh cart request; when a cart is already cached, the block below badges it at
        // once so a count shows before the response arrives.
        refreshCart();

        if (controller != null && controller.getCustomer() != null && controller.getCustomer().getCart() != null && basketItem != null) {
            BadgeDrawable.setBadgeOnItem(getContext(), basketItem, controller.getCustomer().getCart().getItemsCount(),
                    R.color.colorPrimary, R.color.colorAccent);
            refreshCart();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        ToolbarFragment fragment = null;
        ApiController controller = FendeniaApp.controllerFor(getActivity());
        // Without a controller no item is handled here and the tap goes straight to the
        // superclass.
        if (controller != null) {
            Customer customer = controller.getCustomer();
            switch (item.getItemId()) {
                // If the host DetailActivity already shows the basket, because its toolbar title
                // equals the upper-cased basket title, the tap calls onBasketTitleClick. Otherwise
                // a WebViewFragment loads the configured cart URL in a new DetailActivity.
                case R.id.basket:

                    String title = null;
                    if (getActivity() instanceof DetailActivity) {
                        title = ((DetailActivity) getActivity()).getToolbarTitle();
                    }
                    if (title != null && title.equals(getActivity().getString(R.string.basket_title).toUpperCase())) {
                        onBasketTitleClick();
                    } else {
                        String title_basket = getActivity().getString(R.string.basket_title).toUpperCase();
                        fragment = WebViewFragment.newInstance(title_basket,
                                (String) FendeniaApp.getAppConfig(getContext(), ConfigKey.CartUrl));

                        intent = new Intent(getActivity(), DetailActivity.class);
                        DetailActivity.putFragmentExtras(fragment, intent);
                        startActivity(intent);
                    }
                    break;
                // The card screen opens in DetailActivityRotation with the fragment chosen by
                // cardFragment.
                case R.id.card:
                    ToolbarFragment cardFragment = cardFragment(getContext(), customer);
                    intent = new Intent(getActivity(), DetailActivityRotation.class);
                    DetailActivity.putFragmentExtras(cardFragment, intent);
                    startActivity(intent);
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The card screen for this customer, as the toolbar's card item and the Card tab open it.
     */
    public static ToolbarFragment cardFragment(Context context, Customer customer) {
        ToolbarFragment cardFragment;
        // With the new-registration setting on, a user without stored credentials gets the login
        // screen. Otherwise, and always when the setting is off, a customer whose loyalty card
        // number is non-empty gets LoyaltyCardFragment and anyone else gets MyCardFragment.
        if(AppHelper.getBooleanSetting(context, ConfigKey.UseNewRegistration)){
            if(FendeniaApp.controllerFor(context).getCredentials() == null){
                cardFragment = LoginFragment.newInstance(true, true);
            }else{
                cardFragment = new MyCardFragment();
                if(customer != null && customer.getLoyalty() != null && !TextUtils.isEmpty(customer.getLoyalty().getCardNumber())){
                    cardFragment = new LoyaltyCardFragment();
                }
            }
        }else{ //Use normal process
            cardFragment = new MyCardFragment();
            if(customer != null && customer.getLoyalty() != null
                    && !TextUtils.isEmpty(customer.getLoyalty().getCardNumber())) {
                cardFragment = new LoyaltyCardFragment();
            }
        }
        return cardFragment;
    }

    /**
     * Called when the basket item is tapped while the basket is already on screen; it does nothing
     * here and subclasses may override it.
     */
    public void onBasketTitleClick() {

    }

    @Override
    public void onResume() {
        // Refreshes the badge each time the screen returns to the front, so it follows cart
        // changes made elsewhere.
        refreshCart();
        super.onResume();
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.Basket;
    }
}
