/*
 * Handles a later user reload. If the user must change the password, the activity is flagged on
 * the UI thread. Otherwise unread news is checked through a NotificationsCheckCallback, which
 * shows news when any exist. Failures do nothing.
 */
package com.torvifen.norlarel.activity;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUser;

class UserLoadCallback implements TFCallback<TFUser> {
	final MainActivity activity;
	UserLoadCallback(final MainActivity mainActivity) {
		this.activity = mainActivity;	}
	@Override
	public void onSuccess(final TFUser user) {
		// Unlike UserInitCallback, success here never calls init.
		if (user.isNeedUpdatePassword())
			activity.runOnUiThread(UpdatePasswordRunnable.lambdaFactory$(this));
		else
			activity.checkNewsNotRead(new NotificationsCheckCallback(this));	}
	static void _lambda$onSuccess$0(final UserLoadCallback userLoadCallback) {
		userLoadCallback.activity.setUserNeedsPasswordUpdate(true);
	}
	@Override
	public void onFail(final TFError error) {
	}
}
