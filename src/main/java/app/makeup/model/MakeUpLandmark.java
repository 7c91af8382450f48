/*
 * Model of a makeup landmark: a type string plus a list of MakeUpShape, read by Gson under the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel writes
 * the type, then the shape count, then each shape through its own writeToParcel. The nested
 * creator reads back in that same order, rebuilding shapes with MakeUpShape.CREATOR, so writer and
 * reader must change together. equals, hashCode and toString cover both fields.
 */
package app.makeup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MakeUpLandmark implements Parcelable {
  public static final Parcelable.Creator<MakeUpLandmark> CREATOR = new MakeUpLandmark.MakeUpLandmarkCreator();
  @SerializedName("type")
  private final String type;
  @SerializedName("shapes")
  private final List<MakeUpShape> shapes;

  public final List<MakeUpShape> getShapes() {
    return this.shapes;
  }

  public final String getType() {
    return this.type;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Both arguments must be non-null or Intrinsics throws; the list is stored by reference, so
   * later changes to it show through getShapes.
   */
  public MakeUpLandmark(String type, List<MakeUpShape> shapes) {
    super();
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(shapes, "shapes");
    this.type = type;
    this.shapes = shapes;
  }

  public boolean equals(Object other) {
    if(this != other) {
      if(other instanceof MakeUpLandmark) {
        MakeUpLandmark landmark = (MakeUpLandmark)other;
        if(Intrinsics.areEqual(this.type, landmark.type) && Intrinsics.areEqual(this.shapes, landmark.shapes)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    // Uses the same two fields as equals, so equal landmarks hash alike; the list's hash in turn
    // depends on each MakeUpShape.hashCode.
    return this.type.hashCode() * 31 + this.shapes.hashCode();
  }

  public String toString() {
    return "MakeUpLandmark(type=" + this.type + ", shapes=" + this.shapes + ")";
  }

  public void writeToParcel(Parcel out, int flag) {
    Intrinsics.checkNotNullParameter(out, "out");
    out.writeString(this.type);
    List<MakeUpShape> shapeList = this.shapes;
    out.writeInt(shapeList.size());
    Iterator<MakeUpShape> iterator = shapeList.iterator();

    while(iterator.hasNext()) {
      MakeUpShape shape = iterator.next();
      shape.writeToParcel(out, flag);
    }

  }

  private static final class MakeUpLandmarkCreator implements Parcelable.Creator<MakeUpLandmark> {
    @Override
    public final MakeUpLandmark createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      String type = parcel.readString();
      int size = parcel.readInt();
      ArrayList<MakeUpShape> shapes = new ArrayList<>(size);
      // Runs exactly size times, each pass consuming one shape's data; a negative count already
      // fails at the ArrayList capacity.
      for (int i = 0; i != size; i++) {
        shapes.add(MakeUpShape.CREATOR.createFromParcel(parcel));
      }
      return new MakeUpLandmark(type, shapes);
    }

    @Override
    public final MakeUpLandmark[] newArray(int size) {
      return new MakeUpLandmark[size];
    }
  }

}
