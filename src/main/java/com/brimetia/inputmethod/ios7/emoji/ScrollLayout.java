/*
 * Lays its children side by side, each as wide as the layout, and pages between them by scrolling
 * its own content, so screen n is in view when the scroll X is n times the width. Touches drag the
 * content. On release, snapToScreen picks a screen from the fling speed or the position and starts
 * a Scroller, which computeScroll steps each frame. mCurScreen and the listener change as soon as
 * a snap begins, not when its animation ends.
 */
package com.brimetia.inputmethod.ios7.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: one child per screen, side by side. A swipe (unless setNoScroll(true))
 * or snapToScreen moves between screens, and the listener hears each new screen.
 */
public class ScrollLayout extends ViewGroup {
    public interface OnScreenChangeListener {
        void onScreenChange(int currentIndex);
    }

    /**
     * Fling speed in pixels per second, the unit that computeCurrentVelocity(1000) gives; a slower
     * release snaps to the nearest screen instead.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private OnScreenChangeListener mListener;
    private int mCurScreen = 0;
    private boolean mNoScroll = false;
    /**
     * Set by onInterceptTouchEvent; true takes the gesture away from the children.
     */
    private boolean mDragging = false;
    /**
     * X of the last touch seen, shared by interception and onTouchEvent, so a drag taken over
     * mid-gesture continues from where interception left off.
     */
    private float mLastMotionX;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mListener = listener;
    }

    /** True keeps the current screen under a swipe; false lets a swipe move between screens. */
    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public int getCurrentScreenIndex() {
        return mCurScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child gets exactly the layout's width, so onLayout puts child i at i times the
        // width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // After a size change this jumps, with no animation, to keep the current screen in view;
        // for example, screen 2 at width 480 sets scroll X to 960.
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** Moves to the screen, kept within the screens there are. */
    public void snapToScreen(int whichScreen) {
        // Clamped: with three children, -1 becomes 0 and 5 becomes 2; with no children it becomes
        // 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The animation time in milliseconds equals the distance in pixels, so a 480-pixel move
        // takes 480 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mListener != null) {
                mListener.onScreenChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while a snap animates; posting another invalidate keeps frames coming
        // until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mNoScroll) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch during a running snap takes the gesture at once, so the page can be
                // caught mid-move.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel beyond the touch slop takes the gesture, which leaves
                // taps and short moves to the children.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mNoScroll) {
            return false;
        }
        if (mVelocityTracker == null) {
            // Obtained when a gesture needs it and recycled on release.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The content moves opposite to the finger: a 20-pixel move to the left scrolls 20
                // pixels right, toward the next screen.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // A rightward fling (positive velocity) goes back one screen and a leftward one
                // goes forward; snapToScreen clamps at the ends.
                if (velocityX > SNAP_VELOCITY) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    // Kept at least 1 so a zero width before layout can't divide by zero; adding
                    // half a width rounds to the nearest screen, e.g. scroll X 700 at width 480
                    // gives (700 + 240) / 480 = 1.
                    int width = Math.max(getWidth(), 1);
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
