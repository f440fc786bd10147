// Stand-in for the ad SDK's ad listener (not served here): empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
