/*
 * Extends WebView to pass scroll changes to optional listeners and to signal when the visible
 * bottom comes within a fixed slop of the scaled content height. On each scroll change, the raw
 * positions are forwarded first, then the end condition is checked, then the superclass runs.
 */
package com.torvifen.norlarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private OnScrollEndReached mOnScrollEndListener;
    private OnScrollChange mOnScrollChangeListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The slop is subtracted from the scaled content height: content 2000 at scale 1.5 gives
        // 3000 - 100 = 2900.
        final int scrollEndSlopDp = 100;
        final int contentHeightUnscaled = (int) Math.floor(getContentHeight() * getScale());
        final int contentHeight = contentHeightUnscaled - scrollEndSlopDp;
        final int webViewHeight = getMeasuredHeight();


        if(mOnScrollChangeListener != null)
            mOnScrollChangeListener.onScrollChanged(l,t,oldl,oldt);

        // Read more
        if (getScrollY() + webViewHeight >= contentHeight) {
            if(mOnScrollEndListener != null)
                mOnScrollEndListener.onScrollEndReached();
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollEndReached(OnScrollEndReached onScrollEndReached) {
        this.mOnScrollEndListener = onScrollEndReached;
    }

    public void setOnScrollChange(OnScrollChange onScrollChange) {
        this.mOnScrollChangeListener = onScrollChange;
    }

    public interface OnScrollEndReached {
        /**
         * Called when the scroll view has reached the end of its container
         */
        void onScrollEndReached();
    }

    public interface OnScrollChange {
        /**
         * Called when the scroll position of the view changes
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Forwards the flag to scrollbar fading, so true lets the scrollbars fade when idle and false
     * keeps them drawn.
     */
    public void setScrollbarIndicatorVisible(boolean visible) {
        setScrollbarFadingEnabled(visible);
    }
}
