/*
 * Signs a user in with an email and password. The credentials go to the authenticator client,
 * which is bound to a static Handler, and the replies come back through handleMessage. On success
 * the token and user are stored in preferences, the database and Constants. The app then opens
 * MainScreen, requests the connected rigs and finishes. On failure a toast is shown and the dialog
 * is dismissed. Page views and logins are reported to analytics services.
 */
package com.prilalio.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.prilalio.android.R;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.User;
import com.prilalio.android.persistant.DatabaseWorker;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.prilalio.android.view.custom.ActionBarView;
import com.pelledor.service.utils.InputValidator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class LoginActivity extends Activity implements Handler.Callback{	
	/**
	 * This list is only handed to getConnectedRigs after a login; nothing else in this class reads
	 * it.
	 */
	private final List<Rig> connectedRigs = new ArrayList<Rig>();
	private SharedPreferences settings;
	private EditText userNameInput, passwordInput;
	/**
	 * Handler and dialog are static; both are replaced in each onCreate, and the handler is handed
	 * to the login client at once, so login replies, even one still on its way, go to the latest
	 * activity instance.
	 */
	private static Handler handler;
	private static ProgressDialog mProgressDialog;
	private ActionBarView actionBarView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		KISSMetricsHelper.send("Mobile Viewed Login Page", this);
		// These private preferences receive the auth token in performLogin and USER_ID in
		// handleMessage.
		settings = getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
		
		handler = new Handler(this);
		// The new handler is given to the client here, before any click, so replies reach this
		// instance.
		WebServiceClientFactory.getInstance().getAuthenticatorClient(handler);
		
		// On Honeycomb and later the dialog uses the Holo light dialog theme; older versions get
		// the default style.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mProgressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		else
			mProgressDialog = new ProgressDialog(this);
		
		mProgressDialog.setTitle("Please wait");
		mProgressDialog.setMessage("Authenticating...");
		// The dialog can't be dismissed by the user, so it closes only through handleMessage or
		// performLogin.
		mProgressDialog.setCancelable(false);
		userNameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		
		// Both fields are prefilled from the Config debug credentials.
		userNameInput.setText(Config.get().getDebugUserName());
		passwordInput.setText(Config.get().getDebugPassword());
		
		actionBarView = (ActionBarView) findViewById(R.id.actionbar);
		actionBarView.leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isFormValid()){
					// The request is sent only after validation passes, and the blocking dialog is
					// shown right after it.
					WebServiceClientFactory.getInstance().getAuthenticatorClient(handler)
							.doLogin(userNameInput.getText().toString(), passwordInput.getText().toString());
					LoginActivity.mProgressDialog.show();
				}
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
	  // activityStart here and activityStop in onStop keep the EasyTracker session paired with the
	  // visible lifetime.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	  
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	private boolean isFormValid(){
		boolean valid = false;
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// A repeat count of 3 makes the shake play four times.
		shake.setRepeatCount(3);
		
		// Only the first invalid field shakes: a bad email is reported before the password is
		// checked.
		if(!InputValidator.isEmailAddress(userNameInput, true))
			userNameInput.startAnimation(shake);
		else if(!InputValidator.hasText(passwordInput))
			passwordInput.startAnimation(shake);
		else
			valid = true;
		
		return valid;
	}
	
	
	private void performLogin(User user, boolean loginFb){
		// With loginFb set, the token and user are not stored here, and the method only navigates
		// and reports.
		if(!loginFb){
			// The token is saved in three places: preferences, the user database and the static
			// CURRENT_AUTH_TOKEN.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("current_user_token", user.getAuthenticationToken());
			editor.commit();
			
			DatabaseWorker.getUserDatabaseService().addUser(user);
			Constants.CURRENT_AUTH_TOKEN = user.getAuthenticationToken();
			
			Constants.setUser(user);
		}
		
		WebServiceClientFactory.getInstance().nullAllClients();
		
		mProgressDialog.dismiss();
		
		Intent i = new Intent(this, MainScreen.class);
		startActivity(i);
		
		KISSMetricsHelper.send("Mobile User Logged In", this);
		MixpanelEvents.sendLoggedIn();
		
		// The connected-rigs request uses a new Handler with this activity as callback, so its
		// replies also arrive in handleMessage.
		WebServiceClientFactory.getInstance().getRigClient(new Handler(this)).getConnectedRigs(connectedRigs);
		
		// The activity finishes, so Back from MainScreen does not return to the login form.
		this.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()){
			// With an OK code, an arg1 of 7080 carries the account under "user_account". Other
			// arg1 values besides 41007 are not handled here.
			if(msg.arg1 == 7080){
				User user = (User) msg.getData().getSerializable("user_account");
				// USER_ID is written before performLogin stores the token.
				settings.edit().putInt("USER_ID", user.getId()).commit();
				performLogin(user, false);
			} else if(msg.arg1 == 41007){
				// Password or email incorrect: the dialog closes so that the user can try again.
				Toast.makeText(getApplicationContext(), "Failed to login: Password or email incorrect", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}
		} else if(msg.what == IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode()
				|| msg.what == IWebServiceClientFactory.Response.UNKNOWN.getCode()){
			// Unauthorized and unknown replies carry their text under "message", which is appended
			// to the toast.
			String errorMessage = msg.getData().getCharSequence("message").toString();
			Toast.makeText(getApplicationContext(), "Failed to login: " + errorMessage, Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
		}
		
		// Returning false lets the Handler also run its own handleMessage, which for a plain
		// Handler does nothing.
		return false;
	}
	
	
	/**
	 * Callers use this intent to start the login screen from any context.
	 */
	public static Intent createIntent(Context c){
		return new Intent(c, LoginActivity.class);
	}
}
