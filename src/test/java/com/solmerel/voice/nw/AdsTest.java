/*
 * A Robolectric test that follows the ad flow from start to the recordings list. It saves three
 * recordings and starts HomeActivity. It checks that an app-open ad is loaded, and that the held
 * ad is replaced after the loader overlay hides and again after the app leaves and returns. It
 * then opens RecordedActivity through the recordings button and checks the banner, the position
 * and loading of the native slot, and that stopping the screen turns the slot into an EmptyItem.
 * Showing is detected by reading the manager's private ad field, because a shown ad is released
 * and a new one loaded.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.solmerel.voice.nw.adapters.BasicAdapter;
import com.solmerel.voice.nw.helpers.AppOpenManager;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.MyRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Job 10: the app-open ad after the loader and on return, the native slot of the saved recordings, their banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void appOpenAdShowsAfterLoaderAndRecordingsNativeSlotLoadsThenEmptiesOnStop() throws Exception {
        // A phone starts the manifest's providers with the process; Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        File wav = TestSupport.recordedWav(500);
        SaveEffectHelper saves = SaveEffectHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"first", "second", "third"}) {
            // All three records point to the same WAV and the same two amplitude points, so only
            // their names tell them apart.
            saves.saveRecord(name, wav.getName(), new ArrayList<>(Arrays.asList(1000, 2000)), 100, TestSupport.RATE);
        }

        // setup drives the activity through create, start and resume.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // The root layout's last child is taken as the loader overlay whose visibility is checked
        // later.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        Object loaded = appOpenAd();
        // The load was started when MyApplication built the manager.
        assertNotNull("an app-open ad is loaded at start", loaded);

        // A shown ad is used up and the manager loads the next one.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // Advancing the main looper 11 seconds lets any task posted with a delay up to that long
        // run before the overlay is checked.
        assertEquals(View.GONE, overlay.getVisibility());
        assertNotSame("the app-open ad shows after the loader", loaded, appOpenAd());

        // Leaving the app and coming back shows one through the process lifecycle.
        loaded = appOpenAd();
        // ProcessLifecycleOwner sends its stop after a short delay. Idling 1 second lets that stop
        // arrive, so the restart counts as a return to the foreground and fires ON_START.
        homeController.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        homeController.start().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame("the app-open ad shows on return", loaded, appOpenAd());

        home.findViewById(R.id.myRecordingsB).performClick();
        // The Intent started by the click is reused to build RecordedActivity, as the real
        // navigation would.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        ActivityController<RecordedActivity> controller = Robolectric.buildActivity(RecordedActivity.class, next).setup();
        RecordedActivity recorded = controller.get();
        assertTrue(((ViewGroup) recorded.findViewById(R.id.bannerR)).getChildAt(0) instanceof AdView);

        // Newest first: third, [slot], second, first.
        ArrayList<Object> rows = recorded.myRecords;
        // Three records plus one ad slot make four rows, with the slot at index 1.
        assertEquals(4, rows.size());
        assertEquals("third", ((MyRecord) rows.get(0)).getName());
        assertEquals("second", ((MyRecord) rows.get(2)).getName());
        // Polls until the slot has become a loaded ad and its row's frame holds the view the
        // adapter adds for a loaded ad.
        TestSupport.waitFor("the native ad row", () -> rows.get(1) instanceof UnifiedNativeAd && adRowShown(recorded));

        controller.pause().stop();
        // The test expects stopping the screen to replace the ad with an EmptyItem while keeping
        // all three records.
        assertTrue(rows.get(1) instanceof BasicAdapter.EmptyItem);
        assertEquals(3, rows.stream().filter(r -> r instanceof MyRecord).count());
    }

    private static boolean adRowShown(RecordedActivity recorded) {
        RecyclerView.ViewHolder holder = recorded.mRecyclerView.findViewHolderForAdapterPosition(1);
        // A NativeAdItem row is left empty after removeAllViews, so exactly one child means the
        // loaded-ad view was bound.
        return holder != null && ((ViewGroup) holder.itemView).getChildCount() == 1;
    }

    private static Object appOpenAd() throws Exception {
        // The field is private, so reflection reads it from the static manager that MyApplication
        // holds.
        Field ad = AppOpenManager.class.getDeclaredField("mAppOpenAd");
        ad.setAccessible(true);
        return ad.get(MyApplication.appOpenManager);
    }
}
