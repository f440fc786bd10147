// Stand-in for the swipe library's item manager (not served here): remembers which rows are open by adapter position.
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemManager implements SwipeLayout.SwipeListener {
    private final RecyclerSwipeAdapter<?> mAdapter;
    private Attributes.Mode mMode = Attributes.Mode.Single;
    private final Set<Integer> mOpenPositions = new HashSet<>();
    private final Map<SwipeLayout, Integer> mShownLayouts = new HashMap<>();

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    public void bind(View itemView, int position) {
        SwipeLayout layout = itemView.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        mShownLayouts.put(layout, position);
        layout.setSwipeListener(this);
        if (mOpenPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(mShownLayouts.keySet())) {
            layout.close();
        }
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        Integer position = mShownLayouts.get(layout);
        if (mMode == Attributes.Mode.Single) {
            for (SwipeLayout other : new ArrayList<>(mShownLayouts.keySet())) {
                if (other != layout) {
                    other.close();
                }
            }
            mOpenPositions.clear();
        }
        if (position != null) {
            mOpenPositions.add(position);
        }
    }

    @Override
    public void onClose(SwipeLayout layout) {
        Integer position = mShownLayouts.get(layout);
        if (position != null) {
            mOpenPositions.remove(position);
        }
    }
}
