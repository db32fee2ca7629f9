// Small replacement for StickyScrollView (a ScrollView with sticky headers): among the
// descendants of its single child, the views tagged with the String "sticky" are headers. The
// last header whose top has scrolled past the top of the viewport is drawn pinned there, and the
// next header pushes it up as it arrives.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickyScrollView extends ScrollView {
    private static final String TAG = "StickyScrollView";

    /** Tag that marks a header. */
    private static final String STICKY_TAG = "sticky";

    /** Headers in layout order (top to bottom), found again on each layout. */
    private final List<View> mStickyViews = new ArrayList<View>();

    /** Header drawn pinned at the top, or null. */
    private View mCurrentSticky;

    /** How far the pinned header is pushed up by the next one (0 or negative). */
    private int mStickyOffset;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        findStickyViews();
        updateCurrentSticky();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateCurrentSticky();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sticky = mCurrentSticky;
        if (sticky == null || sticky.getVisibility() != VISIBLE) {
            return;
        }
        int viewportTop = getScrollY() + getPaddingTop();
        canvas.save();
        // Keeps the pinned header inside the viewport, below the top padding.
        canvas.clipRect(getScrollX() + getPaddingLeft(), viewportTop,
                getScrollX() + getWidth() - getPaddingRight(), viewportTop + sticky.getHeight());
        canvas.translate(leftInScrollView(sticky), viewportTop + mStickyOffset);
        sticky.draw(canvas);
        canvas.restore();
    }

    /** Collects the tagged descendants of the single child, in top-to-bottom order. */
    private void findStickyViews() {
        int before = mStickyViews.size();
        mStickyViews.clear();
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        if (child instanceof ViewGroup) {
            collectStickyViews((ViewGroup) child);
        }
        Collections.sort(mStickyViews, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return Integer.compare(topInScrollView(a), topInScrollView(b));
            }
        });
        if (mStickyViews.size() != before) {
            Log.d(TAG, mStickyViews.size() + " sticky headers");
        }
    }

    private void collectStickyViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (STICKY_TAG.equals(view.getTag())) {
                mStickyViews.add(view);
            } else if (view instanceof ViewGroup) {
                collectStickyViews((ViewGroup) view);
            }
        }
    }

    /** Picks the header to pin and how far the following header pushes it up. */
    private void updateCurrentSticky() {
        int viewportTop = getScrollY() + getPaddingTop();
        View current = null;
        View next = null;
        for (View view : mStickyViews) {
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            if (topInScrollView(view) < viewportTop) {
                current = view;
            } else {
                next = view;
                break;
            }
        }
        int offset = 0;
        if (current != null && next != null) {
            int gap = topInScrollView(next) - viewportTop - current.getHeight();
            offset = Math.min(0, gap);
        }
        if (current != mCurrentSticky || offset != mStickyOffset) {
            mCurrentSticky = current;
            mStickyOffset = offset;
            invalidate();
        }
    }

    /** Top of a descendant in this scroll view's content coordinates. */
    private int topInScrollView(View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != this) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return top;
    }

    /** Left of a descendant in this scroll view's content coordinates. */
    private int leftInScrollView(View view) {
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != this) {
            left += ((View) parent).getLeft();
            parent = parent.getParent();
        }
        return left;
    }
}
