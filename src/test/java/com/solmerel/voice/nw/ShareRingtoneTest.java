/*
 * Drives three user flows on the effects screen, each opened with TestSupport.openRecording over a
 * synthetic 8 kHz mono recording, and checks what they leave behind: the shared WAV in the cache's
 * Share folder with its chooser intent, the write-settings detour before a sound becomes a
 * default, and the keep-or-discard prompt on leaving. Work the app does on its own threads is
 * awaited with waitFor. Dialogs and delayed main-thread steps are advanced by idling Robolectric's
 * main looper.
 */
package com.solmerel.voice.nw;

import static com.solmerel.voice.nw.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 7, 8 and 9: share the effected sound, set it as ringtone, leave an unsaved recording. */
@RunWith(RobolectricTestRunner.class)
public class ShareRingtoneTest {

    @Test
    public void shareRendersTrimmedEffectOffersItAndReportsOnReturn() throws Exception {
        // 1000 ms at TestSupport.RATE of 8000 Hz gives 8000 mono frames; null means no extra
        // intent extras.
        ActivityController<EffectActivity> controller = TestSupport.openRecording(TestSupport.recordedWav(1000), null);
        EffectActivity activity = controller.get();
        // Trim the start to 25% and pick the x1.5 speed preset (row 3): 8000 frames -> 6000 -> 4000.
        View range = activity.findViewById(R.id.rangeSekkBarR);
        // Drags from the bar's left edge to a quarter of its width: down at x 0, then move and up
        // at width / 4, all at y 5.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : range.getWidth() / 4f, 5, 0));
        }
        // The grid ignores taps for 350 ms, so the looper runs 400 ms before the icon is clicked,
        // the same steps TestSupport.tapEffect takes.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        waitFor("row 3", () -> activity.mRecyclerView.findViewHolderForAdapterPosition(3) != null);
        activity.mRecyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.effectI).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        activity.shareI.performClick();
        // Rendering runs off the main thread, so the file is only read once the chooser has been
        // started.
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);

        File shared = new File(activity.getCacheDir(), "Share/CoolEffect.wav");
        // 4000 frames of 2 bytes give 8000 data bytes and a RIFF size of 36 + 8000; readWavHeader
        // also fails the test if either size disagrees with the file length.
        assertArrayEquals(new int[]{36 + 8000, TestSupport.RATE, 8000}, TestSupport.readWavHeader(shared));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Without the read grant the receiving app could not open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.shareMessage)));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The authority is the package name plus .provider, and the share path maps to the cache's
        // Share folder, as the size query below confirms.
        assertEquals("content://com.solmerel.voice.nw.provider/share/CoolEffect.wav", uri.toString());
        // The app's FileProvider resolves the uri to that file.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(shared.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // Back on the screen the share is reported once: the share ad is shown, or skipped by its odds.
        AtomicInteger shows = new AtomicInteger();
        // The share ad field is private, so reflection swaps in an ad whose show only counts its
        // calls.
        Field ad = EffectActivity.class.getDeclaredField("mInterstitialShareAd");
        ad.setAccessible(true);
        ad.set(activity, new InterstitialAd() {
            @Override
            public void show(Activity a) {
                shows.incrementAndGet();
            }
        });
        // Each of two pause/resume cycles adds one for a shown ad or for a logged "wasn't ready"
        // line, so a total of 1 proves the second resume reports nothing; clearing the log first
        // keeps one pass's lines out of the next count.
        for (int i = 0; i < 2; i++) {
            ShadowLog.clear();
            controller.pause().resume();
            shows.addAndGet((int) ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.contains("wasn't ready")).count());
        }
        assertEquals(1, shows.get());
    }

    @Test
    public void ringtoneSendsToSettingsThenSetsTheChosenDefault() throws Exception {
        // 500 ms gives 4000 frames, so the written WAV holds 8000 data bytes, as checked below.
        EffectActivity activity = TestSupport.openRecording(TestSupport.recordedWav(500), null).get();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        String pkg = activity.getPackageName();
        // Denying the write-settings app op makes the ringtone button ask before anything is
        // written.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ERRORED);

        activity.ringToneI.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_writesettings_ringtone_settings), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The settings screen is started for a result, so the flow goes on when that result comes
        // back.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + pkg, settings.getDataString());
        File shared = new File(activity.getCacheDir(), "Share/CoolEffect.wav");
        // Nothing is rendered while the permission is missing.
        assertFalse(shared.exists());

        // Granting the op and then returning RESULT_OK imitates the user allowing it on the
        // settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        // The next dialog is any one other than the prompt, and the WAV is expected to be complete
        // by the time it shows.
        waitFor("the choice", () -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Ringtone", "Notification", "Alarm"}, shadowOf(choice).getItems());
        assertEquals(8000, TestSupport.readWavHeader(shared)[2]);

        // Item 2 is Alarm, so only the alarm default should change.
        shadowOf(choice).clickOnItem(2);
        // The alarm default must point into the external primary audio collection, so the WAV was
        // inserted into MediaStore; on failure the message shows the actual uri.
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
        assertTrue(String.valueOf(alarm), alarm.toString().startsWith(
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString()));
        // The ringtone default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(activity.getString(R.string.infoSetAlarm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingUnsavedRecordingAsksThenDeletesItsFile() throws Exception {
        File wav = TestSupport.recordedWav(500);
        ActivityController<EffectActivity> controller = TestSupport.openRecording(wav, null);
        EffectActivity activity = controller.get();

        // The back icon asks before leaving an unsaved recording.
        activity.backI.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notSaveDialogMessage), shadowOf(ask).getMessage());
        // Declining keeps the screen open and the recording in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        // System back raises the prompt again, and accepting it finishes the activity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Finishing alone keeps the file; it is removed once the activity is destroyed.
        assertTrue(wav.exists());
        controller.pause().stop().destroy();
        assertFalse(wav.exists());
    }
}
