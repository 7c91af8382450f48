/*
 * Holds a list of face landmark groups plus a thumbnail string, read from JSON under the keys
 * "landmarks" and "thumbnail" and passed between Android components as a Parcelable. writeToParcel
 * and CREATOR must stay in step: both use the order count, each landmark, then thumbnail, and
 * changing one side alone would misread every later value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.makeup.model.MakeUpLandmark;
import kotlin.jvm.internal.Intrinsics;

/**
 * Face landmarks with a thumbnail.
 * */
public final class MakeUpLandmarks implements Parcelable {

    @SerializedName(value = "landmarks")
    private final List<MakeUpLandmark> landmarks;

    @SerializedName(value = "thumbnail")
    private final String thumbnail;

    public final List<MakeUpLandmark> getLandmarks() {
        return this.landmarks;
    }

    public MakeUpLandmarks(List<MakeUpLandmark> landmarks, String thumbnail) {
        Intrinsics.checkNotNullParameter(landmarks, "landmarks");
        Intrinsics.checkNotNullParameter(thumbnail, "thumbnail");
        this.landmarks = landmarks;
        this.thumbnail = thumbnail;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        List<MakeUpLandmark> groups = this.landmarks;
        // The count comes first so the reader knows how many landmarks to read before the
        // thumbnail.
        out.writeInt(groups.size());

        Iterator<MakeUpLandmark> iterator = groups.iterator();

        // Every group writes itself inline, so the reader must call MakeUpLandmark.CREATOR the same
        // number of times.
        while(iterator.hasNext()) {
            MakeUpLandmark it = iterator.next();
            it.writeToParcel(out, flags);
        }

        // Written last, after all landmarks, which is where createFromParcel reads it.
        out.writeString(this.thumbnail);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MakeUpLandmarks(landmarks=");
        sb.append(this.landmarks);
        sb.append(", thumbnail=");
        sb.append(this.thumbnail);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Combines landmarks then thumbnail with factor 31, matching the fields equals compares.
     */
    public int hashCode() {
        int result = this.landmarks.hashCode();
        result = result * 31 + this.thumbnail.hashCode();
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MakeUpLandmarks)) {
            return false;
        }
        MakeUpLandmarks other = (MakeUpLandmarks) o;
        return Intrinsics.areEqual(this.landmarks, other.landmarks) && Intrinsics.areEqual(this.thumbnail, other.thumbnail);
    }

    public static final Creator<MakeUpLandmarks> CREATOR = new Creator<MakeUpLandmarks>() {
        public MakeUpLandmarks createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int size = parcel.readInt();
            // Pre-sizes the list to the read count; a negative count makes ArrayList throw.
            ArrayList<MakeUpLandmark> list = new ArrayList<>(size);

            // Reads exactly size landmarks, one per pass, leaving the parcel positioned at the
            // thumbnail.
            for(int i = 0; i != size; ++i) {
                list.add(MakeUpLandmark.CREATOR.createFromParcel(parcel));
            }

            // A null thumbnail read from the parcel fails the constructor's non-null check and
            // throws.
            return new MakeUpLandmarks(list, parcel.readString());
        }

        public MakeUpLandmarks[] newArray(int size) {
            return new MakeUpLandmarks[size];
        }
    };
}
