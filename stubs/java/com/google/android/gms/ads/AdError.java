// Stand-in for the ad SDK's ad error (not served here): carries nothing, since loads and shows never fail.
package com.google.android.gms.ads;

public class AdError {
}
