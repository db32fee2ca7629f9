package com.galnevio.quitstart.interfaces;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Implemented by the host Activity, so fragments ask it to navigate instead of swapping fragments
 * themselves.
 */
public interface NavCallbacks {
    void onNavigationAction(Fragment f, String tag);

    /**
     * Same as onNavigationAction, but with enter and exit animations applied to the transition.
     */
    void onAnimatedNavigationAction(Fragment f, String tag, int enterAnim, int exitAnim);

    /**
     * Callback designed to be used by {@link android.app.Fragment}s to communicate that a task has be
     * completed and certain data should be passed to the host {@link android.app.Activity}
     * @param key key used to identify the completed task and the data in {@code args}. Generally will be class name.
     * @param args {@code Bundle} containing data that should be used by the {@link android.app.Activity}.
     */
    void onFragmentFinished(String key, Bundle args);
}
