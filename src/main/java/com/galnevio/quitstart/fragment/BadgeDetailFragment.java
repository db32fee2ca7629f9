/*
 * Shows one badge's name, how-to-earn text and message, loading the badge from the database by the
 * ID given to newInstance. An earned badge shows its colored icon and its message; otherwise the
 * grey icon is shown.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Badge;

/**
 *  This fragment displays the details for a particular badge.
 */
public class BadgeDetailFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = "BadgeDetailFragment";

    private DbManager mDbManager = DbManager.getInstance();
    private Badge mBadge;
    private TextView mTxtName, mTxtHowMessage, mTxtMessage;
    private ImageView mIvBadge;

    /**
     * Stores the ID in arguments under Constants.badgeBundleKey, so it survives re-creation;
     * onCreateView reads it back.
     */
    public static Fragment newInstance(int badgeId) {
        BadgeDetailFragment f = new BadgeDetailFragment();
        Bundle b = new Bundle();
        b.putInt(Constants.badgeBundleKey, badgeId);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badge_detail, container, false);
        // Queries the badge DAO on every view creation, so a badge earned since the last visit
        // shows as earned.
        mBadge = mDbManager.getHelper().getBadgeDao().queryForId(
                getArguments().getInt(Constants.badgeBundleKey));

        mIvBadge = (ImageView) view.findViewById(R.id.ivBadge);
        mTxtName = (TextView) view.findViewById(R.id.txtName);
        mTxtHowMessage = (TextView) view.findViewById(R.id.txtHowMessage);
        mTxtMessage = (TextView) view.findViewById(R.id.txtMessage);

        mTxtName.setText(mBadge.getName());
        mTxtHowMessage.setText(mBadge.getHowMessage());
        mTxtMessage.setText(mBadge.getMessage());


        // The grey icon is the default. When the badge is earned, the colored icon replaces it and
        // the message is made visible; before that, the message keeps the visibility set in the
        // layout.
        int badgeIconToSet = mBadge.getGrayBadgeIcon();

        // If they have earned the badge, show the colored badge icon, else show the grey icon
        if (mBadge.isEarned()) {
            badgeIconToSet = mBadge.getBadgeIcon();

            // Make the 'message' text visible once the badge is earned
            mTxtMessage.setVisibility(View.VISIBLE);
        }

        mIvBadge.setImageResource(badgeIconToSet);

        return view;
    }
}
