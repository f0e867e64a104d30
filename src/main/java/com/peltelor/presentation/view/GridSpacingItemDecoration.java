/*
 * Adds spacing around grid items in a RecyclerView. For each child it looks up the adapter
 * position and takes the column as that position modulo spanCount. It then splits the spacing
 * between the item's left and right sides so every column ends up the same width. Positions added
 * through addSkipPositions get no offsets at all.
 */
package com.peltelor.presentation.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    /**
     * Adapter positions whose items get zero offsets; only contains is checked, so duplicates are
     * harmless.
     */
    private List<Integer> skipPositions = new ArrayList<>();

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public void addSkipPositions(List<Integer> positions) {
        skipPositions.addAll(positions);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int index = parent.getChildAdapterPosition(view);
        if (skipPositions.contains(index)) {
            return;
        }
        // Assumes each item takes one span; for example, position 7 with spanCount 3 lands in
        // column 1.
        int column = index % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right of 30/10, 20/20 and
            // 10/30, so each inner gap is 10+20 or 20+10 = 30, matching the outer edges; integer
            // division can drop a pixel when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (index < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Same split without outer edges: with spanCount 3 and spacing 30, the columns get
            // 0/20, 10/10 and 20/0, so inner gaps are 30 and the outer sides stay flush.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (index >= spanCount && index > 1) {
                outRect.top = spacing; // item top
            }
        }
    }
}
