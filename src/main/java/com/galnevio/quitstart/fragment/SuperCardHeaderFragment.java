/*
 * Shows one line of header text on a super card. newInstance stores the text in the fragment's
 * arguments, which survive the fragment being recreated by the system. onCreateView reads the text
 * back and puts it in the header TextView.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnevio.quitstart.R;

public class SuperCardHeaderFragment extends Fragment {


    private static final String CONTENT_KEY = "content_key";

    private View rootView;

    public SuperCardHeaderFragment() {
        // Required empty public constructor
    }

    public static SuperCardHeaderFragment  newInstance(String text) {

        SuperCardHeaderFragment fragment = new SuperCardHeaderFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT_KEY, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout parameters are not applied from a
        // container.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.super_card_header_fragment, null, false);


        // When the key is absent the header keeps the layout's own text.
        if (getArguments().containsKey(CONTENT_KEY)) {
            String headerText = getArguments().getString(CONTENT_KEY);
            TextView headerTv = (TextView) rootView.findViewById(R.id.header);

            headerTv.setText(headerText);
        }


        return rootView;
    }
}
