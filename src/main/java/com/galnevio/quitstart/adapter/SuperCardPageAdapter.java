package com.galnevio.quitstart.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.fragment.SuperCardHeaderFragment;

import java.util.List;

/**
 * Looping pager of super card headers. With n cards the caller passes n + 2 pages: page i (1..n)
 * shows card i - 1, page 0 repeats the last card and page n + 1 repeats the first, so the caller
 * can jump from either end to the matching real page.
 */
public class SuperCardPageAdapter extends FragmentStatePagerAdapter {

    private List<SuperCard> mCards;
    private int mCount;

    public SuperCardPageAdapter(FragmentManager fm, List<SuperCard> cards, int count) {
        super(fm);
        mCards = cards;
        mCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        // For example with 3 cards: pages 0..4 show cards 2, 0, 1, 2, 0.
        int index = (position - 1 + mCards.size()) % mCards.size();
        return SuperCardHeaderFragment.newInstance(mCards.get(index).getHeader());
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged rebuilds the pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
