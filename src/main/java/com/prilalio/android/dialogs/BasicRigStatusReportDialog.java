/*
 * Completes ReportInfoDialog with a status spinner and a send action. It fills the spinner once
 * the base class has loaded the status list. It enables sending only when the status or address
 * differs from the rig's original values, and it sends the report to the rig client, showing the
 * server's reply as a toast.
 */
package com.prilalio.android.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prilalio.android.R;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.widget.SimpleSpinner;

public class BasicRigStatusReportDialog extends ReportInfoDialog implements Handler.Callback {
    /**
     * Assigned only in setupStatusOptions, which runs once the status list arrives.
     */
    protected SimpleSpinner<String> statusInput;

    public BasicRigStatusReportDialog(Context context, Rig rig) {
        super(context, rig);
    }

    @Override
    protected int view() {
        return R.layout.layout_rig_info_update;
    }

    @Override
    public void updateService() {
        final String status = statusInput.getSelectedUnderlyingItem();
        final String address = addressInput.getText().toString();
        // Each send gets a new Handler whose replies reach handleMessage.
        WebServiceClientFactory.getInstance()
                               .getRigClient(new Handler(this))
                               .incorrectReport(rig.getId(), status, address);
    }

    @Override
    protected void setupStatusOptions() {
        statusInput = (SimpleSpinner<String>) findViewById(R.id.rig_info_status_mark);
        // Starts on the rig's current status, matched by name.
        statusInput.withItems(rigStatuses.getPublicNames()).selectByName(rig.getStatus());
        statusInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkForChangedInput();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                checkForChangedInput();
            }
        });
    }

    @Override
    protected void setupStatusOptions(String initialStatus) {
        setupStatusOptions();
        // The status is upper-cased before lookup, so "Active" is matched as "ACTIVE". An unknown
        // or null status leaves the selection made from the rig.
        if (initialStatus != null && rigStatuses.getPublicNames().contains(initialStatus.toUpperCase())) {
            statusInput.selectByName(initialStatus.toUpperCase());
        }
        // The selection may have changed, so the send button is recomputed.
        checkForChangedInput();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply, success or failure, must carry a "message" in its data bundle.
        final String message = msg.getData().getCharSequence("message").toString();
        if (msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Failed: " + message, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    protected void checkForChangedInput() {
        String status = statusInput.getSelectedUnderlyingItem();
        String address = addressInput.getText().toString();

        // Only the original status is upper-cased, so spinner names are compared as upper-case.
        // The address is compared exactly, so an added trailing space counts as a change.
        if (originalStatus.toUpperCase().equals(status) && originalLocation.equals(address)) {
            updateSendButton(false);
        } else {
            updateSendButton(true);
        }
    }
}
