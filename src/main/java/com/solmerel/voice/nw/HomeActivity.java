/*
 * Records mono 16-bit PCM from the microphone into a WAV file on a worker thread, then rewrites
 * the file's header with the real sizes and passes the file's path to EffectActivity. The record
 * button toggles between starting and stopping. Starting needs RECORD_AUDIO, which is requested
 * when missing, and onRequestPermissionsResult starts the recording once it is granted. The UI
 * thread and the worker share mIsRecording, mAudioRecord and mRecordFile, and stopRecording joins
 * the worker before it touches the recorder or the file. Each buffer's peak amplitude goes into
 * the static mPointsAmplitude list.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmerel.voice.nw.helpers.AdsHelper;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.ResHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Launcher: records the voice into a WAV file and opens it in EffectActivity.
 */
public class HomeActivity extends BasicActivity {

    public static boolean swipeToDeleteTutorialShowed;
    /**
     * One point per read buffer: the peak absolute sample of that buffer.
     */
    public static ArrayList<Integer> mPointsAmplitude = new ArrayList<>();
    /**
     * Used both to open the recorder and to write the header, so the WAV's declared rate matches
     * the captured samples.
     */
    public static int mSampleRate = 44100;
    /**
     * Refilled in onCreate with the resource names that ResHelper finds for the "effect_icon_"
     * prefix.
     */
    public static ArrayList<String> resourcesNames = new ArrayList<>();

    static final int REQUEST_RECORD_AUDIO_CODE = 101;
    TextView titleT;
    Button recordB;
    Button myRecordingsB;
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private File mRecordFile;
    /**
     * The UI thread writes this flag and the worker's loop reads it; volatile makes the worker see
     * the false set in stopRecording, so its loop ends.
     */
    private volatile boolean mIsRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        resourcesNames = ResHelper.getResNames(this, "effect_icon_");
        // The helper is built with the device's ANDROID_ID, and the instance is not kept in a
        // field.
        new AdsHelper(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        //Title
        titleT = findViewById(R.id.titleT);
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        //Record
        recordB = findViewById(R.id.recordB);
        // The same button both starts and stops, depending on mIsRecording.
        recordB.setOnClickListener(v -> {
            if (mIsRecording) {
                stopRecording();
            } else if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_CODE);
            }
        });
        //My recordings
        myRecordingsB = findViewById(R.id.myRecordingsB);
        myRecordingsB.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, RecordedActivity.class)));
        initBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the button appears as soon as a recording has been saved
        // elsewhere.
        myRecordingsB.setVisibility(SaveEffectHelper.getInstance(this).checkIfMyRecordingExsists() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first grant result is checked; a denial
        // does nothing.
        if (requestCode == REQUEST_RECORD_AUDIO_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    private void startRecording() {
        // The size is in bytes. The sample buffer below holds half as many shorts, because each
        // 16-bit sample takes 2 bytes: a 3584-byte minimum gives 1792 samples per read.
        int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        mRecordFile = FileHelper.newRecordFile(this);
        // Cleared first so the points describe only this recording.
        mPointsAmplitude.clear();
        mAudioRecord.startRecording();
        // Set before the thread starts, otherwise its loop could see false and exit at once.
        mIsRecording = true;
        final short[] buffer = new short[bufferSize / 2];
        mRecordThread = new Thread(() -> writeRecording(buffer));
        mRecordThread.start();
        recordB.setText(R.string.stop);
    }

    /**
     * Runs on the worker thread: a header with empty sizes, then little-endian samples.
     */
    private void writeRecording(short[] buffer) {
        try (FileOutputStream out = new FileOutputStream(mRecordFile)) {
            // The header is written with a data size of 0; stopRecording overwrites it once the
            // length is known.
            out.write(wavHeader(1, mSampleRate, 0));
            while (mIsRecording) {
                int read = mAudioRecord.read(buffer, 0, buffer.length);
                // Reads that return 0 or a negative error code write nothing and add no point.
                if (read > 0) {
                    // WAV samples are stored little-endian, whatever the platform's byte order.
                    ByteBuffer data = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        data.putShort(buffer[i]);
                        // Taken as an int, so a sample of -32768 gives a peak of 32768.
                        peak = Math.max(peak, Math.abs((int) buffer[i]));
                    }
                    out.write(data.array());
                    mPointsAmplitude.add(peak);
                }
            }
        } catch (IOException e) {
            Log.e("HomeActivity", "Recording failed", e);
        }
    }

    /**
     * The 44-byte header of a 16-bit PCM WAV file holding dataBytes of samples.
     */
    static byte[] wavHeader(int channels, int sampleRate, int dataBytes) {
        // Worked example for mono at 44100 Hz: the byte rate is 88200 and the block align is 2.
        // One second of audio has 88200 data bytes, so the RIFF size is 88236, which is the file
        // length minus 8.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }

    private void stopRecording() {
        mIsRecording = false;
        try {
            // The join guarantees the worker has written its last buffer and closed the stream
            // before the recorder is released and the file is reopened.
            mRecordThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        recordB.setText(R.string.record);
        // The header again, now with the sizes of the samples written.
        try (RandomAccessFile raf = new RandomAccessFile(mRecordFile, "rw")) {
            // The RandomAccessFile starts at position 0, so only the first 44 bytes are replaced.
            // The data size is the file length minus those 44 header bytes.
            raf.write(wavHeader(1, mSampleRate, (int) mRecordFile.length() - 44));
        } catch (IOException e) {
            Log.e("HomeActivity", "WAV header not written", e);
        }
        Intent intent = new Intent(HomeActivity.this, EffectActivity.class);
        intent.putExtra("mRecordFilePath", mRecordFile.getAbsolutePath());
        startActivity(intent);
    }

    /*Banner*/
    @Override
    public void onBannerLoaded(AdView adView) {
        // The banner is added only after it has loaded, so the container stays empty until then.
        RelativeLayout bannerR = findViewById(R.id.bannerR);
        bannerR.addView(adView);
    }
}
