/*
 * Tab host with three fixed tabs, All, Rigs and Wells, each holding a SearchResultsListView for
 * one query type. setupInitialState must be called first. It calls setup(), builds the tabs with
 * hit counts from the result summary, and registers a listener that restyles the tabs on every
 * change. It then selects the starting tab. Later calls route a search result to the tab whose
 * type string matches its searchType, pass change notifications or disabling to every list, or
 * unregister all lists from the event bus before removing the views. allTabs is the shared state,
 * and it is empty until setup.
 */
package components.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.prilalio.android.R;
import com.prilalio.android.dao.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResultTabHost extends TabHost {


    /**
     * Pairs a tab's index in the TabWidget with its content and list view IDs, the query type
     * string it serves and its hit count. Views are looked up through the outer host on every call
     * instead of being cached.
     */
    private class Tab {

        final String tag;
        final int number;
        final String type;
        final int contentId;
        final int resultCount;
        final int listViewId;

        public Tab(String tag, int tabNumber, int contentId, int listViewId, String type, int resultCount) {
            this.number = tabNumber;
            this.tag = tag;
            this.type = type;
            this.resultCount = resultCount;
            this.listViewId = listViewId;
            this.contentId = contentId;
        }

        public SearchResultsListView listView() {
            return (SearchResultsListView) findViewById(listViewId);
        }

        public void notifyChanges() {
            listView().adapter().dataSetChanged();
        }

        private View view() {
            // The index must equal the order in which tabs were added, because it is used as the
            // TabWidget child position.
            return getTabWidget().getChildAt(number);
        }

        public TextView titleView() {
            return (TextView) view().findViewById(android.R.id.title);
        }

        public void setBackground(int background) {
            View view = view();
            // The tab view is null if this tab has not been added yet, so no background is set in
            // that case.
            if (view == null) return;
            view.setBackgroundResource(background);
        }

        public void setStyle(int typeface, float alpha, int background) {
            TextView title = titleView();
            // A null typeface keeps the current font family and changes only the style, bold or
            // normal.
            title.setTypeface(null, typeface);
            // 0.4 dims inactive tabs and 1 shows them at full strength.
            title.setAlpha(alpha);

            // Stretches the title to the full tab height and centres it, so the background
            // drawable fills the whole tab.
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            setBackground(background);
        }

        public String formatTag() {
            // For example, tag "Rigs" with 12 hits gives "RIGS (12)".
            return tag.toUpperCase() + " (" + resultCount + ")";
        }

        public void attachResults(SearchResult searchResult){
            listView().attachResultsToList(searchResult, tag);
        }
    }

    List<Tab> allTabs = new ArrayList<Tab>();
    public static String ALL_LIST_TAG = "All";
    public static String RIGS_LIST_TAG = "Rigs";
    public static String WELLS_LIST_TAG = "Wells";


    public SearchResultTabHost(Context context) {
        super(context);
    }

    public SearchResultTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public SearchResultTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SearchResultTabHost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setupInitialState(SearchResult searchResult, int currentTabNumber) {
        setup();
        SearchResult.Summary summary = searchResult.meta.summary;

        // The All tab's count is the sum of both kinds, so 5 well hits and 7 rig hits show as "ALL
        // (12)". Its type "rigs,wells" is the combined search type that list views map to the
        // "All" tag.
        Tab allTab     = new Tab(ALL_LIST_TAG,   0, R.id.cardList, R.id.allCardList, "rigs,wells", summary.wells.hits + summary.rigs.hits);
        Tab rigsTab    = new Tab(RIGS_LIST_TAG,  1, R.id.rigsCardList, R.id.rigCardList, "rigs", summary.rigs.hits);
        Tab wellsTab   = new Tab(WELLS_LIST_TAG, 2, R.id.wellsCardList, R.id.wellCardList, "wells", summary.wells.hits);

        // The list order matches the tab numbers 0, 1 and 2, which findTab's fallback and the
        // index-based view lookup rely on.
        allTabs = Arrays.asList(allTab, rigsTab, wellsTab);

        for(Tab tab : allTabs) {
            // The tag serves as the tab id, and the content is an existing view located by ID.
            addTab(newTabSpec(tab.tag)
                    .setIndicator(tab.formatTag())
                    .setContent(tab.contentId));
        }

        // TabHost fires this listener only when the index actually changes. When currentTabNumber
        // is 0, the call below therefore does not fire it, and setupTabsLookAndFeel has already
        // styled tab 0 as active.
        setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setupCurrentTabAsActive();
            }
        });

        setupTabsLookAndFeel();
        setCurrentTab(currentTabNumber);
    }

    private void setupTabsLookAndFeel() {
        TabWidget tabWidget = getTabWidget();
        tabWidget.setRightStripDrawable(R.drawable.tab_background);
        tabWidget.setLeftStripDrawable(R.drawable.tab_background);

        for(Tab tab : allTabs) {
            // Every tab first gets the base style, and then the current one is re-marked as
            // active.
            tab.setStyle(Typeface.NORMAL, 1f, R.drawable.tab_background);
        }
        setupCurrentTabAsActive();
    }

    private void setupCurrentTabAsActive() {
        for(Tab tab : allTabs) {
            // The current tab is shown bold at full opacity on the clicked background, and every
            // other tab is dimmed to 0.4.
            if (tab.number == getCurrentTab()) {
                tab.setStyle(Typeface.BOLD, 1f, R.drawable.tab_clicked_background);
                continue;
            }
            tab.setStyle(Typeface.NORMAL, .4f, R.drawable.tab_background);
        }
    }

    /**
     * If no tab number matches, findTab falls back to the All tab, which gives "rigs,wells".
     */
    public String getQueryTypeForCurrentTab() {
        Predicate<Tab> byTabNumber = new Predicate<Tab>() {
            @Override public boolean apply(Tab input) { return input.number == getCurrentTab(); }
        };

        Tab tab = findTab(byTabNumber);
        return tab.type;
    }

    public void notifyDataSetChanged() {
        for(Tab tab : allTabs) {
            tab.notifyChanges();
        }
    }

    /**
     * Lists are unregistered before removal so the detached lists stop receiving bus events.
     */
    public void clearContent(){
        for(Tab tab : allTabs) {
            tab.listView().unregisterFromBus();
        }
        removeAllViews();
    }

    public void attachResultsToList(SearchResult searchResult) {
        // A searchType matching no tab's type goes to the All tab through findTab's fallback.
        findTab(searchResult.searchType).attachResults(searchResult);
    }

    public void disableContentInteraction() {
        for(Tab tab : allTabs) {
            tab.listView().setEnabled(false);
        }
    }

    /**
     * The comparison is exact and case-sensitive against "rigs,wells", "rigs" or "wells".
     */
    private Tab findTab(final String type) {
        Predicate<Tab> byType = new Predicate<Tab>() {
            @Override public boolean apply(Tab input) {return input.type.equals(type); }
        };

        return findTab(byType);
    }

    // Falls back to the first tab when nothing matches
    private Tab findTab(Predicate<Tab> criteria) {
        return Iterables.tryFind(allTabs, criteria).or(allTabs.get(0));
    }
}
