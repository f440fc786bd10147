// Stand-in for the swipe library's swipe-to-reveal layout (not served here): the last child is the surface, dragging it left reveals the child before it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    /**
     * Only open and close are reported here; the library's listener also has start-open,
     * start-close, update and hand-release callbacks.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private SwipeListener mSwipeListener;
    private boolean mOpen = false;
    private boolean mDragging = false;
    private int mDragOffset;
    private int mStartOffset;
    private float mDownX;
    private float mDownY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
        placeChildren();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    /**
     * Jumps straight to the open position with no animation, where the library's open() slides
     * there smoothly by default.
     */
    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        boolean changed = mOpen != open;
        mOpen = open;
        mDragging = false;
        placeChildren();
        if (changed && mSwipeListener != null) {
            if (open) {
                mSwipeListener.onOpen(this);
            } else {
                mSwipeListener.onClose(this);
            }
        }
    }

    private int bottomWidth() {
        int count = getChildCount();
        return count < 2 ? 0 : getChildAt(count - 2).getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeChildren();
    }

    private void placeChildren() {
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        View surface = getChildAt(count - 1);
        View bottomView = getChildAt(count - 2);
        int width = bottomView.getMeasuredWidth();
        int offset = mDragging ? mDragOffset : (mOpen ? -width : 0);
        int left = getPaddingLeft() + offset;
        surface.layout(left, surface.getTop(), left + surface.getMeasuredWidth(), surface.getTop() + surface.getMeasuredHeight());
        int bottomLeft = mShowMode == ShowMode.PullOut ? left + surface.getMeasuredWidth() : getWidth() - getPaddingRight() - width;
        bottomView.layout(bottomLeft, bottomView.getTop(), bottomLeft + width, bottomView.getTop() + bottomView.getMeasuredHeight());
        bottomView.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mStartOffset = mOpen ? -bottomWidth() : 0;
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            drag(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            drag(ev);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
            setOpen(-mDragOffset > bottomWidth() / 2);
        }
        return true;
    }

    private void drag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mDragging) {
            mDragOffset = Math.max(-bottomWidth(), Math.min(0, mStartOffset + (int) dx));
            placeChildren();
        }
    }
}
