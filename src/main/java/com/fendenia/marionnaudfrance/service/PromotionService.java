/*
 * refreshBundles chains two requests, bundles first and promotions second. It then groups the
 * promotions into their bundles and stores both in FendeniaApp before telling the bundles
 * listener. refreshPromotions redeems a bundle and, on success, runs the same reload with a
 * temporary bundles listener that reports the redeem result to the ResultListener. Only the
 * application context is held, and both listeners are plain fields read when answers arrive.
 */
package com.fendenia.marionnaudfrance.service;

import android.content.Context;

import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle;

import java.util.List;

import app.base.VersionedApplication;
import app.network.ApiController;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the signed-in customer's personal promotions and their bundles into the app, and
 * activates a bundle.
 */
public final class PromotionService {

    public interface BundlesCallback {
        void onPromotionsLoaded(Response<List<PersonalPromotion>> response);
    }

    public interface ResultListener {
        void onSuccess(Response<ResponseBody> response);

        void onError(Response<ResponseBody> response);
    }

    private final Context context;
    private BundlesCallback bundlesListener;
    private ResultListener resultListener;

    public PromotionService(Context context) {
        // The application context is kept, so the service does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void setBundlesListener(BundlesCallback listener) {
        this.bundlesListener = listener;
    }

    public PromotionService withListener(ResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    /**
     * Personal promotions need a signed-in customer.
     */
    public boolean hasSession() {
        ApiController controller = VersionedApplication.controllerFor(context);
        // A controller without a customer counts as no session.
        return controller != null && controller.getCustomer() != null;
    }

    /**
     * Loads the bundles, then the promotions; both are handed to the app together and the
     * listener hears of it either way.
     */
    public void refreshBundles() {
        ApiController controller = VersionedApplication.controllerFor(context);
        if (controller == null) {
            // Without a controller, the listener still hears, with a null response.
            notifyLoaded(null);
            return;
        }
        controller.getPersonalPromotionBundles(false, new Callback<List<PersonalPromotionBundle>>() {
            @Override
            public void onResponse(Call<List<PersonalPromotionBundle>> call, Response<List<PersonalPromotionBundle>> response) {
                // A failed or non-2xx bundles answer still loads the promotions, with null
                // bundles. The promotions are then stored without grouping.
                loadPromotions(controller, response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<List<PersonalPromotionBundle>> call, Throwable t) {
                loadPromotions(controller, null);
            }
        });
    }

    private void loadPromotions(ApiController controller, List<PersonalPromotionBundle> bundles) {
        controller.getPersonalPromotions(false, false, new Callback<List<PersonalPromotion>>() {
            @Override
            public void onResponse(Call<List<PersonalPromotion>> call, Response<List<PersonalPromotion>> response) {
                FendeniaApp app = FendeniaApp.getAppFromContext(context);
                // A non-2xx promotions answer leaves the app's data unchanged but is still passed
                // to the listener.
                if (app != null && response.isSuccessful()) {
                    // each bundle holds the promotions its offer ids name
                    if (bundles != null && response.body() != null) {
                        // For example, a bundle with offer ids [A, B] and promotions numbered A
                        // and C gets the list [A]. A bundle whose offer ids are null gets an empty
                        // list, and each bundle scans all promotions.
                        for (PersonalPromotionBundle bundle : bundles) {
                            List<PersonalPromotion> members = new java.util.LinkedList<>();
                            for (PersonalPromotion promotion : response.body()) {
                                if (bundle.getOffersIds() != null && bundle.getOffersIds().contains(promotion.getNumber())) {
                                    members.add(promotion);
                                }
                            }
                            bundle.setPersonalPromotions(members);
                        }
                    }
                    // Runs even with null bundles or a null body, so the app may receive nulls.
                    app.setPersonalPromotions(response.body(), bundles);
                }
                notifyLoaded(response);
            }

            @Override
            public void onFailure(Call<List<PersonalPromotion>> call, Throwable t) {
                notifyLoaded(null);
            }
        });
    }

    /**
     * A null response means no controller or a transport failure. A non-null one may still be
     * unsuccessful.
     */
    private void notifyLoaded(Response<List<PersonalPromotion>> response) {
        if (bundlesListener != null) {
            bundlesListener.onPromotionsLoaded(response);
        }
    }

    private void notifyResult(Response<ResponseBody> response) {
        if (resultListener != null) {
            // The success check needs a non-null response, so the redeem's onFailure calls onError
            // directly with null instead.
            if (response.isSuccessful()) {
                resultListener.onSuccess(response);
            } else {
                resultListener.onError(response);
            }
        }
    }

    /**
     * Activates every promotion of the bundle; after a successful activation the app's copy is
     * reloaded before the listener hears of it.
     */
    public void refreshPromotions(String bundleId) {
        ApiController controller = VersionedApplication.controllerFor(context);
        if (controller == null) {
            return;
        }
        controller.redeemOffer(null, bundleId, false, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    // A rejected redeem is reported straight away, with no reload.
                    notifyResult(response);
                    return;
                }
                // the reload's end hands the result on, then the caller's own bundles listener is back
                BundlesCallback caller = bundlesListener;
                // The temporary listener ignores the reload's own response. Whatever the reload's
                // outcome, it reports the successful redeem response, which notifyResult sends to
                // onSuccess.
                bundlesListener = loaded -> {
                    bundlesListener = caller;
                    notifyResult(response);
                };
                // refreshBundles always ends in notifyLoaded, even without a controller, so the
                // caller's listener is always put back.
                refreshBundles();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (resultListener != null) {
                    // A transport failure reports onError with a null response and runs no reload.
                    resultListener.onError(null);
                }
            }
        });
    }
}
