/*
 * Checks the returned notifications and, if the list holds at least one entry, posts
 * ShowNewsRunnable to the UI thread of the activity owned by the given UserLoadCallback. Failures
 * are ignored.
 */
package com.torvifen.norlarel.activity;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.utility.TFNotification;

import java.util.List;

class NotificationsCheckCallback implements TFCallback<List<TFNotification>> {
	
	final UserLoadCallback userCallback;
	
	NotificationsCheckCallback(final UserLoadCallback userCallback) {
		this.userCallback = userCallback;
	}
	
	@Override
	public void onSuccess(List<TFNotification> result) {
		// An empty list shows nothing, and a null list would throw NullPointerException.
		if (result.size() > 0) {
			userCallback.activity.runOnUiThread(ShowNewsRunnable.lambdaFactory$(userCallback.activity));
		}
	}
	
	@Override
	public void onFail(TFError error) {
	}
}
