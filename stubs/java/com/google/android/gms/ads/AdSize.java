// Stand-in for the ad SDK's banner size (not served here): only the standard banner.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
