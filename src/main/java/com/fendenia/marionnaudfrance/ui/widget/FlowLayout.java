/*
 * ViewGroup that places visible children left to right and starts a new row when the next child
 * would cross the right padding. onMeasure and onLayout apply the same wrap rule, so the measured
 * height matches the rows laid out. Rows are spaced by padding_normal, with no horizontal gap
 * between children.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fendenia.marionnaudfrance.R;

public class FlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attribs) {
        this(context, attribs, 0);
    }

    public FlowLayout(
            Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initSpacing();
    }

    private void initSpacing() {
        horizontalSpacing = 0;
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.padding_normal);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curX = getPaddingLeft();
        int curY = getPaddingTop();
        int width = r - l;
        int curMaxHeight = 0;

        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                curMaxHeight = Math.max(childHeight, curMaxHeight);

                // Example with width 300, padding 10 and children 120 wide: first x=10, then 130
                // (130+120+10=260 fits), then 250+120+10=380 exceeds 300, so the third child wraps
                // to x=10.
                if ((curX + childWidth + getPaddingRight()) > width) {
                    curX = getPaddingLeft();
                    curY = curY + verticalSpacing + curMaxHeight;
                    // The new row's height starts from the child that wrapped.
                    curMaxHeight = childHeight;
                }

                child.layout(curX, curY, curX + childWidth,
                        curY + childHeight);
                curX = curX + childWidth + horizontalSpacing;
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop();

        int currentWidth = getPaddingLeft();
        int currentHeight = 0;

        boolean newLine = false;

        // Width is 100 px when the spec is unspecified and at most 100 px under AT_MOST; only an
        // EXACTLY spec gives more.
        int maxWidth = ViewGroup.resolveSize(100, widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {

                // Children get the parent's full specs, without subtracting padding.
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0,
                                child.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0,
                                child.getLayoutParams().height));

                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();
                currentHeight = Math.max(childh, currentHeight);

                newLine = currentWidth + childw + getPaddingRight() > maxWidth;

                if (newLine) {
                    currentWidth = getPaddingLeft();
                    height += verticalSpacing + currentHeight;
                    currentHeight = childh;

                }

                currentWidth += childw + horizontalSpacing;
            }
        }

        // The last row is never closed inside the loop, so its height and the bottom padding are
        // added here.
        height += currentHeight;
        height += getPaddingBottom();

        setMeasuredDimension(maxWidth, ViewGroup.resolveSize(height, heightMeasureSpec));
    }
}
