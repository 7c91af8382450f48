/*
 * Draws a filled circle with a number in the top-right corner of one layer of a LayerDrawable,
 * used as a count badge on a menu icon. The static helpers find or create the badge in that layer,
 * set its count and invalidate the layer. draw paints nothing unless the count is positive.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

import com.fendenia.marionnaudfrance.R;

public class BadgeDrawable extends Drawable {

    private float textSize;
    private Paint  circlePaint;
    private Paint textPaint;
    private Rect  textBounds = new Rect();

    private String text = "";
    private boolean visible = false;

    /**
     * Both colour arguments are colour resource ids resolved here. A null context leaves the
     * paints and the text size unset.
     */
    public BadgeDrawable(final Context context, final int backgroundColor, final int textColor) {
        if (context != null) {

            Resources resources = context.getResources();
            textSize = resources.getDimensionPixelSize(R.dimen.buttonTextSize);

            circlePaint = new Paint();
            circlePaint.setColor(context.getResources().getColor(backgroundColor));
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);

            textPaint = new Paint();
            textPaint.setColor(context.getResources().getColor(textColor));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public static void setBadge(final Context context, final LayerDrawable badgeLayer, final int layerId, final int count,
            final int backgroundColor, final int textColor) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = badgeLayer.findDrawableByLayerId(layerId);
        // A badge already in the layer is reused, so on later calls the colour arguments are
        // ignored and only the count changes.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context, backgroundColor, textColor);
        }

        badge.setCount(count);
        // mutate stops the layer swap from changing other drawables that share this icon's
        // constant state.
        badgeLayer.mutate();
        badgeLayer.setDrawableByLayerId(layerId, badge);
        badgeLayer.invalidateSelf();
    }

    public static void setBadgeOnItem(final Context context, final MenuItem menuItem, final int count,
            final int backgroundColor, final int textColor) {

        // The item's icon must be a LayerDrawable with a layer whose id is ic_basket; any other
        // icon type makes this cast throw.
        final LayerDrawable badgeLayer = (LayerDrawable) menuItem.getIcon();
        setBadge(context, badgeLayer, R.id.ic_basket, count, backgroundColor, textColor);
    }

    public void setCount(final int count) {
        this.text = Integer.toString(count);
        // Zero or a negative count hides the badge but still updates the text. For example, 3
        // shows "3" and 0 hides it.
        this.visible = count > 0;
        this.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        final Rect bounds = getBounds();
        final float width = bounds.right - bounds.left;
        final float height = bounds.bottom - bounds.top;

        // For 48x48 bounds: min 48, half 24, minus 1 is 23, halved is radius 11.5, centred at
        // (36.5, 11.5), touching the top and right edges. Positions count from 0,0, not from
        // bounds.left or bounds.top.
        float radius = ((Math.min(width, height) * 1f / 2 - 1) / 2);
        float centerX = width - radius;
        float centerY = radius;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // Lowering the baseline by the glyph height divided by 2.2 roughly centres the digits
        // vertically on the circle.
        float textY = centerY + (textHeight / 2.2f);
        canvas.drawText(text, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
