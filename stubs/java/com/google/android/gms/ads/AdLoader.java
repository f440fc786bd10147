// Stand-in for the ad SDK's native ad loader (not served here): loads always succeed with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;

    AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
        mNativeListener = nativeListener;
    }

    /**
     * Hands over a blank ad at once on the calling thread and never fails, while the real SDK
     * loads over the network and may report an error.
     */
    public void loadAd(AdRequest adRequest) {
        if (mNativeListener != null) {
            mNativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mNativeListener);
        }
    }
}
