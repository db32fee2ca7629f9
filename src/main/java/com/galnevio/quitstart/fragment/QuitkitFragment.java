/*
 * Builds the Quit Kit screen from two data sources: favorite cards read from the card DAO, grouped
 * into three category rows plus a view-all button, and a swipeable pager of super cards matched to
 * the user's profile answers and current quit-plan stages. onCreateView fixes the page count
 * before configurePageNumber creates one indicator dot per page and before buildPager sizes the
 * adapter. The page listener later recolors those dots. The pager adapter holds two wrap pages
 * beyond the real cards, so swiping past either end lands on the opposite end. Clicks on the rows
 * and on the profile picture hand navigation to mCallbacks.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.FavoritesAdapter;
import com.galnevio.quitstart.adapter.SuperCardPageAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ConstructType;
import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.dal.model.SuperCardReasonToQuit;
import com.galnevio.quitstart.dal.model.SuperCardReward;
import com.galnevio.quitstart.dal.model.SuperCardStageInQuitPlan;
import com.galnevio.quitstart.dal.model.SuperCardTimeTrigger;
import com.galnevio.quitstart.dal.model.SuperCardTrigger;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.interfaces.IntroDataInterface;
import com.galnevio.quitstart.interfaces.SuperCardItem;
import com.galnevio.quitstart.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuitkitFragment extends BaseFragment {

    /**
     * Type codes passed to getRelevantCards, which maps each code to the model class whose items
     * are searched by key.
     */
    private static final int SUPER_TRIGGER = 0;
    private static final int SUPER_TIME_TRIGGER = 1;
    private static final int SUPER_STAGE_IN_QUIT_PLAN = 2;
    private static final int SUPER_REASON = 3;
    private static final int SUPER_REWARD = 4;

    private SuperCardPageAdapter mPagerAdapter;
    private ViewPager mPager;
    /**
     * Count of real super-card pages; the adapter holds this plus two wrap pages, and mDots has
     * this length.
     */
    private int mNumberOfPages;
    private int mCurrentPage = 0;
    /**
     * Index of the dot that is currently blue, so the next selection can turn it gray; it starts
     * at 0, matching the first real page.
     */
    private int mPreviousPage;
    private View rootView;

    public ArrayList<SuperCard> mSuperCards;

    public QuitkitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "Quitkit";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quit_kit, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.profile_pic_holder);
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        // The picture is stored as a Base64 string in the activity's private preferences; without
        // it the layout's placeholder image stays.
        if (prefs.contains(Constants.PROFILE_IMG)) {

            String imageStr = prefs.getString(Constants.PROFILE_IMG, "");

            byte[] imageAsBytes = Base64.decode(imageStr.getBytes(), Base64.DEFAULT);

            Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            // Crops the decoded bitmap to the placeholder drawable's intrinsic width so the
            // picture fits the holder.
            bmp = RoundedImageView.getCroppedBitmap(bmp, getResources().getDrawable(R.drawable.profilepicholder).getIntrinsicWidth());

            imageView.setImageBitmap(bmp);

        }

        addListViewComponents();

        // Cards are appended in a fixed order: reasons, time triggers, triggers, rewards, then
        // current quit-plan stages. That order becomes the page order.
        mSuperCards = (ArrayList<SuperCard>) DbManager.getInstance().getAllSuperCards();
        List<SuperCard> myCards = new ArrayList<>();

        ArrayList<IntroDataInterface> reasons = new ArrayList<>(DbManager.getInstance().getProfile().getReasonsToQuit());
        getRelevantCards(reasons, myCards, SUPER_REASON);

        ArrayList<IntroDataInterface> timeTriggers = new ArrayList<>(DbManager.getInstance().getProfile().getTimeTriggers());
        getRelevantCards(timeTriggers, myCards, SUPER_TIME_TRIGGER);

        ArrayList<IntroDataInterface> triggers = new ArrayList<>(DbManager.getInstance().getProfile().getTriggers());
        getRelevantCards(triggers, myCards, SUPER_TRIGGER);

        ArrayList<IntroDataInterface> rewards = new ArrayList<>(DbManager.getInstance().getProfile().getRewards());
        getRelevantCards(rewards, myCards, SUPER_REWARD);

        ArrayList<IntroDataInterface> stages = new ArrayList<>(DbManager.getInstance().getCurrentStagesInQuitPlan());
        getRelevantCards(stages, myCards, SUPER_STAGE_IN_QUIT_PLAN);


        // Set before configurePageNumber and buildPager, which both read it to size the dots and
        // the adapter.
        mNumberOfPages = myCards.size();

        TextView totalActions = (TextView) rootView.findViewById(R.id.total_actions);
        totalActions.setText(mNumberOfPages + " actions");

        configurePageNumber(rootView);

        // Must follow configurePageNumber, since the page listener installed here indexes mDots.
        buildPager(myCards);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();

                Tracker tracker = activity.getAppTracker();
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.pressedActionAnalytics), "Profile");

                mCallbacks.onNavigationAction(new MyProfileFragment(), "profile");
            }
        });

        MainActivity activity = (MainActivity) getActivity();

        Tracker tracker = activity.getAppTracker();
        // Logs a screen-view event each time the view is created.
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Toolbox");


        return rootView;
    }

    private void buildPager(List<SuperCard> myCards) {

        mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Maps adapter positions to dots by subtracting one. With 3 cards the adapter has
            // positions 0 to 4: position 0 jumps to 3 and position 4 jumps to 1, so real positions
            // 1 to 3 light dots 0 to 2.
            @Override
            public void onPageSelected(int position) {
                // The adapter has one extra page at each end; jump from them to the real first/last page
                if (position == 0) {

                    mPager.setCurrentItem(mNumberOfPages, false);
                    position = mNumberOfPages;

                } else if (position == mNumberOfPages + 1) {

                    mPager.setCurrentItem(1, false);
                    position = 1;

                }

                // Clamps the stored index so it stays inside mDots before it is used.
                if (mPreviousPage >= mDots.length) {
                    mPreviousPage = mDots.length - 1;
                }

                mDots[mPreviousPage].setImageResource(R.drawable.nav_circle_gray);
                // Records the dot just lit so the next selection can clear it.
                mPreviousPage = position - 1;
                mDots[position - 1].setImageResource(R.drawable.nav_circle_blue);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Two extra items for the wrap pages at each end; no cards, no pages.
        mPagerAdapter = new SuperCardPageAdapter(getChildFragmentManager(), myCards, mNumberOfPages == 0 ? 0 : mNumberOfPages + 2);
        mPager.setAdapter(mPagerAdapter);
        // Starts on position 1, the first real card, since position 0 is a wrap page.
        mPager.setCurrentItem(1, false);
    }

    /**
     * Notifies the pager adapter so it can refresh its pages, restores the header image and hides
     * the back button, which opening a favorites slider shows.
     */
    @Override
    public void onResume() {
        super.onResume();

        showHeaderImage();

        // The adapter is null until onCreateView has run buildPager.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }

        ((MainActivity) getActivity()).hideBackButton();

    }

    private ImageView[] mDots;

    /**
     * Appends to myCards one super card per profile item, in item order. For each item it looks up
     * super card items under the item's key in the model class chosen by superType, and takes the
     * super card of the first one found. An item with no match that is marked custom contributes
     * its own custom super card instead, but only the first such item per call does so. Later
     * unmatched custom items add nothing, and a null custom super card still counts as that first
     * one.
     */
    private void getRelevantCards(ArrayList<IntroDataInterface> items, List<SuperCard> myCards, int superType) {

        Class type = null;

        switch (superType) {
            case SUPER_TRIGGER:
                type = SuperCardTrigger.class;
                break;
            case SUPER_TIME_TRIGGER:
                type = SuperCardTimeTrigger.class;
                break;
            case SUPER_STAGE_IN_QUIT_PLAN:
                type = SuperCardStageInQuitPlan.class;
                break;
            case SUPER_REASON:
                type = SuperCardReasonToQuit.class;
                break;
            case SUPER_REWARD:
                type = SuperCardReward.class;
                break;
        }

        boolean hasCustom = false;
        for (IntroDataInterface data : items) {
            List<SuperCardItem> supercards = DbManager.getInstance().getSuperCardItemByKey(type, data.getKey());

            if (supercards != null && supercards.size() > 0) {
                myCards.add(supercards.get(0).getSupercard());

            } else if (data.getCustom() && !hasCustom) {

                SuperCard customSuperCard = data.getCustomSuperCard();
                if(customSuperCard != null){
                    myCards.add(customSuperCard);
                }

                hasCustom = true;
            }
        }
    }

    /**
     * Reads every card whose favorite field is true, wires the view-all button to the full list
     * and builds three category rows for the list view. Cards are grouped by construct-type key: 1
     * goes to cravings, 3 to feeling down and 4 to slips. Cards with any other key, or with no
     * construct type, appear only under view all.
     */
    private void addListViewComponents() {

        ListView listView = (ListView) rootView.findViewById(R.id.list_view);

        List<Card> cravingCards = new ArrayList<>();
        List<Card> slipCards = new ArrayList<>();
        List<Card> feelingDownCards = new ArrayList<>();

        // queryForFieldValues matches rows whose columns equal every value in this map, here just
        // favorite = true.
        Map<String, Object> constraints = new HashMap<>();
        constraints.put("favorite", true);

        List<Card> favoriteCards = DbManager.getInstance().getHelper().getCardDao().queryForFieldValues(constraints);
        setAllFavoritesButton(favoriteCards);

        for (Card card : favoriteCards) {
            ConstructType constructType = card.getConstructType();

            if (constructType != null) {
                switch (constructType.getKey()) {
                    case 1:
                        cravingCards.add(card);
                        break;

                    case 3:
                        feelingDownCards.add(card);
                        break;

                    case 4:
                        slipCards.add(card);
                        break;
                }
            }
        }

        ArrayList<View> components = new ArrayList<>();

        // View 0: Cravings
        RelativeLayout listViewComponent = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.quitkit_listview_component, null, false);
        ((ImageView) listViewComponent.findViewById(R.id.img)).setImageResource(R.drawable.cravingstoolbox);
        ((TextView) listViewComponent.findViewById(R.id.desc)).setText("Handling Cravings");
        ((TextView) listViewComponent.findViewById(R.id.count)).setText(String.valueOf(cravingCards.size()));
        loadFavoriteCards(listViewComponent, cravingCards, "cravings");
        components.add(listViewComponent);

        // View 1: Slips
        listViewComponent = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.quitkit_listview_component, null, false);
        ((ImageView) listViewComponent.findViewById(R.id.img)).setImageResource(R.drawable.slipstoolbox);
        ((TextView) listViewComponent.findViewById(R.id.desc)).setText("Dealing with Slips");
        ((TextView) listViewComponent.findViewById(R.id.count)).setText(String.valueOf(slipCards.size()));
        loadFavoriteCards(listViewComponent, slipCards, "slips");
        components.add(listViewComponent);

        // View 2: Feeling down
        listViewComponent = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.quitkit_listview_component, null, false);
        ((ImageView) listViewComponent.findViewById(R.id.img)).setImageResource(R.drawable.feelingdowntoolbox);
        ((TextView) listViewComponent.findViewById(R.id.desc)).setText("Help with Feeling Down");
        // The last row hides its divider.
        listViewComponent.findViewById(R.id.hr).setVisibility(View.GONE);
        ((TextView) listViewComponent.findViewById(R.id.count)).setText(String.valueOf(feelingDownCards.size()));
        loadFavoriteCards(listViewComponent, feelingDownCards, "down");
        components.add(listViewComponent);

        // The three rows are passed in display order: cravings, slips, feeling down.
        FavoritesAdapter adapter = new FavoritesAdapter(getActivity(), rootView.getId(), components);
        listView.setAdapter(adapter);
    }


    public static final String FAVORITE_CARD_FRAGMENT_TAG = "favorite_card_pager";

    /**
     * Gives the view-all button the unfiltered favorites list, so it opens every favorite card.
     */
    private void setAllFavoritesButton(List<Card> favoriteCards) {
        View allFavsButton = rootView.findViewById(R.id.view_all);

        loadFavoriteCards(allFavsButton, favoriteCards, "all");

    }

    /**
     * Attaches a click handler that opens a slider over the given cards, or a dialog when the list
     * is empty. The slider fragment is built once here, when the row is set up. Each click
     * therefore navigates to that same instance, and its cards reflect the favorites at setup
     * time.
     */
    private void loadFavoriteCards(View viewContainer, final List<Card> favoriteCards, final String tag) {

        final Fragment cardSlider = FavoriteCardSliderFragment.newInstance((ArrayList<Card>) favoriteCards);

        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();

                if (favoriteCards != null && favoriteCards.size() != 0) {

                    // Shows the back button before navigating; onResume hides it again on return.
                    activity.showBackButton();
                    mCallbacks.onNavigationAction(cardSlider, FAVORITE_CARD_FRAGMENT_TAG);
                    setHeaderTitle("Favorites");

                } else {

                    NoSelectionDialog.newInstance("You have no favorite cards!\n\nVisit the explore section to add cards to your Quit Kit")
                            .show(getFragmentManager(), "dialog");
                }
            }
        });
    }

    /**
     * Adds one dot per page to the indicator; the dot at mCurrentPage, 0 here, starts blue and the
     * rest gray. With no cards mDots is empty and no dots are added.
     */
    private void configurePageNumber(View rootView) {

        LinearLayout mPageIndicator = (LinearLayout) rootView.findViewById(R.id.page_indicator);
        mDots = new ImageView[mNumberOfPages];
        for (int i = 0; i < mDots.length; i++) {

            int image;
            if (i == mCurrentPage) {

                image = R.drawable.nav_circle_blue;

            } else {

                image = R.drawable.nav_circle_gray;

            }

            mDots[i] = new ImageView(getActivity());

            mDots[i].setImageResource(image);

            // Padding values are raw pixels, not density-independent units.
            mDots[i].setPadding(8, 15, 8, 15);

            mPageIndicator.addView(mDots[i]);
        }
    }

}
