package com.mirivex.truckdrivingjobs.classes;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adapter positions of the visible items of a list, whichever layout manager it uses
 * (GridLayoutManager is a LinearLayoutManager). RecyclerView.NO_POSITION when nothing is shown.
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
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return lowest(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return highest(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastCompletelyVisibleItemPosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return highest(((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null));
        }
        return RecyclerView.NO_POSITION;
    }

    private static int lowest(int[] positions) {
        int lowest = RecyclerView.NO_POSITION;
        for (int position : positions) {
            if (position != RecyclerView.NO_POSITION && (lowest == RecyclerView.NO_POSITION || position < lowest)) lowest = position;
        }
        return lowest;
    }

    private static int highest(int[] positions) {
        int highest = RecyclerView.NO_POSITION;
        for (int position : positions) {
            if (position > highest) highest = position;
        }
        return highest;
    }
}
