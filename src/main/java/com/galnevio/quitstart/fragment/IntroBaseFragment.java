/*
 * A base class for the numbered intro pages, built on the platform Fragment API. It reads each
 * page's title, description, number and type from its arguments and inflates a shared layout. The
 * page type decides which of the next, previous and finish controls are shown. Every click on them
 * is routed through ClickHandler to the subclass's handle method. Subclasses can also use
 * splitCustomContent and listToCommaDelimitString to turn their entries into display text, and
 * onResume sends a screen view under getAnalyticsTag to the analytics tracker.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.Application;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.interfaces.IntroDataInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * base fragment
 */
public abstract class IntroBaseFragment<T extends IntroDataInterface> extends Fragment {

    /**
     * relate to images displayed
     */
    protected static final int NUM_OF_PAGES = 9;

    /**
     * Holds the custom entries moved out by splitCustomContent. onCreateView replaces it with a
     * new empty list, so anything passed to setmDaos before the view exists is discarded.
     */
    private ArrayList<T> mDaos;

    protected static final String TITLE = "title";
    protected static final String DESCRIPTION = "description";
    protected static final String PAGE_NUMBER = "page_number";
    protected static final String PAGE_TYPE = "page_type";

    /**
     * Sent as the analytics screen name through getAnalyticsTag. It is not final, so subclasses
     * can give it their own value.
     */
    protected String TAG = "IntroBaseFragment";

    protected String mTitle;
    protected String mDescription;
    protected int mPageNumber;
    protected int mPageType;
    /**
     * Page type values read from PAGE_TYPE. The switch in onCreateView uses them to choose which
     * navigation controls appear.
     */
    public static final int FIRST_PAGE = 0;
    public static final int MIDDLE_PAGE = 1;
    public static final int LAST_PAGE = 2;
    public static final int BASE_PAGE = 3;


    public DbManager mDBManager;



    public IntroBaseFragment() {
        // Required empty constructor
    }

    public abstract boolean isValid();

    public abstract void showNoSelectionDiag();

    /**
     * Receives the id of the tapped next, previous or finish view from ClickHandler.
     */
    abstract void handle(int id);

    public int getPageType(){
        return mPageType;
    }

    public ArrayList<T> getmDaos() {
        return mDaos;
    }

    public void setmDaos(ArrayList<T> mDaos) {
        this.mDaos = mDaos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null texts, page number 0 (first dot
        // highlighted) and page type 0, which equals FIRST_PAGE.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            mDescription = getArguments().getString(DESCRIPTION);
            mPageNumber = getArguments().getInt(PAGE_NUMBER);
            mPageType = getArguments().getInt(PAGE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_base, container, false);
        mDBManager = DbManager.getInstance();
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView description = (TextView) rootView.findViewById(R.id.description);

        ImageView next = (ImageView) rootView.findViewById(R.id.next);
        ImageView previous = (ImageView) rootView.findViewById(R.id.previous);
        Button finish = (Button) rootView.findViewById(R.id.finish);

        ClickHandler buttonClickHandler = new ClickHandler();
        // A new list is created on each view creation, so custom entries gathered for an earlier
        // view do not carry over.
        mDaos = new ArrayList<>();

        ((Header)getFragmentManager().findFragmentById(R.id.header_fragment)).showImage();

        title.setText(mTitle);
        description.setText(mDescription);
        switch(mPageType){
            case FIRST_PAGE:
                next.setVisibility(View.VISIBLE);
                next.setOnClickListener(buttonClickHandler);
                rootView.findViewById(R.id.next_txt).setVisibility(View.VISIBLE);
                break;
            case MIDDLE_PAGE:
                next.setVisibility(View.VISIBLE);
                next.setOnClickListener(buttonClickHandler);

                rootView.findViewById(R.id.next_txt).setVisibility(View.VISIBLE);

                previous.setVisibility(View.VISIBLE);
                previous.setOnClickListener(buttonClickHandler);
                rootView.findViewById(R.id.previous_txt).setVisibility(View.VISIBLE);

                break;
            case LAST_PAGE:
                previous.setVisibility(View.VISIBLE);
                previous.setOnClickListener(buttonClickHandler);
                rootView.findViewById(R.id.previous_txt).setVisibility(View.VISIBLE);
                finish.setVisibility(View.VISIBLE);
                finish.setOnClickListener(buttonClickHandler);


                break;
            // Hides both arrows, their labels and the page indicator, and asks the hosting
            // MainActivity to show its back button. This cast requires the host to be a
            // MainActivity.
            case BASE_PAGE:
                previous.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.previous_txt).setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.next_txt).setVisibility(View.INVISIBLE);

                rootView.findViewById(R.id.page_indicator).setVisibility(View.INVISIBLE);

                //make the back button appear
                ((MainActivity)getActivity()).showBackButton();

                break;
            // Any other page type leaves every control in its layout default state, and no click
            // listener is attached.
            default:
                //nothing!
        }

        configurePageNumber(rootView);

        return rootView;
    }

    /**
     * Adds NUM_OF_PAGES dots to the indicator and colours only the one at mPageNumber blue. For
     * example, page number 3 makes the fourth of nine dots blue, and a number outside 0 to 8
     * leaves all of them gray.
     */
    private void configurePageNumber(View rootView){
        LinearLayout pageIndicator =(LinearLayout)rootView.findViewById(R.id.page_indicator);

        for(int i = 0; i < NUM_OF_PAGES; i++){
            ImageView image = new ImageView(getActivity());
            int picID;
            if(i == mPageNumber){
                picID = R.drawable.nav_circle_blue;
            }
            else{
                picID = R.drawable.nav_circle_gray;
            }
            image.setImageResource(picID);
            image.setPadding(8,15,8,15);
            pageIndicator.addView(image);
        }
    }

    /**
     * Moves every entry whose getCustom is true from detailList into mDaos and joins their details
     * with ", ". The caller's list is changed in place, and mDaos must already exist, so this must
     * run after onCreateView. For example, [A custom, B, C custom] returns "A, C" and leaves [B].
     */
    protected String splitCustomContent(ArrayList<T> detailList){
        String customContent = "";
        IntroDataInterface mIntroDao;
        int customCount=0;
        for(int i = 0; i < detailList.size(); i++){
            mIntroDao = detailList.get(i);

            if(mIntroDao.getCustom()){
                mDaos.add((T)mIntroDao);
                // The post-decrement makes the next pass look at the element that just moved into
                // slot i. Without it, the entry after each removed one would be skipped.
                detailList.remove(i--);
                if(customCount++ == 0){
                    customContent += mIntroDao.getDetail();
                }
                else{
                    customContent += ", " + mIntroDao.getDetail();
                }
            }
        }
        return customContent;
    }

    /**
     * Shared by every navigation control on the page. It only forwards the view id, so all
     * decisions are made in handle.
     */
    protected class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            handle(view.getId());
        }
    }


    public String getAnalyticsTag(){
        return this.TAG;
    }

    /**
     * This is a convenience method to get activity I can call with null checks!
     */
    protected void showHeaderImage(){
        // getActivity is null while the fragment is detached. In that case the header call is
        // skipped.
        if(getActivity() != null) {
            ((MainActivity)getActivity()).showHeaderImage();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        showHeaderImage();

        getActivity().getPreferences(Context.MODE_PRIVATE);

        // Get tracker.
        Tracker t = ((Application) getActivity().getApplication()).getTracker(
                Application.TrackerName.APP_TRACKER);

        // Set screen name.
        if (t != null) {
            // The screen view is sent only when the application returns a tracker.
            t.setScreenName(getAnalyticsTag());

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    /**
     * Joins details in an English list style. For example, null or an empty list gives "", [A]
     * gives "A", [A, B] gives "A and B", and [A, B, C] gives "A, B, and C".
     */
    public String listToCommaDelimitString(List<IntroDataInterface> list) {
        String ret = "";
        if(list == null)return "";
        if(list.size() == 1){
            ret += list.get(0).getDetail();
        }
        else if(list.size() == 2){
            ret += list.get(0).getDetail() + " and " + list.get(1).getDetail();
        }
        else{
            for (int i = 0; i < list.size(); i++) {

                if (i == list.size() - 1) {
                    // With three or more items, only the last one gets the "and " prefix. Each
                    // earlier item is followed by ", ", which produces a comma before "and".
                    ret += "and " + list.get(i).getDetail();
                } else {
                    ret += list.get(i).getDetail() + ", ";
                }
            }
        }
        return ret;
    }
}
