/*
 * Draws a colour swatch into an ImageView from a hex string. Two shape drawables are copied from
 * icon resources, sized and filled with the colour, then put in a state list that shows one when
 * the view is selected and the other otherwise. A further icon drawable is layered on top.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.ImageView;

import com.fendenia.marionnaudfrance.R;
import app.resids.IconIds;

public class SwatchDrawables {

    private static LayerDrawable createSwatchDrawable(Resources resources, String swatchColor) {
        // mutate gives this drawable its own state, so setting its size and colour does not change
        // other users of the same resource. The resource must inflate to a GradientDrawable or the
        // cast fails.
        GradientDrawable selectColorDrawable = (GradientDrawable) resources
                .getDrawable(IconIds.iconSecondaryId).mutate();
        selectColorDrawable.setSize(resources.getDimensionPixelSize(R.dimen.iconPrimarySize),
                resources.getDimensionPixelSize(R.dimen.iconPrimarySize));
        // Color.parseColor accepts forms such as #FF0000 or #80FF0000. A bad string is printed,
        // and the shape keeps its resource colour.
        try {
            selectColorDrawable.setColor(Color.parseColor(swatchColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        GradientDrawable selectedColorDrawable = (GradientDrawable) resources.getDrawable(IconIds.iconAltId).mutate();
        selectedColorDrawable.setSize(resources.getDimensionPixelSize(R.dimen.iconAltSize),
                resources.getDimensionPixelSize(R.dimen.iconAltSize));
        try {
            selectedColorDrawable.setColor(Color.parseColor(swatchColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StateListDrawable backgroundSelector = new StateListDrawable();
        // States are matched in order, so the selected entry must come before the WILD_CARD entry,
        // which matches every state.
        backgroundSelector.addState(new int[]{android.R.attr.state_selected}, selectedColorDrawable);
        backgroundSelector.addState(StateSet.WILD_CARD, selectColorDrawable);
        // Layer order puts the state list underneath and draws the iconLargeId drawable over it.
        return new LayerDrawable(new Drawable[]{backgroundSelector, resources.getDrawable(IconIds.iconLargeId)});
    }

    public static void setSwatchColor(ImageView iconImage, String colorHex) {
        // Resources come from the view's own context, so sizes follow that context's density and
        // configuration.
        Resources resources = iconImage.getContext().getResources();
        iconImage.setImageDrawable(createSwatchDrawable(resources, colorHex));
    }
}
