/*
 * Carries the paging and sort settings of a reviews request (start index, amount and sort key) so
 * they can pass between Android components inside a Parcel. writeToParcel writes startIndex, then
 * amount, then sort. Creator.createFromParcel reads them back in that same order and hands them
 * straight to the constructor, whose parameters follow that order. Changing either side alone
 * would swap start index and amount.
 */
package com.gartetra.consumeraswatson.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class AvisVerifiesReviewsRequest implements Parcelable {
    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AvisVerifiesReviewsRequest> CREATOR = new Creator();
    private final int amount;
    private final String sort;
    private final int startIndex;

    public static final class Creator implements android.os.Parcelable.Creator<AvisVerifiesReviewsRequest> {
        @Override
        public final AvisVerifiesReviewsRequest createFromParcel(Parcel parcel) {
            return new AvisVerifiesReviewsRequest(parcel.readInt(), parcel.readInt(), parcel.readString());
        }

        @Override
        public final AvisVerifiesReviewsRequest[] newArray(int size) {
            return new AvisVerifiesReviewsRequest[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getAmount() {
        return this.amount;
    }

    public final String getSort() {
        return this.sort;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    public AvisVerifiesReviewsRequest(int startIndex, int amount, String sort) {
        this.startIndex = startIndex;
        this.amount = amount;
        this.sort = sort;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.startIndex);
        out.writeInt(this.amount);
        out.writeString(this.sort);
    }
}
