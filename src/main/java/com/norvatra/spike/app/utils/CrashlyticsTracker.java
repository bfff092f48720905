/*
 * Sends tracked throwables to Firebase Crashlytics. Collection starts enabled, and setEnabled
 * switches both the local flag and the SDK's own collection setting.
 */
package com.norvatra.spike.app.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsTracker implements ErrorTracker
{
	private final FirebaseCrashlytics crashlytics;

	private boolean crashlyticsEnabled;

	public CrashlyticsTracker()
	{
		crashlytics = FirebaseCrashlytics.getInstance();

		setEnabled(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
			crashlyticsEnabled = enabled;
			crashlytics.setCrashlyticsCollectionEnabled(enabled);
	}

	@Override
	public void track(Throwable throwable)
	{
		// While disabled, throwables are dropped without being recorded.
		if (! crashlyticsEnabled) {
		} else {
			crashlytics.recordException(throwable);
		}
	}
}
