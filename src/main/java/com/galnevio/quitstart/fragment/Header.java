package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevio.quitstart.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Header.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Header#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Header extends Fragment {
    private static final String HEADER_TITLE = "header_title";
    private static final String HEADER_IMAGE = "image_image";

    private String mTitle;
    private TextView mTitleView;
    private ImageView mImage;
    /**
     * -1 means no image was given.
     */
    private int mImageId = -1;

    private OnFragmentInteractionListener mListener;

    public Header() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title String title to set at the top
     * @return A new instance of fragment Header.
     */
    public static Header newInstance(String title) {
        Header fragment = new Header();
        Bundle args = new Bundle();
        args.putString(HEADER_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public static Header newInstance(int imageId) {
        Header fragment = new Header();
        Bundle args = new Bundle();
        args.putInt(HEADER_IMAGE, imageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title argument takes precedence over an image argument. Each factory sets only one of
        // them.
        if (getArguments() != null && getArguments().getString(HEADER_TITLE) != null) {
            mTitle = getArguments().getString(HEADER_TITLE);
        } else if(getArguments() != null && getArguments().containsKey(HEADER_IMAGE)) {
            mImageId = getArguments().getInt(HEADER_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_header, container, false);
        mTitleView = (TextView) v.findViewById(R.id.header_title);
        mImage = (ImageView) v.findViewById(R.id.header_title_image);
        // With neither a title nor an image, the layout's defaults are shown.
        if(mTitle != null) {
            mTitleView.setText(mTitle);
        } else if(mImageId != -1) {
            mImage.setImageResource(mImageId);
            mImage.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public ImageView getmImage() {
        return mImage;
    }

    /**
     * This does nothing until onCreateView has run. It also empties the title text.
     */
    public void showImage() {
        if(mImage != null && mTitleView != null) {
            mImage.setVisibility(View.VISIBLE);
            mTitleView.setVisibility(View.INVISIBLE);
            mTitleView.setText("");
        }
    }
    /**
     * This assumes onCreateView has run.
     */
    public void hideImage() {
        mImage.setVisibility(View.INVISIBLE);
    }


    /**
     * Get a reference to the title view of the Header
     *
     * @return a TextView  representing the title
     */
    public TextView getmTitleView() {
        return mTitleView;
    }


    /**
     * Sets/Replaces the text in the header with the given text
     *
     * @param text String to replace the current header text with
     */
    public void setTitle(String text) {
        // The text is also stored in mTitle, so a recreated view shows it again.
        mTitleView.setText(mTitle = text);
        mTitleView.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Get a reference to the title view of the Header
     *
     * @return a TextView  representing the title
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host activity that doesn't implement the listener fails at attach, with the activity named
     * in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing until the fragment is attached again.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
