// Stand-in for the ad SDK's banner view (not served here): a blank grey box of the ad size that always loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize = AdSize.BANNER;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Marks the ad loaded and calls onAdLoaded at once on the calling thread, while the real SDK
     * loads asynchronously and can fail.
     */
    public void loadAd(AdRequest adRequest) {
        mLoaded = true;
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = mLoaded ? (int) (mAdSize.mWidth * density) : 0;
        int height = mLoaded ? (int) (mAdSize.mHeight * density) : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
