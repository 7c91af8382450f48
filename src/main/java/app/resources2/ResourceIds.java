/*
 * Exposes one drawable resource id as a constant, set when the class loads.
 */
package app.resources2;

import com.fendenia.marionnaudfrance.R;

public final class ResourceIds {
  public static final int resourceId;

  static {
    resourceId = R.drawable.brows_types_2;
  }
}
