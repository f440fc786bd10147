/*
 * Tests the home screen's recorder against a scripted microphone source. The first test grants the
 * permission, records a few generated buffers and stops. It then checks the written WAV's header,
 * one sample and the amplitude list against what the source produced. Finally it follows the
 * started intent into the effects screen until the waveform is drawn and the recording has played.
 * The second test denies the permission and checks that a tap only asks for it and leaves no file
 * behind.
 */
package com.solmerel.voice.nw;

import static com.solmerel.voice.nw.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 2: record, stop, and the effects screen opens with the WAV and draws its waveform. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordThenStopOpensEffectsWithTheWavAndItsWaveform() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone: 10 ms of a tone per read, louder each read; remembers each read's peak.
        List<Integer> peaks = new CopyOnWriteArrayList<>();
        // Running count of samples handed out; it keeps the sine continuous across reads and gives
        // the expected data size.
        AtomicInteger samples = new AtomicInteger();
        // Each read hands over at most 441 samples. The amplitude rises by 500 per read and wraps
        // every ten reads: 1000, 1500, up to 5500, then back to 1000.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples and records no peak.
                    return 0;
                }
                int read = Math.min(size, 441);
                int amplitude = 1000 + 500 * (peaks.size() % 10);
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    // A sine with an eight-sample period (a step of π/4). It is indexed by the
                    // running sample count, so consecutive buffers join without a jump.
                    data[offset + i] = (short) (amplitude * Math.sin((samples.get() + i) * Math.PI / 4));
                    peak = Math.max(peak, Math.abs(data[offset + i]));
                }
                samples.addAndGet(read);
                peaks.add(peak);
                return read;
            }
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.recordB.performClick();
        assertEquals("Stop", home.recordB.getText().toString());
        // Waits for at least five buffers so the file and the amplitude list have content before
        // stopping.
        waitFor("a few buffers", () -> HomeActivity.mPointsAmplitude.size() >= 5);
        home.recordB.performClick();

        assertEquals("Record", home.recordB.getText().toString());
        File[] recs = new File(home.getFilesDir(), "rec").listFiles();
        assertEquals(1, recs.length);
        int[] header = TestSupport.readWavHeader(recs[0]);
        assertEquals(HomeActivity.mSampleRate, header[1]);
        // The data size must be 2 bytes per 16-bit sample times every sample produced, so no read
        // was dropped.
        assertEquals(samples.get() * 2, header[2]);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(recs[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 44 is where the data starts after the 44-byte header; the second sample, at byte
        // 46, is 1000 * sin(π/4), truncated to 707.
        assertEquals((short) (1000 * Math.sin(Math.PI / 4)), wav.getShort(44 + 2));
        // One amplitude point per read, equal to that read's peak, in the same order.
        assertEquals(peaks, new ArrayList<>(HomeActivity.mPointsAmplitude));
        assertTrue(peaks.get(0) > 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recs[0].getAbsolutePath(), next.getStringExtra("mRecordFilePath"));
        // windowFocusChanged(true) is what lets the screen draw its waveform and start playing;
        // setup alone does not.
        EffectActivity effects = Robolectric.buildActivity(EffectActivity.class, next).setup().windowFocusChanged(true).get();
        waitFor("the waveform", () -> effects.mRecyclerView.getVisibility() == View.VISIBLE
                && effects.mAmplitudeView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) effects.mAmplitudeView.getDrawable()).getBitmap() != null);
        // The screen holds at least as many points as reads; ">=" allows it to hold more.
        assertTrue(effects.mPointAmpPom.size() >= peaks.size());
        waitFor("the recording plays", () -> effects.isSoundIsPlaying);
        waitFor("its end", () -> !effects.isSoundIsPlaying);
    }

    @Test
    public void withoutMicrophonePermissionRecordAsksAndDoesNotRecord() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.recordB.performClick();

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals("Record", home.recordB.getText().toString());
        String[] recs = new File(home.getFilesDir(), "rec").list();
        // list() gives null when the rec folder was never made; either null or empty means nothing
        // was recorded.
        assertTrue(recs == null || recs.length == 0);
    }
}
