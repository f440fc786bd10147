/*
 * getExifOrientation reads the orientation value through reflection and falls back to normal when
 * anything fails. rotateBitmap then turns that value into a Matrix and redraws the bitmap.
 */
package com.solmerel.voice.nw.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the EXIF orientation of an image file and rotates bitmaps accordingly.
 */
class ExifUtil {

  /**
   * Normal and unrecognized orientations return the input itself. Otherwise a new bitmap is built
   * and the input is recycled, so callers must use the returned reference. If memory runs out, the
   * original is returned unrecycled.
   */
  static Bitmap rotateBitmap(int orientation, String filePath, Bitmap bitmap) {
    if (orientation == ExifInterface.ORIENTATION_NORMAL) {
      return bitmap;
    }

    Matrix matrix = new Matrix();
    switch (orientation) {
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        // Mirrors left to right.
        matrix.setScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        matrix.setRotate(180);
        // A 180 degree turn followed by a left-right mirror leaves a top-to-bottom flip.
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        matrix.setRotate(90);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        matrix.setRotate(180);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        matrix.setRotate(-90);
        break;
      case ExifInterface.ORIENTATION_TRANSPOSE:
        matrix.setRotate(90);
        // Turns 90 degrees and then mirrors, which swaps the image across its main diagonal; the
        // transverse case below does the same with -90.
        matrix.postScale(-1, 1);
        break;
      case ExifInterface.ORIENTATION_TRANSVERSE:
        matrix.setRotate(-90);
        matrix.postScale(-1, 1);
        break;
      default:
        return bitmap;
    }
    try {
      // Passing true enables filtering, which smooths pixels when the matrix transforms them.
      Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      bitmap.recycle();
      return oriented;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      return bitmap;
    }
  }

  /**
   * Any listed failure is printed and leaves the result at ORIENTATION_NORMAL. For example, an
   * IOException thrown by the constructor arrives here wrapped in InvocationTargetException. A
   * file without the tag also yields ORIENTATION_NORMAL as the default value.
   */
  static int getExifOrientation(String filePath) {
    int result = ExifInterface.ORIENTATION_NORMAL;
    try {
      @SuppressWarnings("rawtypes") Class exifClass = Class.forName("android.media.ExifInterface");
      @SuppressWarnings({"unchecked", "rawtypes"}) Constructor exifConstructor = exifClass.getConstructor(String.class);
      Object exifInstance = exifConstructor.newInstance(filePath);
      @SuppressWarnings("unchecked") Method getAttributeInt = exifClass.getMethod("getAttributeInt", String.class, int.class);
      Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
      String tagOrientation = (String)tagOrientationField.get(null);
      result = (Integer)getAttributeInt.invoke(exifInstance, tagOrientation, ExifInterface.ORIENTATION_NORMAL);
    } catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException
        | InstantiationException | InvocationTargetException | IllegalAccessException | NoSuchFieldException e) {
      e.printStackTrace();
    }
    return result;
  }
}
