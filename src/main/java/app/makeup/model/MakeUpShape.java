/*
 * Model of one makeup shape: a thumbnail, a name and a list of MakeUpLayer, keyed for Gson by
 * SerializedName and Parcelable for passing between components. It sits between MakeUpLandmark,
 * which parcels a list of shapes, and MakeUpLayer, which each shape parcels in turn. writeToParcel
 * writes thumbnail, name, the layer count and then each layer; the creator reads in that same
 * order, so reordering one side shifts every later read.
 */
package app.makeup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MakeUpShape implements Parcelable {
  public static final Parcelable.Creator<MakeUpShape> CREATOR = new MakeUpShape.MakeUpShapeCreator();
  @SerializedName("thumbnail")
  private final String thumbnail;
  @SerializedName("name")
  private final String name;
  @SerializedName("layers")
  private final List<MakeUpLayer> layers;

  public final List<MakeUpLayer> getLayers() {
    return this.layers;
  }

  public final String getName() {
    return this.name;
  }

  public final String getThumbnail() {
    return this.thumbnail;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * All three arguments must be non-null or Intrinsics throws; the layer list is kept by
   * reference.
   */
  public MakeUpShape(String thumbnail, String name, List<MakeUpLayer> layers) {
    super();
    Intrinsics.checkNotNullParameter(thumbnail, "thumbnail");
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(layers, "layers");
    this.thumbnail = thumbnail;
    this.name = name;
    this.layers = layers;
  }

  public boolean equals(Object other) {
    if(this != other) {
      if(other instanceof MakeUpShape) {
        MakeUpShape shape = (MakeUpShape)other;
        if(Intrinsics.areEqual(this.thumbnail, shape.thumbnail) && Intrinsics.areEqual(this.name, shape.name) && Intrinsics.areEqual(this.layers, shape.layers)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    // Folds the three fields with 31, e.g. field hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026, and
    // uses the same fields as equals.
    return (this.thumbnail.hashCode() * 31 + this.name.hashCode()) * 31 + this.layers.hashCode();
  }

  public String toString() {
    return "MakeUpShape(thumbnail=" + this.thumbnail + ", name=" + this.name + ", layers=" + this.layers + ")";
  }

  public void writeToParcel(Parcel out, int flag) {
    Intrinsics.checkNotNullParameter(out, "out");
    out.writeString(this.thumbnail);
    out.writeString(this.name);
    List<MakeUpLayer> layerList = this.layers;
    out.writeInt(layerList.size());
    Iterator<MakeUpLayer> iterator = layerList.iterator();

    while(iterator.hasNext()) {
      MakeUpLayer layer = iterator.next();
      layer.writeToParcel(out, flag);
    }

  }

  private static final class MakeUpShapeCreator implements Parcelable.Creator<MakeUpShape> {
    @Override
    public final MakeUpShape createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      String thumbnail = parcel.readString();
      String name = parcel.readString();
      int size = parcel.readInt();
      // Capacity matches the count read; a negative count throws here, and the loop then reads
      // exactly size layers.
      ArrayList<MakeUpLayer> layers = new ArrayList<>(size);
      for (int i = 0; i != size; i++) {
        layers.add(MakeUpLayer.CREATOR.createFromParcel(parcel));
      }
      return new MakeUpShape(thumbnail, name, layers);
    }

    @Override
    public final MakeUpShape[] newArray(int size) {
      return new MakeUpShape[size];
    }
  }

}
