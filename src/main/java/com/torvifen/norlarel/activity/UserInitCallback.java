/*
 * Handles the first user load. On success, it stores the consumer id on the activity, refreshes
 * crash-report info, and posts the next step to the UI thread. On failure, it refreshes crash info
 * with the id the activity already holds and still initialises the activity, so startup continues
 * either way.
 */
package com.torvifen.norlarel.activity;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUser;

class UserInitCallback implements TFCallback<TFUser> {
	final MainActivity activity;
	UserInitCallback(final MainActivity mainActivity) {
		this.activity = mainActivity;	}
	@Override
	public void onSuccess(final TFUser user) {
		// Set before updateCrashlyticsInfo so that call reports the new id.
		activity.userid = user.getConsumerId();
		activity.updateCrashlyticsInfo(activity.userid);
		activity.runOnUiThread(UserSuccessRunnable.create(this, user));	}
	/**
	 * When a password update is required, init is not called here.
	 */
	static void initOrRequirePasswordUpdate(final UserInitCallback userInitCallback, final TFUser user) {
		if (user.isNeedUpdatePassword())
			userInitCallback.activity.setUserNeedsPasswordUpdate(true);
		else
			userInitCallback.activity.init();	}
	@Override
	public void onFail(final TFError error) {
		// userid is not changed on failure, so this reports whatever value it already held.
		activity.updateCrashlyticsInfo(activity.userid);
		activity.runOnUiThread(UserFailRunnable.create(this));	}
	static void initAfterFailedLoad(final UserInitCallback userInitCallback) {
		userInitCallback.activity.init();
	}
}
