/*
 * Covers the current activity's layout with a full-screen splash overlay and a horizontal progress
 * bar that fills over ten seconds. It then hides the overlay, first showing an app-open ad if
 * MyApplication reports one available. The helper is a first-instance singleton: only the first
 * constructor call registers itself and starts the loader, and later constructions do nothing. The
 * static isLoaderLoading flag is set while the overlay counts down. It is cleared when the timer
 * finishes, after the ad callback runs, or when stopLoader ends it early.
 */
package com.solmerel.voice.nw.helpers;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solmerel.voice.nw.MyApplication;
import com.solmerel.voice.nw.R;
import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

    private static AdsHelper instance;
    /**
     * Built once by the first constructor and shared statically; it stays null until then.
     */
    public static AdRequest adRequest;
    /**
     * Boxed Boolean that other code reads as a global flag for whether the loader is showing.
     */
    public static Boolean isLoaderLoading = false;
    private ProgressBar progressBar;
    /**
     * Current progress value, advanced by one on every timer tick and reset to 0 when the overlay
     * hides.
     */
    private int pom;
    private CountDownTimer countDownTimer;
    private String TAG = this.getClass().getSimpleName() + "TAG";
    private RelativeLayout relativeLayout;

    public AdsHelper(Activity activity, String deviceID) {
        // Only the first instance does any work; a later construction returns early with its own
        // fields unset, so callers should use getInstance.
        if (instance != null) {
            return;
        }
        instance = this;

        startLoading(activity);

        adRequest = new AdRequest.Builder().build();
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    private void showLoading(Activity activity) {
        relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setOnClickListener(null);
        relativeLayout.setOnTouchListener(null);

        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(null);
        imageView.setOnTouchListener(null);

        // The horizontal style gives a determinate bar from 0 to 100; the default progress style
        // is a spinner.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pins the bar 50 pixels above the bottom, with 30 pixels of side padding, as raw pixel
        // values that are not scaled for density.
        layoutParams.setMargins(0, 0, 0, 50);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setPadding(30, 0, 30, 0);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.loading_style_horizontal));
        progressBar.setOnClickListener(null);
        progressBar.setOnTouchListener(null);


        relativeLayout.addView(imageView);
        relativeLayout.addView(progressBar);


        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The overlay is added to the first child of the content view, so that child must be a
        // ViewGroup; otherwise the cast or the call throws, and startLoading catches and logs the
        // exception.
        ViewGroup myLayout = (ViewGroup) rootView.getChildAt(0);
        myLayout.addView(relativeLayout);

        // getIdentifier returns 0 when no drawable has that name, in which case a solid background
        // color is used instead.
        if (activity != null && activity.getResources().getIdentifier("loading_splash", "drawable", activity.getPackageName()) != 0) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.loading_splash));
        } else {

            // Context.getColor exists from API 23; older versions go through the resources call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundColor(activity.getColor(R.color.loader_screen_color));
            } else {
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.loader_screen_color));
            }
        }
    }

    public void startLoading(Activity activity) {
        Log.i(TAG, "startLoading");
        // A failure while building the overlay is only logged, and the timer still starts.
        try{
            showLoading(activity);
        }catch (Exception e){
            Log.i(TAG, "Error loader");
        }

        pom = 0;
        isLoaderLoading = true;
        // Ten seconds with a tick every 100 ms gives about 100 ticks, so pom climbs from 0 toward
        // the bar's maximum of 100; onFinish sets exactly 100 because the tick count is not exact.
        countDownTimer = new CountDownTimer(10000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(pom++);
            }

            @Override
            public void onFinish() {
                // relativeLayout is null only when showLoading threw before creating it; in that
                // case nothing in this block runs.
                if (relativeLayout != null) {
                    progressBar.setProgress(100);
                    isLoaderLoading = false;
                    if (MyApplication.appOpenManager.isAdAvailable()) {
                        // The overlay stays visible behind the ad and is hidden only inside the
                        // callback passed to showAdIfAvailable.
                        MyApplication.appOpenManager.showAdIfAvailable(() -> {
                            relativeLayout.setOnClickListener(null);
                            relativeLayout.setOnTouchListener(null);
                            relativeLayout.setVisibility(View.GONE);
                            pom = 0;
                            isLoaderLoading = false;
                        });
                    } else {
                        relativeLayout.setOnClickListener(null);
                        relativeLayout.setOnTouchListener(null);
                        relativeLayout.setVisibility(View.GONE);
                        pom = 0;
                        isLoaderLoading = false;
                    }
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Cancelling the timer means onFinish never runs, so no ad is shown from here; isLoaderLoading
     * is reset here instead.
     */
    public void stopLoader() {
        if (relativeLayout != null) {
            countDownTimer.cancel();
            isLoaderLoading = false;
            progressBar.setProgress(100);
            relativeLayout.setOnClickListener(null);
            relativeLayout.setOnTouchListener(null);
            relativeLayout.setVisibility(View.GONE);
        }
    }
}
