/*
 * Lets a component switch animations off or on and start a transition animation.
 */
package com.galnevio.quitstart.interfaces;

public interface OnAnimationActionListener {
    void disableAnimation();
    void enableAnimation();
    void startTransitionAnimation(boolean start);
}
