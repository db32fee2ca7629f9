/*
 * Shows a quit-progress panel with a running timer. It expands the panel into a brag screen with
 * money saved, cigarettes avoided, quit date and challenge and badge counts, all read from the
 * DbManager profile, and can share a snapshot of that screen as a JPEG. onAttach must run first:
 * it stores the activity as ProgressOverlayCallbacks, which the open and close handlers,
 * showBragScreen and onDestroyView notify with the expanded state. The activity must also be a
 * MainActivity, because the analytics and sharing calls cast to it. onCreateView builds everything
 * once, onPause and onResume stop and restart the timer, and share draws the root view into a file
 * and hands it to the activity.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.view.TimerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ProgressOverlay extends Fragment {
    public static final String FRAGMENT_TAG = "ProgressOverlayFragment";
    /**
     * Argument key; when its boolean is true, onCreateView opens the brag screen at once, with no
     * expand animation.
     */
    public static String SHOW_PROGRESS_OVERLAY_KEY = "showProgressOverlay";
    /**
     * Panel that holds the stats and the brag button; expand, collapse and share all work on this
     * view.
     */
    private RelativeLayout mExpandableWrap;
    private ImageView mBtnClose;
    private ProgressOverlayCallbacks mCallbacks;
    private TimerView mTimerView;
    private View rootView;
    private ImageView mBtnOpen;
    private Profile mProfile;
    private String mDollarsSaved;
    private String mCigsAvoided;
    private Bitmap bitmap;

    public static Fragment newInstance() {
        return new ProgressOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view may not exist yet if onPause runs before onCreateView, hence the null check.
        if(mTimerView != null) mTimerView.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView already starts the timer, so the first onResume finds it running and skips
        // the restart; only a resume after onPause restarts it.
        if(mTimerView != null && !mTimerView.isRunning()) {
            mTimerView.startTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // DbManager is set up lazily here, because this fragment can be created before anything
        // else has initialised it.
        if(DbManager.getInstance() == null) {
            DbManager.init(getActivity());
        }



        rootView = inflater.inflate(R.layout.fragment_progress_overlay, container, false);
        mExpandableWrap = (RelativeLayout) rootView.findViewById(R.id.expandableWrap);
        mTimerView = (TimerView) rootView.findViewById(R.id.timer);
        mProfile = DbManager.getInstance().getProfile();
        // The timer counts from the plan start date, while fetchStats counts savings from the quit
        // date.
        mTimerView.setStart(mProfile.getPlanStartDate());
        mTimerView.startTimer();

        mBtnOpen = (ImageView) rootView.findViewById(R.id.down_button);
        mBtnClose = (ImageView) rootView.findViewById(R.id.up_button);
        // The open button's listener is replaced after each use: ExpandOnClick clears it and
        // CollapseOnClick installs a fresh one.
        mBtnClose.setOnClickListener(new CollapseOnClick());
        mBtnOpen.setOnClickListener(new ExpandOnClick());
        Bundle args = getArguments();
        // showBragScreen needs rootView, mBtnOpen and mCallbacks, so it can only run after
        // inflation and after onAttach.
        if(args != null && args.getBoolean(SHOW_PROGRESS_OVERLAY_KEY, false)) {
            //Output a true state, fake an ExpandOnClick to show the brag screen
            showBragScreen();
        }

        // Populate the stats from the database
        fetchStats();

        mExpandableWrap.findViewById(R.id.brag_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity)getActivity();
                Tracker mTracker = mainActivity.getAppTracker();
                Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.buttonCategoryAnalytics),
                        getResources().getString(R.string.shareAnalytics), "Share progress");
                share();
            }
        });

        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker mTracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Brag");

        return rootView;
    }

    /**
     * Makes the panel visible immediately, without animation, and reports it as expanded.
     */
    public void showBragScreen() {
        mExpandableWrap.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.grayout).setVisibility(View.VISIBLE);
        mBtnOpen.setVisibility(View.GONE);
        mCallbacks.onProgressOverlayClick(true);
        rootView.findViewById(R.id.drop_shadow).setVisibility(View.GONE);
    }

    private void fetchStats() {
        long quitDate = mProfile.getQuitDate();
        BigDecimal decDollarsSaved = new BigDecimal(0);
        BigDecimal price = BigDecimal.valueOf(Constants.NATIONAL_AVERAGE_PRICE_PER_PACK);
        long cigsAvoided = 0;
        int cigsPerDay = mProfile.getNumberOfCigsPerDay();
        long today = System.currentTimeMillis();
        TimeUnit timeUnit = TimeUnit.DAYS;
        long duration = today - quitDate;
        // TimeUnit.convert truncates toward zero, so 36 hours gives 1 day and anything under 24
        // hours gives 0, which leaves the default stats in place.
        long numDays = timeUnit.convert(duration, TimeUnit.MILLISECONDS);

        // A quit date of -1 skips both this block and the date label below.
        if(numDays > 0 && quitDate != -1) {
            // Example: 3 days at 10 a day gives 30 avoided, ceil(30/20) is 2 packs, and the saving
            // is twice the constant pack price.
            cigsAvoided = numDays * cigsPerDay;
            //Price per pack times the number of packs avoided
            decDollarsSaved = price.multiply(BigDecimal.valueOf(Math.ceil((double)cigsAvoided/20)));
            TextView dollars = (TextView) rootView.findViewById(R.id.num_dollars_saved);
            TextView cigarettes = (TextView) rootView.findViewById(R.id.num_of_cigarettes_avoided);

            //Reduce the font size for big values
            int textSize = 35;
            int multiplier = 1000;
            // Each power of ten from 1000 up sets the next smaller size. For 25000 avoided, 35sp
            // is set at 1000, then 30sp at 10000, and the loop stops at 100000, so 30sp remains.
            while(cigsAvoided >= multiplier && textSize > 0) {
                cigarettes.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textSize -= 5;
                multiplier *= 10;
            }


            // toBigInteger drops any cents rather than rounding them.
            mDollarsSaved = "$" + decDollarsSaved.toBigInteger().toString();
            mCigsAvoided = String.valueOf(cigsAvoided);
            dollars.setText(mDollarsSaved);
            cigarettes.setText(mCigsAvoided);
        }

        if(quitDate != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(quitDate);
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.dateFormatQuitDateDisplay);
            ((TextView) mExpandableWrap.findViewById(R.id.quit_date)).setText("Since I quit on");
            ((TextView) mExpandableWrap.findViewById(R.id.track_progress)).setText(sdf.format(c.getTime()));
        }

        // The challenge count is left as laid out when getAllChallenges returns null.
        if(DbManager.getInstance().getAllChallenges() != null) {
            ((TextView) rootView.findViewById(R.id.num_of_challenges)).setText(String.valueOf(DbManager.getInstance().getAllChallenges().size()));
        }

        int numBadges = DbManager.getInstance().getEarnedBadges().size();
        ((TextView) mExpandableWrap.findViewById(R.id.num_of_badges)).setText(String.valueOf(numBadges));
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept as the callback target for the whole time the fragment is attached.
        super.onAttach(activity);
        try {
            // Callbacks require Activity
            mCallbacks = (ProgressOverlayCallbacks) activity;
        } catch (ClassCastException e) {

            // Activity is not an implementation of our callbacks - Can't let it slide
            throw new ClassCastException("Activity must implement ProgressOverlayCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the activity the overlay is no longer expanded once its views are gone.
        mCallbacks.onProgressOverlayClick(false);
    }

    public RelativeLayout getExpandableWrap() {
        return mExpandableWrap;
    }

    /**
     * Replaces the panel that expand, collapse and share operate on.
     */
    public void setExpandableWrap(RelativeLayout expandableWrap) {
        mExpandableWrap = expandableWrap;
    }

    private class CollapseOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The button swap and grayout removal happen at once, while the drop shadow and open
            // button come back only when the collapse animation ends.
            if(mExpandableWrap != null) {
                collapse(mExpandableWrap);
                mBtnOpen.setOnClickListener(new ExpandOnClick());
                mCallbacks.onProgressOverlayClick(false);
                rootView.findViewById(R.id.grayout).setVisibility(View.GONE);
            }
        }
    }

    private class ExpandOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity mainActivity = (MainActivity)getActivity();
            Tracker mTracker = mainActivity.getAppTracker();
            // The event is tracked before the null check, so it is logged even when there is no
            // panel to expand.
            Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.buttonCategoryAnalytics),
                    getResources().getString(R.string.pressedActionAnalytics), "Open Brag");

            if(mExpandableWrap != null) {
                expand(mExpandableWrap);
                // Clears the listener of the clicked view so further taps do nothing until
                // CollapseOnClick installs a new one.
                v.setOnClickListener(null);
                mCallbacks.onProgressOverlayClick(true);
                mBtnOpen.setVisibility(View.GONE);
                rootView.findViewById(R.id.drop_shadow).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host activity, which learns when the overlay expands or collapses and
     * when a share returns.
     */
    public interface ProgressOverlayCallbacks {
        void onProgressOverlayClick(boolean isExpanded);
        void shareBragScreenCanceled();
    }

    public void expand(final View v) {
        if(v == null) return;
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //Convert dp to px using device's density
        float scale = getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the panel may measure at most 1000 px tall, and at most the
        // screen width wide.
        int height = (int) (scale * 500);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        v.measure(widthSpec, heightSpec);
        final int targetHeight = v.getMeasuredHeight();
        // The height is set to 1 before the view is made visible, so the first frame starts almost
        // closed instead of at full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height grows linearly, for example 400 px at t = 0.5 for an 800 px target.
                // The final frame uses the exact target so the int cast cannot leave it a pixel
                // short.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? targetHeight
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // The grayout appears only after the panel has finished growing.
              rootView.findViewById(R.id.grayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        a.setDuration(200);
        v.startAnimation(a);
    }

    public void collapse(final View v) {
        if(v == null) return;
        // The start height comes from the last measure or layout, so collapse relies on the view
        // having been laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Example: with an 800 px start and t = 0.25 the height becomes 600. The last
                    // frame hides the view instead of setting it to 0, and expand resets the
                    // height to 1 on its next run.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.drop_shadow).setVisibility(View.VISIBLE);
                mBtnOpen.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * The return value of checkWriteStorage is not checked, so the write below is attempted
     * regardless.
     */
    public void share() {
        ((MainActivity) getActivity()).checkWriteStorage();

        String root = Environment.getExternalStorageDirectory().toString();
        File tempDir = new File(root + "/temp/");
        if(!tempDir.exists()) tempDir.mkdir();
        // The current millisecond in the name keeps each snapshot distinct; a clash with an
        // existing file is removed before writing.
        String shareImage = root + "/temp/"+ System.currentTimeMillis() + "_quit_start_brag_screen.jpg";
        File imageFile = new File(shareImage);
        if(imageFile.exists()) {
            imageFile.delete();
            imageFile = new File(shareImage);
        }
        final File img = imageFile;

        // The handler runs on the looper of the calling thread, which for the brag click is the UI
        // thread. Both steps run after the click handler returns.
        Handler handler = new Handler();
        // Placed at the front of the queue so the controls are hidden and the logo shown before
        // the capture step queued below draws the view.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                mExpandableWrap.findViewById(R.id.up_button).setVisibility(View.INVISIBLE);
                mExpandableWrap.findViewById(R.id.brag_button).setVisibility(View.INVISIBLE);
                mExpandableWrap.findViewById(R.id.nci_colored_logo).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.headerWrap).setBackgroundResource(R.color.white);
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                rootView.setDrawingCacheEnabled(true);
                rootView.buildDrawingCache();
                // The bitmap is as wide as the root and 435 dp tall, for example 870 px at density
                // 2.0, so only the top of the screen is captured.
                Bitmap b = Bitmap.createBitmap(rootView.getMeasuredWidth(), (int) (getResources().getDisplayMetrics().density * 435), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                rootView.layout(0,0, rootView.getLayoutParams().width, rootView.getLayoutParams().height);
                rootView.draw(c);
                rootView.destroyDrawingCache();
                rootView.setDrawingCacheEnabled(false);

                FileOutputStream out= null;

                try {
                    out = new FileOutputStream(img);
                    // JPEG at quality 90; the second close in finally is harmless after this one.
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A part-written image is not shared; shareImage reports the missing file.
                    img.delete();
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Restores the on-screen state the first step changed, so the user never sees the
                // logo version.
                mExpandableWrap.findViewById(R.id.up_button).setVisibility(View.VISIBLE);
                mExpandableWrap.findViewById(R.id.brag_button).setVisibility(View.VISIBLE);
                mExpandableWrap.findViewById(R.id.nci_colored_logo).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.headerWrap).setBackgroundResource(R.color.transparent);
                // The capture laid the root out to its MATCH_PARENT params (-1); lay it out again.
                rootView.requestLayout();

                ((MainActivity) getActivity()).shareImage("Share with quitSTART", "Check out my progress!", img);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request or result code, is passed on as a cancelled share.
        mCallbacks.shareBragScreenCanceled();
    }
}
