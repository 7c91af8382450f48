/*
 * Holds a billing configuration deserialized by Gson: the known countries, the id of the default
 * country, and three lists of validation rules. getRulesForCountry finds a country by its code and
 * returns the default rules or the foreign rules, depending on whether that country's id equals
 * defaultCountryId. The shipping rules play no part in that lookup and are read only through their
 * getter.
 */
package com.fendenia.marionnaudfrance.application.config;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class EBillingConfig {
    @SerializedName("countries")
    private List<Country2> countries;

    /**
     * Holds a Country2 id, not an index into countries.
     */
    @SerializedName("defaultCountryId")
    private int defaultCountryId;

    @SerializedName("defaultRules")
    private List<ValRule> defaultRules;

    @SerializedName("foreignRules")
    private List<ValRule> foreignRules;

    @SerializedName("shippingRules")
    private List<ValRule> shippingRules;

    public final List<Country2> getCountries() {
        return this.countries;
    }

    public final int getDefaultCountryId() {
        return this.defaultCountryId;
    }

    public final List<ValRule> getDefaultRules() {
        return this.defaultRules;
    }

    public final List<ValRule> getForeignRules() {
        return this.foreignRules;
    }

    public final List<ValRule> getShippingRules() {
        return this.shippingRules;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof EBillingConfig))
            return false;

        EBillingConfig config = (EBillingConfig) other;

        if (!Objects.equals(this.countries, config.countries))
            return false;

        if (this.defaultCountryId != config.defaultCountryId)
            return false;

        if (!Objects.equals(this.defaultRules, config.defaultRules))
            return false;

        if (!Objects.equals(this.foreignRules, config.foreignRules))
            return false;

        if (!Objects.equals(this.shippingRules, config.shippingRules))
            return false;

        return true;
    }

    /**
     * Scans countries in order and stops at the first entry whose code equals countryCode under
     * Objects.equals, so later duplicates are ignored. Example: with defaultCountryId 1, a code
     * whose entry has id 1 gets defaultRules, a code whose entry has id 2 gets foreignRules, and a
     * code that is not in the list also gets defaultRules.
     */
    public final List<ValRule> getRulesForCountry(String countryCode) {
        Iterator<Country2> iterator = this.countries.iterator();

        Object match;
        while (true) {
            if (!iterator.hasNext()) {
                // Reaching the end of the list leaves match null, which selects the fallback
                // below.
                match = null;
                break;
            }

            Object candidate = iterator.next();
            if (Objects.equals(((Country2) candidate).getCountryCode(), countryCode)) {
                match = candidate;
                break;
            }
        }

        Country2 country = (Country2) match;
        List<ValRule> rules;
        // An unknown code falls back to the default rules, so the method does not return null for
        // that reason.
        if (country == null) {
            rules = this.defaultRules;
        } else if (this.getDefaultCountryId() == country.getId()) {
            rules = this.getDefaultRules();
        } else {
            rules = this.getForeignRules();
        }

        return rules;
    }

    @Override
    public int hashCode() { return (((this.countries.hashCode() * 31 + this.defaultCountryId) * 31 + this.defaultRules.hashCode()) * 31 + this.foreignRules.hashCode()) * 31 + this.shippingRules.hashCode(); }

    @Override
    public String toString() { return "EBillingConfig(countries=" + this.countries + ", defaultCountryId=" + this.defaultCountryId + ", defaultRules=" + this.defaultRules + ", foreignRules=" + this.foreignRules + ", shippingRules=" + this.shippingRules + ')'; }
}
