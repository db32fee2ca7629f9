/*
 * newInstance stores the page address in the fragment's arguments, and onCreateView reads it back
 * when the view is built. Arguments outlive a recreated fragment, where a field would not. The
 * view is set up (JavaScript, client) before the page is loaded.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnevio.quitstart.R;

/**
 * Shows one web page, e.g. a game from the assets, with JavaScript on. Links open in this view.
 */
public class WebviewFragment extends Fragment {

    private static final String URL_KEY = "url";

    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // getArguments() is null for an instance made with the bare constructor, so this fragment
        // has to come from newInstance.
        webView.loadUrl(getArguments().getString(URL_KEY));
        return rootView;
    }
}
