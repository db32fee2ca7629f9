/*
 * Runs a short check-in survey. The user picks a craving level from 0 to 10 with the buttons or
 * the slider, which reveals the slip-count field. Pressing Done on the keyboard there reveals the
 * mood animations, and choosing a mood reveals the Done button. Done sends analytics, may store a
 * craving, counts the survey as completed and shows an OK dialog. Skip counts skips in preferences
 * and either shows a dialog or navigates back. The slider's progress holds the craving level, and
 * together with moodTrackedValue and emaSurveyComplete it decides where onDialogDismissed sends
 * the user once a dialog closes.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Craving;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.interfaces.DialogDismissListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as the target fragment of the OK dialogs it shows, so their dismissal arrives through
 * onDialogDismissed.
 */
public class EMAFragment extends BaseFragment implements View.OnClickListener, DialogDismissListener {

    // UI
    private Button mSkip, mDone;
    /**
     * Each craving button carries its level as a decimal string tag, which craving parses.
     */
    private Button mCrave0, mCrave1, mCrave2, mCrave3, mCrave4, mCrave5, mCrave6, mCrave7, mCrave8, mCrave9, mCrave10;
    /**
     * Button currently drawn as selected; null until the first craving pick, so there is nothing
     * to restore then.
     */
    private Button mCraveLast;

    /**
     * mMoodLast is the mood view whose click animation was played last; it is reset to its intro
     * animation when another mood is picked.
     */
    private LottieAnimationView mMoodHappy, mMoodRelaxed, mMoodAngry, mMoodStressed, mMoodSad, mMoodLast;
    private String mMoodJsonLast;
    /**
     * Raw resource id of mMoodLast's intro animation, paired with mMoodLast in handleMoodClick.
     */
    private int mMoodLastInJson;
    /**
     * Holds the chosen craving as level times ten; recordAnalytics and onDialogDismissed read the
     * level back by dividing by 10.
     */
    private SeekBar mCraveSlider;
    private EditText slipCount;

    private LinearLayout slipViews;
    private LinearLayout moodViews;
    private TextView moodLabel;

    /**
     * Null until a mood is clicked. Done only becomes visible after a mood click sets this, so the
     * completed path always has a mood.
     */
    private String moodTrackedValue;
    /**
     * True only after done(); onDialogDismissed uses it to choose between the explore screen and
     * going back.
     */
    private boolean emaSurveyComplete;

    public EMAFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ema, container, false);

        mSkip = (Button) view.findViewById(R.id.btn_skip);
        mSkip.setOnClickListener(this);

        mDone = (Button) view.findViewById(R.id.btn_done);
        mDone.setOnClickListener(this);
        // Kept hidden until a mood is chosen, which guarantees moodTrackedValue is set before
        // done() can run.
        mDone.setVisibility(View.INVISIBLE);

        mCrave0 = (Button) view.findViewById(R.id.btn_0_crave);
        mCrave0.setOnClickListener(this);

        mCrave1 = (Button) view.findViewById(R.id.btn_1_crave);
        mCrave1.setOnClickListener(this);

        mCrave2 = (Button) view.findViewById(R.id.btn_2_crave);
        mCrave2.setOnClickListener(this);

        mCrave3 = (Button) view.findViewById(R.id.btn_3_crave);
        mCrave3.setOnClickListener(this);

        mCrave4 = (Button) view.findViewById(R.id.btn_4_crave);
        mCrave4.setOnClickListener(this);

        mCrave5 = (Button) view.findViewById(R.id.btn_5_crave);
        mCrave5.setOnClickListener(this);

        mCrave6 = (Button) view.findViewById(R.id.btn_6_crave);
        mCrave6.setOnClickListener(this);

        mCrave7 = (Button) view.findViewById(R.id.btn_7_crave);
        mCrave7.setOnClickListener(this);

        mCrave8 = (Button) view.findViewById(R.id.btn_8_crave);
        mCrave8.setOnClickListener(this);

        mCrave9 = (Button) view.findViewById(R.id.btn_9_crave);
        mCrave9.setOnClickListener(this);

        mCrave10 = (Button) view.findViewById(R.id.btn_10_crave);
        mCrave10.setOnClickListener(this);

        mMoodHappy = (LottieAnimationView) view.findViewById(R.id.happyView);
        mMoodHappy.setOnClickListener(this);

        mMoodRelaxed = (LottieAnimationView) view.findViewById(R.id.relaxedView);
        mMoodRelaxed.setOnClickListener(this);

        mMoodAngry = (LottieAnimationView) view.findViewById(R.id.angryView);
        mMoodAngry.setOnClickListener(this);

        mMoodStressed = (LottieAnimationView) view.findViewById(R.id.stressedView);
        mMoodStressed.setOnClickListener(this);

        mMoodSad = (LottieAnimationView) view.findViewById(R.id.sadView);
        mMoodSad.setOnClickListener(this);

        moodViews = (LinearLayout)view.findViewById(R.id.moodViews);
        // The mood and slip sections start hidden and are revealed step by step as earlier answers
        // are given.
        moodViews.setVisibility(View.INVISIBLE);
        moodLabel = (TextView)view.findViewById(R.id.whatsYourMoodText);
        moodLabel.setVisibility(View.INVISIBLE);

        slipViews = (LinearLayout)view.findViewById(R.id.slipViews);
        slipViews.setVisibility(View.INVISIBLE);


        mCraveSlider = (SeekBar)view.findViewById(R.id.craveSeekBar);
        mCraveSlider.setProgress(0);

        // Slider and buttons stay in step: a drag to 47 selects mCrave5, and craving then sets
        // progress to 50, which maps back to mCrave5.
        mCraveSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                craveSlide(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        slipCount = (EditText)view.findViewById(R.id.slipCount);
        slipCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done keyboard action reveals the mood section; returning false leaves
                // the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    moodViews.setVisibility(View.VISIBLE);
                    moodLabel.setVisibility(View.VISIBLE);

                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).getAppTracker();
        switch (v.getId()) {
            case R.id.btn_skip:
                skip();
                break;
            case R.id.btn_done:
                done();
                break;

            case R.id.btn_0_crave:
                craving(mCrave0);
                break;
            case R.id.btn_1_crave:
                craving(mCrave1);
                break;
            case R.id.btn_2_crave:
                craving(mCrave2);
                break;
            case R.id.btn_3_crave:
                craving(mCrave3);
                break;
            case R.id.btn_4_crave:
                craving(mCrave4);
                break;
            case R.id.btn_5_crave:
                craving(mCrave5);
                break;
            case R.id.btn_6_crave:
                craving(mCrave6);
                break;
            case R.id.btn_7_crave:
                craving(mCrave7);
                break;
            case R.id.btn_8_crave:
                craving(mCrave8);
                break;
            case R.id.btn_9_crave:
                craving(mCrave9);
                break;
            case R.id.btn_10_crave:
                craving(mCrave10);
                break;


            // These strings are sent as the mood analytics value; "happy" and "relaxed" count as
            // positive in onDialogDismissed.
            case R.id.happyView:
                moodTrackedValue = "happy";
                handleMoodClick(mMoodHappy, R.raw.happyin, R.raw.happyclick);
                break;
            case R.id.relaxedView:
                moodTrackedValue = "relaxed";
                handleMoodClick(mMoodRelaxed, R.raw.relaxedin, R.raw.relaxedclick);
                break;
            case R.id.angryView:
                moodTrackedValue = "angry";
                handleMoodClick(mMoodAngry, R.raw.angryin, R.raw.angryclick);
                break;
            case R.id.stressedView:
                moodTrackedValue = "stressed";
                handleMoodClick(mMoodStressed, R.raw.stressedin, R.raw.stressedclick);
                break;

            case R.id.sadView:
                moodTrackedValue = "sad";
                handleMoodClick(mMoodSad, R.raw.sadin, R.raw.sadclick);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared header text each time the fragment returns to the foreground.
        setHeaderTitle("quitSTART");
    }

    /**
     * Maps progress to the nearest level, with halves rounding up: 34 selects mCrave3, 35 selects
     * mCrave4, and anything from 95 up selects mCrave10.
     */
    private void craveSlide(int progress){
        if(progress < 5){
            craving(mCrave0);
        }
        else if(progress < 15){
            craving(mCrave1);
        }
        else if(progress < 25){
            craving(mCrave2);
        }
        else if(progress < 35){
            craving(mCrave3);
        }
        else if(progress < 45){
            craving(mCrave4);
        }
        else if(progress < 55){
            craving(mCrave5);
        }
        else if(progress < 65){
            craving(mCrave6);
        }
        else if(progress < 75){
            craving(mCrave7);
        }
        else if(progress < 85){
            craving(mCrave8);
        }
        else if(progress < 95){
            craving(mCrave9);
        }
        else{
            craving(mCrave10);
        }
    }

    private void craving(Button b){
        if (mCraveLast != null) {
            // Restores the previous selection to the unselected colours before highlighting the
            // new one.
            mCraveLast.setBackgroundColor(getResources().getColor(R.color.white));
            mCraveLast.setTextColor(getResources().getColor(R.color.COLOR_DK_BLUE));
        }
        b.setBackgroundColor(getResources().getColor(R.color.COLOR_DK_BLUE));
        b.setTextColor(getResources().getColor(R.color.white));

        // The tag must be a decimal string, or parsing throws.
        int v = Integer.valueOf((String) b.getTag());

        // Snaps the slider to the level, e.g. tag "7" gives progress 70, so later reads of
        // progress/10 return 7.
        mCraveSlider.setProgress(v*10);

        mCraveLast = b;
        // Any craving pick, by button or slider, reveals the slip section.
        slipViews.setVisibility(View.VISIBLE);
    }


    private void handleMoodClick(final LottieAnimationView moodView, final int inAnimationId, final int clickAnimationId) {
        if (mMoodLast != null) {
            // The previous mood view gets its intro animation loaded but not played, so only the
            // newest pick shows its click animation.
            mMoodJsonLast = loadJSONFromAsset(mMoodLastInJson);
            mMoodLast.setAnimationFromJson(mMoodJsonLast);
        }
        String moodJson = loadJSONFromAsset(clickAnimationId);
        moodView.setAnimationFromJson(moodJson);
        moodView.playAnimation();
        mMoodLast = moodView;
        // Stored so the next mood pick can restore this view; picking the same mood again resets
        // it and then replays its click animation.
        mMoodLastInJson = inAnimationId;

        // Done appears only once a mood has been picked.
        mDone.setVisibility(View.VISIBLE);

    }

    /**
     * Reads a raw resource into a UTF-8 string. The buffer is sized from available() and filled by
     * one read. Returns null if an IOException occurs.
     */
    public String loadJSONFromAsset(int resID) {
        String json = null;
        try {

            InputStream is = this.getActivity().getResources().openRawResource(resID);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Stores the current time as the last survey timestamp. Only a completed survey raises the
     * completed count. The state is read, changed and written back through DbManager.
     */
    private void recordEmaTimeStamp(boolean completed) {
        State state = DbManager.getInstance().getState();
        state.setLastRecordedEmaNotification(System.currentTimeMillis());
        if (completed) {
            state.incrementEmaCompletedCount();
        }
        Log.d(TAG, "NOTIFY EMA LastRecordedTimeStamp:"+ System.currentTimeMillis());
        DbManager.getInstance().updateState(state);
    }

    private void skip() {
        // A skip records the timestamp but does not raise the completed count.
        recordEmaTimeStamp(false);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String currentDateandTime = sdf.format(calendar.getTime());
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.emaCategoryAnalytics),
                getResources().getString(R.string.emaSkippedActionAnalytics), currentDateandTime);

        // The skip count lives in the activity's private preferences, so it persists across
        // surveys.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int emaSkipCount = 0;
        if (sharedPref.contains("ema_skip_count")) {
            emaSkipCount = sharedPref.getInt("ema_skip_count", 0);
        }
        emaSkipCount++;

        editor.putInt("ema_skip_count", emaSkipCount);
        editor.commit();

        // Dialog shows when the count is at least 3 and even: skips 1, 2 and 3 go back, skip 4
        // shows it, skip 5 goes back, skip 6 shows it, and so on.
        boolean show = emaSkipCount >= 3 && ((emaSkipCount % 2) == 0);
        if (show) {
            // Ensures dismissing the skip dialog goes back rather than to the explore screen.
            emaSurveyComplete = false;
            iOSStyledOkDialog df = iOSStyledOkDialog.newInstance(getResources().getString(R.string.ema_skip_header), getResources().getString(R.string.ema_skip_content), getResources().getString(R.string.ema_skip_btn));
            df.setTargetFragment(this, 0);
            df.show(getActivity().getFragmentManager(), "diag");

        } else {
            // Go back to MAIN
            goBack();
        }
    }

    private void done(){
        // Set before the dialog is shown, so its dismissal routes to the explore screen.
        emaSurveyComplete = true;
        recordAnalytics();
        iOSStyledOkDialog df = iOSStyledOkDialog.newInstance(getResources().getString(R.string.ema_done_header), getResources().getString(R.string.ema_done_content), getResources().getString(R.string.ema_done_btn));
        df.setTargetFragment(this, 0);
        df.show(getActivity().getFragmentManager(), "diag");
    }

    private void recordAnalytics() {
        // The slider holds level times ten, so progress 70 is sent as "7".
        String cravingLevel = String.valueOf(mCraveSlider.getProgress()/10);
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.emaCategoryAnalytics),
                getResources().getString(R.string.emaCraveActionAnalytics), cravingLevel);

        // Only the time is stored on the craving record, not the level.
        if (mCraveSlider.getProgress() > 5) { // Save craving if level is above 0
            Craving craving = new Craving();
            craving.setCravingTime(System.currentTimeMillis());
            DbManager.getInstance().addCraving(craving);
        }

        // The slip count is sent as raw field text and may be empty.
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.emaCategoryAnalytics),
                getResources().getString(R.string.emaCigCheckActionAnalytics), slipCount.getText().toString());



        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.emaCategoryAnalytics),
                getResources().getString(R.string.emaMoodActionAnalytics), moodTrackedValue);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String currentDateandTime = sdf.format(calendar.getTime());
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.emaCategoryAnalytics),
                getResources().getString(R.string.emaCompletedActionAnalytics), currentDateandTime);
        // The completed count is raised only after all events have been sent.
        recordEmaTimeStamp(true);
    }

    @Override
    public void onDialogDismissed(Bundle args) {
        if (emaSurveyComplete) {
            // Go To Decks with shuffle card as notification intended Action
            FragmentTransaction transaction = getActivity().getFragmentManager()
                    .beginTransaction();
            Fragment fragment = ExploreFragment.newInstanceFromNotification();
            // Keeps any arguments the factory already set and adds the card key to them.
            Bundle exploreArgs = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            boolean positiveMood = moodTrackedValue.equals("happy") || moodTrackedValue.equals("relaxed");
            int deckSelect;
            int cardId;
            // Negative moods always get deck 3, card 7. Positive moods get deck 2, card 6 below
            // level 5, and deck 1, card 8 from level 5 up. For example, level 7 with "happy" gives
            // deck 1, card 8.
            int cravingLevel = mCraveSlider.getProgress()/10;
            if (cravingLevel < 5) {
                // n <5 && +ve
                if (positiveMood) {
                    deckSelect = 2;
                    cardId = 6;
                }
                // n <5 && -ve
                else {
                    deckSelect = 3;
                    cardId = 7;
                }
            } else {
                // n =>5 && +Ve
                if (positiveMood) {
                    deckSelect = 1;
                    cardId = 8;
                }
                // n =>5 && -ve
                else {
                    deckSelect = 3;
                    cardId = 7;
                }
            }

            // Get this deckSelect's cardId
            cardId = DbManager.getInstance().getCard(deckSelect, cardId).getId();
            // cardId now holds the database id of that deck's card, not the position chosen above;
            // the explore fragment opens to it.
            exploreArgs.putInt(Constants.notificationOpenToCardKey, cardId);
            fragment.setArguments(exploreArgs);

            try {
                // If the replace throws IllegalArgumentException, it is logged and the user stays
                // on this screen.
                transaction.replace(R.id.content_container, fragment).commit();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error during fragment transaction");
                e.printStackTrace();
            }
        } else {
            // Go Back to main
            goBack();
        }
    }

    /**
     * Shows the same dialog as done(), but sets no flag and records nothing, so the dismissal
     * route depends on the current emaSurveyComplete.
     */
    private void donePopover() {
        iOSStyledOkDialog df = iOSStyledOkDialog.newInstance(getResources().getString(R.string.ema_done_header), getResources().getString(R.string.ema_done_content), getResources().getString(R.string.ema_done_btn));
        df.setTargetFragment(this, 0);
        df.show(getActivity().getFragmentManager(), "diag");
    }

    /**
     * Pops this fragment, then selects the Help tab.
     */
    private void goBack() {
        // Reached when a skip shows no dialog and when a skip dialog is dismissed.
        Log.e(TAG,"GOOOINNN BACK");
        getFragmentManager().popBackStack();
        ((MainActivity)getActivity()).onNavigationTabItemSelected(NavigationTabFragment.TAB_HELP);
    }

}
