/*
 * Splits the app's personal promotions into bundles and unbundled ones, counts those still unread,
 * and stores the ids the customer has already seen. The promotion and bundle lists come from the
 * app object that getAppFromContext finds, and are null when there is none. The seen bundle ids
 * and seen promotion ids are kept as two string sets in one private preferences file. Every save
 * reads the stored set, adds one id and writes the set back.
 */
package com.fendenia.marionnaudfrance.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The personal promotions the app holds, and the ids of those the customer has already seen.
 */
public final class PromotionUtils {
    /**
     * Name of the preferences file that holds both sets of seen ids.
     */
    private static final String PREFS = "personal.promotions";
    private static final String KEY_BUNDLES = "read_bundles";
    private static final String KEY_PROMOTIONS = "read_promotions";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PromotionUtils() {
    }

    /**
     * The result of bundlePromotions: the bundle list as it was passed in, with an empty list
     * standing for null, plus the promotions no bundle contains.
     */
    public static final class BundledPromotions {
        private final List<PersonalPromotionBundle> bundles;
        private final List<PersonalPromotion> unbundled;

        BundledPromotions(List<PersonalPromotionBundle> bundles, List<PersonalPromotion> unbundled) {
            this.bundles = bundles;
            this.unbundled = unbundled;
        }

        public List<PersonalPromotionBundle> getBundles() {
            return bundles;
        }

        public List<PersonalPromotion> getUnbundled() {
            return unbundled;
        }
    }

    public static List<PersonalPromotionBundle> getBundles(Context context) {
        FendeniaApp app = FendeniaApp.getAppFromContext(context);
        return app == null ? null : app.getPersonalPromotionBundles();
    }

    public static List<PersonalPromotion> getPromotions(Context context) {
        FendeniaApp app = FendeniaApp.getAppFromContext(context);
        return app == null ? null : app.getPersonalPromotions();
    }

    /**
     * Splits the promotions into the bundles and those that belong to no bundle, matched by
     * promotion number. Null lists count as empty.
     */
    public static BundledPromotions bundlePromotions(List<PersonalPromotionBundle> bundles, List<PersonalPromotion> promotions) {
        // A non-null bundles list is kept as the same list, not copied.
        List<PersonalPromotionBundle> bundleList = bundles == null ? new ArrayList<>() : bundles;
        // Numbers of every promotion inside any bundle. A set makes each later lookup
        // constant-time, and a number found in two bundles is stored once.
        Set<String> bundled = new HashSet<>();
        for (PersonalPromotionBundle bundle : bundleList) {
            // A bundle without a promotion list adds no numbers.
            if (bundle.getPersonalPromotions() != null) {
                for (PersonalPromotion promotion : bundle.getPersonalPromotions()) {
                    bundled.add(promotion.getNumber());
                }
            }
        }
        List<PersonalPromotion> unbundled = new ArrayList<>();
        if (promotions != null) {
            for (PersonalPromotion promotion : promotions) {
                // Matching is by number alone, so a promotion counts as bundled even when the
                // bundle holds a different object with that number. For example, bundles holding
                // numbers 1 and 2 and promotions 1 and 3 leave only promotion 3 unbundled.
                if (!bundled.contains(promotion.getNumber())) {
                    unbundled.add(promotion);
                }
            }
        }
        return new BundledPromotions(bundleList, unbundled);
    }

    /**
     * The number of promotions the customer has not seen yet.
     */
    public static int getPromotionCount(Context context) {
        // With no app object this is null, and the count is 0.
        List<PersonalPromotion> promotions = getPromotions(context);
        int count = 0;
        if (promotions != null) {
            for (PersonalPromotion promotion : promotions) {
                if (!promotion.isRead()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static List<String> getSavedBundleIds(Context context) {
        // The stored set is copied into a new list, so its order follows the set and is not fixed.
        // When nothing is stored, the list is empty.
        return new ArrayList<>(prefs(context).getStringSet(KEY_BUNDLES, new HashSet<>()));
    }

    public static List<String> getSavedPromotionIds(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_PROMOTIONS, new HashSet<>()));
    }

    public static void saveBundleId(Context context, String bundleId) {
        save(context, KEY_BUNDLES, bundleId);
    }

    public static void savePromotionId(Context context, String promotionId) {
        save(context, KEY_PROMOTIONS, promotionId);
    }

    private static void save(Context context, String key, String id) {
        // A copy is edited because the set the preferences return must not be modified in place.
        // Adding an id that is already stored leaves the set unchanged.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
        ids.add(id);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs(context).edit().putStringSet(key, ids).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
