// Stand-in for the ad SDK's load error (not served here): never raised, loads always succeed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
