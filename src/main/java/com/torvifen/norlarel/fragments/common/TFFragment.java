/*
 * Provides a base fragment for screens hosted by MainActivity. setToolbar installs the layout's
 * toolbar as the activity's support action bar, ties it to the activity's drawer, writes a custom
 * title, and shows or hides a back button whose clicks go to the subclass's
 * toolbarBackButtonPressed. onCreate reports the screen to App's tracker under a name built from
 * ScreenTrackingUtils plus an optional suffix from getAddictionalParam, unless isTracking returns
 * false. The remaining helpers hide the soft keyboard, cast child views and return the host
 * activity, and all of them assume the host is a MainActivity.
 */
package com.torvifen.norlarel.fragments.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.helpers.TFAction;
import com.torvifen.norlarel.utility.ScreenTrackingUtils;

public abstract class TFFragment extends Fragment {
    public TFFragment() {
        // Required empty public constructor
    }

    /**
     * Runs when the back button that setToolbar shows for isBackVisible true is clicked, so each
     * subclass chooses its own back navigation.
     */
    public abstract void toolbarBackButtonPressed();

    public Toolbar setToolbar(View parentView, int titleRes,
                              boolean isBackVisible) {
        return setToolbar(parentView, getString(titleRes), isBackVisible);
    }

    public Toolbar setToolbar(View parentView, String title, boolean isBackVisible) {
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        // The fragment must be attached to a MainActivity, because the cast fails with
        // ClassCastException for any other activity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = mainActivity.getSupportActionBar();

        // Hide the default title and the Up button
        ab.setDisplayShowTitleEnabled(false);
        // The built-in title stays off because the title text goes into the layout's own
        // toolbar_title view further down.
        ab.setDefaultDisplayHomeAsUpEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);

        // Each setToolbar call creates a new drawer toggle and sets it as the shared drawer's
        // listener, which replaces the listener set by the previous screen.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(mainActivity, mainActivity.drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mainActivity.drawer.setDrawerListener(toggle);
        // syncState matches the indicator to the drawer's current open or closed state.
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);

        TextView toolbarTitle = (TextView) parentView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);

        // From API 21 on, the app bar is moved below the status bar by padding its top by
        // MainActivity's status bar height. Older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View appBarLayout = parentView.findViewById(R.id.app_bar_layout);
            appBarLayout.setPadding(0, mainActivity.getStatusBarHeight(), 0, 0);
        }

        ((ImageButton) parentView.findViewById(R.id.toolbar_help_button)).setVisibility(View.GONE);

        ImageButton backButton = (ImageButton) parentView.findViewById(R.id.toolbar_back_button);
        if (isBackVisible) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("BUTTON BACK PRESSED");
                    toolbarBackButtonPressed();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        return toolbar;
    }

    /**
     * Call this after setToolbar, because setToolbar hides the help button again. It makes the
     * button visible and passes each click, with the clicked view, to action.
     */
    protected void toolbarSetHelpAction(View parentView, final TFAction action) {
        ImageButton helpButton = (ImageButton) parentView.findViewById(R.id.toolbar_help_button);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.invoke(view);
            }
        });
    }

    protected void hideKeyboard(View parentView) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
    }

    /**
     * The cast is unchecked, so a wrong target type fails at the caller's assignment. An id that
     * is not found returns null.
     */
    protected <T> T getChildView(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Empty hook that a subclass may override to refresh what it shows.
     */
    public void reloadContents() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking is skipped when App has no tracker or when isTracking returns false.
        if (App.getTracker() != null && isTracking()) {
            String title = getContext().getString(ScreenTrackingUtils.getTrackingString(getClass()));
            // For example, a tracking title "Receipts" with additional param "X" gives "Receipts -
            // X". With the default empty param it stays "Receipts".
            String screenName = title + formatAddictionalParam();
            App.getTracker().setAnalyticsCollectionEnabled(true);

            App.getTracker().setCurrentScreen(getActivity(), screenName, null /* class override */);
        }
    }

	private String formatAddictionalParam() {
		// Null and empty values both add no suffix. getAddictionalParam is called up to three
		// times here, so an override should return the same value on every call.
		if (getAddictionalParam() != null && !"".equals( getAddictionalParam() )) {
			return " - "+getAddictionalParam();
		}
		return "";
	}

	public String getAddictionalParam() {
		return "";
	}


	/**
	 * An override that returns false stops the screen report in onCreate.
	 */
	public boolean isTracking(){
		return true;
	}
}
