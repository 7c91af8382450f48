// Stand-in for Reddit's indicator-fast-scroll library (not served by any registry): a narrow vertical strip listing the distinct indicators of a RecyclerView's items (rebuilt when the adapter's data changes); touching one scrolls the list to its first item.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class FastScrollerView extends View {
    /** Told the indicator under the finger, and null when the finger lifts; used by FastScrollerThumbView. */
    interface SelectionListener {
        void onSelected(FastScrollItemIndicator indicator, float y);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<SelectionListener> selectionListeners = new ArrayList<>();
    private final Map<FastScrollItemIndicator, Integer> firstPositions = new LinkedHashMap<>();
    private final List<FastScrollItemIndicator> indicators = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() { rebuild(); }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) { rebuild(); }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) { rebuild(); }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) { rebuild(); }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) { rebuild(); }
    };
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;
    private Function1<Integer, FastScrollItemIndicator> getItemIndicator;

    public FastScrollerView(Context context) { super(context); init(); }

    public FastScrollerView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    private void init() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    /** getItemIndicator is asked for each adapter position; a null answer leaves that item out. */
    public void setupWithRecyclerView(RecyclerView recyclerView, Function1<Integer, FastScrollItemIndicator> getItemIndicator) {
        // The library's setup also accepts an optional showIndicator filter for hiding indicators;
        // here every distinct non-null indicator is listed.
        this.recyclerView = recyclerView;
        this.getItemIndicator = getItemIndicator;
        rebuild();
    }

    void addSelectionListener(SelectionListener listener) { selectionListeners.add(listener); }

    private void rebuild() {
        RecyclerView.Adapter<?> current = recyclerView.getAdapter();
        if (current != adapter) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(observer);
            }
            adapter = current;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
        }
        firstPositions.clear();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            FastScrollItemIndicator indicator = getItemIndicator.invoke(position);
            if (indicator != null && !firstPositions.containsKey(indicator)) {
                firstPositions.put(indicator, position);
            }
        }
        indicators.clear();
        indicators.addAll(firstPositions.keySet());
        requestLayout();
        invalidate();
    }

    private float rowHeight() { return paint.getFontSpacing() * 1.2f; }

    private float top() { return (getHeight() - rowHeight() * indicators.size()) / 2f; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float width = paint.measureText("W");
        for (FastScrollItemIndicator indicator : indicators) {
            width = Math.max(width, paint.measureText(((FastScrollItemIndicator.Text) indicator).getText()));
        }
        int w = (int) Math.ceil(width + paint.getFontSpacing()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(rowHeight() * indicators.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indicators.size(); i++) {
            float baseline = top() + rowHeight() * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(((FastScrollItemIndicator.Text) indicators.get(i)).getText(), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicators.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (SelectionListener l : selectionListeners) {
                l.onSelected(null, event.getY());
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int index = (int) Math.floor((event.getY() - top()) / rowHeight());
        FastScrollItemIndicator indicator = indicators.get(Math.max(0, Math.min(indicators.size() - 1, index)));
        int position = firstPositions.get(indicator);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        for (SelectionListener l : selectionListeners) {
            l.onSelected(indicator, event.getY());
        }
        return true;
    }
}
