/*
 * A full-screen dialog that finds a rig by contractor and rig number, closed only by its own back
 * button. On creation it loads the contractors into a spinner. Either search button runs
 * applySearch, which checks the input and asks the rigs API. A hit opens the rig profile and
 * closes the dialog, while a miss shows the server's reason or a connection message. The view and
 * each completed search are reported to Mixpanel.
 */
package com.prilalio.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.prilalio.android.R;
import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.api.ContractorsApi;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.callbacks.RequiredCallback;
import com.prilalio.android.api.model.Company;
import com.prilalio.android.api.model.CompanyContainer;
import com.prilalio.android.api.model.rig.RigContainer;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.view.custom.ActionBarView;
import com.prilalio.android.widget.SimpleSpinner;

import components.base.Toaster;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindRigDialog extends Dialog {

    private SimpleSpinner          contractorsSpinner;
    private EditText               rigNumberText;
    /**
     * Has its own PrilaLioApi instance and is used only for the contractor list. The rig lookup
     * goes through the instance passed to the constructor.
     */
    private ContractorsApi         contractorsApi = new PrilaLioApi().contractors;
    PrilaLioApi prilaLioApi;
    /**
     * Kept as a field so the callback reports the term of the most recent search.
     */
    private String rawSearchTerm;

    public FindRigDialog(Context context, PrilaLioApi prilaLioApi) {
        super(context);
        this.prilaLioApi = prilaLioApi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_rig_dialog);

        // Sent each time the dialog is created.
        MixpanelEvents.sendViewedSearchInterfaceForRigByContractor();

        // Copies the window attributes, then fills the screen both ways over a transparent
        // background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setAttributes(lp);

        // Neither the back key nor a touch outside closes the dialog, so the action bar's left
        // button is the way out.
        setCancelable(false);

        ((ActionBarView) findViewById(R.id.action_bar)).leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ActionBarView) findViewById(R.id.action_bar)).rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares applySearch with the search button below.
                applySearch();
            }
        });
        findViewById(R.id.updateViewSearchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySearch();
            }
        });

        rigNumberText      = (EditText)        findViewById(R.id.rigNumberText);
        contractorsSpinner = (SimpleSpinner)   findViewById(R.id.ownerSpin);

        // The spinner stays empty until the contractor list arrives.
        contractorsApi.get(new RequiredCallback<CompanyContainer>(this) {
            @Override
            public void success(CompanyContainer companyContainer, Response response) {
                contractorsSpinner.withItems(companyContainer.sortedCompanies());
            }
        });

        contractorsSpinner.requestFocus();
    }

    private void applySearch() {
        // A null here is treated as no contractor chosen.
        Company contractor = (Company) contractorsSpinner.getSelectedUnderlyingItem();
        String rawRigNumber = rigNumberText.getText().toString();
        // Checks run in order, so a missing contractor is reported before a missing rig number.
        if (contractor == null) {
            Toaster.showLong(getContext(), "Please choose a contractor.");
        } else if (StringUtils.isEmpty(rawRigNumber)) {
            Toaster.showLong(getContext(), "Please enter a rig number.");
        } else {
            // A contractor named "Apex" and rig number "12" give "Apex 12" as the reported term.
            rawSearchTerm = contractor.name + " " + rawRigNumber;
            RequiredCallback<RigContainer> callback = new RequiredCallback<RigContainer>(this) {
                @Override
                public void success(RigContainer container, Response response) {
                    Rig rig = container.rig;
                    // A found rig counts as one result.
                    trackMixpanelPerformedASearch(rawSearchTerm, 1, "Find rig by contractor", null);
                    Intent intent = RigProfileActivity.createIntent(getContext(), rig);
                    getContext().startActivity(intent);
                    dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Only a 404 is logged as a search with zero results, other failures only show
                    // the reason; a failure without a response (no connection, a timeout) has none.
                    Response response = error.getResponse();
                    if (response != null && response.getStatus() == 404) {
                        trackMixpanelPerformedASearch(rawSearchTerm, 0, "Find rig by contractor", null);
                    }
                    Toaster.showLong(getContext(), response != null ? response.getReason()
                            : "Could not reach the server. Please check your connection and try again.");
                }
            };
            // The contractor id is sent as a string, and the rig number is sent as typed.
            prilaLioApi.rigs.findRig(String.valueOf(contractor.id), rawRigNumber, callback);
        }
    }

    /**
     * Forwards to MixpanelEvents with the term, count, event name and facet unchanged.
     */
    private void trackMixpanelPerformedASearch(String term, int resultsCount, String eventName, String facet) {
        MixpanelEvents.sendPerformedASearch(term, resultsCount, eventName, facet);
    }
}
