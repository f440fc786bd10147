/*
 * Drives the effects screen through the custom-effect editor. A recording is opened and its
 * default play is allowed to finish. The custom row is then tapped, and the slider list replaces
 * the grid. One slider is dragged, and the test checks that its section header turns on in both
 * the model and the bound checkbox. The edited value is played and watched for in the log,
 * confirmed, and then read back from the stored settings. The test then picks a preset, returns to
 * custom to see the stored value replayed, and reopens and closes the editor. Playback and adapter
 * swaps happen asynchronously, so every step waits on activity state through TestSupport.waitFor.
 */
package com.solmerel.voice.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.solmerel.voice.nw.adapters.CustomEffectAdapter;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Job 4: the custom editor opens from the custom row, a slider turns its section on, confirm stores, back closes. */
@RunWith(RobolectricTestRunner.class)
public class CustomEditorTest {

    /**
     * Index of the custom row, used with both tapEffect and mEffects, so a change to the grid's
     * order must change this value.
     */
    private static final int CUSTOM_ROW = 5; // normal, effect_icon_1..4, custom
    /**
     * Prefix of the logged line for property 41; waitForLog appends the expected value and the
     * closing tag, so the whole message must match.
     */
    private static final String MULTIPLY_LOG = "<FilterElement Index='41' Value='";

    @Test
    public void sliderTurnsSectionOnConfirmStoresAndCustomRestoresThem() throws Exception {
        // Sends Robolectric log output to standard output, so a wait on a log line that never
        // comes can be followed in the console.
        ShadowLog.stream = System.out;
        EffectActivity activity = TestSupport.openRecording(TestSupport.recordedWav(2000), null).get();
        // The default play must start and then end before custom is tapped, so it cannot overlap
        // the custom play that is waited on below.
        TestSupport.waitFor("the default play", () -> activity.isSoundIsPlaying);
        TestSupport.waitFor("the default play to end", () -> !activity.isSoundIsPlaying);

        TestSupport.tapEffect(activity, CUSTOM_ROW);
        TestSupport.waitFor("the custom play", () -> activity.isSoundIsPlaying);
        // The editor counts as open only when the flag is set and the adapter has been swapped to
        // the slider adapter; checking only one of them could pass before the swap.
        TestSupport.waitFor("the slider list", () -> activity.customEfectOpen && activity.mRecyclerView.getAdapter() instanceof CustomEffectAdapter);
        TestSupport.waitFor("the custom play to end", () -> !activity.isSoundIsPlaying);

        // FREQUENCY (off) is row 1, its MULTIPLY slider (0.5..3, property 41) row 2.
        SeekBar seekBar = TestSupport.holder(activity.mRecyclerView, 2).itemView.findViewById(R.id.seekBar);
        // The slider works in 10000 steps; the later check only needs the value to land above 1.5,
        // not an exact figure.
        assertEquals(10000, seekBar.getMax());
        // The header starts unchecked, so the check after the drag shows that the drag itself
        // turned the section on.
        assertFalse(((HeaderCustomEffectItem) activity.mCustomEffectItems.get(1)).isChecked());
        drag(seekBar, seekBar.getWidth() * 3 / 4);
        ComponentCustomEffectItem multiply = (ComponentCustomEffectItem) activity.mCustomEffectItems.get(2);
        // Captured once and reused as the exact text expected in the log and in storage, so
        // Float.toString of this value must match what the player prints.
        float value = multiply.getValueForFmod();
        assertTrue("moved from the default 1.0: " + value, value > 1.5f);
        assertTrue(((HeaderCustomEffectItem) activity.mCustomEffectItems.get(1)).isChecked());
        // Runs pending main-thread work so row 1 is rebound before its checkbox is read; otherwise
        // the view could still show the old state.
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) TestSupport.holder(activity.mRecyclerView, 1).itemView.findViewById(R.id.checkedBoxC)).isChecked());

        // Clears earlier log lines so the wait below can only match a play started after the edit.
        ShadowLog.clear();
        // The toggle may still be checked from the custom play; unchecking it first makes the next
        // click start a new play instead of stopping one.
        if (activity.customPlayI.isChecked()) {
            activity.customPlayI.performClick();
        }
        activity.customPlayI.performClick();
        waitForLog(MULTIPLY_LOG + value + "'/>");

        // Confirm is the step that stores the values; the checks after it read them back through
        // the store, not from the activity's list.
        activity.customCheckI.performClick();
        TestSupport.waitFor("the grid", () -> !activity.customEfectOpen && !(activity.mRecyclerView.getAdapter() instanceof CustomEffectAdapter));
        // The current effect becomes the custom one, with ID 200, and the custom row stays
        // selected.
        assertEquals(200, activity.currentEffectID);
        assertTrue(((Effect) activity.mEffects.get(CUSTOM_ROW)).isSelected());
        // Fresh items with the header off and MULTIPLY at its default of 1; the lookup under
        // "default" must overwrite both with what confirm stored, within 0.001.
        ArrayList<Object> fresh = new ArrayList<>(Arrays.asList(new HeaderCustomEffectItem("FREQUENCY"),
                new ComponentCustomEffectItem("MULTIPLY", 3f, 0.5f, 1f, 41)));
        SaveEffectHelper.getInstance(activity).getCustomEffectItemForRecName("default", fresh);
        assertTrue(((HeaderCustomEffectItem) fresh.get(0)).isChecked());
        assertEquals(value, ((ComponentCustomEffectItem) fresh.get(1)).getValueForFmod(), 0.001f);

        // Another effect resets the values; custom again brings the stored ones back and plays them.
        TestSupport.tapEffect(activity, 1);
        // Once a preset has replaced custom, section 0 must be off, which shows that the preset
        // reset the custom values.
        TestSupport.waitFor("the preset", () -> activity.currentEffectID != 200);
        assertFalse(activity.fmodEffectActive(0));
        ShadowLog.clear();
        // With values stored, tapping custom replays them directly: the same log line appears
        // while customEfectOpen stays false.
        TestSupport.tapEffect(activity, CUSTOM_ROW);
        waitForLog(MULTIPLY_LOG + value + "'/>");
        assertFalse("saved custom plays without opening the editor", activity.customEfectOpen);

        // Edit opens the editor again; back closes it and stays on the screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        activity.editI.performClick();
        TestSupport.waitFor("the editor", () -> activity.mRecyclerView.getAdapter() instanceof CustomEffectAdapter);
        // Back must close only the editor: the activity keeps running and no alert dialog appears.
        activity.backI.performClick();
        TestSupport.waitFor("the editor to close", () -> !activity.customEfectOpen && !(activity.mRecyclerView.getAdapter() instanceof CustomEffectAdapter));
        assertFalse(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Drags the slider's thumb from the start to x as a finger would. */
    private static void drag(SeekBar seekBar, float x) {
        // All events share one down time and are spaced 10 ms apart, so the bar reads them as a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        // Starts at the left padding, where the track begins, and passes through the midpoint to
        // x, so the bar sees a drag rather than a jump.
        float[] xs = {seekBar.getPaddingLeft(), x / 2, x};
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitForLog(String line) {
        // Matches with equals, not contains, on tag "Stampa", so a logged value that differs even
        // in its last digit never satisfies the wait.
        TestSupport.waitFor(line, () -> ShadowLog.getLogsForTag("Stampa").stream().anyMatch(l -> l.msg.equals(line)));
    }
}
