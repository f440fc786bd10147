/*
 * Initialises the Mobile Ads SDK when the process starts and keeps the single AppOpenManager in a
 * static field.
 */
package com.solmerel.voice.nw;

import android.app.Application;

import com.solmerel.voice.nw.helpers.AppOpenManager;
import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        // Created after the SDK is initialised, because its constructor starts an ad load at once.
        appOpenManager = new AppOpenManager(this);
    }
}
