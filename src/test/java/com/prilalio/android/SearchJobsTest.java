/*
 * Robolectric tests of the search screen reached from the map. They cover the instructions dialog,
 * queries that fill three tabbed result lists, paging on scroll, opening rig and well profiles,
 * emptying the query, failure toasts and the find-rig dialog. Each test starts the server, logs in
 * and launches MainScreen in loggedInOnTheMap. It then opens the search screen through the map's
 * quick-search button, so the screen gets the intent the map itself sends. The search helper
 * submits a query and blocks until a new SearchResultTabHost replaces the body's first child and
 * all three lists are filled.
 */
package com.prilalio.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.prilalio.android.activities.InitialSearchActivity;
import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.dao.Well;
import com.prilalio.android.dialogs.FindRigDialog;
import com.prilalio.android.dialogs.SearchInstructionsDialog;
import com.prilalio.android.view.MainScreen;
import com.prilalio.android.view.WellProfileActivity;
import com.prilalio.android.view.custom.ActionBarView;

import components.views.SearchResultTabHost;
import components.views.SearchView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchJobsTest.RealTabHost.class, SearchJobsTest.RealTabSpec.class})
public class SearchJobsTest {

    /** Robolectric's own TabHost and TabSpec shadows keep tabs in a list of their own; these let the real ones run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Launched fresh before each test; openSearch clicks its action bar and reads the intent it
    // started.
    private MainScreen map;

    // Order matters: the server must be up before logIn, and the session must exist before
    // MainScreen launches.
    @Before
    public void loggedInOnTheMap() throws Exception {
        startServer();
        logIn("anntoken0001");
        map = launch(MainScreen.class, new Intent(context(), MainScreen.class));
    }

    /** Opens the search screen as the user does: the map's quick-search button. */
    private ActivityController<InitialSearchActivity> openSearch() {
        ((ActionBarView) map.findViewById(R.id.ab_quick_search)).rightButton.performClick();
        // The intent comes from nextStarted(map), so the screen opens with whatever the map put on
        // it; setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(InitialSearchActivity.class, nextStarted(map)).setup();
    }

    /** Submits the query and waits for a new tab host with all three lists filled. */
    private static SearchResultTabHost search(InitialSearchActivity screen, String query) throws Exception {
        ViewGroup body = (ViewGroup) screen.findViewById(R.id.search_body);
        // The current first child is kept so the wait can tell a fresh tab host from the one an
        // earlier search left.
        View before = body.getChildAt(0);
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(query, true);
        // Each adapter holds one entry beyond its matches, as the tab titles and the counts below
        // show, so "more than one" means at least one result row; the tests subtract one
        // throughout, e.g. a count of 11 is 10 matches.
        waitFor(() -> body.getChildAt(0) != before && list(screen, R.id.allCardList).getAdapter().getCount() > 1
                && list(screen, R.id.rigCardList).getAdapter().getCount() > 1 && list(screen, R.id.wellCardList).getAdapter().getCount() > 1);
        return (SearchResultTabHost) body.getChildAt(0);
    }

    private static ListView list(InitialSearchActivity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** A row as the list draws it. */
    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a new row, so its texts can be read without
        // the list laying it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String tabTitle(SearchResultTabHost tabs, int index) {
        return text(tabs.getTabWidget().getChildTabViewAt(index), android.R.id.title);
    }

    private static Intent click(InitialSearchActivity screen, ListView list, int position) {
        // The position is also passed as the item id; nextStarted then gives the intent the click
        // started, or null when nothing opened.
        list.performItemClick(row(list, position), position, position);
        return nextStarted(screen);
    }

    /** Scrolls the list to its last row, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last index moves the list there; idling the main looper lets the scroll
        // callbacks run, which is what asks for the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchShowsCountedTabsRowsNextPagesAndOpensMatches() throws Exception {
        InitialSearchActivity screen = openSearch().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchInstructionsDialog);

        SearchResultTabHost tabs = search(screen, "bow river");
        // The titles carry full totals: 17 matches split into 5 rigs and 12 wells, with the first
        // tab selected.
        assertEquals("ALL (17)", tabTitle(tabs, 0));
        assertEquals("RIGS (5)", tabTitle(tabs, 1));
        assertEquals("WELLS (12)", tabTitle(tabs, 2));
        assertEquals(0, tabs.getCurrentTab());
        ListView all = list(screen, R.id.allCardList);
        // Only a first page arrives: 10 of the 17 in All, all 5 rigs, and 10 of the 12 wells.
        assertEquals(10, all.getAdapter().getCount() - 1);
        assertEquals(5, list(screen, R.id.rigCardList).getAdapter().getCount() - 1);
        assertEquals(10, list(screen, R.id.wellCardList).getAdapter().getCount() - 1);

        // Row 0 of All is a rig match, which is why clicking it below opens a rig profile.
        assertEquals("Northern Plains Drilling 12", text(row(all, 0), R.id.firstText));
        View wellRow = row(list(screen, R.id.wellCardList), 0);
        assertEquals("BOW RIVER HZ PEMBINA 6-12-49-7", text(wellRow, R.id.firstText));
        assertEquals("Bow River Energy", text(wellRow, R.id.second_text));
        assertEquals(" - 100/06-12-049-07W5/00", text(wellRow, R.id.third_text));
        assertEquals("Oil", text(wellRow, R.id.substance));

        // The first scroll loads the remaining 7 (10 + 7 = 17); the second, with nothing left,
        // must leave the progress indicator hidden.
        scrollToEnd(all);
        waitFor(() -> all.getAdapter().getCount() - 1 == 17);
        scrollToEnd(all);
        assertEquals(View.GONE, all.findViewById(R.id.progress_indicator).getVisibility());

        // The match is read before the click so its href can be compared with the Rig put on the
        // profile intent under "rig_tag".
        SearchResult.Match rigMatch = (SearchResult.Match) all.getAdapter().getItem(0);
        Intent rig = click(screen, all, 0);
        assertEquals(RigProfileActivity.class.getName(), rig.getComponent().getClassName());
        assertEquals(rigMatch.href, ((Rig) rig.getSerializableExtra("rig_tag")).href);
        // Position 16 is the last of the 17 matches, a well, so the click opens the well profile
        // with its Well under "rig_well".
        SearchResult.Match wellMatch = (SearchResult.Match) all.getAdapter().getItem(16);
        Intent well = click(screen, all, 16);
        assertEquals(WellProfileActivity.class.getName(), well.getComponent().getClassName());
        assertEquals(wellMatch.href, ((Well) well.getSerializableExtra("rig_well")).getHref());
    }

    @Test
    public void nothingFoundShowsItsRowAndAnEmptiedQueryBringsBackQuickSearch() throws Exception {
        ActivityController<InitialSearchActivity> first = openSearch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchInstructionsDialog);
        ((ActionBarView) first.get().findViewById(R.id.action_bar)).leftButton.performClick();
        assertTrue(first.get().isFinishing());
        // The first screen is torn down fully, so the second visit is a new activity that must not
        // show the instructions again.
        first.pause().stop().destroy();
        // Clearing the recorded dialogs lets the loop below see only those shown during the second
        // visit.
        ShadowDialog.reset();
        InitialSearchActivity again = openSearch().get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof SearchInstructionsDialog);

        // Putting the "pembina" results on the Wells tab sets up the check that a new search keeps
        // the selected tab.
        search(again, "pembina").setCurrentTab(2);
        SearchResultTabHost tabs = search(again, "no such thing");
        assertEquals(2, tabs.getCurrentTab());
        assertEquals("WELLS (0)", tabTitle(tabs, 2));
        assertEquals("No results found for \"no such thing\"", text(row(list(again, R.id.wellCardList), 0), R.id.text));

        ((SearchView) again.findViewById(R.id.search_view)).setQuery("", false);
        ViewGroup body = (ViewGroup) again.findViewById(R.id.search_body);
        // Emptying the query without submitting puts the quick-search list back as the body's last
        // child and drops the card lists.
        assertEquals(R.id.quick_search_items_list, body.getChildAt(body.getChildCount() - 1).getId());
        assertNull(again.findViewById(R.id.allCardList));

        // The background searches' results that come after the query was emptied and typed again are dropped.
        SearchView field = (SearchView) again.findViewById(R.id.search_view);
        field.setQuery("bow river", true);
        // One reply at a time, to stop right after the first one, while the background searches are still out.
        long end = System.currentTimeMillis() + 15000;
        while (again.findViewById(R.id.allCardList) == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).runOneTask();
        field.setQuery("", false);
        // Typing "b" without submitting must not bring the old results back; settle lets the late
        // replies arrive before the check.
        field.setQuery("b", false);
        settle();
        assertNull(again.findViewById(R.id.allCardList));
    }

    @Test
    public void failedSearchAndFailedPageLoadsToast() throws Exception {
        InitialSearchActivity screen = openSearch().get();
        // Two searches that fail before any results leave no loading indicator behind.
        Constants.CURRENT_AUTH_TOKEN = "expired";
        SearchView field = (SearchView) screen.findViewById(R.id.search_view);
        int toasts = ShadowToast.shownToastCount();
        // The second submission starts while the first is still out; each refusal adds one toast,
        // hence toasts + 2.
        field.setQuery("bow", true);
        field.setQuery("bow river", true);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        ViewGroup body = (ViewGroup) screen.findViewById(R.id.search_body);
        // Every child is checked, since a leftover progress indicator could sit at any index of
        // the body.
        for (int i = 0; i < body.getChildCount(); i++) {
            assertFalse(body.getChildAt(i).getId() == R.id.progress_indicator && body.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        Constants.CURRENT_AUTH_TOKEN = "anntoken0001";
        SearchResultTabHost tabs = search(screen, "bow river");
        ListView all = list(screen, R.id.allCardList);

        Constants.CURRENT_AUTH_TOKEN = "expired";
        scrollToEnd(all);
        // Each poll advances the looper two seconds, so delayed work for the page request runs
        // between checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return "We could not get the next page of results, please try again later".equals(ShadowToast.getTextOfLatestToast());
        });
        // The failed page adds nothing: All keeps its first 10 matches.
        assertEquals(10, all.getAdapter().getCount() - 1);

        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("pembina", true);
        // A failed new search toasts but leaves the "bow river" tabs in place, which the Wells
        // check below relies on.
        waitFor(() -> "An error occurred with your search, please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // The All list's failed pages were its own: the Wells list still pages on.
        Constants.CURRENT_AUTH_TOKEN = "anntoken0001";
        // tabs is the host from the "bow river" search; its Wells list loads its last 2 matches
        // (10 + 2 = 12).
        tabs.setCurrentTab(2);
        ListView wells = list(screen, R.id.wellCardList);
        scrollToEnd(wells);
        waitFor(() -> wells.getAdapter().getCount() - 1 == 12);
    }

    @Test
    public void findRigByContractorOpensTheRigFound() throws Exception {
        InitialSearchActivity screen = openSearch().get();
        click(screen, list(screen, R.id.quick_search_items_list), 0);
        FindRigDialog dialog = (FindRigDialog) ShadowDialog.getLatestDialog();
        Spinner contractors = (Spinner) dialog.findViewById(R.id.ownerSpin);
        // The contractor spinner stays disabled until its list arrives, so selecting must wait;
        // the four entries come in alphabetical order.
        waitFor(contractors::isEnabled);
        assertEquals(4, contractors.getAdapter().getCount());
        assertEquals("Chinook Well Servicing", contractors.getAdapter().getItem(0));
        assertEquals("Foothills Drilling", contractors.getAdapter().getItem(1));
        assertEquals("Northern Plains Drilling", contractors.getAdapter().getItem(2));
        assertEquals("Prairie Star Drilling", contractors.getAdapter().getItem(3));

        contractors.setSelection(1);
        ((TextView) dialog.findViewById(R.id.rigNumberText)).setText("18");
        // Contractor 1 with rig number 18 resolves to the rig with id 4, whose profile opens once
        // the dialog closes.
        dialog.findViewById(R.id.updateViewSearchBtn).performClick();
        waitFor(() -> !dialog.isShowing());
        Intent rig = nextStarted(screen);
        assertEquals(RigProfileActivity.class.getName(), rig.getComponent().getClassName());
        assertEquals(4, ((Rig) rig.getSerializableExtra("rig_tag")).getId());
    }

    @Test
    public void findRigToastsMissingContractorOrNumberAndRigNotFound() throws Exception {
        InitialSearchActivity screen = openSearch().get();
        click(screen, list(screen, R.id.quick_search_items_list), 0);
        FindRigDialog dialog = (FindRigDialog) ShadowDialog.getLatestDialog();
        View search = dialog.findViewById(R.id.updateViewSearchBtn);
        // Tapped before contractors load, the dialog asks for a contractor first.
        search.performClick();
        assertEquals("Please choose a contractor.", ShadowToast.getTextOfLatestToast());

        waitFor(dialog.findViewById(R.id.ownerSpin)::isEnabled);
        // With contractors loaded but no number typed, it asks for the rig number.
        search.performClick();
        assertEquals("Please enter a rig number.", ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.rigNumberText)).setText("99");
        // A number with no rig toasts "Not Found", keeps the dialog open and starts nothing.
        search.performClick();
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertNull(nextStarted(screen));

        // With the server stopped the request cannot connect; the dialog again stays open, now
        // with a connection message.
        stopServer();
        search.performClick();
        waitFor(() -> "Could not reach the server. Please check your connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }
}
