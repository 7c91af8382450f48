/*
 * Reports the page index of the visible items as the list scrolls. The scroll listener added in
 * the constructor works only with a LinearLayoutManager. If items per page is not set, it derives
 * that number from the first visible span. It then divides the first visible position by it and
 * calls the page listener each time the index changes. currentPage and itemsPerPage are shared
 * between the listener and the public accessors.
 */
package com.gartetra.consumeraswatson.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PaginatedRecyclerView extends RecyclerView {
    private int currentPage = 0;
    private int itemsPerPage = 0;
    RecyclerView.OnScrollListener scrollListener;
    private OnPageChangeListener pageChangeListener;

    public PaginatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // Derived once from the first visible span: positions 0 to 4 visible gives 4.
                    // A single visible item gives 0, so the value is derived again on the next
                    // scroll.
                    if (itemsPerPage == 0) { // Set items per page
                        itemsPerPage = lastVisibleItemPosition - firstVisibleItemPosition;
                    }

                    int totalNumberOfItems = layoutManager.getItemCount();
                    if (itemsPerPage > 0) {
                        // Example: itemsPerPage 4 and first visible position 9 give page 2. The
                        // listener fires only on a change while the adapter has items; currentPage
                        // starts at 0, so page 0 is never reported first.
                        int calculatedCurrentPage = (firstVisibleItemPosition) / itemsPerPage;
                        if (calculatedCurrentPage != currentPage && totalNumberOfItems != 0) {
                            currentPage = calculatedCurrentPage;
                            pageChangeListener.onPageChange(currentPage);
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        addOnScrollListener(scrollListener);
    }

    public interface OnPageChangeListener {
        void onPageChange(int page);
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    /**
     * Any value above 0 replaces the derived size; 0 makes the next scroll derive it again. A null
     * Integer throws when it is unboxed.
     */
    public void setItemsPerPage(Integer itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    /**
     * The scroll listener calls this listener without a null check, so it must be set before the
     * list can reach another page.
     */
    public void setOnPageChange(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
