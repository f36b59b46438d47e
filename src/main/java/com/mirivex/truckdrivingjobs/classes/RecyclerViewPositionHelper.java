package com.mirivex.truckdrivingjobs.classes;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter positions of the visible items of a list laid out by a LinearLayoutManager (the lists
 * use GridLayoutManager, which is one). RecyclerView.NO_POSITION when nothing is shown or the list
 * is laid out otherwise.
 */
public class RecyclerViewPositionHelper {
    private final RecyclerView.LayoutManager layoutManager;

    public RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int findFirstVisibleItemPosition() {
        return layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        return layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public int findLastCompletelyVisibleItemPosition() {
        return layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }
}
