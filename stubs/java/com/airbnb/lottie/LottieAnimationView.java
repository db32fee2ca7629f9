// Stand-in for the Lottie animation renderer (LottieAnimationView): an ImageView that renders no
// animation. It shows the placeholder image the layout gives it, keeps the JSON passed to
// setAnimationFromJson() and records the playing state set by playAnimation().
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private static final String TAG = "LottieAnimationView";

    private String mAnimationJson;
    private boolean mPlaying;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Keeps the animation document; a new document is not playing until playAnimation(). */
    public void setAnimationFromJson(String jsonString) {
        mAnimationJson = jsonString;
        mPlaying = false;
        Log.d(TAG, "animation set (" + (jsonString == null ? 0 : jsonString.length()) + " chars)");
    }

    /** Marks the kept animation as playing; the placeholder image stays on screen. */
    public void playAnimation() {
        mPlaying = true;
        Log.d(TAG, "playAnimation" + (mAnimationJson == null ? " (no animation set)" : ""));
        invalidate();
    }
}
