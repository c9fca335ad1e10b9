/*
 * Converts the dp gap to pixels once, in the constructor, and insets every tile equally on all
 * four sides.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts a gap of the given size in dp between the grid's tiles: half of it on each side of every
 * tile.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // Example: 8 dp at density 2 is 16 px, so each side gets 8 px; the int cast truncates, so
        // 3 px gives 1.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Tiles on the grid's border also get the half gap on their outer side.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
