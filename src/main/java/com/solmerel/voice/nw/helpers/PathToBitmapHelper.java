/*
 * Renders a list of amplitude samples as a filled waveform mirrored around the horizontal center.
 * The same shape is drawn into two bitmaps, one in the primary color and one in the accent color.
 * Callers set the size, the amplitude range and the samples, then call init, which builds the
 * paths and draws them.
 */
package com.solmerel.voice.nw.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class PathToBitmapHelper {

    private int maxX;
    private int maxY;
    private int minAmpValue;
    private int maxAmpValue;
    private ArrayList<Integer> mYs;
    private Path path = new Path();
    private Path path1 = new Path();
    private Paint paint = new Paint();
    private Bitmap bitmap;
    private Bitmap bitmapForAnimation;

    public PathToBitmapHelper() {
        mYs = new ArrayList<>();
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setMinAmpValue(int minAmpValue) {
        this.minAmpValue = minAmpValue;
    }

    public void setMaxAmpValue(int maxAmpValue) {
        this.maxAmpValue = maxAmpValue;
    }

    public void setYs(ArrayList<Integer> pmYs) {
        // Keeps the caller's own list, so later changes to it affect the next createPath.
        this.mYs = pmYs;
    }

    public void init(int colorPrimary, int colorAccent) {
        createPath();
        drawPathToBitmap(colorPrimary, colorAccent);
    }

    private void createPath() {
        // With zero width or height nothing is built, and both bitmaps stay null.
        if (maxX > 0 && maxY > 0) {
            float xT = ((float) maxX / mYs.size());
            path = new Path();
            path1 = new Path();
            // Each half spans maxY/2 minus a floor of maxY/16. For maxY 160, a is 70 and b is 10;
            // with amplitudes from 0 to 100, fYd is 0.7. A sample of 50 then reaches 10 + 35 = 45
            // on each side of center, and a sample at the minimum still draws 10.
            float a = maxY / 2;
            a = a - (maxY / 16);
            float fYd = (a / (maxAmpValue - minAmpValue));
            float b = maxY / 16;
            float xa = 0, ya;
            // path runs downward and path1 upward with negated y; both start at the origin, which
            // becomes the left end of the center line after the canvas is translated.
            for (int i = 0; i < mYs.size(); i++) {
                ya = b + (fYd * (mYs.get(i) - minAmpValue));
                xa = xa + xT;
                path.lineTo(xa, ya);
                path1.lineTo(xa, -ya);
            }
            // Dropping to y 0 at the last x and closing back to the start turns each polyline into
            // a fillable shape.
            path.lineTo(xa, 0);
            path1.lineTo(xa, 0);
            path.close();
            path1.close();
        }
    }

    private void drawPathToBitmap(int colorPrimary, int colorAccent) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(colorPrimary);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.1f);

        // Bitmaps are created only while still null, so a second init call rebuilds the paths but
        // leaves the first drawings in place.
        if (bitmap == null && maxX > 0 && maxY > 0) {
            bitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0, maxY / 2);
            canvas.drawPath(path, paint);
            canvas.drawPath(path1, paint);
        }

        paint.setColor(colorAccent);

        if (bitmapForAnimation == null && maxX > 0 && maxY > 0) {
            bitmapForAnimation = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmapForAnimation);
            canvas.translate(0, maxY / 2);
            canvas.drawPath(path, paint);
            canvas.drawPath(path1, paint);
        }

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBitmapForAnimation() {
        return bitmapForAnimation;
    }
}
