/*
 * Pages through the adapter's items on a timer. A Runnable posted to a Handler moves one page
 * forward every DELAY milliseconds, wraps to the first item after the last, and reposts itself.
 * init starts the loop both at construction and on each attach to a window, and detaching cancels
 * it. Any touch restarts the countdown from the page the user left on.
 */
package com.torvifen.norlarel.helpers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.orhanobut.logger.Logger;

public class AutoSlideViewPager extends ViewPager {
    private int DELAY = 5000;
    private int currentPage = 0;
    private Handler handler;
    private Runnable scrollerRunnable = new Runnable() {
        @Override
        public void run() {

            if ((AutoSlideViewPager.this.getAdapter() != null)) {
                // With 3 items and currentPage at 2, the increment gives 3, which equals the
                // count, so the next page shown is 0.
                currentPage = currentPage + 1;
                if (currentPage == AutoSlideViewPager.this.getAdapter().getCount()) {
                    currentPage = 0;
                }
                AutoSlideViewPager.this.setCurrentItem(currentPage, true);
            }
            // Reschedules itself, so the loop runs until the callback is removed, also while the
            // adapter is not set yet.
            scrollDelayed(DELAY);
        }
    };

    public AutoSlideViewPager(Context context) {
        super(context);
        init();
    }

    public AutoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Removing the pending callback from the old handler before replacing it keeps only one
        // loop running, because init runs from the constructor and again on every attach.
        if (handler != null) {
            handler.removeCallbacks(scrollerRunnable);
        }
        handler = new Handler();
        scrollDelayed(DELAY);
    }

    public void scrollDelayed(int delayMillis) {
        handler.postDelayed(scrollerRunnable, delayMillis);
    }

    public void stopScrolling() {
        handler.removeCallbacks(scrollerRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The next timed step then continues from the page the user moved to, instead of from the
        // counter's older value.
        currentPage = this.getCurrentItem();
        // Removing the callback before reposting keeps a single pending callback, so a stream of
        // touch events only delays the next step.
        stopScrolling();
        scrollDelayed(DELAY);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(scrollerRunnable);
            handler = null;
        } else {
            Logger.d("AutoSlideViewPager handler null");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }
}
