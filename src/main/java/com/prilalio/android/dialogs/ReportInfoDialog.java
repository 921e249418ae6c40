/*
 * Base dialog for reporting a rig's status and location. onCreate requests the status list, builds
 * the subclass layout, fills the address field and resets the flipper. Subclasses supply the
 * layout, status spinner, change check and sending. The rig's status and location are captured at
 * construction as the baseline for change checks. Submitting flips to the next page, sends, then
 * hides the keyboard.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.prilalio.android.R;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.RigsApi;
import com.prilalio.android.api.callbacks.RequiredCallback;
import com.prilalio.android.api.model.RigStatus;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.utils.UtilityMethods;
import com.prilalio.android.view.custom.ActionBarView;

import retrofit.client.Response;

public abstract class ReportInfoDialog extends Dialog {
    /**
     * Has its own PrilaLioApi instance, used only to fetch the status list.
     */
    private RigsApi rigsApi = new PrilaLioApi().rigs;
    protected final Rig rig;
    protected ViewFlipper flipper;
    protected EditText addressInput;
    protected RigStatus.Collection rigStatuses;
    /**
     * Captured from the rig in the constructor, so later edits are measured against the values the
     * dialog opened with.
     */
    protected String originalStatus, originalLocation;

    public ReportInfoDialog(Context context, Rig rig) {
        super(context);
        this.rig = rig;
        originalStatus = rig.getStatus();
        originalLocation = rig.getLocation();
    }

    /**
     * Always shows a BasicRigStatusReportDialog, then sends the opened-suggest event for the rig.
     */
    public static void createAndShowDialog(Activity activity, Rig rig) {
        ReportInfoDialog dialog = new BasicRigStatusReportDialog(activity, rig);
        dialog.show();
        MixpanelEvents.sendOpenedTheSuggestInterface("Rig", String.valueOf(rig.getId()), rig.properties("Rig:"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statuses arrive later through the callback, which is when the subclass sets up its
        // status spinner.
        loadRigStatuses();
        setupView();
        setupLocation();
        setupFlipper();
        findViewById(R.id.rig_info_submit_btn).setOnClickListener(updateRigReportClick());
    }

    private void loadRigStatuses() {
        rigsApi.getStatuses(new RequiredCallback<RigStatus.Collection>(this) {
            @Override
            public void success(RigStatus.Collection rigStatuses, Response response) {
                ReportInfoDialog.this.rigStatuses = rigStatuses;
                // Starts the spinner on the rig's original status, which also refreshes the send
                // button.
                setupStatusOptions(originalStatus);
            }
        });
    }

    protected void setupView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, so the no-title request precedes
        // inflating the subclass layout.
        setContentView(view());

        // Sizes the window to its content over a transparent background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setAttributes(lp);
        ((ActionBarView) findViewById(R.id.action_bar)).leftButton.setOnClickListener(delegateToBackButton());
        // The in-dialog back button dismisses, while the action bar's left button goes through
        // onBackPressed.
        findViewById(R.id.rig_info_back_btn).setOnClickListener(clickToDismiss());
    }

    protected void setupLocation() {
        addressInput = (EditText) findViewById(R.id.rig_info_address);
        addressInput.setText(rig.getLocation());
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit of the address rechecks whether sending should be enabled.
                checkForChangedInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected View.OnClickListener delegateToBackButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportInfoDialog.this.onBackPressed();
            }
        };
    }

    protected void setupFlipper() {
        flipper = (ViewFlipper) findViewById(R.id.rig_info_flipper);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        // Always opens on the first page.
        flipper.setDisplayedChild(0);
    }

    protected View.OnClickListener clickToDismiss() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportInfoDialog.this.dismiss();
            }
        };
    }

    protected View.OnClickListener updateRigReportClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps run in order: move to the next page, send through the subclass, then hide
                // the keyboard.
                flipper.showNext();
                updateService();
                hideKeyboard();
            }
        };
    }

    protected void hideKeyboard() {
        // Uses the address field's window token to close the keyboard.
        UtilityMethods.hideKeyboard(getContext(), addressInput.getWindowToken());
    }

    /**
     * Called on each address edit and by subclasses after a status change. It should enable
     * sending only when something differs from the originals.
     */
    protected abstract void checkForChangedInput();

    protected abstract int view();

    protected abstract void updateService();

    protected abstract void setupStatusOptions();

    /**
     * Called with the original status once the status list has loaded.
     */
    protected abstract void setupStatusOptions(String initialStatus);

    protected void updateSendButton(boolean available) {
        Button submitButton = (Button) findViewById(R.id.rig_info_submit_btn);
        submitButton.setEnabled(available);
        // A disabled button is dimmed to 40% opacity, and an enabled one is fully opaque.
        submitButton.setAlpha(available ? 1f : 0.4f);
    }

}
