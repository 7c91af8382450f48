/*
 * requestLoyalty builds a request body from the card number and an optional postcode, enqueues it
 * on the ApiController's service, and reports the outcome to the listener set through setListener.
 * The listener is read when the answer arrives, so it may be set or cleared while the request
 * runs.
 */
package com.fendenia.marionnaudfrance.service;

import android.content.Context;

import com.gartetra.consumeraswatson.model.Loyalty;

import java.util.HashMap;

import app.base.VersionedApplication;
import app.network.ApiController;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Attaches an existing loyalty card (card number and, where asked for, its postcode) to the
 * signed-in customer.
 */
public final class LoyaltyService {

    public interface LoyaltyCallback {
        void onLoyaltyResult(boolean success, Response<Loyalty> response);
    }

    private final Context context;
    private LoyaltyCallback listener;

    public LoyaltyService(Context context) {
        this.context = context;
    }

    public void setListener(LoyaltyCallback listener) {
        this.listener = listener;
    }

    /**
     * An empty postcode is not sent. The listener hears success only for a 2xx answer.
     */
    public void requestLoyalty(String cardNumber, String postcode) {
        ApiController controller = VersionedApplication.controllerFor(context);
        // Without a controller, nothing is sent and the listener is never called.
        if (controller == null) {
            return;
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("cardNumber", cardNumber);
        // For example, a postcode that is null or of length zero yields a body with only
        // cardNumber.
        if (postcode != null && !postcode.isEmpty()) {
            body.put("zipCode", postcode);
        }
        controller.getApiService().associateLoyalty(body).enqueue(new Callback<Loyalty>() {
            @Override
            public void onResponse(Call<Loyalty> call, Response<Loyalty> response) {
                if (listener != null) {
                    // A non-2xx answer reports false but still hands over the response.
                    listener.onLoyaltyResult(response.isSuccessful(), response);
                }
            }

            @Override
            public void onFailure(Call<Loyalty> call, Throwable t) {
                if (listener != null) {
                    // A transport failure reports false with a null response, which listeners must
                    // allow for.
                    listener.onLoyaltyResult(false, null);
                }
            }
        });
    }
}
