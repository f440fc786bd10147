/*
 * Checks the effects screen with native graphics, so bitmaps carry real pixels. The first test
 * follows a 4-second recording through several stages: its drawn waveform and six-row grid, the
 * default preset's play, a tapped preset, a stop from the play toggle, and a trimmed replay. It
 * replaces the waveform animation view with a subclass that records each play's span and duration.
 * A second test calls clickOnPlay on a screen without window focus and reads which sections and
 * property values each preset sets. A third drags the range thumbs of a long recording to check
 * the time label. All three use the helpers activeSections, screen and drag.
 */
package com.solmerel.voice.nw;

import static com.solmerel.voice.nw.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solmerel.voice.nw.components.AmplitudeSurfaceView;
import com.solmerel.voice.nw.components.RangeSeekBar;
import com.solmerel.voice.nw.helpers.ResHelper;
import com.solmerel.voice.nw.models.Effect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Job 3: waveform, effect grid, default and tapped presets playing, the play toggle, trimming. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    @Test
    public void gridPlaysPresetsToggleStopsAndTrimPlaysHalf() throws Exception {
        EffectActivity activity = TestSupport.openRecording(TestSupport.recordedWav(4000), null).get();
        // Both the waveform image and the animation bitmap must have something drawn at their
        // centre.
        assertDrawn(((BitmapDrawable) activity.mAmplitudeView.getDrawable()).getBitmap());
        assertDrawn(activity.pathToBitmapHelper.getBitmapForAnimation());
        // Six rows: normal, the four presets found under effect_icon_, and custom.
        assertEquals(6, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("normal_icon", "effect_icon_1", "effect_icon_2", "effect_icon_3", "effect_icon_4", "custom_icon"),
                activity.mEffects.stream().map(e -> ((Effect) e).getResName()).collect(Collectors.toList()));
        // Row 1, the first preset, is selected on opening rather than normal.
        assertTrue("first preset selected", ((Effect) activity.mEffects.get(1)).isSelected());

        waitFor("the default play", () -> activity.isSoundIsPlaying);
        // The play toggle mirrors playback: it is checked while the default play runs and
        // unchecked once it ends.
        assertTrue(activity.customPlayI.isChecked());
        assertEquals("effect_1: PITCH", Arrays.asList(1), activeSections(activity));
        waitFor("the default play to end", () -> !activity.isSoundIsPlaying);
        assertFalse(activity.customPlayI.isChecked());

        // Records each play's (start %, end %, ms) as the player reports it.
        List<int[]> plays = new CopyOnWriteArrayList<>();
        // Swaps in a view whose startAnimation records each call with a positive duration, so
        // every entry in plays stands for one real play.
        activity.mAmplitudeSurfaceView = new AmplitudeSurfaceView(activity) {
            @Override
            public synchronized void startAnimation(int startPct, int endPct, int durationMs, boolean loop) {
                if (durationMs > 0) {
                    plays.add(new int[]{startPct, endPct, durationMs});
                }
            }
        };
        TestSupport.tapEffect(activity, 3);
        waitFor("effect_3 to play", () -> plays.size() == 1);
        assertTrue(((Effect) activity.mEffects.get(3)).isSelected() && activity.customPlayI.isChecked());
        assertEquals("effect_3: FREQUENCY", Arrays.asList(0), activeSections(activity));
        assertEquals(1.5f, activity.fmodGetPropertyValue(41), 0.001f);
        // Preset 3 plays the whole span, 0 to 100 percent, in two thirds of the recording's
        // length: 4000 ms at MULTIPLY 1.5 gives 4000 * 2 / 3 = 2666 ms.
        assertArrayEquals(new int[]{0, 100, 4000 * 2 / 3}, plays.get(0));

        // Wall-clock time of the tap; the stop must arrive before the play's own duration would
        // have run out.
        long tapped = System.currentTimeMillis();
        activity.customPlayI.performClick();
        waitFor("the toggle's stop", () -> !activity.isSoundIsPlaying);
        assertTrue("before the span's end", System.currentTimeMillis() - tapped < plays.get(0)[2]);
        assertFalse(activity.customPlayI.isChecked());

        // Moving the start thumb to 25 percent of 4 s shows 00:01 (the thumb's time) while moving
        // and 00:03 (the span left) after release. Moving the end thumb to 75 percent shows 00:03,
        // then 00:02 for the 25 to 75 span.
        assertArrayEquals(new String[]{"00:01", "00:03"}, drag(activity, 0, 25));
        assertArrayEquals(new String[]{"00:03", "00:02"}, drag(activity, 100, 75));
        TestSupport.tapEffect(activity, 3);
        waitFor("the trimmed play", () -> plays.size() == 2);
        // The trimmed play covers 25 to 75 percent and lasts half the full play's time, because
        // half the recording remains.
        assertArrayEquals(new int[]{25, 75, plays.get(0)[2] / 2}, plays.get(1));
        waitFor("the trimmed play to end", () -> !activity.isSoundIsPlaying);
        assertFalse(activity.customPlayI.isChecked());
    }

    @Test
    public void presetTurnsOnOnlyItsSectionsAndNormalNone() throws Exception {
        EffectActivity activity = screen(300);
        activity.clickOnPlay(4); // effect_4.xml: 6..9, the values of ECHO, the fifth section
        assertEquals(Arrays.asList(4), activeSections(activity));
        float[] echo = new float[4];
        for (int i = 0; i < 4; i++) {
            echo[i] = activity.fmodGetPropertyValue(6 + i);
        }
        // Properties 6 to 9 must hold exactly the preset's four values.
        assertArrayEquals(new float[]{300f, 0f, 50f, -6f}, echo, 0.01f);

        // Normal (100) has no effect_100.xml: every section off, the preset's values gone.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        activity.clickOnPlay(100);
        assertEquals(Arrays.asList(), activeSections(activity));
        // Property 6 falls back to 500 instead of the preset's 300, so turning the sections off
        // also reset their values.
        assertEquals(500f, activity.fmodGetPropertyValue(6), 0.01f);
    }

    @Test
    public void rangeLabelShowsThumbTimeThenSpanLength() throws Exception {
        EffectActivity activity = screen(150000);
        // Before any trim, 150000 ms shows as 02:30.
        assertEquals("02:30", activity.timeT.getText().toString());

        // 40 percent of 150 s puts the start thumb at 60 s, shown as 01:00 while moving, and
        // leaves 90 s, shown as 01:30 after release.
        assertArrayEquals(new String[]{"01:00", "01:30"}, drag(activity, 0, 40));
        // The end thumb dragged below the start one stops there: an empty span.
        assertArrayEquals(new String[]{"01:00", "00:00"}, drag(activity, 100, 30));
        // The player's end position is pinned at 40 percent too, the start thumb's place.
        assertEquals(40f, activity.fmodGetEndPosition(), 0f);
    }

    private static void assertDrawn(Bitmap bitmap) {
        // An opaque centre means something was drawn; a transparent corner means the background
        // stays see-through.
        assertTrue(Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }

    private static List<Integer> activeSections(EffectActivity activity) {
        // Asks each section index from 0 through 10 inclusive whether it is active, and returns
        // the active indices in order.
        return IntStream.rangeClosed(0, 10).filter(activity::fmodEffectActive).boxed().collect(Collectors.toList());
    }

    /** The screen for a recording of ms, without window focus, so no waveform and no play yet. */
    private static EffectActivity screen(int ms) throws Exception {
        // Fills the static list of preset icon names here, because the screen is built directly
        // rather than from HomeActivity.
        HomeActivity.resourcesNames = ResHelper.getResNames(RuntimeEnvironment.getApplication(), "effect_icon_");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class)
                .putExtra("mRecordFilePath", TestSupport.recordedWav(ms).getAbsolutePath());
        return Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
    }

    /** Drags a range bar thumb; gives the time label while moving and after release. */
    private static String[] drag(EffectActivity activity, int fromPct, int toPct) {
        RangeSeekBar bar = activity.findViewById(R.id.rangeSekkBarR);
        // One percent of the bar's width, so callers can give thumb positions as percentages.
        float pct = bar.getWidth() / 100f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromPct * pct, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toPct * pct, y, 0));
        // The label is read between the move and the release, because it shows the thumb's time
        // while moving and the span length afterwards.
        String moving = activity.timeT.getText().toString();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toPct * pct, y, 0));
        return new String[]{moving, activity.timeT.getText().toString()};
    }
}
