package com.mirivex.truckdrivingjobs.classes;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore as the list nears its end. The page counter advances, and loading starts, only
 * when onLoadMore returns true.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    /**
     * into stays null, so the staggered layout manager allocates a new array on each call.
     */
    private int[] firstVisibleItems, into;
    private int previousTotal = 0;

    private boolean loading = true;
    /**
     * -1 selects "last item fully visible" mode. Any value of 0 or more selects threshold mode.
     */
    private int visibleThreshold = -1;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int current_page = 1;
    private boolean isDuplicate = false;

    private int lastCompletelyVisibleItem;
    private GridLayoutManager mGridLayoutManager;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layout) {
        if (layout instanceof StaggeredGridLayoutManager) {
            mStaggeredGridLayoutManager = (StaggeredGridLayoutManager) layout;
        }

        if (layout instanceof GridLayoutManager) {
            mGridLayoutManager = (GridLayoutManager) layout;
        }
    }

    public abstract boolean onLoadMore(int current_page);
    public abstract boolean duplicatesFound();
    //This happens many times a second during a scroll, so be wary of the code you place here.
    //We are given a few useful parameters to help us work out if we need to load some more data,
    //but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        lastCompletelyVisibleItem = new RecyclerViewPositionHelper(recyclerView).findLastCompletelyVisibleItemPosition();
        visibleItemCount = recyclerView.getChildCount();

        if (mGridLayoutManager != null) {
            totalItemCount = mGridLayoutManager.getItemCount();
            firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
        }

        if (mStaggeredGridLayoutManager != null) {
            //mStaggeredGridLayoutManager is in use.
            totalItemCount = mStaggeredGridLayoutManager.getItemCount();
            firstVisibleItems = mStaggeredGridLayoutManager.findFirstVisibleItemPositions(into);
            firstVisibleItem = firstVisibleItems[0];

            int lastVisibleItems[] = mStaggeredGridLayoutManager.findLastVisibleItemPositions(into);
            // For staggered grids, the highest last visible position across spans is used.
            // getIntMax gives 0 for an empty or all-negative array: [3, 5] gives 5.
            lastCompletelyVisibleItem = getIntMax(lastVisibleItems);
        }

        // This ends the wait for a load even though the item count did not grow, so the next
        // scroll can request again.
        if (duplicatesFound()) {
            loading = false;
            setIsDuplicate(false);
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading) {
            // A load counts as finished only when the item count grows past the last total. A page
            // that adds nothing keeps loading true.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if(visibleThreshold < 0) {
            // With 15 items, a fully visible index 14 gives 14 + 1 == 15 and triggers a load.
            if (!loading && lastCompletelyVisibleItem + 1 == totalItemCount) {
                if (onLoadMore(current_page)) {
                    current_page++;
                    loading = true;
                }
            }
        } else {
            // Loads when the items beyond the visible window number no more than the threshold
            // past the first visible one.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                if (onLoadMore(current_page)) {
                    current_page++;
                    loading = true;
                }
            }
        }
    }

    public void setIsDuplicate(boolean isDuplicate) {
        this.isDuplicate = isDuplicate;
    }

    public int getCurrentPage() {
        return current_page;
    }

    /**
     * loading is left as it is.
     */
    public void reset() {
        current_page = 1;
        previousTotal = 0;
        visibleThreshold = -1;
        lastCompletelyVisibleItem = 0;
    }

    private int getIntMax(int[] arr) {
        int maxNum = 0;
        for (int n : arr) {
            if (maxNum <= n) {
                maxNum = n;
            }
        }

        return maxNum;
    }

}
