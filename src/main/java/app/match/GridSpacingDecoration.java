/*
 * Spaces the items of a RecyclerView laid out in a fixed number of columns by setting each item's
 * offsets from its column index. With includeEdge the outer edges get spacing too; without it,
 * spacing goes only between items.
 */
package app.match;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Left and right are shared so every gap adds up to spacing. With 3 columns and
            // spacing 30: column 0 gets 30/10, column 1 gets 20/20 and column 2 gets 10/30, so
            // each inner gap is 10+20=30 and each outer edge is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
            // The last item gets a 2-pixel bottom instead of the full spacing, but only when the
            // layout manager is not a GridLayoutManager.
            if (position == state.getItemCount() - 1) {
                boolean isGridLayoutManager = parent.getLayoutManager() instanceof GridLayoutManager;
                if (!isGridLayoutManager) {
                    outRect.bottom = 2;
                }
            }
        } else {
            // With 3 columns and spacing 30: column 0 gets 0/20, column 1 gets 10/10 and column 2
            // gets 20/0, so the outer edges are 0 and each inner gap is 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
