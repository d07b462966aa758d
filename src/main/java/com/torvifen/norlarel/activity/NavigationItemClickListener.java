/*
 * Adapts the AdapterView item-click callback into a call to a static MainActivity handler, passing
 * the captured activity first.
 */
package com.torvifen.norlarel.activity;

import android.view.View;
import android.widget.AdapterView;

final class NavigationItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;
    private NavigationItemClickListener(final MainActivity activity) {
        this.activity = activity;
    }
    public static AdapterView.OnItemClickListener lambdaFactory$(final MainActivity activity) {
        return new NavigationItemClickListener(activity);
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // All four click arguments pass through unchanged, so position and id keep the adapter's
        // own meaning.
        MainActivity._lambda$setupNavigationViewMenu$2(activity, parent, view, position, id);
    }
}
