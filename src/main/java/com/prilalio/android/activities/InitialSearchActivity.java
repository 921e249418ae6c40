/*
 * Free-text search screen for rigs and wells. A submitted query first searches the current tab's
 * type, and results come back as bus events. The first result rebuilds a tabbed result view and
 * starts searches for the remaining types, whose results attach to the same tab host. Emptying or
 * closing the query puts back a quick-search list that opens a rig-finder dialog. The tab host
 * field doubles as the flag for whether results are showing, and each search inflates a progress
 * indicator into the search body that results or errors remove.
 */
package com.prilalio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.google.inject.Key;
import com.prilalio.android.R;
import com.prilalio.android.adapters.QuickSearchItemsAdapter;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.dialogs.FindRigDialog;
import com.prilalio.android.dialogs.SearchInstructionsDialog;
import com.prilalio.android.events.SearchResultReturned;
import com.prilalio.android.services.SearchService;
import com.prilalio.android.view.custom.ActionBarView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import components.base.Toaster;
import components.listeners.GoBackOnClick;
import components.views.SearchResultTabHost;
import components.views.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;
import roboguice.util.RoboContext;

public class InitialSearchActivity extends Activity implements RoboContext {
    /**
     * Used as the first search's type when no tabs are showing, and passed as the third argument
     * of every search.
     */
    private static final String DEFAULT_SEARCH_TYPE = "rigs,wells";
    private SearchResultTabHost searchResultsTabHost;
    @InjectView(R.id.search_view) SearchView searchView;
    @InjectView(value = R.id.action_bar) ActionBarView actionBarView;
    @InjectView(R.id.search_body) FrameLayout searchBody;
    @InjectView(R.id.quick_search_items_list) ListView quickSearchlistView;
    @Inject SearchService searchService;
    @Inject Bus eventBus;
    @Inject PrilaLioApi prilaLioApi;
    private String searchInput;
    @Inject @Named("user_prefs") private SharedPreferences settings;
    /**
     * Backs RoboContext, where RoboGuice keeps this activity's context-scoped objects.
     */
    private Map<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_search_for_results_activity);
        MixpanelEvents.sendViewedSearchInterfaceForAnythingByText();

        RoboGuice.setUseAnnotationDatabases(false);
        // Non-view members come first so the service, bus and API exist before the listeners below
        // use them; views are injected after setContentView because InjectView looks ids up in the
        // inflated layout.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        RoboGuice.getInjector(this).injectViewMembers(this);

        final String[] quickSearchItems = new String[] {"Find Rigs by Contractor"};
        quickSearchlistView.setAdapter(new QuickSearchItemsAdapter(this, quickSearchItems));
        quickSearchlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new FindRigDialog(InitialSearchActivity.this, prilaLioApi).show();
            }
        });
        // Lets searchResultReturned and cannotPerformSearch receive events; onDestroy unregisters
        // it.
        eventBus.register(this);
        actionBarView.leftButton.setOnClickListener(new GoBackOnClick(this) {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                super.onClick(v);
            }
        });
        searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                clearSearchResults();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                onSearchRequested(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // searchInput holds the live text so searchResultReturned can drop results that
                // arrive after the field was emptied.
                searchInput = newText;
                if (newText.length() <= 0) clearSearchResults();

                return false;
            }

        });
        searchView.focus();

        // The key is only read here, so the dialog appears on each launch until something stores
        // true under it.
        boolean hasSeenInstructions = settings.getBoolean("USER_SEEN_SEARCH_INSTRUCTIONS", false);
        if (!hasSeenInstructions) {
            new SearchInstructionsDialog(this).show();
        }

    }

    public static Intent createIntent(Context context){
        return new Intent(context, InitialSearchActivity.class);
    }



    private void onSearchRequested(String query) {
        hideSoftKeyboard();
        showProgressIndicator();
        // Page 1 with initialRequest true, so the matching result rebuilds the tabs rather than
        // attaching to old ones.
        searchService.performSearch(query, getQueryTypeForCurrentTab(), DEFAULT_SEARCH_TYPE, 1, true);
    }

    @Subscribe
    public void searchResultReturned(SearchResultReturned event) {
        if (searchInput.length() > 0) {
            // Only the initial result rebuilds the tabs and starts the background searches. Later
            // results attach to the existing tab host, if the query was not emptied since.
            if (event.initialRequest) {
                MixpanelEvents.sendPerformedASearch(event.searchResult.getQuery(),
                        event.searchResult.getHitsForKey("All"),
                        "Find anything by text", event.searchResult.searchType);

                showSearchResults(event.searchResult);
                // Called after showSearchResults, so the type comes from the new tab host and its
                // restored tab, not the default.
                performBackgroundSearches(event.searchResult.getQuery(), getQueryTypeForCurrentTab());
            } else if (resultsAreCurrentlyVisible()) {
                searchResultsTabHost.attachResultsToList(event.searchResult);
            }
            // Each handled result removes one progress indicator, matching one of the indicators
            // the searches added.
            hideProgressIndicator();
        }
    }

    @Subscribe
    public void cannotPerformSearch(SearchService.CannotPerformSearch event) {
        hideProgressIndicator();
        Toaster.showLong(this, "An error occurred with your search, please try again later");
    }

    /**
     * These run with initialRequest false, so their results go to the existing tab host.
     */
    private void performBackgroundSearches(String query, String initialSearchType) {
        ArrayList<String> remainingSearchTypes = getBackgroundSearchTypes(initialSearchType);
        for (String type: remainingSearchTypes) {
            searchService.performSearch(query, type, DEFAULT_SEARCH_TYPE, 1, false);
        }
    }

    /**
     * ArrayList.remove(Object) drops the first equal entry: for "wells" the list becomes
     * ["rigs,wells", "rigs"], and for a type matching none all three stay.
     */
    private ArrayList<String> getBackgroundSearchTypes(String initialSearchType) {
        ArrayList<String> searchTypes = new ArrayList<String>();
        searchTypes.add(DEFAULT_SEARCH_TYPE);
        searchTypes.add("rigs");
        searchTypes.add("wells");
        searchTypes.remove(initialSearchType);
        return searchTypes;
    }

    private void showSearchResults(SearchResult searchResult){
        // If we switch to another tab and then perform a new search, we don't want to reset to
        // the first tab, as the user is likely still doing research
        int currentTab = searchResultsTabHost != null ? searchResultsTabHost.getCurrentTab() : 0;

        // The old host's content is cleared and the field reset before the view is removed, so
        // resultsAreCurrentlyVisible is false until the new host is stored.
        clearTabHost();
        searchBody.removeAllViews();
        // Inflated without attaching so the cast gets the tab host itself, and it is added
        // explicitly on the next line.
        searchResultsTabHost = (SearchResultTabHost)LayoutInflater.from(this).inflate(R.layout.tabbed_search_results, searchBody, false);
        searchBody.addView(searchResultsTabHost);

        // currentTab is 0 on the first search, or the tab the user was on, e.g. 2 stays 2.
        searchResultsTabHost.setupInitialState(searchResult, currentTab);
        searchResultsTabHost.attachResultsToList(searchResult);
    }

    private String getQueryTypeForCurrentTab() {
        // "rigs,wells" while the quick list shows; otherwise the type of the selected tab.
        return resultsAreCurrentlyVisible() ? searchResultsTabHost.getQueryTypeForCurrentTab() : DEFAULT_SEARCH_TYPE;
    }

    private void clearSearchResults() {
        // Runs even with no results, so a pending search's indicator is removed too.
        hideProgressIndicator();
        if (resultsAreCurrentlyVisible()) {
            clearTabHost();
            searchBody.removeAllViews();
            // removeAllViews also took out the quick-search list, so it is put back as the only
            // child.
            searchBody.addView(quickSearchlistView);
        }
    }

    private void clearTabHost(){
        if (searchResultsTabHost != null) {
            searchResultsTabHost.clearContent();
            searchResultsTabHost = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchResultsTabHost != null) {
            // Refreshes the result lists on return in case their data changed while paused.
            searchResultsTabHost.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no late result reaches a tab host that is being cleared.
        eventBus.unregister(this);
        clearTabHost();
        super.onDestroy();
    }

    private boolean resultsAreCurrentlyVisible() {
        return searchResultsTabHost != null;
    }

    private void showProgressIndicator() {
        // Each call inflates another indicator into searchBody. hideProgressIndicator removes the
        // first one it finds with that id, so the next call finds the next one.
        this.getLayoutInflater().inflate(R.layout.progress_indicator, searchBody);
        if (resultsAreCurrentlyVisible()) {
            searchResultsTabHost.disableContentInteraction();
        }
    }

    public void hideProgressIndicator() {
        // findViewById searches the whole window and gives null once no indicator remains, so
        // extra calls do nothing.
        View progressIndicator = Optional.fromNullable((View) findViewById(R.id.progress_indicator)).orNull();
        if (progressIndicator != null) {
            searchBody.removeView(progressIndicator);
        }
    }

    private void hideSoftKeyboard() {
        // Taking focus off the search field is how the keyboard is hidden.
        searchView.clearFocus();
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }
}
