/*
 * Bare screen that shows activity_test_layout. Its handleMessage does nothing and returns false,
 * so a Handler using it falls back to its own handleMessage.
 */
package com.prilalio.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilalio.android.R;

public class TestActivity extends Activity implements Handler.Callback{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_layout);
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		return false;
	}
}
