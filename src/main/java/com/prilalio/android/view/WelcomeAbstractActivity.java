/*
 * Entry screen that runs once per launch. onCreate injects members and registers on the Otto bus,
 * lets the subclass start crash reporting, stores the version name and sends analytics. It then
 * wipes and reinitialises the work database and checks Play services. A signed-in user is
 * forwarded to the main screen; otherwise the login and register buttons are wired up.
 * handleMessage turns web-service result codes into navigation or toasts, and unauthorized returns
 * the user to login.
 */
package com.prilalio.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.prilalio.android.DefaultModule;
import com.prilalio.android.R;
import com.prilalio.android.analytics.GoogleAnalyticsConfig;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.events.UnauthorizedEvent;
import com.prilalio.android.persistant.DatabaseWorker;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * Welcome Screen Activity
 */
public abstract class WelcomeAbstractActivity extends Activity implements Handler.Callback, RoboContext {

	@Inject
	Bus eventBus;

	Map<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection must precede register, because eventBus stays null until injectMembers fills
		// it.
		RoboGuice.getInjector(this).injectMembers(this);
		eventBus.register(this);

		// Crash Report
		setupCrashReport();

		// Fill version name
		Constants.VERSION_NAME = versionName(this);

		// Analytics
		sendAnalytics();


		// Setup UI
		setContentView(R.layout.welcome_activity_layout);


		// clear database
		deleteDatabase("prilalio_work.db");
		// The work database file is deleted every time this screen is created, and only then is
		// DatabaseWorker initialised, so it starts without the earlier file's contents.
		DatabaseWorker.init(this);


		// Check if google play services are available
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Only these three results show the Play services error dialog, with request code 0;
		// success and every other code fall through.
		if (resp == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
			|| resp == ConnectionResult.SERVICE_MISSING
			|| resp == ConnectionResult.SERVICE_DISABLED) {
			GooglePlayServicesUtil.getErrorDialog(
				resp, this, 0).show();
		}

		// Handle case where user is already logged in.
		if (!userToken().isEmpty()) {
			// A non-empty stored token counts as signed in. finish() does not return from
			// onCreate, so the listeners and metrics below are still set up on this finishing
			// screen.
			final Intent intent = new Intent(this, MainScreen.class);
			startActivity(intent);
			finish();

		}

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeAbstractActivity.this, LoginActivity.class));
			}
		});

		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeAbstractActivity.this,
					RegistrationAccountInfoActivity.class));
			}
		});


		// KISS Metrics
		KISSMetricsHelper.send("Mobile App Opened", this);
	}

	/**
	 * Reads the token by building a DefaultModule by hand rather than through injection. The
	 * caller calls isEmpty on the result, so it relies on a non-null string.
	 */
	private String userToken() {
		DefaultModule module = new DefaultModule( getApplicationContext());
		SharedPreferences prefs = module.providesSharedPreferences();
		return module.providesToken( prefs );
	}

	abstract protected void setupCrashReport();

	protected void sendAnalytics() {
		// Get google analytics tracker
		Tracker t = GoogleAnalytics.getInstance(this).getTracker(
			Config.get().getGA_TRACKING_ID(this));

		// Send appview
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		// &t and &cd are the Measurement Protocol keys for hit type and screen name, so one app
		// view hit named Home Screen goes to the configured tracker.
		hitParameters.put("&t", "appview");

		// Set screen name
		hitParameters.put("&cd", "Home Screen");

		// Tracker
		t.send(hitParameters);


		// Sets the screen name on a separate tracker and sends nothing now; it only tags later
		// hits from that tracker.
		GoogleAnalyticsConfig.getTracker().set(Fields.SCREEN_NAME, "Welcome Screen");

	}

	@Override
	protected void onResume() {

		// Log FB App Activation event
		AppEventsLogger.activateApp(this, Config.get().getFBAdTrackId());

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so EasyTracker measures the time this screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * If the package manager cannot find this app's own package, the trace is printed and Unknown
	 * is returned.
	 */
	private static String versionName(Context context) {
		String versionName = "Unknown";

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Handles messages from services
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Dispatch is on msg.what, and on msg.arg1 for success; success codes not listed here do
		// nothing.
		if (msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()) {
			if (msg.arg1 == 708114) {
				startActivity(LoginActivity.createIntent(this));
			} else if (msg.arg1 == 41007) {
				// Do nothing
			} else if (msg.arg1 == 102) {
				Toast.makeText(this, "New Company Created.", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 103) {
				Toast.makeText(this, "New Position Created.", Toast.LENGTH_SHORT).show();
			}
		} else if (msg.what == IWebServiceClientFactory.Response.NOT_CONNECTED.getCode()) {
			Toast.makeText(getApplicationContext(),
				"Unable to establish a connection. Please check your internet settings.", Toast.LENGTH_LONG).show();
		} else if (msg.what == IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode()
			|| msg.what == IWebServiceClientFactory.Response.UNKNOWN.getCode()
			|| msg.what == IWebServiceClientFactory.Response.NOT_FOUND.getCode()) {
			// These failures expect the data bundle to carry a message char sequence; without one,
			// toString is called on null and throws.
			String message = msg.getData().getCharSequence("message").toString();
			Toast.makeText(getApplicationContext(), "Failed: " + message, Toast.LENGTH_SHORT).show();

		}
		// Returning false marks the message as not consumed, so the Handler's own handleMessage
		// runs too.
		return false;
	}

	public void unauthorized(UnauthorizedEvent e) {
		startActivity(LoginActivity.createIntent(this));
		finish();
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjectMap;
	}

}
