/*
 * Lists the bundled HTML games in a grid and opens the chosen one in a WebviewFragment through the
 * host activity's NavCallbacks. createImageItems turns the game_urls string array into ImageItems,
 * each with a cover bitmap and a display name, and GameGridViewAdapter shows them. A click builds
 * the game's asset URL, logs two analytics events, sets the header to the game's name and
 * navigates to the game.
 */
package com.galnevio.quitstart.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.GameGridViewAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.interfaces.NavCallbacks;
import com.galnevio.quitstart.view.ImageItem;

import java.util.ArrayList;

public class GameSelectFragment extends BaseFragment {

    ArrayList<ImageItem> mGames = new ArrayList<>();
    GridView mGridView;
    GameGridViewAdapter gridAdapter;

    ListView mListView;
    public GameSelectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        mGridView = (GridView) view.findViewById(R.id.games_gridview);
        // createImageItems replaces mGames with a new list, so it must run before the adapter is
        // built. An adapter built first would hold the old, empty list.
        createImageItems();
        gridAdapter = new GameGridViewAdapter(getActivity(), R.layout.game_item_layout, mGames);

        final MainActivity main = (MainActivity) getActivity();
        final Tracker tracker = main.getAppTracker();


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // send on to the web view
                ImageItem item = (ImageItem) parent.getItemAtPosition(position);
                WebviewFragment fragment =  WebviewFragment.newInstance("file:///android_asset/games/" + item.getUrl() + "/index.html");
                Common.trackEvent(main.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics),
                        getResources().getString(R.string.pressedActionAnalytics), item.getUrl() + " selected");
                Common.trackEvent(main.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                        getResources().getString(R.string.viewedActionAnalytics), item.getUrl());
                // The name is null for a url that matched no known game, and that null is passed
                // to setHeaderTitle. The host activity must implement NavCallbacks for the cast
                // below to work.
                setHeaderTitle(item.getName());
                ((NavCallbacks)GameSelectFragment.this.getActivity()).onNavigationAction(fragment, "VIDEO GAMES");
            }
        });

        Common.trackEvent(main.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Distract Me");

        mGridView.setAdapter(gridAdapter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets the header on each resume, so returning from a game replaces the game's name that
        // was set before navigating.
        setHeaderTitle("Distract Me");
    }



    /**
     * The checks are separate ifs, not else-ifs, so a url that contains several keys takes the
     * image and name of the last match. A url that contains none gets a null image and name but is
     * still added. Every bitmap is decoded again each time the view is created.
     */
    private void createImageItems() {
        mGames = new ArrayList<>();
        String[] urls =  getResources().getStringArray(R.array.game_urls);

        for(String url : urls) {
            Bitmap image = null;
            String name = null;
            if(url.contains("spider_shooter")) {
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_earthdefense);
                name = "Earth Defense";
            }
            if(url.contains("hamster_game")){
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_hamsterarena);
                name = "Hamster Arena";
            }
            if(url.contains("simon_says")) {
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_monkeysee);
                name = "Monkey See Monkey Do";
            }
            if(url.contains("lights_out")){
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_diamondintherough);
                name = "Diamond In the Rough";
            }
            if(url.contains("5120")){
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_5120);
                name = "5120";
            }
            if(url.contains("gem_tapper")) {
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_fruitsquish);
                name = "Fruit Squish";
            }
            if(url.contains("float_or_flop")){
                image= BitmapFactory.decodeResource(getResources(), R.drawable.bg_game_floatorflop);
                name = "Float or Flop";
            }

            ImageItem item = new ImageItem(image, url, name);
            mGames.add(item);
        }
    }

    /**
     * Builds a plain list of names from game_array, while a click reads game_urls at the same
     * position. The two arrays must therefore list the games in the same order and be the same
     * length.
     */
    private void setListView() {
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.crave_list_item, getResources().getStringArray(R.array.game_array));
        mListView.setAdapter(arrayAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // send on to the web view
                WebviewFragment fragment =  WebviewFragment.newInstance("file:///android_asset/games/" + getResources().getStringArray(R.array.game_urls)[position] + "/index.html");

                ((NavCallbacks)GameSelectFragment.this.getActivity()).onNavigationAction(fragment, "VIDEO GAMES");
            }
        });
    }
}
