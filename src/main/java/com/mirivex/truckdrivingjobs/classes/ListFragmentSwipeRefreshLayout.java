/*
 * A SwipeRefreshLayout that asks the given RecyclerView whether it can still scroll up, so the
 * pull-to-refresh gesture starts only once the list is at its top.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {
    private RecyclerView recyclerView;

    public ListFragmentSwipeRefreshLayout(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }
    @Override
    public boolean canChildScrollUp() {
        // A list that is not visible never blocks the refresh gesture.
        if(recyclerView.getVisibility() == View.VISIBLE) return canListViewScrollUp(recyclerView);
        return false;
    }
    private static boolean canListViewScrollUp(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(-1);
    }
}
