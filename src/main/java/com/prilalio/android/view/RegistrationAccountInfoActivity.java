/*
 * First sign-up step: collects name, email and password, checks them on the device, then asks the
 * server whether the email is taken before moving on. A click on continue runs isFormValid, and
 * only on success sends checkEmail through the registration client tied to the static handler. The
 * reply comes back to handleMessage on the main thread, where the handler was created. If the
 * email is free, the fields are packed into a User and passed under "user_tag" to
 * RegistrationEmploymentInfoActivity, and the factory's clients are dropped.
 */
package com.prilalio.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.prilalio.android.dao.User;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.prilalio.android.utils.OnClickListenerDebounce;
import com.prilalio.android.view.custom.ActionBarView;
import com.pelledor.service.utils.InputValidator;

public class RegistrationAccountInfoActivity extends Activity implements Handler.Callback{

	private EditText firstNameInput;
	private EditText lastNameInput;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText passwordConfirmInput;
	
	/**
	 * Built only once the server reports the email as free; it travels to the next screen inside
	 * the intent.
	 */
	private User mUser;

	/**
	 * Static, but replaced in each onCreate and handed to the registration client at once, so
	 * replies, even one still on its way, go to the latest instance.
	 */
	private static Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_account_info);

		handler = new Handler(this);
		// The returned client is not used here; the call ties this instance's handler to the
		// registration client before any click.
		WebServiceClientFactory.getInstance().getRegistrationClient(handler);
		
		firstNameInput = (EditText) findViewById(R.id.first_name_text);
		lastNameInput = (EditText) findViewById(R.id.last_name_text);
		emailInput = (EditText) findViewById(R.id.email_text);
		passwordInput = (EditText) findViewById(R.id.password_text);
		passwordConfirmInput = (EditText) findViewById(R.id.password_confirm_text);
		
		View continueButton = findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new OnClickListenerDebounce(500) {
			@Override
			public void executeClickAction(View v) {
				// Nothing is sent unless every field passes; checkEmail reads the email text at
				// the moment of the click.
				if(isFormValid()){
					WebServiceClientFactory.getInstance().getRegistrationClient(handler).checkEmail(emailInput.getText().toString());
				}
			}
		});
		
		ActionBarView actionBarView = (ActionBarView)findViewById(R.id.action_bar_view);
		actionBarView.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationAccountInfoActivity.this.onBackPressed();
			}
		});

        KISSMetricsHelper.send("Mobile Viewed Signup Page", this);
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

    private boolean isFormValid(){
        // Checks run top to bottom and stop at the first failure, so only one field, or the
        // password pair, shakes and only one toast shows per tap.
        boolean result = false;
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // A repeat count of 3 makes the shake play four times in all.
        shake.setRepeatCount(3);
        if(!InputValidator.hasText(firstNameInput)){
			firstNameInput.startAnimation(shake);
			Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_empty_firstname), Toast.LENGTH_SHORT).show();
		}else if(!InputValidator.hasText(lastNameInput)){
			lastNameInput.startAnimation(shake);
			Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_empty_lastname), Toast.LENGTH_SHORT).show();
		}else if(!InputValidator.isEmailAddress(emailInput, true)){
			emailInput.startAnimation(shake);
			Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_empty_email), Toast.LENGTH_SHORT).show();
		}else if(!InputValidator.hasText(passwordInput)){
			passwordInput.startAnimation(shake);
			Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_empty_pass), Toast.LENGTH_SHORT).show();
		}else if(passwordInput.getText().toString().length() < 8){
			passwordInput.startAnimation(shake);
			Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_password), Toast.LENGTH_SHORT).show();
		}else if(!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())){
			passwordInput.startAnimation(shake);
			passwordConfirmInput.startAnimation(shake);
			Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_confirm_password), Toast.LENGTH_SHORT).show();
		}else{
            result = true;
        }
		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()){
			// A missing flag counts as not taken, so the flow moves on to the next screen.
			Boolean isEmailExists = msg.getData().getBoolean("email_taken", false);
			if(isEmailExists){
				Animation shake = AnimationUtils.loadAnimation(RegistrationAccountInfoActivity.this, R.anim.shake);
				shake.setRepeatCount(3);
				emailInput.startAnimation(shake);
				Toast.makeText(RegistrationAccountInfoActivity.this, getResources().getString(R.string.fail_validation_email_already_exists), Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(this, RegistrationEmploymentInfoActivity.class);
		        mUser = new User();
		        mUser.setFirstName(firstNameInput.getText().toString());
		        mUser.setLastName(lastNameInput.getText().toString());
		        mUser.setEmail(emailInput.getText().toString());
		        mUser.setPassword(passwordInput.getText().toString());
		        // The next screen reads this back with getSerializableExtra under the same key.
		        intent.putExtra("user_tag", mUser);
		        startActivity(intent);
		        // Clients are dropped after the next screen is requested; that screen asks the
		        // factory again with its own handler in its onCreate.
		        WebServiceClientFactory.getInstance().nullAllClients();
			}
			
		}else if(msg.what == IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode()
				|| msg.what == IWebServiceClientFactory.Response.UNKNOWN.getCode()){
			// Only these two failure codes show the server's message; any other code is ignored.
			String message = msg.getData().getCharSequence("message").toString();
			Toast.makeText(getApplicationContext(), "Failed to check email, please try again later. "+message, Toast.LENGTH_SHORT).show();
		}
		// Returning false lets the Handler's own handleMessage run as well, which is not
		// overridden here.
		return false;
	}

	

}
