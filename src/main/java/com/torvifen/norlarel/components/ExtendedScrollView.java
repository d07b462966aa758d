/*
 * A ScrollView subclass that keeps each ScrollView constructor form, so it can be built in code or
 * inflated from layout XML with or without a default style, and overrides the scroll-change
 * callback only to hand it straight on to ScrollView.
 */
package com.torvifen.norlarel.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ExtendedScrollView extends ScrollView {

    public ExtendedScrollView(Context context) {
        super(context);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument form exists only from API 21, where ScrollView gained the style-resource
     * constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
