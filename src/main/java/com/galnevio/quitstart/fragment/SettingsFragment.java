/*
 * Displays the fragment_settings2 layout, inflated into the container without attaching it; the
 * screen has no logic of its own beyond that layout.
 */
package com.galnevio.quitstart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnevio.quitstart.R;

public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings2, container, false);
    }
}
