package com.prilalio.android.view;

import com.crashlytics.android.Crashlytics;
import com.prilalio.android.events.UnauthorizedEvent;
import com.squareup.otto.Subscribe;

/**
 * Welcome Screen Activity
 */
public class WelcomeActivity extends WelcomeAbstractActivity {

	@Override
	protected void setupCrashReport() {
		// Starts Crashlytics with this activity as the context.
		Crashlytics.start(this);
	}

	// Otto looks for @Subscribe only among the registered class's own methods, not inherited ones.
	@Subscribe
	@Override
	public void unauthorized(UnauthorizedEvent e) {
		super.unauthorized(e);
	}
}
