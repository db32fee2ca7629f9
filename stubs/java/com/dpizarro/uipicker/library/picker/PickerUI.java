// Small replacement for PickerUI (a slide-in value picker): a panel holding a list of the items,
// five rows high (less on a short screen), with the centre row between two lines and its text in
// the centre colour. It stays hidden until slide() opens it. Tapping an item, or scrolling one to
// the centre, chooses it and reports it to onItemClickPickerUI(0, position, value).
package com.dpizarro.uipicker.library.picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PickerUI extends RelativeLayout {
    private static final String TAG = "PickerUI";

    /** Rows shown at once; the middle one is the centre row. */
    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT_DP = 44;
    private static final int TEXT_SIZE_SP = 18;
    private static final long ANIMATION_MS = 200;

    /** Reports the chosen item: which is always 0 (one list), position and value of the item. */
    public interface PickerUIItemClickListener {
        void onItemClickPickerUI(int which, int position, String valueResult);
    }

    private final int mRowHeight;
    private ListView mListView;
    private View mLineTop;
    private View mLineBottom;
    private final ItemAdapter mAdapter = new ItemAdapter();

    private List<String> mItems = new ArrayList<String>();
    private boolean mAutoDismiss = true;
    private int mColorCenter = Color.BLACK;
    private int mColorNoCenter = Color.GRAY;

    /** Item in the centre row now, and the last item reported; -1 if none. */
    private int mCenterPosition = -1;
    private int mReportedPosition = -1;
    /** True while the list runs the scroll that aligns an item with the centre row. */
    private boolean mSnapping;
    /** True until the next measure puts mCenterPosition in the centre row. */
    private boolean mCentering;

    private PickerUIItemClickListener mListener;

    public PickerUI(Context context) {
        this(context, null);
    }

    public PickerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                getResources().getDisplayMetrics());
        buildViews(context);
    }

    private void buildViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);

        // Two rows of padding above and below let the first and the last item reach the centre.
        int sideRows = VISIBLE_ROWS / 2;
        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        mListView.setClipToPadding(false);
        mListView.setPadding(0, sideRows * mRowHeight, 0, sideRows * mRowHeight);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scrollToCenter(view);
                choose(position);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    onScrollIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                highlightCenter();
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, VISIBLE_ROWS * mRowHeight));

        int lineHeight = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mLineTop = addLine(context, lineHeight, sideRows * mRowHeight);
        mLineBottom = addLine(context, lineHeight, (sideRows + 1) * mRowHeight - lineHeight);
        setLinesColorValue(Color.GRAY);

        setVisibility(GONE);
    }

    private View addLine(Context context, int height, int top) {
        View line = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = top;
        addView(line, params);
        return line;
    }

    /** Lists the items of the settings, the middle one in the centre row; nothing is reported yet. */
    public void setSettings(PickerUISettings settings) {
        mItems = new ArrayList<String>(settings.getItems());
        mAutoDismiss = settings.isAutoDismiss();
        mReportedPosition = -1;
        mCenterPosition = mItems.isEmpty() ? -1 : mItems.size() / 2;
        mAdapter.notifyDataSetChanged();
        mCentering = true;
    }

    /**
     * A panel given less than five rows of height keeps the centre row, and its lines, in its
     * middle; the list's padding lets the first and the last item reach that row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = VISIBLE_ROWS * mRowHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        int side = (height - mRowHeight) / 2;
        if (side != mListView.getPaddingTop()) {
            mListView.setPadding(0, side, 0, height - mRowHeight - side);
            ((LayoutParams) mLineTop.getLayoutParams()).topMargin = side;
            ((LayoutParams) mLineBottom.getLayoutParams()).topMargin =
                    side + mRowHeight - mLineBottom.getLayoutParams().height;
            mCentering = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once measured, the list counts its padding in the position it is given.
        if (mCentering && mCenterPosition >= 0) {
            mListView.setSelectionFromTop(mCenterPosition, 0);
        }
        mCentering = false;
    }

    /** Text colour of the centre item, given as a colour resource id. */
    public void setColorTextCenter(int colorRes) {
        mColorCenter = resolveColor(colorRes);
        highlightCenter();
    }

    /** Text colour of the other items, given as a colour resource id. */
    public void setColorTextNoCenter(int colorRes) {
        mColorNoCenter = resolveColor(colorRes);
        highlightCenter();
    }

    /** Background colour of the panel, given as a colour resource id. */
    public void setBackgroundColorPanel(int colorRes) {
        setBackgroundColor(resolveColor(colorRes));
    }

    /** Colour of the lines around the centre row, given as a colour resource id. */
    public void setLinesColor(int colorRes) {
        setLinesColorValue(resolveColor(colorRes));
    }

    public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
        mListener = listener;
    }

    /** Opens the panel: it slides up into view. */
    public void slide() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        animate().cancel();
        setVisibility(VISIBLE);
        setTranslationY(VISIBLE_ROWS * mRowHeight);
        animate().translationY(0f).setDuration(ANIMATION_MS);
    }

    /** Closes the panel: it slides down and hides. */
    private void close() {
        animate().translationY(VISIBLE_ROWS * mRowHeight).setDuration(ANIMATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                        setTranslationY(0f);
                    }
                });
    }

    private void setLinesColorValue(int color) {
        mLineTop.setBackgroundColor(color);
        mLineBottom.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    private int resolveColor(int colorRes) {
        try {
            return getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "no colour resource " + colorRes + "; used as a colour value");
            return colorRes;
        }
    }

    /** Reports an item as chosen, once per change of choice. */
    private void choose(int position) {
        if (position < 0 || position >= mItems.size() || position == mReportedPosition) {
            return;
        }
        mReportedPosition = position;
        String value = mItems.get(position);
        Log.d(TAG, "chosen " + position + " " + value);
        if (mListener != null) {
            mListener.onItemClickPickerUI(0, position, value);
        }
        if (mAutoDismiss) {
            close();
        }
    }

    /** Scrolls the list so that the given row sits in the centre row. */
    private void scrollToCenter(View row) {
        int distance = row.getTop() - mListView.getPaddingTop();
        if (Math.abs(distance) > 1) {
            mSnapping = true;
            mListView.smoothScrollBy(distance, (int) ANIMATION_MS);
        }
    }

    /** When scrolling stops, aligns the nearest item with the centre row and chooses it. */
    private void onScrollIdle() {
        View row = findCenterRow();
        if (row == null) {
            return;
        }
        boolean aligned = Math.abs(row.getTop() - mListView.getPaddingTop()) <= 1;
        if (!aligned && !mSnapping) {
            scrollToCenter(row);
            return;
        }
        mSnapping = false;
        choose(mListView.getPositionForView(row));
    }

    /** The row closest to the middle of the list, or null if there are none. */
    private View findCenterRow() {
        int middle = mListView.getHeight() / 2;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void highlightCenter() {
        if (mListView == null) {
            return;
        }
        View center = findCenterRow();
        if (center != null) {
            mCenterPosition = mListView.getPositionForView(center);
        }
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(child == center ? mColorCenter : mColorNoCenter);
            }
        }
    }

    /** One TextView per item, built in code. */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text;
            if (convertView instanceof TextView) {
                text = (TextView) convertView;
            } else {
                text = new TextView(parent.getContext());
                text.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
            text.setText(mItems.get(position));
            text.setTextColor(position == mCenterPosition ? mColorCenter : mColorNoCenter);
            return text;
        }
    }
}
