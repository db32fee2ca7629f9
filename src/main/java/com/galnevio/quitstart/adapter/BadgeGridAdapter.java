package com.galnevio.quitstart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.model.Badge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One row per badge type: the type's name as a header, then its badges side by side, in colour
 * when earned and in gray otherwise. Tapping a badge hands it to the AdapterInterface.
 */
public class BadgeGridAdapter extends BaseAdapter {

    public interface AdapterInterface {
        void badgeSelected(Badge badge);
    }

    private AdapterInterface mListener;
    private LayoutInflater mInflater;
    private int mRowLayout;
    private int mHeaderId;
    private int mItemHolderId;
    private HashMap<String, List<Badge>> mBadges;
    /**
     * The map's keys in alphabetical order, since a HashMap has no order of its own.
     */
    private ArrayList<String> mSections;

    /**
     * The context and the int after itemHolderId are not used.
     */
    public BadgeGridAdapter(Context context, AdapterInterface listener, LayoutInflater inflater,
                            int rowLayout, int headerId, int itemHolderId, int unused,
                            HashMap<String, List<Badge>> badges) {
        mListener = listener;
        mInflater = inflater;
        mRowLayout = rowLayout;
        mHeaderId = headerId;
        mItemHolderId = itemHolderId;
        mBadges = badges;
        mSections = new ArrayList<>(badges.keySet());
        Collections.sort(mSections);
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public Object getItem(int position) {
        return mBadges.get(mSections.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mRowLayout, parent, false);
        }
        String section = mSections.get(position);
        ((TextView) convertView.findViewById(mHeaderId)).setText(section);

        ViewGroup holder = (ViewGroup) convertView.findViewById(mItemHolderId);
        holder.removeAllViews();
        List<Badge> badges = mBadges.get(section);
        // A failed lookup leaves null in the map; that section shows its header only.
        if (badges == null) {
            return convertView;
        }
        for (final Badge badge : badges) {
            View cell = mInflater.inflate(R.layout.badge_cell, holder, false);
            ((ImageView) cell.findViewById(R.id.badge_cell_icon)).setImageResource(
                    badge.isEarned() ? badge.getBadgeIcon() : badge.getGrayBadgeIcon());
            ((TextView) cell.findViewById(R.id.badge_cell_name)).setText(badge.getName());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.badgeSelected(badge);
                }
            });
            holder.addView(cell);
        }
        return convertView;
    }
}
