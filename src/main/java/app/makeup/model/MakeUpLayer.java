/*
 * Model of one makeup layer that holds only an image name, read by Gson under the imageName key
 * and parcelled as that single string. MakeUpShape writes and reads its layers through
 * writeToParcel and CREATOR here, so the one-string format must stay in step with that caller.
 */
package app.makeup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class MakeUpLayer implements Parcelable {
  public static final Parcelable.Creator<MakeUpLayer> CREATOR = new MakeUpLayer.MakeUpLayerCreator();
  @SerializedName("imageName")
  private final String imageName;

  public final String getImageName() {
    return this.imageName;
  }

  public int describeContents() {
    return 0;
  }

  public MakeUpLayer(String imageName) {
    super();
    Intrinsics.checkNotNullParameter(imageName, "imageName");
    this.imageName = imageName;
  }

  public boolean equals(Object other) {
    if(this != other) {
      if(other instanceof MakeUpLayer) {
        MakeUpLayer layer = (MakeUpLayer)other;
        if(Intrinsics.areEqual(this.imageName, layer.imageName)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    return this.imageName.hashCode();
  }

  public String toString() {
    return "MakeUpLayer(imageName=" + this.imageName + ")";
  }

  public void writeToParcel(Parcel out, int flag) {
    Intrinsics.checkNotNullParameter(out, "out");
    out.writeString(this.imageName);
  }

  private static final class MakeUpLayerCreator implements Parcelable.Creator<MakeUpLayer> {
    @Override
    public final MakeUpLayer createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      // A null string from the parcel makes the constructor's non-null check throw.
      return new MakeUpLayer(parcel.readString());
    }

    @Override
    public final MakeUpLayer[] newArray(int size) {
      return new MakeUpLayer[size];
    }
  }

}
