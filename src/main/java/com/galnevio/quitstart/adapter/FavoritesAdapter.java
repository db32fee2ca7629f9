package com.galnevio.quitstart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows rows that the caller has already built, texts and click listeners included. Each row is
 * returned as it is, never recycled or inflated here.
 */
public class FavoritesAdapter extends ArrayAdapter<View> {

    /**
     * The resource argument is the id of the calling screen's root view; nothing here uses it.
     */
    public FavoritesAdapter(Context context, int resource, ArrayList<View> rows) {
        super(context, 0, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position);
    }
}
