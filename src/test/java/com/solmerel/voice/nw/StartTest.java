/*
 * Starts the app through the manifest's launch intent, as a launcher would. It then lets eleven
 * seconds of main-looper time pass and asserts that the loading overlay has hidden and the banner
 * holds an ad view. Last, it prints every visible text on the home screen and renders the window
 * into a 1080x1920 PNG; native graphics mode makes the drawing produce real pixels.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solmerel.voice.nw.helpers.AdsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as the launcher would, runs past the
 * loader, prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeThenLoaderHidesAndBannerShows() throws Exception {
        // Resolving the launch intent checks that the manifest's launcher entry is HomeActivity
        // instead of assuming it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(HomeActivity.class, home.getClass());
        // The loader flag is already set when setup returns, before any looper time passes.
        assertTrue(AdsHelper.isLoaderLoading);

        // Eleven seconds of looper time must cover the loader's delays, after which the flag has
        // to be clear.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);

        assertFalse(AdsHelper.isLoaderLoading);
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // The loader overlay is taken to be the last child of the layout's root view.
        assertEquals(View.GONE, root.getChildAt(root.getChildCount() - 1).getVisibility());
        // The banner container's first child must be the ad view added to it.
        assertTrue(((ViewGroup) home.findViewById(R.id.bannerR)).getChildAt(0) instanceof AdView);

        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("Home screen shows:" + shown);
        View decor = home.getWindow().getDecorView();
        // The decor view is measured and laid out by hand to the bitmap's exact size, so the
        // drawing fills the whole image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree, and each visible TextView, Button included, adds one bracketed line in tree order.
     */
    private static void collectTexts(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.append("\n  [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
