// Stand-in for Reddit's indicator-fast-scroll library (not served by any registry): a narrow view that shows the indicator currently touched on its FastScrollerView in a round bubble next to the finger, and nothing otherwise.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FastScrollerThumbView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 24 * getResources().getDisplayMetrics().density;
    private FastScrollItemIndicator.Text current;
    private float thumbY;

    public FastScrollerThumbView(Context context) { super(context); init(); }

    public FastScrollerThumbView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    private void init() {
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setupWithFastScroller(FastScrollerView fastScrollerView) {
        fastScrollerView.addSelectionListener((indicator, y) -> {
            current = (FastScrollItemIndicator.Text) indicator;
            // The scroller and the thumb share the parent's top, so the finger's y is the thumb's y.
            thumbY = y + fastScrollerView.getTop() - getTop();
            invalidate();
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = (int) Math.ceil(2 * radius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthSpec), getDefaultSize(w, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null) {
            return;
        }
        float x = getPaddingLeft() + radius;
        float y = Math.max(radius, Math.min(getHeight() - radius, thumbY));
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(current.getText(), x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
