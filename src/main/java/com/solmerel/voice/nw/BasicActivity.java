package com.solmerel.voice.nw;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the screens: loads the banner and hands it to onBannerLoaded once it is ready.
 */
public class BasicActivity extends Activity {

    protected void initBanner() {
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onBannerLoaded(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void onBannerLoaded(AdView adView) {
    }
}
