/*
 * startAnimation stores the range, duration and start time, and starts a drawing thread only if
 * none is running. That thread calls drawNextFrame about every 16 ms, which turns the elapsed time
 * into a fraction and draws the matching slice of mBitmap. Every state change and frame runs under
 * the view's lock. mThread names the one live animator: setting it to null makes the running loop
 * stop at its next frame. Looping wraps the elapsed time, while a single pass ends by drawing the
 * whole range.
 */
package com.solmerel.voice.nw.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.SurfaceView;

/**
 * Reveals the progress waveform from the start to the end percent over the play time, on its own
 * drawing thread. Its methods may be called from any thread.
 */
public class AmplitudeSurfaceView extends SurfaceView {

    private Bitmap mBitmap;
    private int mStartOffset = 0;
    private int mEndOffset = 100;
    private int mDuration;
    private boolean mIsLoop;
    private long mStartTime;
    private Thread mThread;

    public AmplitudeSurfaceView(Context context) {
        super(context);
        // A transparent surface lets whatever lies behind show through the areas that are cleared.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public synchronized void setStartOffset(int startOffset) {
        mStartOffset = startOffset;
    }

    public synchronized void setEndOffset(int endOffset) {
        mEndOffset = endOffset;
    }

    public synchronized void setDuration(int duration) {
        mDuration = duration;
    }

    public synchronized void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    /**
     * A duration of 0 stops the animation and clears the surface.
     */
    public synchronized void startAnimation(int startPct, int endPct, int durationMs, boolean loop) {
        mStartOffset = startPct;
        mEndOffset = endPct;
        mDuration = durationMs;
        mIsLoop = loop;
        // The clock is reset even when a thread is already running, so calling again restarts the
        // progress without starting a second thread.
        mStartTime = SystemClock.uptimeMillis();
        if (durationMs <= 0) {
            mThread = null;
            drawProgress(0);
        } else if (mThread == null) {
            mThread = new Thread(this::runAnimation);
            mThread.start();
        }
    }

    private void runAnimation() {
        while (drawNextFrame()) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without a final frame.
                return;
            }
        }
    }

    /**
     * Returns false once this thread is no longer the animating one or a single pass has ended.
     */
    private synchronized boolean drawNextFrame() {
        if (mThread != Thread.currentThread()) {
            return false;
        }
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        if (elapsed >= mDuration) {
            // The mDuration check also stops the loop when setDuration has set 0 while it runs.
            if (!mIsLoop || mDuration <= 0) {
                drawProgress(1f);
                mThread = null;
                return false;
            }
            // Example: with a duration of 1000 and 2350 ms elapsed, elapsed becomes 350 and the
            // start is moved back 350 ms, so the loop carries on from 35 percent.
            elapsed %= mDuration;
            mStartTime = SystemClock.uptimeMillis() - elapsed;
        }
        drawProgress((float) elapsed / mDuration);
        return true;
    }

    private void drawProgress(float fraction) {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null while the surface is not ready, and that frame is skipped.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mBitmap != null && fraction > 0) {
            // Example: with start 20, end 80 and fraction 0.5, the slice runs from 0.2 to 0.5. The
            // same fractions are applied to the bitmap width and to the view width, so the bitmap
            // is scaled to the view.
            float from = mStartOffset / 100f;
            float to = from + (mEndOffset - mStartOffset) / 100f * fraction;
            Rect src = new Rect((int) (from * mBitmap.getWidth()), 0, (int) (to * mBitmap.getWidth()), mBitmap.getHeight());
            Rect dst = new Rect((int) (from * getWidth()), 0, (int) (to * getWidth()), getHeight());
            canvas.drawBitmap(mBitmap, src, dst, null);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
