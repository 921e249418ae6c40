/*
 * Second sign-up step: takes the User built on the account-info screen, lets the person choose an
 * industry and, for the first industry only, a company and a position, then creates the account on
 * the server. Each choice reveals the next control: industry, then company, then position, then
 * continue, while any other industry shows continue at once. Continue opens the service-terms
 * dialog, and agreeing calls registerUser, which sends createUser through the registration client
 * bound to handler. handleMessage routes replies by arg1, and a created user is stored by
 * performLogin before the finish screen opens.
 */
package com.prilalio.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.prilalio.android.R;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Company;
import com.prilalio.android.dao.NamedDao;
import com.prilalio.android.dao.Position;
import com.prilalio.android.dao.User;
import com.prilalio.android.dialogs.AutoCompleteSearchDialog;
import com.prilalio.android.dialogs.ServiceTermsDialog;
import com.prilalio.android.persistant.DatabaseWorker;
import com.prilalio.android.utils.OnClickListenerDebounce;
import com.prilalio.android.view.custom.ActionBarView;

import java.util.Arrays;
import java.util.List;

@SuppressLint("InlinedApi")
public class RegistrationEmploymentInfoActivity extends Activity implements Handler.Callback, View.OnClickListener {

	private TextView industrySelection;
	private TextView companySelection;
	private TextView positionSelection;
	private Button continueButton;

	/**
	 * -1 until an industry is picked; registerUser uses it to index industry_categories, which
	 * must line up with the industries array.
	 */
	private int industryIndex = -1;
	private User mUser;
	/**
	 * Either picked in the search dialog or, for a new name, replaced by the server's copy when
	 * reply 102 arrives.
	 */
	private Company selectedCompany;
	private Position selectedPosition;

	/**
	 * Both are made in each onCreate, and the handler is handed to the registration client at
	 * once, so replies, even one still on its way, go to the latest instance.
	 */
	private Handler handler;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_employment_info);

		handler = new Handler(this);
		WebServiceClientFactory.getInstance().getRegistrationClient(handler);

		// Read back under the key that the account-info screen wrote.
		mUser = (User) getIntent().getSerializableExtra("user_tag");
		
		if(mUser == null){
			Toast.makeText(this, "no information was sent", Toast.LENGTH_SHORT).show();
		}

		// The Holo light dialog theme exists from Honeycomb (API 11) on; older devices get the
		// default theme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mProgressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		} else {
			mProgressDialog = new ProgressDialog(this);
		}

		continueButton = (Button) findViewById(R.id.continue_button);
		industrySelection = (TextView) findViewById(R.id.industry_selection);
		companySelection = (TextView) findViewById(R.id.company_selection);
		positionSelection = (TextView) findViewById(R.id.position_selection);

		industrySelection.setOnClickListener(this);
		companySelection.setOnClickListener(this);
		positionSelection.setOnClickListener(this);
		// Only the industry selector shows at first; the other controls appear as choices are
		// made.
		continueButton.setVisibility(View.INVISIBLE);
        this.companySelection.setVisibility(View.INVISIBLE);
		this.positionSelection.setVisibility(View.INVISIBLE);

		ActionBarView actionBarView = (ActionBarView)findViewById(R.id.action_bar_view);
		actionBarView.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationEmploymentInfoActivity.this.onBackPressed();
			}
		});

		continueButton.setOnClickListener(new OnClickListenerDebounce(500) {
			@Override
			protected void executeClickAction(View v) {
				ServiceTermsDialog dialog = new ServiceTermsDialog(RegistrationEmploymentInfoActivity.this, new ServiceTermsDialog.OnFinished() {
					@Override
					public void onFinish(boolean agree) {
						if(agree) {
							// Disabled so a second tap cannot send createUser twice; a failed
							// reply enables it again.
							continueButton.setEnabled(false);
							mUser.setAgreeToTerms(agree);
							registerUser();
						}
					}
				});
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	            // Starts from the dialog's current window attributes and overrides only the size,
	            // so the other settings stay.
	            lp.copyFrom(dialog.getWindow().getAttributes());
	            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	            dialog.getWindow().setAttributes(lp);
	            
	            dialog.show();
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

	@Override
	public void onClick(View v) {
		if(v == industrySelection){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Select Industry");

			final String[] industries = getResources().getStringArray(R.array.industries);
			final List<String> industriesList = Arrays.asList(industries);

			// -1 when the label text is not in the list, for example before any choice, so no
			// entry is pre-checked.
			final int index = industriesList.indexOf(industrySelection.getText().toString());

			dialog.setSingleChoiceItems(industries, index, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stored even when the checked entry is tapped again; in that case the dialog
					// stays open and the views are unchanged.
					industryIndex = which;
					if(index != which){
						industrySelection.setText(industries[which]);
						// Entry 0 is the only industry with a company step, and picking it hides
						// continue until a position is chosen; any other entry hides both
						// selectors and shows continue.
						if(which == 0){
							companySelection.setVisibility(View.VISIBLE);
							continueButton.setVisibility(View.INVISIBLE);
							positionSelection.setVisibility(View.INVISIBLE);
						}else{
							continueButton.setVisibility(View.VISIBLE);
							companySelection.setVisibility(View.INVISIBLE);
							positionSelection.setVisibility(View.INVISIBLE);
						}						
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}else if(v == companySelection){
			AutoCompleteSearchDialog dialog = new AutoCompleteSearchDialog(this, AutoCompleteSearchDialog.SearchFor.COMPANY, new AutoCompleteSearchDialog.OnFinished() {
				@Override
				public void onFinish(NamedDao namedDao) {
					selectedCompany = (Company) namedDao;
					companySelection.setText(namedDao.getName());
					positionSelection.setVisibility(View.VISIBLE);
					// An id below 1 marks a name not yet on the server, so a create request goes
					// out; reply 102 later swaps in the stored company.
					if(namedDao.getId() < 1){
						WebServiceClientFactory.getInstance().getRegistrationClient(handler).createCompany(namedDao.getName());
					}
				}
			});
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The search dialog fills the screen, unlike the terms dialog, which wraps its
            // content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setAttributes(lp);
            dialog.show();
		}else if(v == positionSelection){
			AutoCompleteSearchDialog dialog = new AutoCompleteSearchDialog(this, AutoCompleteSearchDialog.SearchFor.POSITION, new AutoCompleteSearchDialog.OnFinished() {
				@Override
				public void onFinish(NamedDao namedDao) {
					selectedPosition = (Position) namedDao;
					positionSelection.setText(namedDao.getName());
					continueButton.setVisibility(View.VISIBLE);
					// Same rule as for companies: a new name is created on the server and reply
					// 103 replaces selectedPosition.
					if(namedDao.getId() < 1){
						WebServiceClientFactory.getInstance().getRegistrationClient(handler).createPositoin(namedDao.getName());
					}
				}
			});
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setAttributes(lp);
            
            dialog.show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()){
			// arg1 identifies the request: 101 user, 102 company, 103 position
			if(msg.arg1 == 101){
				User account = (User) msg.getData().getSerializable("user_account");
				performLogin(account, false);
			}else if(msg.arg1 == 102){
				selectedCompany = (Company) msg.getData().getSerializable("company");
				Toast.makeText(this, "New Company Created.", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 103){
				selectedPosition = (Position) msg.getData().getSerializable("position");
				Toast.makeText(this, "New Position Created.", Toast.LENGTH_SHORT).show();
			}
			// Dismissed for every OK reply, including the company and position ones, even if the
			// dialog is not showing.
			mProgressDialog.dismiss();
		}else{
			// Every non-OK reply lands here, including failed company or position requests, and
			// the "message" entry is read from the data.
			String message = msg.getData().getCharSequence("message").toString();
			Toast.makeText(getApplicationContext(), "Failed to create new user: "+message, Toast.LENGTH_LONG).show();
			// Lets the person tap continue again after a failure.
			continueButton.setEnabled(true);
			mProgressDialog.dismiss();
		}
		return false;
	}

	private void registerUser(){
		// The category comes from the parallel industry_categories array: picking industry 2
		// stores industry_categories[2].
		mUser.setCategory(getResources().getStringArray(R.array.industry_categories)[industryIndex]);
		// A company is sent only for industry 0; a company picked earlier stays in the field but
		// is left out for other industries.
		if(industryIndex == 0 && selectedCompany != null){
			mUser.setCompany(selectedCompany);
		}
		// selectedPosition is not cleared when the industry changes, so a position picked earlier
		// is sent with any industry.
		if(selectedPosition != null){
			mUser.setPosition(selectedPosition);
		}
		mProgressDialog.setTitle("Please wait");
		mProgressDialog.setMessage("Creating new user");
	    // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
	    // skipped then.
	    if (!isFinishing())
	    {    
	    	mProgressDialog.show();
	    }
	    
		WebServiceClientFactory.getInstance().getRegistrationClient(handler).createUser(mUser);
	}

	private void performLogin(User user, boolean isOfflene) {
	    // The only caller passes false, so this branch always runs here.
	    if(!isOfflene){
	        SharedPreferences.Editor editor = getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).edit();
	        editor.putString("current_user_token", user.getAuthenticationToken());
	        // commit writes synchronously, so the token is stored before the next screen starts.
	        editor.commit();
	        DatabaseWorker.getUserDatabaseService().addUser(user);
	        // Static copies keep the token and user in memory for the rest of the app.
	        Constants.CURRENT_AUTH_TOKEN = user.getAuthenticationToken();
	        Constants.setUser(user);
	    }

	    WebServiceClientFactory.getInstance().nullAllClients();
	    startActivity(new Intent(this, RegistrationFinishActivity.class));
	    // Finishing removes this screen from the back stack, so pressing back on the finish screen
	    // does not return here.
	    finish();
	}
}
