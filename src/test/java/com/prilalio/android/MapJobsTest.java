/*
 * Drives the map screen end to end under Robolectric against a local test server. Each test opens
 * the screen with a faked last GPS fix and waits until the markers the server returns for that
 * region are drawn and the refresh spinner has stopped. It then works the refresh prompt, the rig
 * list panel, the filter dialog, the coordinate search, camera restore, the menu drawer and the
 * exit prompt. The map and controller fields are reassigned on every openAt, so helpers that read
 * map act on the screen opened last. Setup starts the server, stores a token and enables both
 * location providers; teardown calls settle and resets the token and user, which live in static
 * Constants and would otherwise carry into the next test.
 */
package com.prilalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.prilalio.android.activities.*;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.view.*;
import com.prilalio.android.view.custom.ActionBarView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;


import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * The map of the screen opened last by openAt. Marker and camera assertions read it, so
     * opening a second screen redirects them.
     */
    private GoogleMap map;
    /**
     * Controller of the screen opened last. The camera test copies the first one to a local before
     * reopening, so it can still drive that screen's lifecycle and destroy it.
     */
    private ActivityController<MainScreen> controller;

    @Before
    public void loggedInWithLocation() throws Exception {
        startServer();
        storeToken("anntoken0001");
        // The token is set both in storage and in the static Constants field. The refresh test
        // later overwrites only this field to make the next load fail.
        Constants.CURRENT_AUTH_TOKEN = "anntoken0001";
        Constants.setUser(null);
        // Both providers must report enabled. The camera test turns the network provider off to
        // get the location-services dialog instead of a map load.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void loggedOut() throws Exception {
        // Constants is static and outlives each test in the same JVM, so the token and user are
        // cleared here.
        settle();
        Constants.CURRENT_AUTH_TOKEN = "";
        Constants.setUser(null);
    }

    @Test
    public void rigsInTheVisibleRegionAreDrawnListedAndRefreshed() throws Exception {
        // Opening at this point returns one rig. Its marker title, the snippet carrying the rig
        // number, the icon resource and the single list row are all checked against it.
        MainScreen screen = openAt(53.2, -114.9, "[Northern Plains Drilling]");
        Marker rig1 = map.getMarkers().get(0);
        assertEquals("Northern Plains Drilling", rig1.getTitle());
        assertEquals("12", rig1.getSnippet());
        assertEquals(R.drawable.feed_xs, shadowOf(rig1.getIcon()).getCreatedFromResId());
        assertEquals(1, ((ListView) screen.findViewById(R.id.rig_list)).getAdapter().getCount());

        View prompt = screen.findViewById(R.id.rig_map_prompt_to_refresh_button);
        // A camera move made by code still shows the refresh prompt. A click hides the prompt, and
        // the refresh icon animates until the new region's rigs replace the old marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.77, -114.5), 10));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertNotNull(screen.findViewById(R.id.rig_map_refresh_icon).getAnimation());
        waitFor(() -> titles().equals("[Chinook Well Servicing]"));

        moveAndRefresh(screen, 52.83, -114.32, 10);
        waitFor(() -> titles().equals("[Foothills Drilling]"));

        // An invalid token makes the next load fail. The error toast appears, the spinner
        // animation is cleared, and the markers from the last good load stay on the map.
        Constants.CURRENT_AUTH_TOKEN = "expired";
        screen.findViewById(R.id.rig_map_refresh_button).performClick();
        waitFor(() -> "There was a problem loading the rig map. Please try again later.".equals(toast()));
        assertNull(screen.findViewById(R.id.rig_map_refresh_icon).getAnimation());
        assertEquals("[Foothills Drilling]", titles());
    }

    @Test
    public void rigListPanelAndInfoWindowOpenTheRigProfile() throws Exception {
        MainScreen screen = openAt(53.2, -114.9, "[Northern Plains Drilling]");
        ToggleButton more = (ToggleButton) screen.findViewById(R.id.rig_map_show_more_results);
        View panel = screen.findViewById(R.id.rig_list_and_collapse_container);
        more.performClick();
        assertTrue(more.isChecked());
        // Keeps the opening animation so the later collapse can be told apart from it by identity.
        Object opening = panel.getAnimation();
        assertNotNull(opening);
        // Calgary at zoom 10 returns no rigs, so the test waits for the map to empty before
        // tapping.
        moveAndRefresh(screen, MainScreen.CALGARY.latitude, MainScreen.CALGARY.longitude, 10);
        waitFor(() -> map.getMarkers().isEmpty());
        // A tap on the map itself collapses the open panel: the toggle unchecks and a new
        // animation starts.
        tap(mapView(screen));
        assertFalse(more.isChecked());
        assertNotNull(panel.getAnimation());
        assertNotSame(opening, panel.getAnimation());
        // With no rigs the toggle refuses to open: it shows a toast and stays unchecked.
        more.performClick();
        assertEquals("No Rigs in this area. Try a less specific search", toast());
        assertFalse(more.isChecked());

        moveAndRefresh(screen, 53.2, -114.9, 10);
        waitFor(() -> map.getMarkers().size() == 1);

        ListView list = (ListView) screen.findViewById(R.id.rig_list);
        // Both the list row at position 0 and the marker's info window start the profile screen
        // with the rig of id 1 as its extra.
        list.performItemClick(null, 0, 0);
        assertEquals(1, profileRig(nextStarted(screen)).id);

        ViewGroup mapView = mapView(screen);
        // Child 0 of the map view is taken as the marker, and child 1 as the info window that
        // clicking it adds.
        mapView.getChildAt(0).performClick();
        View window = mapView.getChildAt(1);
        assertEquals("Northern Plains Drilling", ((TextView) window.findViewById(R.id.rig_name)).getText().toString());
        assertEquals("Rig # 12", ((TextView) window.findViewById(R.id.rig_land_number)).getText().toString());
        assertEquals(R.drawable.icon_horizontal, shadowOf(window.findViewById(R.id.drilling_op).getBackground()).getCreatedFromResId());
        window.performClick();
        assertEquals(1, profileRig(nextStarted(screen)).id);
    }

    @Test
    public void filterNarrowsTheListLiveApplyRedrawsAndClearResets() throws Exception {
        MainScreen screen = openAt(53.2, -114.9, "[Northern Plains Drilling]");
        // Zoom 7 widens the visible region enough for the server to return four rigs.
        moveAndRefresh(screen, 53.0, -114.8, 7);
        waitFor(() -> map.getMarkers().size() == 4);
        ListView list = (ListView) screen.findViewById(R.id.rig_list);

        screen.findViewById(R.id.rig_map_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Toggling the moving checkbox filters the list live, leaving 3 of 4 rows and reporting
        // the count in a toast. The markers stay at 4 until Apply.
        filter.findViewById(R.id.is_moving).performClick();
        assertEquals("1 out of 4 rigs filtered out", toast());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(4, map.getMarkers().size());

        View contractors = filter.findViewById(R.id.add_contractor);
        AlertDialog[] picker = new AlertDialog[1];
        // The contractor picker fills its items asynchronously, so it is reopened, and dismissed,
        // until all four contractors are listed. The one-element array carries the dialog out of
        // the lambda.
        waitFor(() -> {
            contractors.performClick();
            picker[0] = ShadowAlertDialog.getLatestAlertDialog();
            if (shadowOf(picker[0]).getItems().length == 4) return true;
            picker[0].dismiss();
            return false;
        });
        // Picking one contractor leaves only its rig, so 3 of the 4 are filtered out, and one
        // entry is added to the contractor container.
        shadowOf(picker[0]).clickOnItem(Arrays.asList(shadowOf(picker[0]).getItems()).indexOf("Northern Plains Drilling"));
        picker[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the updated count toast has shown before it is read.
        idle();
        assertEquals("3 out of 4 rigs filtered out", toast());
        assertEquals(1, ((ViewGroup) filter.findViewById(R.id.contractor_container)).getChildCount());
        // Apply closes the dialog and redraws the map with only the matching marker.
        filter.findViewById(R.id.apply_filter).performClick();
        assertFalse(filter.isShowing());
        assertEquals("[Northern Plains Drilling]", titles());

        screen.findViewById(R.id.rig_map_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The reopened dialog still holds the chosen contractor, so the filter state outlives the
        // dialog.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.contractor_container)).getChildCount());
        // Clear restores the defaults: the moving checkbox is checked again, so checked means not
        // filtered out. The contractor list is emptied and all four rows return, but the markers
        // only come back after Apply.
        again.findViewById(R.id.clear_filter).performClick();
        assertEquals("0 out of 4 rigs filtered out", toast());
        assertTrue(((CheckBox) again.findViewById(R.id.is_moving)).isChecked());
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.contractor_container)).getChildCount());
        assertEquals(4, list.getAdapter().getCount());
        again.findViewById(R.id.apply_filter).performClick();
        assertEquals(4, map.getMarkers().size());
    }

    @Test
    public void goToCoordinatesConvertsDlsAndNtsOnTheServerAndMovesThere() throws Exception {
        MainScreen screen = openAt(51.77, -114.5, "[Chinook Well Servicing]");
        screen.findViewById(R.id.rig_map_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        type(search, R.id.dls1, "06");
        // Two digits in the first DLS field move focus to the next field. The third field takes
        // three digits before focus moves on.
        assertTrue(search.findViewById(R.id.dls2).hasFocus());
        type(search, R.id.dls2, "12");
        type(search, R.id.dls3, "049");
        assertTrue(search.findViewById(R.id.dls4).hasFocus());
        type(search, R.id.dls4, "07");
        // The fourth field gains a W after its two digits. Go is refused with that incomplete
        // value until the last digit 5 is typed after the W.
        assertEquals("07W", ((EditText) search.findViewById(R.id.dls4)).getText().toString());
        search.findViewById(R.id.go).performClick();
        assertEquals("Please enter in a full coordinate value.", toast());
        type(search, R.id.dls4, "5");
        search.findViewById(R.id.go).performClick();
        assertFalse(search.isShowing());
        waitFor(() -> titles().equals("[Northern Plains Drilling]"));
        // The server converts the DLS location to a point, and the camera centres there at zoom 10
        // with that area's rig drawn.
        assertCamera(screen, 53.18796, -114.88366, 10);

        // Six parts switch the dialog to NTS. This input also converts on the server and moves the
        // camera.
        goTo(screen, "d", "096", "H", "094", "A", "16");
        waitFor(() -> titles().equals("[Foothills Drilling]"));
        assertCamera(screen, 56.93112, -120.18433, 10);

        // Two inputs give two not-found messages, and the second carries extra text about the
        // format.
        goTo(screen, "01", "01", "001", "014");
        waitFor(() -> "The location you provided was not found.".equals(toast()));
        goTo(screen, "12", "34", "567", "894");
        waitFor(() -> toast().startsWith("The location you provided was not found. Please check the format"));
        // With the server stopped, the same valid DLS input gives the generic failure toast.
        stopServer();
        goTo(screen, "06", "12", "049", "075");
        waitFor(() -> "We could not process your request at this moment. Please try again later.".equals(toast()));
    }

    @Test
    public void cameraIsRememberedOtherwiseStartsAtTheFixOrCalgary() throws Exception {
        MainScreen first = openAt(53.2, -114.9, "[Northern Plains Drilling]");
        ActivityController<MainScreen> firstController = controller;
        // With no remembered camera, the first map starts at the fix at zoom 10.
        assertCamera(first, 53.2, -114.9, 10);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.77, -114.5), 8));
        // away to another screen and back
        firstController.pause().stop().restart().start().resume();
        // Cycling the lifecycle keeps the moved camera rather than returning to the fix.
        assertCamera(first, 51.77, -114.5, 8);

        // the menu's Rig Map row starts a new map, which restores the camera instead of the fix
        MainScreen second = openAt(56.93, -120.18, "[Chinook Well Servicing]");
        // The second map ignores its own fix and restores the first map's camera.
        assertCamera(second, 51.77, -114.5, 8);
        controller.destroy();
        firstController.destroy();

        // Once both earlier maps are destroyed, the remembered camera is no longer used, and with
        // no fix the map starts at Calgary at zoom 9.
        MainScreen third = openAt(null, null, "[]");
        assertCamera(third, MainScreen.CALGARY.latitude, MainScreen.CALGARY.longitude, 9);

        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch(MainScreen.class, new Intent(context(), MainScreen.class));
        // With the network provider off, launching shows the location-services dialog.
        assertEquals("Location Services Not Active", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void menuDrawerOpensTheOtherScreensAndCountsFollowings() throws Exception {
        logIn("anntoken0001");
        MainScreen screen = openAt(53.2, -114.9, "[Northern Plains Drilling]");
        ListView rows = openMenu(screen);
        // The list has one header, and adapter positions count it. The adapter holds 5 entries
        // with Contact Us at 4, and item clicks use the same positions.
        assertEquals(1, rows.getHeaderViewsCount());
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Contact Us", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.txtTitle)).getText().toString());
        // The row at position 2 shows this user's followings count from the server.
        TextView count = (TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txtCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3", count.getText().toString());

        // A row for the screen already open starts nothing. From the feedback screen, the same row
        // 1 starts the map, and row 4 starts nothing.
        rows.performItemClick(null, 1, 0);
        assertNull(started(screen));
        rows.performItemClick(null, 2, 0);
        assertEquals(FollowingsActivity.class.getName(), started(screen));
        rows.performItemClick(null, 4, 0);
        assertEquals(FeedBackActivity.class.getName(), started(screen));

        FeedBackActivity feedback = launch(FeedBackActivity.class, new Intent(context(), FeedBackActivity.class));
        ListView feedbackRows = openMenu(feedback);
        feedbackRows.performItemClick(null, 4, 0);
        assertNull(started(feedback));
        feedbackRows.performItemClick(null, 1, 0);
        assertEquals(MainScreen.class.getName(), started(feedback));
    }

    @Test
    public void backAsksBeforeExitingAndSearchOpensTheSearchScreen() throws Exception {
        MainScreen screen = openAt(53.2, -114.9, "[Northern Plains Drilling]");
        ((ActionBarView) screen.findViewById(R.id.ab_quick_search)).rightButton.performClick();
        assertEquals(InitialSearchActivity.class.getName(), started(screen));

        // Back shows a confirm dialog: negative keeps the activity and positive finishes it. idle
        // runs the posted button handlers before each check.
        screen.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close the application?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Opens the right drawer through the action bar's left button and returns its list. The open
     * state is asserted here, so a drawer that never opened fails at this point rather than at a
     * later row click.
     */
    private static ListView openMenu(MenuActivity screen) throws Exception {
        ((ActionBarView) screen.findViewById(R.id.action_bar_view)).leftButton.performClick();
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        ListView rows = (ListView) screen.findViewById(R.id.right_drawer);
        // the drawer slides in as frames are drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the clock has advanced, computeScroll lets the drawer apply the scroll position its
        // slide has reached.
        drawer.computeScroll();
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(rows));
        return rows;
    }

    /** Fills the go-to-coordinates dialog, DLS with 4 parts or NTS with 6, and presses Go. */
    private static void goTo(MainScreen screen, String... parts) {
        screen.findViewById(R.id.rig_map_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] dls = {R.id.dls1, R.id.dls2, R.id.dls3, R.id.dls4};
        int[] nts = {R.id.nts1, R.id.nts2, R.id.nts3, R.id.nts4, R.id.nts5, R.id.nts6};
        // Exactly six parts mean NTS: the NTS checkbox is clicked first so its fields are the ones
        // filled. Any other count goes to the four DLS fields in order.
        if (parts.length == nts.length) dialog.findViewById(R.id.nts_check).performClick();
        for (int i = 0; i < parts.length; i++) type(dialog, (parts.length == nts.length ? nts : dls)[i], parts[i]);
        dialog.findViewById(R.id.go).performClick();
    }

    /** Types the text into the field one key at a time. */
    private static void type(Dialog dialog, int field, String text) {
        // Appending one character at a time makes the field react to each key as typed, which the
        // focus moves and the W suffix checked in the search test show.
        for (char c : text.toCharArray()) ((EditText) dialog.findViewById(field)).append(String.valueOf(c));
    }

    /** The map shows the given point in its middle at the given zoom. */
    private void assertCamera(MainScreen screen, double lat, double lng, int zoom) {
        LatLngBounds box = map.getProjection().getVisibleRegion().latLngBounds;
        assertEquals(lat, (box.southwest.latitude + box.northeast.latitude) / 2, 0.01);
        assertEquals(lng, (box.southwest.longitude + box.northeast.longitude) / 2, 1e-4);
        // The longitude span must equal width × 360 / (256 × 2^zoom), because the world is 256
        // pixels wide at zoom 0 and doubles at each level. For example, a 512-pixel map at zoom 10
        // spans 512 × 360 / 262144 ≈ 0.703°. Latitude gets the looser 0.01 tolerance because
        // Mercator stretches latitude, so the midpoint of the box edges is not exactly the centre.
        assertEquals(mapView(screen).getWidth() * 360 / (256 * Math.pow(2, zoom)), box.northeast.longitude - box.southwest.longitude, 1e-6);
    }

    private static Rig profileRig(Intent intent) {
        // Checks that the intent targets the profile screen, and returns the rig passed under the
        // rig_tag extra.
        assertEquals(RigProfileActivity.class.getName(), intent.getComponent().getClassName());
        return (Rig) intent.getSerializableExtra("rig_tag");
    }

    private String titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Titles come in the map's marker order as a list string such as "[a, b]", so callers
        // compare against bracketed strings, and an empty map gives "[]".
        return titles.toString();
    }

    private static ViewGroup mapView(MainScreen screen) {
        // the fragment's view wraps the map's own
        return (ViewGroup) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
    }

    /** A finger down and up near the view's top left corner, as a tap. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, and the up comes 50 ms later, well within a tap rather
        // than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void moveAndRefresh(MainScreen screen, double lat, double lng, int zoom) {
        // moveCamera applies at once. The refresh button then loads rigs for the new visible
        // region, and callers wait for the result themselves.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        screen.findViewById(R.id.rig_map_refresh_button).performClick();
    }

    private static String toast() {
        // Null when no toast has shown, which is why callers put the literal on the left of
        // equals.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(Activity activity) {
        Intent next = nextStarted(activity);
        // Null when the activity started nothing, which the menu tests use to check a row that
        // stays on the current screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocationManager locations() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Opens the map with the device's last fix at the given point and waits for the rigs there. */
    private MainScreen openAt(Double lat, Double lng, String titles) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        if (lat != null) {
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // A new Location has a zero time, so the fix is stamped with the current time.
            fix.setTime(System.currentTimeMillis());
        }
        // Without coordinates, the last known GPS location is set to null, so the screen opens
        // with no fix.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, lat == null ? null : fix);
        // setup takes the activity through create, start and resume, so the map fragment has its
        // view by the next lines.
        controller = Robolectric.buildActivity(MainScreen.class, new Intent(context(), MainScreen.class)).setup();
        MainScreen screen = controller.get();
        map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        View icon = screen.findViewById(R.id.rig_map_refresh_icon);
        // The screen counts as ready only once the marker titles match and the refresh icon's
        // animation is gone, meaning the load for the opening region has finished.
        waitFor(() -> titles().equals(titles) && icon.getAnimation() == null);
        return screen;
    }
}
