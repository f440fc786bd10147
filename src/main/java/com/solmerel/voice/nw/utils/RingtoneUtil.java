/*
 * Registers an audio file in MediaStore and makes it the system default ringtone, notification or
 * alarm sound for type 0, 1 or 2. On Android 10 and newer it copies the file bytes into a new
 * pending MediaStore audio entry, then clears the pending flag and sets the default. On older
 * versions it points a MediaStore row at the file's own path, updating rows that share the file's
 * title or inserting a new one. It then finds the row's URI and sets the default. A toast reports
 * success or failure in most outcomes.
 */
package com.solmerel.voice.nw.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.solmerel.voice.nw.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneUtil {
  @SuppressWarnings("deprecation")
  public static void setRingtoneFromExternalStorage(Context mContext, int type, File sound) {

    final String rName = sound.getName();

    // Any type outside 0 to 2 returns before MediaStore or settings are touched.
    if (0 > type || 2 < type) {
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.TITLE, rName);
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, rName);
      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
      values.put(MediaStore.MediaColumns.SIZE, sound.length());
      values.put(MediaStore.MediaColumns.ARTIST, mContext.getString(R.string.app_name));
      // Replaced in every branch below, since type is already limited to 0, 1 or 2.
      int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
      String message;
      if (type == 0) {
        message = mContext.getString(R.string.infoSetRingtone);
        ringtoneType = RingtoneManager.TYPE_RINGTONE;
      } else if (type == 1) {
        message = mContext.getString(R.string.infoSetNotification);
        ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
      } else {
        message = mContext.getString(R.string.infoSetAlarm);
        ringtoneType = RingtoneManager.TYPE_ALARM;
      }
      // All three flags are set whatever the type, so the entry appears in every sound picker;
      // only ringtoneType decides which default changes.
      values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
      values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
      values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
      // A pending entry is hidden from other apps until the flag is cleared after the copy.
      values.put(MediaStore.MediaColumns.IS_PENDING, 1);
      Uri collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
      Uri newUri = mContext.getContentResolver().insert(collection, values);

      // If the insert returns null, the method ends with no toast and no default changed.
      if (newUri != null) {
        try (OutputStream out = mContext.getContentResolver().openOutputStream(newUri);
             InputStream in = new FileInputStream(sound)) {

          if (out != null) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports no more bytes.
            while((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }
          }
        } catch (IOException e) {
          Log.i("TAGTEST", e.toString());
          Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
          // Removes the partly written entry so no pending row is left behind.
          mContext.getContentResolver().delete(newUri, null, null);
          return;
        }

        // Runs only after the copy, so pending is cleared and the default is set.
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        mContext.getContentResolver().update(newUri, values, null, null);

        RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType,  newUri);
        Toast.makeText(mContext, message , Toast.LENGTH_SHORT).show();
      }
    } else {

      ContentValues values = new ContentValues();
      // The DATA column makes the row refer to the existing file in place, without any copy.
      values.put(MediaStore.MediaColumns.DATA, sound.getAbsolutePath());
      values.put(MediaStore.MediaColumns.TITLE, rName);
      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
      values.put(MediaStore.MediaColumns.SIZE, sound.length());
      values.put(MediaStore.MediaColumns.ARTIST, mContext.getString(R.string.app_name));
      int ringtoneType = RingtoneManager.TYPE_RINGTONE;
      String message = "";
      if (type == 0) {
        message = mContext.getString(R.string.infoSetRingtone);
        ringtoneType = RingtoneManager.TYPE_RINGTONE;
      } else if (type == 1) {
        message = mContext.getString(R.string.infoSetNotification);
        ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
      } else if (type == 2) {
        message = mContext.getString(R.string.infoSetAlarm);
        ringtoneType = RingtoneManager.TYPE_ALARM;
      }

      values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
      values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
      values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);

      ContentResolver contentResolver = mContext.getContentResolver();

      Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      String selection = MediaStore.MediaColumns.TITLE + "=?";
      String[] selectionArgs = new String[]{rName};
      // Rows are matched by title on both the external and internal collections. If neither update
      // changed a row, a new entry is inserted; otherwise the updated row is looked up.
      int updatedExternal = contentResolver.update(uri, values, selection, selectionArgs);
      int updatedInternal = contentResolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, selection, selectionArgs);
      if (updatedExternal <= 0 && updatedInternal <= 0) {
        // Tries the collection chosen for the file's path first, then the internal collection,
        // then the external one.
        Uri newUri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(sound.getAbsolutePath()), values);
        if (newUri == null) {
          newUri = contentResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
          if (newUri == null) {
            newUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
          }
        }

        if (newUri != null) {
          try {
            RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType, newUri);
            Toast.makeText(mContext, message , Toast.LENGTH_SHORT).show();
          } catch (Throwable e) {
            Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
        }
      } else {
        try {
          Uri newUri = null;
          Cursor cursor = null;

          Uri baseUri = null;
          // The external collection is searched when exactly one row changed there, and otherwise
          // the internal one when exactly one row changed there.
          if (updatedExternal == 1) {
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI , null, null, null, null);
            baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          } else if (updatedInternal == 1) {
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI , null, null, null, null);
            baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
          }

          // On an empty cursor isAfterLast is already true, so the loop is skipped, newUri stays
          // null and the error toast is shown.
          cursor.moveToFirst();

          while (!cursor.isAfterLast()) {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            // Titles are compared ignoring case. The URI is the collection's base with the
            // matching row's _ID appended.
            if(rName.compareToIgnoreCase(title) == 0) {
              newUri = Uri.withAppendedPath(baseUri, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
              break;
            }
            cursor.moveToNext();
          }
          cursor.close();

          if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType, newUri);
            Toast.makeText(mContext, message , Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
          }
        } catch (Throwable t) {
          Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
        }
      }
    }

  }


}
