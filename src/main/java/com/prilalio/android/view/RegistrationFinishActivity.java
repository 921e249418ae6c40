/*
 * Final sign-up screen. Its single button, wrapped in a debounce listener, opens MainScreen,
 * closes this screen so back does not return to it, and reports the sign-up to KISSmetrics and
 * Mixpanel. The lifecycle methods only report the visit to Facebook app events and Google
 * Analytics, as the other screens do.
 */
package com.prilalio.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.prilalio.android.R;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.prilalio.android.utils.OnClickListenerDebounce;

public class RegistrationFinishActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_form_finish);
		
		View finishButton = findViewById(R.id.continue_button);
		finishButton.setOnClickListener(new OnClickListenerDebounce(500) {
			@Override
			protected void executeClickAction(View v) {
				startActivity(new Intent(RegistrationFinishActivity.this, MainScreen.class));
				finish();

                // Events are sent after finish(), which only schedules the close, so these calls
                // still run.
                KISSMetricsHelper.send("Mobile User Signed Up", RegistrationFinishActivity.this);
                MixpanelEvents.sendCreatedAccount();
            }
		});
	}

    @Override
    protected void onResume() {
        AppEventsLogger.activateApp(this, Config.get().getFBAdTrackId());
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
