/*
 * Sends cart and wish-list requests through the ApiController and reports results to the
 * CartListener or WishListListener the caller set. The cart fetch is kept in cartCall, while the
 * other requests share the inherited call field, so starting one wish-list request cancels the
 * previous one. Cart updates are gated by requestInFlight: beginRequest refuses a second update
 * until finishRequest, run from the response callback, clears the flag and reports onCartUpdated.
 * Listeners are read into a local when the callback runs, so the listener set at that moment gets
 * the result.
 */
package app.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.gartetra.consumeraswatson.model.Cart;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.ProductsSearchResult;
import com.gartetra.consumeraswatson.model.WishList;

import app.network.ApiController;
import app.network.LambdaCallback;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import okhttp3.ResponseBody;

public final class CartPresenter extends BasePresenter<Object>
{
    private CartListener cartListener;
    private WishListListener wishListListener;
    private retrofit2.Call<Cart> cartCall;
    private boolean requestInFlight;

    public CartPresenter(Context cx)
    {
        super(cx);
    }

    public final void loadCart()
    {
        // Any earlier cart fetch is cancelled first, which also resets requestInFlight.
        cancelCartRequest();
        if(getApi().getCustomer() != null)
        {
            cartCall = getApi().getCart(new LambdaCallback<>((call, response, t) ->
            {
                final CartListener listener = cartListener;
                if(listener != null)
                {
                    // A call that ended with no response gives the listener a null response and a
                    // null cart; the Throwable is not passed on.
                    listener.onCartLoaded(response, response == null ? null : response.body());
                }
                return Unit.INSTANCE;
            }));
        }
        else
        {
            // With no customer, no request is sent and the listener is told at once with a null
            // response and a null cart.
            final CartListener listener = cartListener;
            if(listener != null)
            {
                listener.onCartLoaded(null, null);
            }
        }
    }

    public final void loadWishLists()
    {
        // Cancels whatever request is in the shared call field, including a pending add or create,
        // before replacing it.
        cancelRequest();
        if(getCustomer() != null)
        {
            call = getApi().getWishLists(new LambdaCallback<>((call_, response, t) ->
            {
                final WishListListener listener = wishListListener;
                if(listener != null)
                {
                    listener.onWishListsLoaded(response, response == null ? null : response.body());
                }
                return Unit.INSTANCE;
            }));
        }
        else
        {
            final WishListListener listener = wishListListener;
            if(listener != null)
            {
                listener.onWishListsLoaded(null, null);
            }
        }
    }

    public final void addToWishList(String wishListName, String productCode, int quantity)
    {
        cancelRequest();
        call = getApi().addToWishList(wishListName, productCode, quantity, new LambdaCallback<>((call_, response, t) ->
        {
            final WishListListener listener = wishListListener;
            if(listener != null)
            {
                // The quantity is passed on as delta. The local broadcast below follows only on
                // success, and because it sits inside the listener check, nothing is broadcast
                // when no wish-list listener is set.
                listener.onWishListEntryAdded(response != null && response.isSuccessful(), response, quantity);

                final boolean success = response != null && response.isSuccessful();
                if(success)
                {
                    EntryUpdatePresenter.Companion.notifyEntryUpdated(CartPresenter.this.context, wishListName, productCode, quantity);
                }
            }
            return Unit.INSTANCE;
        }));
    }

    // With force set, the request is sent even while another cart update is running.
    public final void addToCart(String productCode, int quantity, retrofit2.Callback<ResponseBody> simpleCallback, boolean force)
    {
        // With force false and an update already pending, nothing is sent and simpleCallback is
        // never called; beginRequest also cancels the shared call and the cart fetch.
        if(force || beginRequest() == true)
        {
            call = getApi().addToCart(productCode, quantity, new LambdaCallback<>((call_, response, t) ->
            {
                // finishRequest clears the flag and tells the cart listener before the caller's
                // callback runs.
                finishRequest(response);
                if(response != null && response.isSuccessful() == true)
                {
                    if(simpleCallback != null)
                    {
                        if(response.isSuccessful())
                            simpleCallback.onResponse(call_, response);
                        else if(t != null)
                            simpleCallback.onFailure(call_, t);
                    }
                }
                else
                {
                    if(simpleCallback != null)
                    {
                        // When no Throwable is given, a new empty one is passed so the caller
                        // still receives onFailure.
                        simpleCallback.onFailure(call_, t != null ? t : new Throwable());
                    }
                }
                return Unit.INSTANCE;
            }));
        }
    }

    public final void addToCartForced(String productCode, int quantity, retrofit2.Callback<ResponseBody> simpleCallback)
    {
        addToCart(productCode, quantity, simpleCallback, true);
    }

    public final void createWishList(String name, String description)
    {
        cancelRequest();
        call = getApi().createWishList(name, description, new LambdaCallback<>((call_, response, t) ->
        {
            final WishListListener listener = wishListListener;
            if(listener != null)
            {
                listener.onWishListCreated(response != null && response.isSuccessful(), response);
            }
            return Unit.INSTANCE;
        }));
    }

    public final void updateVariant(Cart cart, Product.VariantOption variantOption)
    {
        // Sends deleteCartEntry without going through beginRequest. Its response still clears
        // requestInFlight and reports onCartUpdated through finishRequest.
        call = getApi().deleteCartEntry(cart, variantOption, new LambdaCallback<>((call_, response, t) ->
        {
            finishRequest(response);
            return Unit.INSTANCE;
        }));
    }

    public final void updateEntry(Cart cart, Product.VariantOption variantOption, int quantity)
    {
        if(beginRequest() == true)
        {
            call = getApi().updateCartEntry(cart, variantOption, quantity, new LambdaCallback<>((call_, response, errorS_) ->
            {
                finishRequest(response);
                return Unit.INSTANCE;
            }));
        }
        else
        {
            // While another update is pending, the cart listener is told at once that this one
            // failed, with a null response.
            final CartListener listener = cartListener;
            if(listener != null)
            {
                listener.onCartUpdated(false, null);
            }
        }
    }

    // Starts a cart update unless one is already running.
    private boolean beginRequest()
    {
        if(requestInFlight == false)
        {
            // cancelCartRequest also clears requestInFlight, so the flag must be set after both
            // cancels or it would be reset straight away.
            cancelRequest();
            cancelCartRequest();
            requestInFlight = true;
            return true;
        }
        return false;
    }

    private void finishRequest(retrofit2.Response<?> response)
    {
        requestInFlight = false;
        CartListener listener = cartListener;
        if(listener != null)
        {
            // Success needs a non-null response whose isSuccessful() is true.
            listener.onCartUpdated(response != null && response.isSuccessful(), response);
        }
    }

    public final CartPresenter setCartListener(CartListener onCartResponse)
    {
        cartListener = onCartResponse;
        return this;
    }

    public final Customer getCustomer()
    {
        return getApi().getCustomer();
    }

    public final CartPresenter setWishListListener(WishListListener onWishListResponse)
    {
        wishListListener = onWishListResponse;
        return this;
    }

    public final void cancelCartRequest()
    {
        if(cartCall != null)
        {
            cartCall.cancel();
        }
        cartCall = null;
        // Because the flag is reset here, calling loadCart also lets a new cart update start while
        // an earlier update's response is still outstanding.
        requestInFlight = false;
    }

    public final void fetchProductsByCodes(List<String> productCodes, Function2<? super Boolean, ? super ProductsSearchResult, Unit> onProductListResponse)
    {
        // The old request is cancelled but not cleared; it is then overwritten. With no
        // ApiController, call becomes null and no request or callback happens.
        if(call != null)
        {
            call.cancel();
        }
        final ApiController api = getApi();
        // Codes are joined with commas; for example, ["A1", "B2"] is sent as "A1,B2".
        // ProductListCallback turns the three-argument response into the caller's
        // success-and-result function.
        call = api == null ? null : api.getProductsByCodes(TextUtils.join(",", productCodes), new LambdaCallback<>(new ProductListCallback(onProductListResponse)));
    }

    public interface CartListener
    {
        void onCartLoaded(retrofit2.Response<?> response, Cart data);
        void onCartUpdated(boolean result, retrofit2.Response<?> response);
    }

    public interface WishListListener
    {
        void onWishListsLoaded(retrofit2.Response<?> response, List<? extends WishList<WishList.Entry>> list);
        /**
         * delta receives the quantity that was passed to addToWishList.
         */
        void onWishListEntryAdded(boolean result, retrofit2.Response<?> response, int delta);
        void onWishListCreated(boolean result, retrofit2.Response<?> response);
    }
}
