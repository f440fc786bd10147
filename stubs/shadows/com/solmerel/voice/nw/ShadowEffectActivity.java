// Stand-in for the app's native audio layer over the FMOD engine (not served here): times plays of the WAV span and writes the span, resampled by the FREQUENCY multiply.
package com.solmerel.voice.nw;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(EffectActivity.class)
public class ShadowEffectActivity extends ShadowActivity {
    // First and last property index of each effect section, in customEffectSetup's order.
    private static final int[][] SECTIONS = {{41, 41}, {0, 1}, {2, 3}, {4, 5}, {6, 9}, {10, 12}, {13, 13}, {14, 21}, {22, 24}, {25, 37}, {38, 40}};

    @RealObject
    private EffectActivity mActivity;
    private final Object mLock = new Object();
    private int mPlaying = 0;
    private long mStopCount = 0;

    @Implementation
    protected void fmodStartPlay(String fileName, float sampleRate) {
        Wav wav = Wav.read(fileName);
        long stopCount;
        synchronized (mLock) {
            stopCount = mStopCount;
            mPlaying++;
        }
        try {
            boolean again = wav != null;
            while (again) {
                float multiply = readEffects();
                int[] span = span(wav);
                long ms = (long) ((span[1] - span[0]) * 1000L / (sampleRate * multiply));
                mActivity.fmodSoundStarted((int) ms);
                boolean stopped = waitFor(stopCount, ms);
                again = !stopped && ms > 0 && mActivity.fmodSoundLoopActive();
            }
        } finally {
            synchronized (mLock) {
                mPlaying--;
            }
        }
        mActivity.fmodSoundStoped();
    }

    @Implementation
    protected void fmodStopPlay() {
        synchronized (mLock) {
            if (mPlaying > 0) {
                mStopCount++;
                mLock.notifyAll();
            }
        }
    }

    @Implementation
    protected void fmodSaveEffect(String from, String to, float sampleRate) {
        mActivity.fmodCallLoading();
        Wav wav = Wav.read(from);
        if (wav != null) {
            float multiply = readEffects();
            int[] span = span(wav);
            int frames = (int) ((span[1] - span[0]) / multiply);
            int dataSize = frames * wav.channels * 2;
            ByteBuffer out = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
            out.put(HomeActivity.wavHeader(wav.channels, wav.sampleRate, dataSize));
            for (int f = 0; f < frames; f++) {
                int src = Math.min(span[0] + (int) (f * multiply), span[1] - 1);
                for (int c = 0; c < wav.channels; c++) {
                    out.putShort(wav.samples[src * wav.channels + c]);
                }
            }
            try (FileOutputStream stream = new FileOutputStream(to)) {
                stream.write(out.array());
            } catch (IOException e) {
                Log.e("ShadowEffectActivity", "Can not write " + to, e);
            }
        }
        mActivity.fmodFinishSaveing();
    }

    // Reads the values of the active sections as the engine would; only the FREQUENCY multiply changes the sound here.
    private float readEffects() {
        float[] values = new float[42];
        for (int i = 0; i < SECTIONS.length; i++) {
            if (mActivity.fmodEffectActive(i)) {
                for (int p = SECTIONS[i][0]; p <= SECTIONS[i][1]; p++) {
                    values[p] = mActivity.fmodGetPropertyValue(p);
                }
            }
        }
        return values[41] > 0 ? values[41] : 1f;
    }

    private int[] span(Wav wav) {
        int frames = wav.samples.length / wav.channels;
        int start = (int) (frames * mActivity.fmodGetStartPosition() / 100);
        int end = (int) (frames * mActivity.fmodGetEndPosition() / 100);
        return new int[]{start, Math.max(start, end)};
    }

    // Waits ms or until a stop; true when stopped.
    private boolean waitFor(long stopCount, long ms) {
        long end = System.currentTimeMillis() + ms;
        synchronized (mLock) {
            long left;
            while (mStopCount == stopCount && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    return true;
                }
            }
            return mStopCount != stopCount;
        }
    }

    private static class Wav {
        int channels = 1;
        int sampleRate = 44100;
        short[] samples = new short[0];

        static Wav read(String path) {
            try {
                ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
                Wav wav = new Wav();
                in.position(12);
                while (in.remaining() >= 8) {
                    String id = new String(new byte[]{in.get(), in.get(), in.get(), in.get()});
                    int size = Math.min(in.getInt(), in.remaining());
                    int next = in.position() + size + (size & 1);
                    if (id.equals("fmt ")) {
                        in.getShort();
                        wav.channels = in.getShort();
                        wav.sampleRate = in.getInt();
                    } else if (id.equals("data")) {
                        wav.samples = new short[size / 2 / wav.channels * wav.channels];
                        in.asShortBuffer().get(wav.samples);
                    }
                    in.position(Math.min(next, in.limit()));
                }
                return wav;
            } catch (IOException | RuntimeException e) {
                Log.e("ShadowEffectActivity", "Can not read " + path, e);
                return null;
            }
        }
    }
}
