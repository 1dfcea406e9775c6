/*
 * Adds equal gaps around RecyclerView items. It reads the span count from grid layouts so that the
 * whole first row gets a top gap.
 */
package com.common.library.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * space pixels left, right and below every item, and above the items of the first row.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        // Each item has space on both sides, so neighbours end up 2 * space apart while the outer
        // edges get space. With 8 that is 16 between items and 8 at the edges.
        outRect.right = space;
        outRect.bottom = space;
        // Any other layout manager, such as a LinearLayoutManager, counts as one span.
        int spans = 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spans = ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spans = ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // With 3 spans, positions 0 to 2 get the top gap. A view with no adapter position gets -1
        // and so no top gap.
        outRect.top = position >= 0 && position < spans ? space : 0;
    }
}
