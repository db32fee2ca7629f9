// Small replacement for SwipeListView (a swipe-to-reveal ListView): each row holds a front view
// (id swipelist_frontview) over a back view (id swipelist_backview). Swiping a row to the left
// slides its front view left until it stops offsetLeft pixels from the row's left edge, showing
// the back view; swiping it to the right closes it. Only one row is open at a time, and taps
// still reach the clickable children of the row.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private static final String TAG = "SwipeListView";

    private static final long ANIMATION_MS = 150;

    private final int mTouchSlop;

    /** Width of the front view that stays visible when a row is open, in pixels. */
    private float mOffsetLeft;

    /**
     * Ids of the front and back views inside a row, looked up by name in the app's resources
     * once (-1 until then, 0 if absent).
     */
    private int mFrontViewId = -1;
    private int mBackViewId = -1;

    /** Adapter position of the open row, or INVALID_POSITION. */
    private int mOpenPosition = INVALID_POSITION;

    // State of the current gesture.
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private View mDownFront;
    private float mDownTranslation;
    private boolean mSwiping;

    public SwipeListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets how much of the front view stays visible when a row is open, in pixels. */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
        requestLayout();
    }

    /** A new adapter rebuilds every row, all of them closed. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = INVALID_POSITION;
        resetGesture();
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || checkStartSwipe(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    resetGesture();
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; the gesture was recorded in
                // onInterceptTouchEvent, which runs first for every ACTION_DOWN.
                if (mDownFront == null && !mSwiping) {
                    startGesture(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || checkStartSwipe(ev)) {
                    dragTo(ev.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    dragTo(ev.getX());
                    finishSwipe();
                    return true;
                }
                resetGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    finishSwipe();
                    return true;
                }
                resetGesture();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Keeps each row's front view where its open state says, also on recycled rows. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            View row = getChildAt(i);
            View front = findFront(row);
            if (front == null || (mSwiping && front == mDownFront)) {
                continue;
            }
            boolean open = position == mOpenPosition;
            float target = open ? openTranslation(front) : 0f;
            if (front.getTranslationX() != target) {
                front.animate().cancel();
                front.setTranslationX(target);
            }
            setBackVisible(row, open);
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
        mDownFront = null;
        if (mDownPosition != INVALID_POSITION) {
            mDownFront = findFront(getChildAt(mDownPosition - getFirstVisiblePosition()));
        }
        mDownTranslation = mDownFront != null ? mDownFront.getTranslationX() : 0f;
    }

    /** Starts a swipe once the finger has moved past the touch slop, mostly sideways. */
    private boolean checkStartSwipe(MotionEvent ev) {
        if (mDownFront == null) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
            // The list scrolls vertically: no swipe in this gesture.
            mDownFront = null;
            return false;
        }
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        float open = openTranslation(mDownFront);
        // A closed row only opens to the left, an open one only closes to the right.
        if (dx < 0 && mDownTranslation <= open) {
            return false;
        }
        if (dx > 0 && mDownTranslation >= 0f) {
            return false;
        }
        mSwiping = true;
        mDownX = ev.getX();
        mDownFront.animate().cancel();
        mDownTranslation = mDownFront.getTranslationX();
        setBackVisible(rowOf(mDownFront), true);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Lets the list drop its pressed state and pending long press for this gesture.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void dragTo(float x) {
        if (mDownFront == null) {
            return;
        }
        float open = openTranslation(mDownFront);
        float translation = mDownTranslation + (x - mDownX);
        translation = Math.max(open, Math.min(0f, translation));
        mDownFront.setTranslationX(translation);
    }

    /** Opens the row if it was dragged past half of the way, otherwise closes it. */
    private void finishSwipe() {
        if (mDownFront != null) {
            boolean open = mDownFront.getTranslationX() < openTranslation(mDownFront) / 2f;
            settle(mDownPosition, mDownFront, open);
        }
        resetGesture();
    }

    private void settle(int position, View front, boolean open) {
        if (front == null) {
            return;
        }
        if (open) {
            if (mOpenPosition != INVALID_POSITION && mOpenPosition != position) {
                closeRow(mOpenPosition);
            }
            mOpenPosition = position;
        } else if (mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
        }
        animateFront(front, open ? openTranslation(front) : 0f);
        Log.d(TAG, (open ? "opened" : "closed") + " row " + position);
    }

    private void closeRow(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = findFront(row);
        if (front != null) {
            animateFront(front, 0f);
        }
    }

    /**
     * Slides a front view to the given translation. The back view is hidden whenever its row is
     * closed, so a tap on the front view never falls through to a button behind it.
     */
    private void animateFront(final View front, float translation) {
        final View row = rowOf(front);
        setBackVisible(row, true);
        front.animate().translationX(translation).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (front.getTranslationX() == 0f) {
                    setBackVisible(row, false);
                }
            }
        });
    }

    private void setBackVisible(View row, boolean visible) {
        resolveIds();
        if (row == null || mBackViewId <= 0) {
            return;
        }
        View back = row.findViewById(mBackViewId);
        if (back != null) {
            back.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /** The list child (row) that holds the given view. */
    private View rowOf(View view) {
        View row = view;
        while (row.getParent() instanceof View && row.getParent() != this) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void resetGesture() {
        mSwiping = false;
        mDownFront = null;
        mDownPosition = INVALID_POSITION;
    }

    /** Translation of an open front view: it moves left until offsetLeft pixels remain. */
    private float openTranslation(View front) {
        return -Math.max(0f, rowOf(front).getWidth() - mOffsetLeft);
    }

    private View findFront(View row) {
        if (row == null) {
            return null;
        }
        resolveIds();
        if (mFrontViewId == 0) {
            return null;
        }
        return row.findViewById(mFrontViewId);
    }

    private void resolveIds() {
        if (mFrontViewId != -1) {
            return;
        }
        String pkg = getContext().getPackageName();
        mFrontViewId = getResources().getIdentifier("swipelist_frontview", "id", pkg);
        mBackViewId = getResources().getIdentifier("swipelist_backview", "id", pkg);
        if (mFrontViewId == 0) {
            Log.w(TAG, "no swipelist_frontview id in " + pkg + "; rows do not swipe");
        }
    }
}
