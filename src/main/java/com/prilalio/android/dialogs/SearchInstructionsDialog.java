/*
 * Shows a transparent, title-less hint panel near the bottom of the screen, records in preferences
 * that the user has seen it, and closes after six seconds or on the first touch.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;

import com.prilalio.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchInstructionsDialog extends Dialog {

	public SearchInstructionsDialog(Activity activity) {
		super(activity);
	}

	private SharedPreferences settings;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search_instructions);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().getAttributes().gravity = Gravity.BOTTOM;
		// With bottom gravity, y is an offset up from the bottom edge, so this lifts the panel by
		// 40 pixels.
		getWindow().getAttributes().y += 40;

		settings = this.getContext().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);

		settings.edit().putBoolean("USER_SEEN_SEARCH_INSTRUCTIONS", true)
				.apply();
		
		// Destroy automatically; the timer ends once it has fired or a touch has closed the dialog
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				dismiss();
				timer.cancel();
			}
		}, 6000);
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		timer.cancel();
		dismiss();
		
		// Returning false reports the touch as not handled, after the timer is stopped and the
		// dialog closed.
		return false;
	}

}
