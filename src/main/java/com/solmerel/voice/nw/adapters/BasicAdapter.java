/*
 * Gives each row in mData a view type from its class. Ad slots and empty slots get a bare
 * FrameLayout holder, and every other row goes to the subclass's createViewHolder and bind.
 * Binding a NativeAdItem starts one load. When the load arrives, the ad object replaces the slot
 * in mData and the row is redrawn as a grey 50dp view. The adapter keeps the caller's list by
 * reference, so changes made elsewhere show here.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.utils.PixelUtil;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * Base of the lists. Subclasses create and bind their own rows; ad slots (NativeAdItem, and the
 * UnifiedNativeAd that replaces it once loaded) and empty slots (EmptyItem, null) are handled here
 * and never reach bind().
 */
public abstract class BasicAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * A subclass whose own getItemType returns 1 or 2 would have those rows routed to plain
     * holders by onCreateViewHolder.
     */
    private static final int ITEM = 0;
    private static final int NATIVE = 1;
    private static final int EMPTY = 2;

    protected Activity mActivity;
    protected ArrayList<Object> mData;
    /**
     * NativeAdItem does not override equals, so contains matches the same instance only; each slot
     * object is requested at most once, and separate slots load separately.
     */
    private ArrayList<NativeAdItem> mRequestedNatives = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BasicAdapter(Activity mActivity, ArrayList<Object> mData) {
        this.mActivity = mActivity;
        this.mData = mData;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public void bind(RecyclerView.ViewHolder holder, int position) {
    }

    public int getItemType(int position) {
        Object item = mData.get(position);
        if (item instanceof NativeAdItem || item instanceof UnifiedNativeAd) {
            return NATIVE;
        } else if (item == null || item instanceof EmptyItem) {
            return EMPTY;
        }
        return ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NATIVE || viewType == EMPTY) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PlainViewHolder(frameLayout);
        }
        return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mData.get(position);
        if (holder instanceof PlainViewHolder) {
            FrameLayout frameLayout = (FrameLayout) holder.itemView;
            // Holders are recycled between slots, so the views of an earlier ad are removed before
            // this slot is drawn.
            frameLayout.removeAllViews();
            if (item instanceof NativeAdItem) {
                // An unloaded slot stays an empty frame until its ad arrives.
                loadNative((NativeAdItem) item);
            } else if (item instanceof UnifiedNativeAd) {
                View adView = new View(mActivity);
                adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtil.dpToPx(mActivity, 50)));
                adView.setBackgroundColor(Color.LTGRAY);
                frameLayout.addView(adView);
            }
        } else {
            bind(holder, position);
        }
    }

    /**
     * Loads one ad per slot. The loaded ad takes the slot's place in mData; the row is refreshed
     * after the current layout pass, since the load may finish while the row is being bound.
     */
    private void loadNative(final NativeAdItem nativeAdItem) {
        if (mRequestedNatives.contains(nativeAdItem)) {
            return;
        }
        mRequestedNatives.add(nativeAdItem);
        new AdLoader.Builder(mActivity, mActivity.getString(R.string.nativeAd)).forUnifiedNativeAd(ad -> {
            // The slot is looked up by identity at arrival time, because the list may have
            // changed. If it has been removed (-1), the ad is dropped.
            int index = mData.indexOf(nativeAdItem);
            if (index != -1) {
                mData.set(index, ad);
                mHandler.post(() -> {
                    // Looked up again when the post runs, since the ad's position may have moved
                    // in the meantime.
                    int adIndex = mData.indexOf(ad);
                    if (adIndex != -1) {
                        notifyItemChanged(adIndex);
                    }
                });
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position.
        return 0;
    }

    static class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View v) {
            super(v);
        }
    }

    public static class NativeAdItem {
    }

    public static class EmptyItem {
    }
}
