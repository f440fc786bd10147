/*
 * Fits the text on every size change and every text change. Starting from the size captured in the
 * constructor, it lowers the size by one pixel at a time and lays the text out with StaticLayout
 * each time. It stops when the layout passes the line limit, the height and every line's width, or
 * when it reaches the 8sp floor. The result is applied in pixels, and only when it differs from
 * the current size.
 */
package com.solmerel.voice.nw.components;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that lowers its text size, from the size it was given down to 8sp, until the text fits
 * its bounds.
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once in the constructor, so a later setTextSize, including the one made by
        // resizeText, never raises the starting size.
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // The view has no width or height before its first layout, so the attempt is skipped until
        // onSizeChanged supplies them.
        if (mMaxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        // Trial sizes are set on a copy, leaving the view's own paint unchanged until the final
        // setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && !fits(paint, availableWidth, availableHeight)) {
            // Example: from 40px with an 8sp floor of 16px at density 2, the loop tries 40, 39 and
            // so on, and never goes below 16.
            size = Math.max(mMinTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(TextPaint paint, int width, int height) {
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // A line limit counts only when getMaxLines is positive. Too many lines or too much height
        // fails the fit.
        if ((getMaxLines() > 0 && layout.getLineCount() > getMaxLines()) || layout.getHeight() > height) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
        }
        return true;
    }
}
