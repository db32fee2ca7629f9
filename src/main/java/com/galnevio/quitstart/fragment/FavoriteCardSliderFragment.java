/*
 * Shows a given list of cards in a horizontally paged slider, optionally opening at a chosen
 * index. The cards arrive in the argument Bundle from either newInstance. onCreateView reads them
 * into mCards, builds a CardFragmentPagerAdapter on the child fragment manager and wires a page
 * listener. That listener raises each selected card's view count in the database and reports the
 * view to analytics.
 */
package com.galnevio.quitstart.fragment;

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
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.view.PagerContainer;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteCardSliderFragment extends BaseFragment implements Serializable{

    /**
     * Argument keys shared by the factories and onCreateView. When COUNT_KEY is present, it
     * selects the adapter constructor and turns off the pager's saved state.
     */
    private static final String CARD_LIST_KEY = "cards";
    private static final String COUNT_KEY = "count";
    private LinearLayout mCardBackground;
    private ViewPager mViewPager;
    public CardFragmentPagerAdapter mPagerAdapter;
    private ArrayList<Card> mCards;
    PagerContainer mContainer;
    private TextView mIntroText;


    public static FavoriteCardSliderFragment newInstance(ArrayList<Card> cards) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CARD_LIST_KEY, cards);
        FavoriteCardSliderFragment fragment = new FavoriteCardSliderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Works like the one-argument factory but also stores the index that is handed to the adapter.
     */
    public static FavoriteCardSliderFragment newInstance(ArrayList<Card> cards, int currentCardIndex) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CARD_LIST_KEY, cards);
        bundle.putInt(COUNT_KEY, currentCardIndex);
        FavoriteCardSliderFragment fragment = new FavoriteCardSliderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
    public FavoriteCardSliderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Favorite";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is saved under "card_list", a key that onCreateView does not read, since it
        // restores the cards from the arguments.
        if(mCards != null)  {
            outState.putParcelableArrayList("card_list",  mCards);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to come from a newInstance factory.
        // Without CARD_LIST_KEY, mCards stays null and is passed to the adapter as it is.
        if(getArguments().containsKey(CARD_LIST_KEY)) {
            mCards= getArguments().getParcelableArrayList(CARD_LIST_KEY);
        }

        if(getArguments().containsKey(COUNT_KEY)) {
            mPagerAdapter = new CardFragmentPagerAdapter(getChildFragmentManager(), mCards,
                    getArguments().getInt(COUNT_KEY));
        } else {
            mPagerAdapter = new CardFragmentPagerAdapter(getChildFragmentManager(), mCards, getActivity());
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_slider, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.card_slider_pager);
        attachPagerListener();
        // When a start index is given, the ViewPager neither saves nor restores its own current
        // page, so a recreated pager does not bring back a saved page.
        if(getArguments().containsKey(COUNT_KEY)) {
            mViewPager.setSaveEnabled(false);
        }
        mViewPager.setAdapter(mPagerAdapter);

        // A negative margin makes neighbouring pages overlap by 100 pixels, and up to three pages
        // on each side of the current one are kept built.
        mViewPager.setPageMargin(-100);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setClipChildren(true);
        final MainActivity main = (MainActivity) getActivity();
        final Tracker tracker = main.getAppTracker();

        Common.trackEvent(main.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Favorite");
        return view;

    }


    private void attachPagerListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // track this card or increase the view count
                if(position < mCards.size()) {
                    Card card = mCards.get(position);
                    card.setViewCount(card.getViewCount() + 1);
                    DbManager.getInstance().updateCard(card);

                    final MainActivity main = (MainActivity) getActivity();
                    // getActivity() is null once the fragment is detached. The analytics event is
                    // then skipped, but the count update above still happens.
                    if (main != null) {
                        final Tracker tracker = main.getAppTracker();
                        if(position < mCards.size()) {
                            Common.trackEvent(main.mFirebaseAnalytics, tracker, getResources().getString(R.string.cardCategoryAnalytics),
                                    getResources().getString(R.string.viewedActionAnalytics), "Card id = " + mCards.get(position).getId());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears the activity's second-layer flag each time this slider's view is torn down.
        super.onDestroyView();
        ((MainActivity)getActivity()).setViewingSecondLayerScreen(false);
    }
}
