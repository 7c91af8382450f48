// Stand-in for sephiroth's RangeSeekBar library (not served by any registry): a plain View with two thumbs on 0..max that keeps start <= end, moves the nearer thumb on touch and tells its listener; draws a line and two circles.
package it.sephiroth.android.library.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface OnRangeSeekBarChangeListener {
        void onProgressChanged(RangeSeekBar seekBar, int start, int end, boolean fromUser);

        void onStartTrackingTouch(RangeSeekBar seekBar);

        void onStopTrackingTouch(RangeSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 10 * getResources().getDisplayMetrics().density;
    private OnRangeSeekBarChangeListener listener;
    private int max = 100;
    private int start;
    private int end;
    private boolean draggingStart;
    private boolean tracking;

    public RangeSeekBar(Context context) { super(context); }

    /**
     * The attributes go only to View here, so max, start and end always begin at 100, 0 and 0; the
     * library's view reads them from its layout attributes.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) { super(context, attrs); }

    public int getMax() { return max; }

    /** A negative max counts as 0; the thumbs are pulled back inside the new range. */
    public void setMax(int max) {
        this.max = Math.max(0, max);
        update(start, end, false);
    }

    public int getProgressStart() { return start; }

    public int getProgressEnd() { return end; }

    /** Both values are clamped to 0..max; if start is past end, the two are swapped. */
    public void setProgress(int start, int end) { update(start, end, false); }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) { this.listener = listener; }

    private void update(int newStart, int newEnd, boolean fromUser) {
        int s = Math.max(0, Math.min(max, newStart));
        int e = Math.max(0, Math.min(max, newEnd));
        if (s > e) {
            int t = s;
            s = e;
            e = t;
        }
        if (s == start && e == end) {
            return;
        }
        start = s;
        end = e;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, start, end, fromUser);
        }
    }

    private float left() { return getPaddingLeft() + radius; }

    private float trackWidth() { return Math.max(1f, getWidth() - getPaddingRight() - radius - left()); }

    private float xOf(int value) { return left() + (max == 0 ? 0 : trackWidth() * value / max); }

    private int valueAt(float x) { return Math.round((x - left()) / trackWidth() * max); }

    /** The dragged thumb goes to value but stops at the other thumb instead of passing it. */
    private void drag(int value) {
        update(draggingStart ? Math.min(value, end) : start, draggingStart ? end : Math.max(value, start), true);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, left() + trackWidth(), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xOf(start), y, xOf(end), y, paint);
        canvas.drawCircle(xOf(start), y, radius, paint);
        canvas.drawCircle(xOf(end), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dStart = Math.abs(event.getX() - xOf(start));
                float dEnd = Math.abs(event.getX() - xOf(end));
                // On a tie (thumbs on top of each other) the side of the touch decides.
                draggingStart = dStart < dEnd || (dStart == dEnd && value < start);
                tracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                drag(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    drag(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
