/*
 * Fills one grid cell per ImageItem. The given layout is inflated only when no recycled cell is
 * passed in, and then the cell's game_image and game_name views get the item's bitmap and name.
 */
package com.galnevio.quitstart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.view.ImageItem;

import java.util.ArrayList;

/**
 * Grid of games: each cell shows a game's picture and name from the given layout.
 */
public class GameGridViewAdapter extends ArrayAdapter<ImageItem> {

    private int mLayoutResourceId;

    public GameGridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> games) {
        super(context, layoutResourceId, games);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the grid itself adds the returned view to its parent.
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        // A recycled cell's old picture and name are always overwritten, so no stale content
        // remains.
        ImageItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.game_image)).setImageBitmap(item.getImage());
        ((TextView) convertView.findViewById(R.id.game_name)).setText(item.getName());
        return convertView;
    }
}
