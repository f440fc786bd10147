/*
 * A process-wide singleton that keeps the share target set by
 * initShareManagerForSharingAudioFromExternalStorage. That call must come before
 * shareViaSocialNetworks, which reads the stored fields, opens the chooser and marks that a share
 * has begun. The next onResume clears the mark and notifies the stored activity if it implements
 * IShareTaskStatus.
 */
package com.solmerel.voice.nw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers a sound file through the system share chooser and reports back when the user returns.
 */
public class SendManager {

    private static SendManager sInstance;

    private Activity mActivity;
    private Uri mUri;
    private String mLink;
    private String mMessage;
    private String mAppName;
    /**
     * True only between opening the chooser and the next onResume.
     */
    private boolean mShareStarted = false;

    public static synchronized SendManager getInstance() {
        if (sInstance == null) {
            sInstance = new SendManager();
        }
        return sInstance;
    }

    public void initShareManagerForSharingAudioFromExternalStorage(Activity activity, Uri uri, String link, String message, String appName) {
        mActivity = activity;
        mUri = uri;
        mLink = link;
        mMessage = message;
        mAppName = appName;
    }

    public void shareViaSocialNetworks() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        // Lets the app the user picks read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, mMessage + " " + mLink);
        intent.putExtra(Intent.EXTRA_SUBJECT, mAppName);
        mActivity.startActivity(Intent.createChooser(intent, mAppName));
        mShareStarted = true;
    }

    /**
     * Called from the sharing screen's onResume: the first resume after a share reports it
     * finished.
     */
    public void onResume() {
        if (mShareStarted) {
            // Cleared before reporting, so one share produces at most one report.
            mShareStarted = false;
            // The report always carries true and an empty message.
            if (mActivity instanceof IShareTaskStatus) {
                ((IShareTaskStatus) mActivity).onShareTaskFinished(true, "");
            }
        }
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }
}
