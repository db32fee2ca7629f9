package com.galnevio.quitstart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;

/**
 * Shows the time elapsed since a start time as days and hours, e.g. "3d 04:12:09", refreshed once
 * a second while running. It stops by itself when taken off the window.
 */
public class TimerView extends TextView {

    private static final long SECOND = 1000;

    private long mStart;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showElapsed();
            postDelayed(this, SECOND);
        }
    };

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param start start time in epoch milliseconds
     */
    public void setStart(long start) {
        mStart = start;
        showElapsed();
    }

    public void startTimer() {
        removeCallbacks(mTick);
        mRunning = true;
        post(mTick);
    }

    public void stopTimer() {
        removeCallbacks(mTick);
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    private void showElapsed() {
        // A start time still in the future shows as zero.
        long seconds = Math.max(0, System.currentTimeMillis() - mStart) / SECOND;
        long days = seconds / DateTimeConstants.SECONDS_PER_DAY;
        long hours = (seconds % DateTimeConstants.SECONDS_PER_DAY) / DateTimeConstants.SECONDS_PER_HOUR;
        long minutes = (seconds % DateTimeConstants.SECONDS_PER_HOUR) / DateTimeConstants.SECONDS_PER_MINUTE;
        setText(String.format("%dd %02d:%02d:%02d", days, hours, minutes, seconds % DateTimeConstants.SECONDS_PER_MINUTE));
    }
}
