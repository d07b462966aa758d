/*
 * When the animation ends, removes the splash view from its parent layout and then makes the
 * shared ProgressDialogManager visible.
 */
package com.torvifen.norlarel.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvifen.norlarel.utility.ProgressDialogManager;

class SplashAnimatorListener extends AnimatorListenerAdapter {
	final MainActivity activity;
	final ViewGroup layout;
	final View splashView;
	SplashAnimatorListener(final MainActivity activity, final ViewGroup layout, final View splashView) {
		this.activity = activity;
		this.layout = layout;
		this.splashView = splashView;	}
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// Android also calls onAnimationEnd after a cancel, so the splash is removed and the
		// dialog enabled even if the animation is cut short.
		layout.removeView(splashView);
		ProgressDialogManager.getInstance().setVisible(true);
	}
}
