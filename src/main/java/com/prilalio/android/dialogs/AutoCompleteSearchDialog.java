/*
 * Searches companies or positions as the user types and passes either the chosen suggestion or the
 * typed text, as a new item, to an OnFinished callback. Each edit cancels any pending lookup and
 * posts the single Sugester runnable again after 350 ms, so only a pause in typing starts a
 * request. Sugester gives the web service client the query, the dialog's Handler and the shared
 * suggestedItems list. handleMessage then rebuilds the drop-down from that list, or offers to add
 * the typed text when nothing matched. Picking a suggestion or the add option calls the callback
 * and dismisses the dialog.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.android.R;
import com.prilalio.android.adapters.SearchItemAdapter;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.dao.Company;
import com.prilalio.android.dao.NamedDao;
import com.prilalio.android.dao.Position;
import com.prilalio.android.utils.Logger;
import com.prilalio.android.view.custom.ActionBarView;
import com.prilalio.android.view.custom.AutoCompleteSearchView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteSearchDialog extends Dialog implements Handler.Callback {
    /**
     * Built in the constructor with this dialog as its callback, so it binds to the constructing
     * thread's Looper. It both runs the delayed Sugester and delivers replies to handleMessage.
     */
    private Handler handler;
    private final Activity ownerActivity;
    private AutoCompleteSearchView autoCompleteSearchView;
    /**
     * The same list object is shared with Sugester and the client, and is wrapped in a fresh
     * adapter on each OK reply.
     */
    private final List<NamedDao> suggestedItems = new ArrayList<NamedDao>();
    /**
     * A single instance is reused for every query, which is what lets removeCallbacks(sugester)
     * cancel the pending run.
     */
    private Sugester sugester;
    private OnFinished mCallBack;
    private ProgressBar progressBar;
    private LinearLayout addItemContainer;
    private TextView dontSeeLabel, addItemLabel;
    /**
     * Chooses the title, hint, client call, add label and the NamedDao subtype created for a new
     * entry.
     */
    private SearchFor searchTarget;

    public AutoCompleteSearchDialog(Activity activity, SearchFor target, OnFinished callBack) {
        super(activity);
        mCallBack = callBack;
        searchTarget = target;
        ownerActivity = activity;
        handler = new Handler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_auto_complete);
        ((ActionBarView) findViewById(R.id.action_bar)).leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ActionBarView) findViewById(R.id.action_bar)).title.setText(searchTarget.getName());
        autoCompleteSearchView = (AutoCompleteSearchView) findViewById(R.id.autocompletetext);
        // A threshold of one lets the drop-down show after a single character, in line with the
        // non-empty check in afterTextChanged.
        autoCompleteSearchView.setThreshold(1);
        if (searchTarget.equals(SearchFor.COMPANY)) {
            autoCompleteSearchView.setHint(R.string.search_contractor_text);
        } else if (searchTarget.equals(SearchFor.POSITION)) {
            autoCompleteSearchView.setHint(R.string.search_position_text);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressLoad);
        addItemContainer = (LinearLayout) findViewById(R.id.add_company_container);
        dontSeeLabel = (TextView) findViewById(R.id.dont_see_label);
        addItemLabel = (TextView) findViewById(R.id.add_label);
        // Created after the views, with the same handler and list that handleMessage reads.
        sugester = new Sugester(handler, suggestedItems, searchTarget);

        autoCompleteSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence userInput, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling first restarts the wait on every keystroke. Typing "abc" quickly
                // posts and cancels twice, so only one lookup, for "abc", runs.
                handler.removeCallbacks(sugester);
                if (s.length() > 0) {
                    sugester.setQuery(s.toString());
                    handler.postDelayed(sugester, 350);
                    // Hidden again in handleMessage when any reply arrives, or below when the
                    // field is emptied.
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    // An empty field sends no request, because the pending one was removed above,
                    // and closes the drop-down.
                    autoCompleteSearchView.dismissDropDown();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        autoCompleteSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops a pending lookup from starting after the choice is made.
                handler.removeCallbacks(sugester);
                // The item comes from the adapter set in handleMessage and is cast to NamedDao for
                // the callback.
                Object o = parent.getAdapter().getItem(position);
                mCallBack.onFinish((NamedDao) o);
                AutoCompleteSearchDialog.this.dismiss();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setOnShowListener(new OnShowListener() {
            // SHOW OSK
            @Override
            public void onShow(DialogInterface dialog) {
                AutoCompleteSearchDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Once the window is shown, asks the input method to show the keyboard for the
                // search field.
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(autoCompleteSearchView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Reacts to replies by msg.what. An OK reply while the dialog is showing updates the drop-down
     * or the add option. The three error codes show a toast, and any other code only hides the
     * progress bar.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A new adapter is set on each result so the drop-down reflects the refilled
        // suggestedItems list; a reply that arrives after the dialog was dismissed is not shown.
        if (msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode() && isShowing()) {
            autoCompleteSearchView.setAdapter(new SearchItemAdapter(ownerActivity, android.R.layout.simple_dropdown_item_1line, suggestedItems));
            autoCompleteSearchView.showDropDown();
            // The field may have been cleared while the request was in flight, so an OK reply for
            // empty text does not leave the list open.
            if (autoCompleteSearchView.getText().length() == 0) {
                autoCompleteSearchView.dismissDropDown();
            }
            // An empty result for non-empty text offers the typed text as a new entry. For
            // example, "Acme" with no matches shows Add "Acme" as your Company.
            if (suggestedItems.size() == 0 && autoCompleteSearchView.getText().length() > 0) {
                autoCompleteSearchView.dismissDropDown();
                addItemContainer.setVisibility(View.VISIBLE);
                if (searchTarget.equals(SearchFor.COMPANY)) {
                    addItemLabel.setText("Add \"" + autoCompleteSearchView.getText().toString() + "\" as your Company");
                    dontSeeLabel.setText(ownerActivity.getResources().getString(R.string.label_contractor_list_missing));
                } else if (searchTarget.equals(SearchFor.POSITION)) {
                    addItemLabel.setText("Add \"" + autoCompleteSearchView.getText().toString() + "\" as your position");
                    dontSeeLabel.setText(ownerActivity.getResources().getString(R.string.label_position_list_missing));
                }
                // The listener is set again on each empty reply. It reads the field when clicked,
                // so text edited after the reply is what gets added, as a new Company or Position
                // with only its name set.
                addItemLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchTarget.equals(SearchFor.COMPANY)) {
                            NamedDao dao = new Company();
                            dao.setName(autoCompleteSearchView.getText().toString());
                            mCallBack.onFinish(dao);
                        } else if (searchTarget.equals(SearchFor.POSITION)) {
                            NamedDao dao = new Position();
                            dao.setName(autoCompleteSearchView.getText().toString());
                            mCallBack.onFinish(dao);
                        }
                        dismiss();
                    }
                });
            } else {
                // Results came back, or the field is empty, so the add option is hidden.
                addItemContainer.setVisibility(View.GONE);
            }

        } else if (msg.what == IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode() || msg.what == IWebServiceClientFactory.Response.UNKNOWN.getCode() || msg.what == IWebServiceClientFactory.Response.NOT_FOUND.getCode()) {
            // Error replies must carry a "message" CharSequence in their data bundle. It is shown
            // after "Failed: ".
            String message = msg.getData().getCharSequence("message").toString();
            Toast.makeText(ownerActivity, "Failed: " + message, Toast.LENGTH_SHORT).show();
        }
        // Runs for every message, including codes that matched no branch.
        progressBar.setVisibility(View.GONE);
        return false;
    }

    /**
     * Static, so it holds only the handler, the list and the target, not the dialog. It runs on
     * the handler's thread because it is posted there.
     */
    private static class Sugester implements Runnable {

        /**
         * Set by setQuery before each post and read when run, so a run sends the latest query.
         */
        private String name;
        private Handler handler;
        private SearchFor searchTarget;
        private final List<NamedDao> source;

        public Sugester(Handler handler, List<NamedDao> source, SearchFor searchTarget) {
            this.handler = handler;
            this.searchTarget = searchTarget;
            this.source = source;
        }

        public void setQuery(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            Logger.info("GET SUGGEST----------" + name);
            // The target picks the company or the position lookup. Both are given the query, the
            // dialog's handler and the shared list.
            if (searchTarget.equals(SearchFor.COMPANY)) {
                WebServiceClientFactory.getInstance().getAutocompleteSuggestionClient(handler)
                        .suggestCompanies(name, source);
            } else if (searchTarget.equals(SearchFor.POSITION)) {
                WebServiceClientFactory.getInstance().getAutocompleteSuggestionClient(handler)
                        .suggestPositions(name, source);
            }
        }
    }

    /**
     * Receives a drop-down suggestion, or a new Company or Position holding only the typed name.
     */
    public interface OnFinished {
        public void onFinish(NamedDao item);
    }

    /**
     * The name of each value is shown as the dialog's action bar title.
     */
    public enum SearchFor {
        COMPANY("Company"),
        POSITION("Position");

        private String name;

        SearchFor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
