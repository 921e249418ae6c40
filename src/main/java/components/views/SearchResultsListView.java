/*
 * List of search matches for one tab that loads more results as the user scrolls to the end. Setup
 * injects the search service and the event bus, adds a progress footer, installs an empty match
 * adapter and registers on the bus. attachResultsToList seeds the first page and sets the tab tag.
 * Reaching the bottom asks the search service for the next page, and results arrive as bus events
 * that are accepted only when their search type matches the tag. The isFetchingNextPage flag
 * starts as true, so no fetch happens before the first page arrives. Failed fetches are retried
 * after a delay until more than two attempts have failed.
 */
package components.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.prilalio.android.R;
import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.adapters.SearchResultMatchAdapter;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.dao.Well;
import com.prilalio.android.events.SearchNextPageReturned;
import com.prilalio.android.services.SearchService;
import com.prilalio.android.view.WellProfileActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import components.base.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import roboguice.RoboGuice;

public class SearchResultsListView extends ListView {

    /**
     * True while a page request is in flight, or before the first page is attached. It blocks
     * duplicate requests from repeated scroll callbacks.
     */
    AtomicBoolean isFetchingNextPage;
    public SearchResult searchResult;
    /**
     * Counts failed next-page requests, and gaveUpOnFetching becomes true after the third failure.
     */
    private int numOfFetchesAttempted;

    @Inject SearchService searchService;
    @Inject Bus eventBus;

    public SearchResultsListView (Context context) { this(context, null); }

    public SearchResultsListView (Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SearchResultsListView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupList();
    }

    public void setupList(){
        // In the layout editor there is no injection, and the flag, listeners, adapter and bus
        // registration are skipped too.
        if (isInEditMode()) return;
        RoboGuice.getInjector(getContext()).injectMembers(this);

        isFetchingNextPage = new AtomicBoolean(true);

        setOnItemClickListener(new MatchSelectedListener());

        setOnScrollListener(new SearchResultListScrollListener());

        setupFooter();

        setDividerHeight(0);

        setAdapter(new SearchResultMatchAdapter(getContext(), new ArrayList<SearchResult.Match>(),""));

        // Registration happens last because eventBus exists only after injection.
        eventBus.register(this);
    }

    public void setupFooter(){
        // The context must be an Activity for this cast to succeed.
        View progressIndicator = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.progress_indicator, this, false);
        addFooterView(progressIndicator);
    }

    /**
     * addFooterView makes getAdapter return a HeaderViewListAdapter wrapper, so the match adapter
     * is unwrapped from it.
     */
    public SearchResultMatchAdapter adapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) adapter;
            adapter = headerViewAdapter.getWrappedAdapter();
        }
        return (SearchResultMatchAdapter) adapter;
    }
    public void attachResultsToList(SearchResult searchResult, String tag) {
        this.searchResult = searchResult;
        appendResultsToList(searchResult.results, searchResult.getQuery());
        setTag(tag);
        // Clears the initial true flag so scrolling can start fetching further pages.
        isFetchingNextPage.compareAndSet(true, false);
        hideProgressIndicator();
        // Dividers stay at 0 until there are results, which avoids lines in an empty list.
        if (!searchResult.hasNoResults()) setDividerHeight(1);
    }

    private boolean shouldFetchNextPage(int firstVisibleItem, int visibleItemCount, int totalItemCount)  {
        // With first visible item 10, 8 items visible and 18 in total, the end is reached (10 + 8
        // = 18). The total includes the footer view.
        int currentLastIndexViewed = firstVisibleItem + visibleItemCount;
        return currentLastIndexViewed == totalItemCount
                && !isFetchingNextPage.get()
                && searchResult != null
                && !gaveUpOnFetching();
    }

    private void fetchNextPage() {
        isFetchingNextPage.compareAndSet(false, true);
        showProgressIndicator();
        // The page number comes from the most recent result, so each successful page advances it
        // by one.
        int nextPage = searchResult.page + 1;
        searchService.performSearch(
                searchResult.getQuery(), searchResult.searchType, searchResult.summaryType, nextPage, false);
    }

    @Subscribe public void searchNextPageReturned(SearchNextPageReturned event) {
        // Every list on the bus receives every page event, so events for other tabs are ignored
        // here.
        if (!searchTypeMatchesMyTag(event.searchResult.searchType)) return;

        SearchResult nextPageSearchResult = event.searchResult;
        isFetchingNextPage.compareAndSet(true, false);
        hideProgressIndicator();

        // The newest page replaces the stored result, so its page number and next link drive the
        // next fetch.
        searchResult = nextPageSearchResult;
        searchResult.setNextHref(nextPageSearchResult.getNextHref());
        appendResultsToList(nextPageSearchResult.results, searchResult.getQuery());
    }

    @Subscribe public void cannotPerformSearch(SearchService.CannotGetNextPage event) {
        // The failure names no tab, so only a list with results that is fetching a page takes it.
        if (searchResult == null || !isFetchingNextPage.get()) return;
        // The first and second failures each schedule a retry, and the third makes
        // gaveUpOnFetching true and stops.
        numOfFetchesAttempted++;
        if (!gaveUpOnFetching()) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The flag stays true during the 6000 ms wait, so scrolling cannot start a
                    // second request meanwhile.
                    fetchNextPage();
                }
            }, 6000);
        } else {
            isFetchingNextPage.compareAndSet(true, false);
            hideProgressIndicator();
            Toaster.showLong(getContext(), "We could not get the next page of results, please try again later");
        }
    }

    public boolean gaveUpOnFetching() {
        return numOfFetchesAttempted > 2;
    }

    public void appendResultsToList(List<SearchResult.Match> newResults, String query) {
        SearchResultMatchAdapter adapter = adapter();
        adapter.addResultsToCurrentResults(getContext(), newResults, query);
    }

    private void openRigActivity(SearchResult.Match rigMatch){
        Rig rig = new Rig(rigMatch);
        Intent intent = RigProfileActivity.createIntent(getContext(), rig);
        getContext().startActivity(intent);
    }

    private void openWellActivity(SearchResult.Match wellMatch) {
        Well well = new Well(wellMatch);
        Intent intent = WellProfileActivity.createIntent(getContext(), well);
        getContext().startActivity(intent);
    }

    private void showProgressIndicator() {
        findViewById(R.id.progress_indicator).setVisibility(VISIBLE);
    }

    private void hideProgressIndicator() {
        findViewById(R.id.progress_indicator).setVisibility(GONE);
    }

    private boolean searchTypeMatchesMyTag(String type) {
        // The match ignores case, so searchType "rigs" matches tag "Rigs". The combined type
        // "rigs,wells" matches only the exact tag "All".
        return (type.toLowerCase().equals(getTag().toString().toLowerCase())) ||
                (type.equals("rigs,wells") && getTag().toString().equals("All"));
    }

    public void unregisterFromBus() {
        // eventBus is null when injection was skipped in edit mode.
        if(eventBus != null) eventBus.unregister(this);
    }

    private class MatchSelectedListener implements AdapterView.OnItemClickListener {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes through the wrapping adapter, and the footer row yields null, so
            // clicks on the progress footer do nothing.
            SearchResult.Match selectedMatch = (SearchResult.Match)getAdapter().getItem(position);
            if (selectedMatch != null) {
                // position + 1 reports a 1-based rank.
                MixpanelEvents.sendClickedASearchResult(selectedMatch.type, position + 1, selectedMatch.title, searchResult.searchType);

                // Rig matches open the rig profile and well matches the well profile. Other types
                // are ignored.
                if (selectedMatch.isTypeRig()) {
                    openRigActivity(selectedMatch); return;
                } if (selectedMatch.isTypeWell()) {
                    openWellActivity(selectedMatch); return;
                }
            }
        }
    }

    private class SearchResultListScrollListener implements AbsListView.OnScrollListener {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!shouldFetchNextPage(firstVisibleItem, visibleItemCount, totalItemCount)) return;

            // The next page is requested only when the current result carries a next link, and the
            // last page ends paging.
            if (searchResult.hasNextHref()) {
                fetchNextPage();
            }
        }
    }
}
