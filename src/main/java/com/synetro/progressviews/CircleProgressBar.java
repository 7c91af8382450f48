/*
 * Custom view that draws a light grey track ring with the progress arc over it. setProgress clamps
 * and stores the percentage, then invalidates; onDraw turns the value into a sweep angle from the
 * rotation's start. onSizeChanged computes square drawing bounds centred in the view. updateShader
 * rebuilds the gradient whenever the bounds or the gradient settings change, because the gradient
 * is centred on those bounds.
 */
package com.synetro.progressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.synetro.progressviews.rotation.ProgressCallback;
import com.synetro.progressviews.rotation.Rotation;

/**
 * A ring that fills clockwise from the top with the progress, given as a percentage (0 to 100).
 * The filled arc is drawn in one colour, or in a sweep gradient when one is set.
 */
public class CircleProgressBar extends View implements ProgressCallback {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Start angle of the arc, also used to rotate the gradient so its first colour lies where the
     * arc begins.
     */
    private final Rotation rotation = Rotation.DEFAULT;
    private float progress = 0f;
    private boolean gradientEnabled = false;
    private int[] gradientColors;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 4 dp stroke converted to pixels, e.g. 8 px at density 2.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps give the arc rounded ends, and each cap reaches half a stroke past the sweep.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.BLACK);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    @Override
    public void setProgress(float percentage) {
        // Example: 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0f, Math.min(100f, percentage));
        invalidate();
    }

    @Override
    public void reset() {
        setProgress(0f);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * With enabled set, the arc is painted with a sweep gradient through the colours, starting
     * where the progress starts; otherwise the plain colour is used again.
     */
    public void setLinearGradientProgress(boolean enabled, int[] colors) {
        gradientEnabled = enabled;
        gradientColors = colors;
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by half the stroke because a stroke is centred on the oval's edge; without the
        // inset, its outer half would be clipped.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        float left = (w - size) / 2 + inset;
        float top = (h - size) / 2 + inset;
        // Example: a 200x100 view with an 8 px stroke gives size 100, left 54, top 4, and a 92 px
        // square from (54,4) to (146,96).
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // Rebuilt here because the gradient's centre depends on the new bounds.
        updateShader();
    }

    private void updateShader() {
        // SweepGradient needs at least two colours, and the bounds must be laid out. Before the
        // first layout the bounds are empty, so onSizeChanged applies the gradient later.
        if (gradientEnabled && gradientColors != null && gradientColors.length > 1 && !bounds.isEmpty()) {
            SweepGradient gradient = new SweepGradient(bounds.centerX(), bounds.centerY(), gradientColors, null);
            Matrix matrix = new Matrix();
            // A sweep gradient starts at three o'clock, so it is rotated by the arc's start angle
            // to line up with the arc.
            matrix.setRotate(rotation.getDegrees(), bounds.centerX(), bounds.centerY());
            gradient.setLocalMatrix(matrix);
            progressPaint.setShader(gradient);
        } else {
            // With no shader, the paint's plain colour shows again.
            progressPaint.setShader(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full track is drawn first so the arc paints over it.
        canvas.drawOval(bounds, backgroundPaint);
        // The sweep is the percentage of 360 degrees; e.g. 25 gives 90 degrees.
        canvas.drawArc(bounds, rotation.getDegrees(), 360f * progress / 100f, false, progressPaint);
    }
}
