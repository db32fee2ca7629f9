package com.galnevio.quitstart.interfaces;

/**
 * Implemented by the host Activity. Fragments call it to be taken off the screen.
 */
public interface MoreScreenCallback {
    /**
     * Callback notifying the host {@link android.app.Activity} that a screen overlaying the main should be removed.
     */
    void moreScreenClosed();
}
