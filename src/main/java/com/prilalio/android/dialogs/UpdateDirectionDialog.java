/*
 * Shows a well's driving directions in a borderless dialog and, when the directions are editable,
 * lets the user edit and upload them. onCreate builds the views and the Handler that
 * sendDirections passes to the rig web client. The reply comes back through handleMessage on that
 * Handler. On success it replaces the well's DrivingDirections with a locally built copy and
 * closes the dialog; on failure it shows the server's message in a toast. onCreate must run before
 * sendDirections, because the input field, the spinner and the handler are only set up there.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.android.R;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.DrivingDirections;
import com.prilalio.android.dao.Well;
import com.prilalio.android.view.custom.ActionBarView;

import java.util.Date;

/**
 * The dialog is its own Handler.Callback, so web client replies are delivered straight to
 * handleMessage.
 */
public class UpdateDirectionDialog extends Dialog implements Handler.Callback {
    private final Well well;
    /**
     * Taken from the well when the dialog is constructed; its isEditable flag decides the keyboard
     * state, button and counter visibility, and whether the input is enabled.
     */
    private DrivingDirections drivingDirections;
    private EditText directionInput;
    private LinearLayout linlaHeaderProgress;
    private Handler handler;
    private TextView counterText;

    public UpdateDirectionDialog(Activity activity, Well well) {
        super(activity);
        this.well = well;
        this.drivingDirections = well.getDrivingDirections();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_driving_directions);

        // The handler is created once per dialog instance, so it survives repeated onCreate calls.
        if (handler == null) {
            handler = new Handler(this);
        }

        // The layout params are copied from the current window so that only the width, the height
        // and the background change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setAttributes(lp);
        // The soft keyboard opens on show only when the directions can be edited.
        this.getWindow().setSoftInputMode(drivingDirections.isEditable()? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.drivingDirectionsActionbar);

        actionBarView.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        // The progress header stays hidden until an upload is in flight.
        linlaHeaderProgress.setVisibility(View.GONE);

        directionInput = (EditText) findViewById(R.id.directionInput);
        directionInput.setText(drivingDirections.getText());

        counterText = (TextView) findViewById(R.id.counterText);
        // The counter is 500 minus the current length, so prefilled text of 120 characters shows
        // "380 characters left".
        counterText.setText(500 - directionInput.getText().toString().length() + " characters left");

        directionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed after every edit, using the same 500-character formula
                // as the initial value.
                counterText.setText(500 - directionInput.getText().toString().length() + " characters left");
            }
        });

        Button rightButton = actionBarView.rightButton;
        // INVISIBLE keeps the save button's space in the action bar, while the counter uses GONE
        // and gives up its space.
        rightButton.setVisibility(drivingDirections.isEditable()? View.VISIBLE: View.INVISIBLE);
        counterText.setVisibility(drivingDirections.isEditable()? View.VISIBLE: View.GONE);
        directionInput.setEnabled(drivingDirections.isEditable());

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDirections();
            }
        });

        MixpanelEvents.sendViewedDirections("Well", String.valueOf(well.getId()), well.properties("Well:"));
    }

    /**
     * Validation runs first, so nothing is sent when the text is too short; otherwise the upload
     * starts and the progress header is shown until handleMessage hides it.
     */
    public void sendDirections() {
        if (directionsAreValid()) {
            String directions = directionInput.getText().toString();
            // The reply arrives later as a Message on this dialog's handler; its what code is
            // compared with RESPONSE_OK in handleMessage.
            WebServiceClientFactory.getInstance().getRigClient(handler).updateDirection(directions, well.getId());
            linlaHeaderProgress.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), invalidDirectionsMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // On success the well gets a new DrivingDirections object built from the text that is
        // still in the input, rather than from server data.
        if (msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()) {
            String directions = directionInput.getText().toString();
            DrivingDirections drivingDirection = new DrivingDirections();
            drivingDirection.setText(directions);
            drivingDirection.setUserId(Constants.getUser().getId());
            // createdAt holds the device clock as Date.toString text.
            drivingDirection.setCreatedAt(new Date().toString());
            well.setDrivingDirections(drivingDirection);
            MixpanelEvents.sendCreatedDirections("Well", String.valueOf(well.getId()), well.properties("Well:"));
            Toast.makeText(getContext(), "Direction successfully updated", Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(getContext(), getErrorMessage(msg), Toast.LENGTH_SHORT).show();
        }
        // The progress header is hidden on both success and failure.
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        linlaHeaderProgress.setVisibility(View.GONE);
        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that does nothing.
        return false;
    }

    private boolean directionsAreValid() {
        // At least 10 characters is valid, so a length of 9 shows a toast and a length of 10
        // uploads.
        return directionInput.getText().toString().length() >= 10;
    }

    private String invalidDirectionsMessage() {
        // Empty text gets the "provide" prompt; any other too-short text gets the length message.
        return directionInput.getText().toString().length() == 0 ?
                "Please provide some driving directions." : "Your directions must be longer then 10 characters.";
    }

    private String getErrorMessage(Message msg) {
        // Reads the "message" char sequence from the reply's data bundle, so "Timeout" becomes
        // "Timeout. Please try again later.".
        String message = msg.getData().getCharSequence("message").toString();
        return message + ". Please try again later.";
    }
}
