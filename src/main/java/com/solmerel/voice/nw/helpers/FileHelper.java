/*
 * Static file-path helpers for recordings. Recordings live in a "rec" folder in internal storage
 * and are named either by timestamp or by a caller-given name. A single fixed share file is
 * prepared in a storage location chosen by Android version. Other helpers delete a file and read
 * an audio file's duration.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

    public static String filePathForSaveExternal(Context mContext) {
        // From Android 10 on, the share file goes in the app's cache directory; earlier versions
        // use the app's folder under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // dummy file path
            File shareFolder = new File(mContext.getCacheDir(), "Share");
            return fileForShare(shareFolder);
        } else {
            // dummy file path
            File shareFolder = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "Android/data/" + mContext.getPackageName() + File.separator + "Share"
            );
            return fileForShare(shareFolder);
        }
    }

    private static String fileForShare(File shareFolder) {
        if (!shareFolder.exists()) {
            shareFolder.mkdirs();
        }
        // The share file name is fixed, so every call returns the same path; if creating the file
        // fails, the error is only printed and the path is still returned.
        File shareFile = new File(shareFolder, "CoolEffect" + ".wav");
        if (!shareFile.exists()) {
            try {
                shareFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return shareFile.getAbsolutePath();
    }

    public static File newRecordFile(Context mContext) {

        // Names have one-second resolution, so two recordings started within the same second get
        // the same file; only the path is built, and the file is not created.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        Date now = new Date();

        File recFileDir = new File(mContext.getFilesDir(), "rec");
        if (!recFileDir.exists()) {
            recFileDir.mkdirs();
        }

        String fileNameStr = formatter.format(now) + ".wav";
        return new File(recFileDir, fileNameStr);
    }

    public static String filePathForFileName(Context mContext, String name) {
        File recFileDir = new File(mContext.getFilesDir(), "rec");
        if (!recFileDir.exists()) {
            recFileDir.mkdirs();
        }

        // The name is used exactly as given, so the caller must supply any extension.
        File file = new File(recFileDir, name);
        return file.getAbsolutePath();
    }

    public static void deleteRecFIle(String mRecFilePath) {
        File file = new File(mRecFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the METADATA_KEY_DURATION value, which is in milliseconds, or 0 when the file is
     * missing, reports no duration or holds a value that does not parse.
     */
    public static int getStringDuration(String filePath) {
        File file = new File(filePath);
        int duration = 0;


        if (file.exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String durationSSS = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // release is declared to throw IOException on newer API levels, so the call must
                // be wrapped to compile.
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
            Log.d("durationSSS", String.valueOf(durationSSS));
            if (durationSSS != null) {

                try {
                    duration = Integer.parseInt(durationSSS);
                } catch (Exception e) {
                    duration = 0;
                }

            }
        }


        return duration;
    }

}
