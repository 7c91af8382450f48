/*
 * Links home screen sections to their configuration entries and parses section and holder type
 * names. HomeSection names are matched against config ids and input strings ignoring case, while
 * HolderType names must match exactly. All of this is reached through the static helper instance.
 */
package app.home.holders;

import android.content.Context;

import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.config.HomeConfig;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class HomeSections {
    /**
     * The null marker argument only selects the public constructor, which delegates to the private
     * one.
     */
    public static final HomeSectionsHelper helper = new HomeSectionsHelper(null);

    public enum HolderType {
        ViewHolderHeader,
        ViewHolderCarousel,
        ViewHolderCustomer,
        ViewHolderDailyOffers,
        ViewHolderWebView,
        ViewHolderMap,
        ViewHolderBanner,
        ViewHolderPromoVideo,
        ViewHolderSelverel,
        ViewHolderProductsGrid,
        ViewHolderSocial
    }

    public enum HomeSection {
        HEADER,
        BANNERS,
        LOYALTY,
        DAILYOFFERS,
        INSTITUTE,
        STORE,
        VIDEO,
        BESTSELLERS,
        BOOKING,
        NEWPRODUCTS,
        SOCIAL,
        T2SBANNER
    }

    public static final class HomeSectionsHelper {
        private HomeSectionsHelper() {
        }

        // Returns the first home config entry whose id matches the section, ignoring case.
        public final HomeConfig findSection(Context context, HomeSection id) {
            Iterable sections = AppHelper.getHomeItems(context);
            ArrayList<Object> filtered = new ArrayList<>();
            // Every entry is checked and the matches are collected before the first one is taken.
            for (Object it : sections) {
                String config = ((HomeConfig) it).getId();
                if (StringsKt.equals(config, id.name(), true)) {
                    filtered.add(it);
                }
            }
            // CollectionsKt.first throws NoSuchElementException when no entry matches, so the
            // caller gets an exception rather than null.
            Object it2 = CollectionsKt.first(filtered);
            return (HomeConfig) it2;
        }

        public final HomeSection parseSection(String id) {
            HomeSection[] values = HomeSection.values();
            int length = values.length;
            for (int i = 0; i < length; i++) {
                HomeSection homeSection = values[i];
                String name = homeSection.name();
                // The input is uppercased, so "dailyOffers" matches DAILYOFFERS; an id that
                // matches no value returns null.
                String upperId = id.toUpperCase();
                if (name.equals(upperId)) {
                    return homeSection;
                }
            }
            return null;
        }

        public final HolderType parseHolderType(String type) {
            // valueOf is case-sensitive: "ViewHolderMap" works, while "viewholdermap" or an
            // unknown name throws IllegalArgumentException.
            return HolderType.valueOf(type);
        }

        public HomeSectionsHelper(DefaultConstructorMarker marker) {
            this();
        }
    }
}
