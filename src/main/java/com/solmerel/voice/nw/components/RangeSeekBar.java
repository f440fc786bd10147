/*
 * Holds two integer values from 0 to 100, mapped linearly across the view's width. A touch-down
 * picks the nearer thumb, and moves then drag that thumb, clamped so the minimum never passes the
 * maximum. The listener hears every move only when notify-while-dragging is set, and always hears
 * once on up or cancel with isChanged false. onDraw shades outside the range at no more than half
 * alpha and draws 4dp thumbs in full color.
 */
package com.solmerel.voice.nw.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmerel.voice.nw.utils.PixelUtil;

/**
 * Two thumbs selecting a range in percent, 0 to 100. The parts outside the range are shaded.
 */
public class RangeSeekBar extends View {

    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mDefaultColor = Color.GRAY;
    private boolean mNotifyWhileDragging = false;
    private boolean mDraggingMin;
    private OnRangeSeekBarChangeListener mListener;
    private Paint mPaint = new Paint();

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    private int valueForX(float x) {
        // Using at least 1 prevents a division by zero before layout.
        int width = Math.max(1, getWidth());
        // Example: on a 400px-wide view, x = 130 gives round(32.5) = 33. Touches past either edge
        // clamp to 0 or 100.
        return Math.max(0, Math.min(100, Math.round(x * 100 / width)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueForX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tie goes to the max thumb. When both thumbs sit together, a touch to their
                // left picks min: with both at 50, a touch at 30 drags min, so the range can grow
                // in either direction.
                mDraggingMin = Math.abs(value - mMinValue) < Math.abs(value - mMaxValue)
                        || (mMinValue == mMaxValue && value < mMinValue);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDraggingMin) {
                    mMinValue = Math.min(value, mMaxValue);
                } else {
                    mMaxValue = Math.max(value, mMinValue);
                }
                invalidate();
                if (mNotifyWhileDragging && mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, mMinValue, mMaxValue, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, mMinValue, mMaxValue, false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = getWidth() * mMinValue / 100f;
        float maxX = getWidth() * mMaxValue / 100f;
        float thumb = PixelUtil.dpToPx(getContext(), 4);
        mPaint.setColor(mDefaultColor);
        // The shading alpha is capped at 128, so it never draws more opaque than about half.
        mPaint.setAlpha(Math.min(Color.alpha(mDefaultColor), 128));
        canvas.drawRect(0, 0, minX, getHeight(), mPaint);
        canvas.drawRect(maxX, 0, getWidth(), getHeight(), mPaint);
        mPaint.setAlpha(255);
        // The min thumb is drawn to the right of its position and the max thumb to the left, each
        // clamped inside the view. With 8px thumbs on a 400px view, min 100 puts its thumb at 392.
        float minLeft = Math.min(minX, getWidth() - thumb);
        float maxLeft = Math.max(0, maxX - thumb);
        canvas.drawRect(minLeft, 0, minLeft + thumb, getHeight(), mPaint);
        canvas.drawRect(maxLeft, 0, maxLeft + thumb, getHeight(), mPaint);
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object minValue, Object maxValue, boolean isChanged);
    }
}
