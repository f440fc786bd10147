// Stand-in for the swipe library's RecyclerView adapter (not served here): a RecyclerView adapter with a swipe item manager.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final SwipeItemManager mItemManger = new SwipeItemManager(this);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public abstract int getSwipeLayoutResourceId(int position);
}
