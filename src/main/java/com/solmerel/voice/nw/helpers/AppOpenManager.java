/*
 * Built once with the Application. It registers for activity callbacks to track the current
 * activity and for process lifecycle events. On each process-level start it tries to show the held
 * ad, unless AdsHelper.isLoaderLoading is set. fetchAd keeps at most one load in flight and skips
 * loading while an ad is held. A shown ad is dropped when it is dismissed or fails to show, and
 * another load starts.
 */
package com.solmerel.voice.nw.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.solmerel.voice.nw.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps one app-open ad loaded and shows it when the app comes to the foreground, unless the
 * loader of AdsHelper is still running.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application mApplication;
    private AppOpenAd mAppOpenAd;
    /**
     * Reset on both load outcomes, so a failed load lets the next fetchAd try again.
     */
    private boolean mIsLoadingAd = false;
    /**
     * Set only once the ad is actually on screen, and cleared in finishShow; it blocks a second
     * show while one is up.
     */
    private boolean mIsShowingAd = false;
    /**
     * Updated on every start and resume, and cleared only when that same activity is destroyed.
     */
    private Activity mCurrentActivity;

    public AppOpenManager(Application application) {
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(this);
        // The process lifecycle sends ON_START when the app as a whole comes to the foreground,
        // not on each activity start.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The first load starts at construction, so an ad may be ready by the first start.
        fetchAd();
    }

    private void fetchAd() {
        if (mIsLoadingAd || isAdAvailable()) {
            return;
        }
        mIsLoadingAd = true;
        AppOpenAd.load(mApplication, mApplication.getString(R.string.appOpen), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                        mAppOpenAd = appOpenAd;
                        mIsLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mIsLoadingAd = false;
                    }
                });
    }

    public boolean isAdAvailable() {
        return mAppOpenAd != null;
    }

    /**
     * The listener runs when the shown ad closes or fails, or at once when no ad is shown.
     */
    public void showAdIfAvailable(final OnShowAdCompleteListener listener) {
        // Any blocking reason (already showing, no ad, or no activity) makes the listener run at
        // once, so a caller never waits for nothing.
        if (mIsShowingAd || !isAdAvailable() || mCurrentActivity == null) {
            if (!isAdAvailable()) {
                // A load starts here only when no ad is held; if the ad is held but the ad is busy
                // or there is no activity, nothing is fetched.
                fetchAd();
            }
            listener.onShowAdComplete();
            return;
        }
        mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                mIsShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                finishShow(listener);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                finishShow(listener);
            }
        });
        mAppOpenAd.show(mCurrentActivity);
    }

    private void finishShow(OnShowAdCompleteListener listener) {
        // The used ad is released before fetchAd runs, because fetchAd returns early while an ad
        // is held.
        mAppOpenAd = null;
        mIsShowingAd = false;
        fetchAd();
        listener.onShowAdComplete();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!AdsHelper.isLoaderLoading) {
            // The empty listener means nothing is waiting for the show to finish.
            showAdIfAvailable(() -> {
            });
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Compared by identity, so destroying a background activity does not clear a newer current
        // one.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}
