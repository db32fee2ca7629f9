/*
 * Shows the cards matching a construct type and content type as a swipeable pager. It loads them
 * from DbManager in onCreate and hands the same list to CardFragmentPagerAdapter. Each page
 * selection increments that card's view count, writes it back through DbManager and reports a view
 * event, with an extra event for challenge cards. onCreate must run before onCreateView, which
 * attaches the adapter it builds. jumpToCard moves the pager to a card id, and onCreateView calls
 * it when the arguments carry one.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.CardFragmentPagerAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.view.PagerContainer;

import java.lang.reflect.Field;
import java.util.List;

public class CardSliderFragment extends Fragment {
    public static final String FRAGMENT_TAG = "CardSliderFragment";

    /**
     * Built in onCreate over mCards, so pager positions and list indexes match; onPageSelected and
     * jumpToCard both rely on that.
     */
    public CardFragmentPagerAdapter mPagerAdapter;
    PagerContainer mContainer;
    private ViewPager mViewPager;
    /**
     * Set by newInstance on each instance, kept in its saved state and read in its onCreate.
     */
    int mConstructType;
    /**
     * Paired with mConstructType as the query key for getAllCardsBy, and restored and saved the
     * same way.
     */
    int mContentType;

    private TextView mIntroText;
    private List<Card> mCards;

    private LinearLayout mCardBackground;


    public static CardSliderFragment newInstance(int constructType, int contentType) {
        CardSliderFragment frag = new CardSliderFragment();
        frag.mConstructType = constructType;
        frag.mContentType = contentType;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates has only its saved state, not what newInstance set.
        if (savedInstanceState != null) {
            mConstructType = savedInstanceState.getInt("constructType");
            mContentType = savedInstanceState.getInt("contentType");
        }
        // The list is rebuilt from the database on every create, including recreation, so it
        // reflects counts written earlier.
        mCards = DbManager.getInstance().getAllCardsBy(mConstructType, mContentType);

        mPagerAdapter = new CardFragmentPagerAdapter(getChildFragmentManager(), mCards, getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("constructType", mConstructType);
        outState.putInt("contentType", mContentType);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_slider, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.card_slider_pager);
        mViewPager.setAdapter(mPagerAdapter);
        //set spacing between cards
        mViewPager.setPageMargin(-100);
        // Keeps up to three pages on each side attached, so nearby card fragments are not rebuilt
        // on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        // With the negative page margin, adjacent cards overlap by 100 px, and clipping keeps each
        // child drawn within the pager's bounds.
        mViewPager.setClipChildren(true);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position indexes mCards directly, which holds because the adapter was built over
                // this same list.
                Card curCard = mCards.get(position);
                // The count is raised on the shared Card object and then persisted, so the
                // in-memory card and the stored row carry the same value.
                curCard.setViewCount(curCard.getViewCount() + 1);
                DbManager.getInstance().updateCard(curCard);
                MainActivity mainActivity = (MainActivity) getActivity();
                // The activity can be null if a selection arrives after detach; the count is still
                // saved, but no event is tracked.
                if (null != mainActivity) {
                    Tracker appTracker = mainActivity.getAppTracker();
                    if (position < mCards.size()) {
                        Card card = mCards.get(position);
                        String cardViewText = "Card id = " + mCards.get(position).getId();
                        Common.trackEvent(mainActivity.mFirebaseAnalytics, appTracker, getResources().getString(R.string.cardCategoryAnalytics),
                                getResources().getString(R.string.viewedActionAnalytics), cardViewText);
                        if(card.getContentType().getKey() == ContentType.Builder.CHALLENGE)
                            Common.trackEvent(mainActivity.mFirebaseAnalytics, appTracker, "Challenge", "Viewed", "");

                    }
                }
            }
        });
        // A card id under notificationOpenToCardKey, where -1 means none, opens the pager at that
        // card. The listener is added first, so moving to another page counts as a view.
        if (getArguments() != null) {
            int cardId = getArguments().getInt(Constants.notificationOpenToCardKey, -1);
            if (cardId != -1) {
                jumpToCard(cardId);
            }
        }

        // Unlike the listener, this cast assumes the fragment is attached to a MainActivity when
        // the view is created.
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker appTracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, appTracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Card Viewer");

        return view;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onDetach() {
        super.onDetach();

        // After detach, the framework Fragment's private child fragment manager field is set to
        // null by reflection. If the field is missing or inaccessible, the exception is swallowed
        // and detach completes normally.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public void jumpToCard(int cardId) {
        // Does nothing before onCreate has loaded the cards and onCreateView has set the pager.
        if (mViewPager != null && mCards != null) {
            int newPosition = 0;
            // Linear search by id. If no card matches, newPosition ends at mCards.size(), no view
            // count is written and the pager stays where it is. Moving the pager counts the view in
            // onPageSelected, so only the page it is already on is counted here.
            while (newPosition < mCards.size()) {
                if (mCards.get(newPosition).getId() == cardId) {
                    break;
                }
                newPosition++;
            }
            if (newPosition < mCards.size() && newPosition == mViewPager.getCurrentItem()) {
                Card curCard = mCards.get(newPosition);
                curCard.setViewCount(curCard.getViewCount() + 1);
                DbManager.getInstance().updateCard(curCard);
            }
            if (newPosition < mCards.size()) {
                mViewPager.setCurrentItem(newPosition, true);
            }
        }
    }
}
