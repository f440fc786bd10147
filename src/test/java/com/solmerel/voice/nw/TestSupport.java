package com.solmerel.voice.nw;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.ResHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a recorded WAV, an opened effects screen, waiting on the app's threads. */
final class TestSupport {

    static final int RATE = 8000;

    /**
     * Runs the main looper in small steps, letting the app's background threads work, until cond holds. The looper's
     * clock never runs ahead of the real one, so the app's short delays between its background tasks keep their length.
     */
    static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The row at position once the list has laid it out. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor("row " + position, () -> (found[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return found[0];
    }

    /** Taps an effect icon once the grid's tap guards (350 ms) have run out. */
    static void tapEffect(EffectActivity activity, int position) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        holder(activity.mRecyclerView, position).itemView.findViewById(R.id.effectI).performClick();
    }

    /** A mono 16-bit WAV of ms milliseconds of a tone, registered with its duration as the host's metadata. */
    static File recordedWav(int ms) throws IOException {
        File file = FileHelper.newRecordFile(RuntimeEnvironment.getApplication());
        int frames = RATE * ms / 1000;
        ByteBuffer data = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            data.putShort((short) (8000 * Math.sin(i * 0.3)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(HomeActivity.wavHeader(1, RATE, frames * 2));
            out.write(data.array());
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file;
    }

    /** Reads a WAV's header fields: {riff size, sample rate, data size}, and checks they agree with the file length. */
    static int[] readWavHeader(File file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[44];
            f.readFully(b);
            ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            int[] fields = {h.getInt(4), h.getInt(24), h.getInt(40)};
            if (fields[0] != f.length() - 8 || fields[2] != f.length() - 44) {
                fail("WAV sizes do not match " + file + ": " + fields[0] + "/" + fields[2] + " for length " + f.length());
            }
            return fields;
        }
    }

    /** Opens the effects screen the way HomeActivity does after a recording, and waits for the waveform. */
    static ActivityController<EffectActivity> openRecording(File wav, Intent extras) {
        HomeActivity.resourcesNames = ResHelper.getResNames(RuntimeEnvironment.getApplication(), "effect_icon_");
        HomeActivity.mSampleRate = RATE;
        for (int i = 0; i < 50; i++) {
            HomeActivity.mPointsAmplitude.add(1000 + 100 * (i % 7));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class)
                .putExtra("mRecordFilePath", wav.getAbsolutePath());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<EffectActivity> controller = Robolectric.buildActivity(EffectActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        EffectActivity activity = controller.get();
        waitFor("the waveform", () -> activity.mRecyclerView.getVisibility() == android.view.View.VISIBLE);
        return controller;
    }

    private TestSupport() {
    }
}
