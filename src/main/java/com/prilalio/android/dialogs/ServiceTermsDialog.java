/*
 * Asks the user to accept the service terms. One button opens the full terms in a browser, while
 * agree and cancel report true or false through OnFinished and close the dialog.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prilalio.android.R;
import com.prilalio.android.view.custom.ActionBarView;

public class ServiceTermsDialog extends Dialog {

	public interface OnFinished {
		public void onFinish(boolean acknowledged);
	}

	private OnFinished mCallBack;
	private Activity ownerActivity;

	public ServiceTermsDialog(Activity context, OnFinished callBack) {
		super(context);
		mCallBack = callBack;
		ownerActivity = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_service_terms);

		ActionBarView abv = (ActionBarView) findViewById(R.id.action_bar);
		abv.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, which calls no OnFinished method here, so the owner
				// gets no answer.
				onBackPressed();
			}
		});

		findViewById(R.id.top_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Launched from the owner activity, so the browser opens on top of it while this
				// dialog stays open.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.app-host.example/terms"));
				ownerActivity.startActivity(browserIntent);
			}
		});

		findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is reported before dismiss, so the owner already has it when the
				// dialog closes.
				mCallBack.onFinish(true);
				dismiss();
			}
		});

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onFinish(false);
				dismiss();
			}
		});

	}
}
