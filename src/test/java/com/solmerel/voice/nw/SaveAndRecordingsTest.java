/*
 * Tests saving a recording through the save dialog and browsing the list of saved recordings, each
 * against a fresh store. The save tests open a recording, wait for its default play and open the
 * dialog with the save button. They then drive its name field and OK button and read back what the
 * store holds. The list tests seed the store with saveRecord and build the list screen. They use
 * synthesized touches to tap a row open into the effects screen and to swipe rows away, checking
 * files on disk. A counting shadow of MediaMetadataRetriever checks that every duration reader the
 * list opens is released again.
 */
package com.solmerel.voice.nw;

import static com.solmerel.voice.nw.TestSupport.RATE;
import static com.solmerel.voice.nw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.components.SaveDialog;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 5 and 6: saving through the save dialog; the saved recordings list. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndRecordingsTest {

    private SaveEffectHelper store;

    /** The store is a singleton outliving a test: each starts empty, as for a new user. */
    @Before
    public void freshStore() throws Exception {
        // Setting the private static sInstance to null by reflection makes the next getInstance
        // build a new store; this depends on that field's name.
        Field instance = SaveEffectHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = SaveEffectHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emptyNameIsRefusedThenFirstSaveStoresAndOpensTheList() throws Exception {
        File wav = TestSupport.recordedWav(500);
        ActivityController<EffectActivity> controller = TestSupport.openRecording(wav, null);
        EffectActivity activity = controller.get();
        SaveDialog dialog = openSaveDialog(activity);
        EditText name = dialog.findViewById(R.id.nameET);
        assertEquals("a new recording is titled and named so", "New recording", name.getText().toString());
        assertEquals("the typed name is readable on a dark field", activity.getColor(R.color.dialogFieldBgdColor),
                ((ColorDrawable) name.getBackground()).getColor());
        View ok = dialog.findViewById(R.id.okI);
        // An empty name is refused with a toast: the dialog stays open and nothing is stored.
        name.setText("");
        ok.performClick();
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(store.checkIfMyRecordingExsists());

        name.setText("My voice");
        ok.performClick();
        // The first save finishes the effects screen and starts the recordings list.
        waitFor("the list", activity::isFinishing);
        assertEquals(RecordedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("My voice"), store.loadRecordNames());
        // The store keeps the file path, the current effect and the screen's amplitude points
        // under the typed name.
        assertEquals(wav.getAbsolutePath(), store.getSoundPathForRecordName(activity, "My voice"));
        assertEquals(activity.currentEffectID, store.getEffectIdForRecordName("My voice"));
        assertEquals(activity.mPointAmpPom, store.getAmpPointsForRecordName("My voice"));
        // Tearing the screen down after the save must not remove the file.
        controller.pause().stop().destroy();
        assertTrue("a saved recording keeps its file", wav.exists());
    }

    @Test
    public void existingNameAsksBeforeOverwriting() throws Exception {
        // An existing record named "Taken" with effect 3, so any overwrite shows up as a changed
        // effect ID.
        store.saveRecord("Taken", "old.wav", new ArrayList<>(), 3, RATE);
        File wav = TestSupport.recordedWav(500);
        EffectActivity activity = TestSupport.openRecording(wav, null).get();
        SaveDialog dialog = openSaveDialog(activity);
        View ok = dialog.findViewById(R.id.okI);
        ((EditText) dialog.findViewById(R.id.nameET)).setText("Taken");

        ok.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name already used", shadowOf(ask).getTitle().toString());
        // The negative button cancels: the old record still has effect 3.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, store.getEffectIdForRecordName("Taken"));

        ok.performClick();
        // The positive button overwrites: there is still one name, now holding the activity's
        // effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the overwrite", () -> !dialog.isShowing());
        assertEquals(Arrays.asList("Taken"), store.loadRecordNames());
        assertEquals(activity.currentEffectID, store.getEffectIdForRecordName("Taken"));
        assertFalse("only the first save leaves", activity.isFinishing());
    }

    @Test
    @Config(shadows = OpenRetrievers.class)
    public void listShowsNewestFirstTapReopensItAndSwipeDeletes() throws Exception {
        // The counter and the hint flag are static, so they are reset for this test to start from
        // zero with the hint still unshown.
        OpenRetrievers.open = 0;
        HomeActivity.swipeToDeleteTutorialShowed = false;
        File older = wav("older.wav", 1000);
        File newer = wav("newer.wav", 2000);
        ArrayList<Integer> points = new ArrayList<>(Arrays.asList(300, 900, 600));
        store.saveRecord("older", "older.wav", new ArrayList<>(), 2, RATE);
        // "newer" is saved with effect 200, the custom one, plus custom settings: the header on
        // and MULTIPLY at 2.
        store.saveRecord("newer", "newer.wav", points, 200, RATE);
        HeaderCustomEffectItem frequency = new HeaderCustomEffectItem("FREQUENCY");
        frequency.setIsChecked(true);
        store.saveCustomEffectParamsForRecordName("newer", new ArrayList<>(Arrays.asList(frequency,
                new ComponentCustomEffectItem("MULTIPLY", 3f, 0.5f, 2f, 41))));

        RecordedActivity list = Robolectric.buildActivity(RecordedActivity.class).setup().get();
        assertEquals("Swipe left to delete", ShadowToast.getTextOfLatestToast());
        // Newest first. Durations come from the registered metadata, so 2000 ms shows as 00:02.
        // The icon follows the effect: custom_icon for 200, effect_icon_2 for 2.
        assertRow(list, 0, "newer", "00:02", R.drawable.custom_icon);
        assertRow(list, 1, "older", "00:01", R.drawable.effect_icon_2);

        // A tap at x = 40 on row 0 reopens "newer" in the effects screen.
        touch(list.mRecyclerView, TestSupport.holder(list.mRecyclerView, 0).itemView, 40, 40);
        Intent reopen = shadowOf(list).getNextStartedActivity();
        assertEquals(newer.getAbsolutePath(), reopen.getStringExtra("mRecordFilePath"));
        ActivityController<EffectActivity> controller = Robolectric.buildActivity(EffectActivity.class, reopen).setup();
        EffectActivity effects = controller.get();
        // Reopening loads the stored points into HomeActivity's static list and restores effect
        // 200. With focus, the play uses the stored custom settings: section 0 on and property 41
        // at 2.
        assertEquals(points, HomeActivity.mPointsAmplitude);
        assertEquals(200, effects.currentEffectID);
        controller.windowFocusChanged(true);
        waitFor("the play", () -> effects.isSoundIsPlaying);
        assertTrue(effects.fmodEffectActive(0));
        assertEquals(2f, effects.fmodGetPropertyValue(41), 0.001f);
        controller.pause();

        // Row 1 is "older"; deleting it removes both its file and its name.
        swipeAndDelete(list, 1);
        assertFalse(older.exists());
        assertEquals(Arrays.asList("newer"), store.loadRecordNames());
        assertEquals(2, list.mAdapter.getItemCount());

        // A second list screen must not show the hint again, so only one toast has been shown in
        // total.
        Robolectric.buildActivity(RecordedActivity.class).setup();
        assertEquals("the hint shows once", 1, ShadowToast.shownToastCount());
        // Each setDataSource raised the count and each release lowered it, so zero means every
        // reader was released.
        assertEquals("each duration read releases its retriever", 0, OpenRetrievers.open);
    }

    @Test
    public void deleteKeepsAFileStillNamedByAnotherRecord() throws Exception {
        File shared = wav("shared.wav", 1000);
        ArrayList<Integer> points = new ArrayList<>(Arrays.asList(4, 8));
        store.saveRecord("first", "shared.wav", points, 1, RATE);
        store.saveRecord("second", "shared.wav", points, 3, RATE);
        RecordedActivity list = Robolectric.buildActivity(RecordedActivity.class).setup().get();

        // Row 1 is "first", listed after the newer "second"; its file stays because "second" still
        // names it, and the points of "second" are untouched.
        swipeAndDelete(list, 1);

        assertEquals(Arrays.asList("second"), store.loadRecordNames());
        assertTrue(shared.exists());
        assertEquals(points, store.getAmpPointsForRecordName("second"));
    }

    /** Counts the host's metadata readers given a file and not yet released. */
    @Implements(MediaMetadataRetriever.class)
    public static class OpenRetrievers extends ShadowMediaMetadataRetriever {
        /**
         * Static, so it counts across every retriever the test creates; the test resets it before
         * use.
         */
        static int open;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Calls the stock shadow first, so metadata registered through addMetadata is still
            // returned.
            super.setDataSource(path);
            open++;
        }

        @Implementation
        protected void release() {
            open--;
        }
    }

    private static SaveDialog openSaveDialog(EffectActivity activity) {
        // Waits for the default play to start, then takes the latest dialog shown after the save
        // click as the save dialog.
        waitFor("the default play", () -> activity.isSoundIsPlaying);
        activity.saveI.performClick();
        return (SaveDialog) ShadowDialog.getLatestDialog();
    }

    /** A recording under its own name: recordedWav names files by the second. */
    private static File wav(String name, int ms) throws Exception {
        File made = TestSupport.recordedWav(ms);
        // Renaming gives two files made within the same second distinct names.
        File file = new File(made.getParentFile(), name);
        assertTrue(made.renameTo(file));
        // Registers the duration under the file's path, so the list's duration reader returns ms.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file;
    }

    private static void assertRow(RecordedActivity list, int position, String name, String duration, int icon) {
        View row = TestSupport.holder(list.mRecyclerView, position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.recordNameT)).getText().toString());
        assertEquals(duration, ((TextView) row.findViewById(R.id.recordDurationT)).getText().toString());
        assertSame(list.getDrawable(icon).getConstantState(), ((ImageView) row.findViewById(R.id.effectI)).getDrawable().getConstantState());
    }

    /** Drags the row left until delete shows, then taps where it was revealed. */
    private static void swipeAndDelete(RecordedActivity list, int position) {
        View row = TestSupport.holder(list.mRecyclerView, position).itemView;
        int width = list.mRecyclerView.getWidth();
        // A leftward drag from 90 to 10 percent of the width reveals the delete icon; the tap 10
        // px from the right edge lands where it appeared.
        touch(list.mRecyclerView, row, width * 0.9f, width * 0.1f);
        assertTrue(row.findViewById(R.id.deleteI).isShown());
        touch(list.mRecyclerView, row, width - 10, width - 10);
    }

    /** A finger on the list across the row's middle from fromX to toX; a tap when equal. */
    private static void touch(RecyclerView list, View row, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // row.getTop() is relative to the list, so y is the row's middle in the coordinates of the
        // events dispatched to the list.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Four evenly spaced moves, a quarter of the distance each (from 0.9w to 0.1w that is 0.2w
        // per step); they are skipped when fromX equals toX, so the gesture is a tap.
        for (int i = 1; i <= 4 && fromX != toX; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs pending main-thread work from the gesture before the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }
}
