package com.galnevio.quitstart.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.fragment.CardFragment;
import com.galnevio.quitstart.fragment.TrySomethingCardFragment;

import java.util.List;

/**
 * One CardFragment page per card, page n showing card n. Each page is also given a card count,
 * which CardFragment uses to decide whether the first page shows the help buttons. A count larger
 * than the cards (the help screens give 4 for 3 cards) adds TrySomethingCardFragment pages after
 * them.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Card> mCards;
    private int mCardCount;

    /**
     * The pages get the number of cards as their count. The context is not used.
     */
    public CardFragmentPagerAdapter(FragmentManager fm, List<Card> cards, Context context) {
        super(fm);
        mCards = cards;
        mCardCount = cards.size();
    }

    /**
     * The pages get the given count instead of the number of cards.
     */
    public CardFragmentPagerAdapter(FragmentManager fm, List<Card> cards, int cardCount) {
        super(fm);
        mCards = cards;
        mCardCount = cardCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= mCards.size()) {
            return new TrySomethingCardFragment();
        }
        return CardFragment.newInstance(position, mCards.get(position), mCardCount);
    }

    @Override
    public int getCount() {
        return Math.max(mCards.size(), mCardCount);
    }
}
