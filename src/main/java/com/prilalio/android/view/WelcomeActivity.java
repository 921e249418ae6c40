package com.prilalio.android.view;

import com.crashlytics.android.Crashlytics;

/**
 * Welcome Screen Activity
 */
public class WelcomeActivity extends WelcomeAbstractActivity {

	@Override
	protected void setupCrashReport() {
		// Starts Crashlytics with this activity as the context.
		Crashlytics.start(this);
	}
}
