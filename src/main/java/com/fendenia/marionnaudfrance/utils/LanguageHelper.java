/*
 * Picks the app language from the configured AvailableLanguages list.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.Context;

import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.FendeniaApp;

import java.util.List;
import java.util.Locale;

public final class LanguageHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final String getDefaultLanguage(Context context) {
            List availLanguage = (List) FendeniaApp.getAppConfig(context, ConfigKey.AvailableLanguages);
            // Returns null if the list is missing or empty, the device language if it is listed,
            // and otherwise the first entry; a list of fr and en with device language de gives fr.
            return (availLanguage == null || availLanguage.isEmpty())
                    ? null
                    : availLanguage.contains(Locale.getDefault().getLanguage())
                        ? Locale.getDefault().getLanguage()
                        : (String) availLanguage.get(0);
        }
    }
}
