/*
 * Collects a free-text feedback message and submits it through the feedback API with a Retrofit
 * callback. Pressing send with an empty box shakes the field and sends no request. On success the
 * server's "message" is shown and the screen closes with onBackPressed. On failure the error is
 * logged and the user stays on the screen with their text.
 */
package com.prilalio.android.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.prilalio.android.R;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.model.feedback.FeedbackContainer;
import com.prilalio.android.utils.Logger;

import components.base.Toaster;

import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackActivity extends MenuActivity {
    
    private Animation shake;
    private EditText feedBackText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_feedback_layout);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // A repeat count of 3 plays the shake four times in total.
        shake.setRepeatCount(3);
        feedBackText = (EditText) findViewById(R.id.feedback_message);
        feedBackText.requestFocus();
        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedBackText.getText().toString().length() > 0) {
                    FeedbackContainer feedback = new FeedbackContainer(feedBackText.getText().toString());
                    new PrilaLioApi().feedback.submit(feedback, new retrofit.Callback<Map<String, String>>() {
                        @Override
                        public void success(Map<String, String> result, Response response) {
                            String message = result.get("message");
                            Toaster.showLong(FeedBackActivity.this, message);
                            onBackPressed();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.error("Problems submitting feedback", error.getMessage(), error);
                            Toaster.showLong(FeedBackActivity.this, "Sorry. There was a problem sending your feedback message. We will connect with you shortly.");
                        }
                    });
                } else {
                    feedBackText.startAnimation(shake);
                }
            }
        });
    }

}
