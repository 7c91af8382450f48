/*
 * Groups offers into a named bundle. The JSON supplies the bundle's offer ids, and the matching
 * PersonalPromotion objects are attached afterwards through setPersonalPromotions. The raw type
 * string is mapped to the Type enum on every call to getType.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class PersonalPromotionBundle implements Serializable {

    public enum Type {
        ALL_IN, ONE_ONLY, UNKNOWN
    }

    /**
     * Not annotated, so Gson binds it only from a JSON key literally named isRead; setRead changes
     * it locally.
     */
    private boolean isRead;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("offers")
    private List<String> offersIds;

    /**
     * The LinkedList initializer runs only through the constructor. The class has no no-argument
     * constructor, so Gson creates instances without running field initializers, and a parsed
     * bundle holds null here until setPersonalPromotions is called.
     */
    private List<PersonalPromotion> personalPromotions = new LinkedList<>();

    @SerializedName("type")
    private String type;

    /**
     * Leaves type null, so getType reports UNKNOWN for bundles built with this constructor.
     */
    public PersonalPromotionBundle(String name, String id, List<String> offersIds) {
        this.name = name;
        this.id = id;
        this.offersIds = offersIds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getOffersIds() {
        return offersIds;
    }

    public List<PersonalPromotion> getPersonalPromotions() {
        return personalPromotions;
    }

    /**
     * Matches enum names exactly and with case. "ALL_IN" gives ALL_IN, while "all_in", null or any
     * unlisted string gives UNKNOWN, as does the literal "UNKNOWN".
     */
    public Type getType() {

        for (Type element : Type.values()) {
            if (element.name().equals(type)) {
                return element;
            }
        }
        return Type.UNKNOWN;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Replaces the list reference instead of copying it, so later changes to the passed list show
     * through here.
     */
    public void setPersonalPromotions(List<PersonalPromotion> personalPromotions) {
        this.personalPromotions = personalPromotions;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

}
