/*
 * Adds mSpace pixels below every row, the last one included, and no space on any other side.
 */
package com.solmerel.voice.nw.helpers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space below each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    /**
     * Takes pixels; dp values need converting first, for example with PixelUtil.
     */
    public DividerItemDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;
    }
}
