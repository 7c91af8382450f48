/*
 * Gson model of a wish list whose entries are of the type parameter T, normally one of the three
 * nested entry classes that share the empty GenericEntry base. Entry and EntryTPS map the same
 * JSON keys, but EntryTPS keeps addedDate as raw text; EntrySD holds only the date, the desired
 * count and the variant product. clone copies the list itself into a fresh LinkedList and clones
 * each entry. Adding or removing entries on the copy, or changing a desired count there, therefore
 * leaves the original untouched, while the products and dates inside the entries stay shared.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class WishList<T> implements Serializable, Cloneable {

    public String getDescription() {
        return description;
    }

    public List<T> getEntries() {
        return entries;
    }

    @SerializedName("pk")
    private String pk;

    @SerializedName("description")
    private String description;

    /**
     * Mapped from the lower-case key defaultlist; false when the key is absent.
     */
    @SerializedName("defaultlist")
    private boolean defaultList;

    public String getName() {
        return name;
    }

    @SerializedName("name")
    private String name;

    @SerializedName("entries")
    private List<T> entries;

    /**
     * Stores the given list reference as is; clone later copies whatever list is set here.
     */
    public void setEntries(List<T> entryList){
        this.entries = entryList;
    }

    public String getPk() {
        return pk;
    }

    public boolean isDefaultList() { return defaultList;}

    /**
     * Requires a non-null entries list, since the loop iterates it directly.
     */
    @Override
    public WishList clone() throws CloneNotSupportedException {
        // super.clone copies every field, including the reference to the original entries list,
        // which the next line replaces.
        WishList wList = (WishList) super.clone();
        wList.entries = new LinkedList<T>();

        // Elements that are none of the three entry classes are not copied, so the clone's list
        // can end up shorter than the original's.
        for(Object t : this.entries) {
            if (t instanceof Entry) {
                wList.entries.add(((Entry)t).clone());
            } else if (t instanceof EntrySD) {
                wList.entries.add(((EntrySD)t).clone());
            } else if (t instanceof EntryTPS) {
                wList.entries.add(((EntryTPS)t).clone());
            }
        }

        return wList;
    }

    public static class Entry extends GenericEntry {

        @SerializedName("addedDate")
        private Date addedDate;

        /**
         * The counts stay 0 when their keys are absent from the JSON.
         */
        @SerializedName("desired")
        private int desired;

        @SerializedName("received")
        private int received;

        @SerializedName("comment")
        private String comment;

        @SerializedName("baseProduct")
        private Product baseProduct;

        @SerializedName("variantProduct")
        private Product variantProduct;

        @SerializedName("igcTypeVariantPage")
        private String typeVariantPage;

        @SerializedName("variantOptionData")
        private Product.VariantOption variantOptionData;


        /**
         * The no-arg constructor lets Gson create the instance before filling its fields.
         */
        public Entry() {
        }

        public Date getAddedDate() {
            return addedDate;
        }

        public Product getBaseProduct() {
            return baseProduct;
        }

        public String getComment() {
            return comment;
        }

        public int getDesired() {
            return desired;
        }

        public int getReceived() {
            return received;
        }

        public String getTypeVariantPage() {
            return typeVariantPage;
        }

        public Product.VariantOption getVariantOptionData() {
            return variantOptionData;
        }

        public Product getVariantProduct() {
            return variantProduct;
        }

        public void setDesired (int desired) {
            this.desired = desired;
        }

        /**
         * Shallow copy: the clone shares the Product, Date and variant option objects, but its
         * desired count can change independently.
         */
        @Override
        public Entry clone() throws CloneNotSupportedException {
            return (Entry) super.clone();
        }
    }

    public static class EntrySD extends GenericEntry {

        @SerializedName("addedDate")
        private Date addedDate;

        @SerializedName("desired")
        private int desired;

        @SerializedName("variantProduct")
        private Product variantProduct;

        public EntrySD() {
        }

        public Date getAddedDate() {
            return addedDate;
        }

        public int getDesired() {
            return desired;
        }

        public Product getVariantProduct() {
            return variantProduct;
        }

        /**
         * Shallow copy, as in Entry.clone.
         */
        @Override
        public EntrySD clone() throws CloneNotSupportedException {
            return (EntrySD) super.clone();
        }
    }

    public static class EntryTPS extends GenericEntry {

        /**
         * Kept as the raw JSON string, unlike the Date in Entry and EntrySD.
         */
        @SerializedName("addedDate")
        private String addedDate;

        @SerializedName("desired")
        private int desired;

        @SerializedName("received")
        private int received;

        @SerializedName("comment")
        private String comment;

        @SerializedName("baseProduct")
        private Product baseProduct;

        @SerializedName("variantProduct")
        private Product variantProduct;

        @SerializedName("igcTypeVariantPage")
        private String typeVariantPage;

        @SerializedName("variantOptionData")
        private Product.VariantOption variantOptionData;


        public EntryTPS() {
        }

        public String getAddedDate() {
            return addedDate;
        }

        public Product getBaseProduct() {
            return baseProduct;
        }

        public String getComment() {
            return comment;
        }

        public int getDesired() {
            return desired;
        }

        public int getReceived() {
            return received;
        }

        public String getTypeVariantPage() {
            return typeVariantPage;
        }

        public Product.VariantOption getVariantOptionData() {
            return variantOptionData;
        }

        public Product getVariantProduct() {
            return variantProduct;
        }

        public void setDesired (int desired) {
            this.desired = desired;
        }

        /**
         * Shallow copy, as in Entry.clone.
         */
        @Override
        public EntryTPS clone() throws CloneNotSupportedException {
            return (EntryTPS) super.clone();
        }
    }

    /**
     * Empty base type for the entries. Because it implements Cloneable, Object.clone in each
     * subclass succeeds instead of throwing CloneNotSupportedException.
     */
    public abstract static class GenericEntry implements Serializable, Cloneable  {
    }
}
