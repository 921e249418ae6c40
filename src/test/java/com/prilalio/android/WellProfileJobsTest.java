/*
 * Robolectric tests for the well profile screen, run against a local server that the app's API
 * reaches. Each test logs in with a token and builds a Well the way the search list would, by
 * asking the API for a match. It then opens WellProfileActivity on that well and polls with
 * waitFor until the asynchronous replies reach the screen. Only then does it check views, toasts,
 * dialogs and the stub map's markers. Helpers read drawable resource ids through Robolectric
 * shadows, simulate a tap on the map view, and ask the server how many wells the logged-in user
 * follows.
 */
package com.prilalio.android;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.model.user.UserFollowing;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.dao.User;
import com.prilalio.android.dao.Well;
import com.prilalio.android.dialogs.FollowLimitDialog;
import com.prilalio.android.dialogs.UpdateDirectionDialog;
import com.prilalio.android.view.WellProfileActivity;
import com.prilalio.android.view.custom.ActionBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import roboguice.RoboGuice;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WellProfileJobsTest {

    /**
     * startServer runs before every test because searchedWell, serverFollowings and the activity's
     * own loads all call the server; the network-failure test stops it only after its search.
     */
    @Before
    public void freshServer() throws Exception {
        startServer();
    }

    @Test
    public void profileShowsTheSearchMatchThenTheFullRecord() throws Exception {
        // The token picks the account, and the follow state and limits checked below depend on
        // which account that is.
        logIn("anntoken0001");
        WellProfileActivity profile = open(searchedWell("0471201"));
        // The screen first shows the search match and later the full record, so the test waits for
        // the full title before checking the fields that come with it.
        waitFor(() -> text(profile, R.id.well_location_actual_title).equals("BOW RIVER HZ PEMBINA 6-12-49-7"));
        assertEquals("06-12-049-07W5", text(profile, R.id.well_location_location));
        assertEquals("HORIZONTAL", text(profile, R.id.well_location_zone));
        assertEquals(R.drawable.icon_horizontal, iconOf(profile, R.id.well_location_zone));
        assertEquals("OIL", text(profile, R.id.well_location_simplifield_substance));
        // This well already has directions, so the terminating zone and the poster line are filled
        // (not "-") and the add-direction button is GONE.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.well_equipment_info_terminating_zone).getVisibility());
        assertEquals("Cardium Fm", text(profile, R.id.well_equipment_info_terminating_zone));
        assertTrue(text(profile, R.id.well_location_dircection).startsWith("From Drayton Valley"));
        assertNotEquals("-", text(profile, R.id.well_location_direction_posted_by));
        assertEquals(View.GONE, profile.findViewById(R.id.well_location_add_direction_button).getVisibility());
        assertEquals("0471201", text(profile, R.id.well_equipment_well_license_no));
        assertEquals("3420", text(profile, R.id.well_equipment_projected_depth));
        assertEquals("Drayton Valley", text(profile, R.id.well_equipment_board_field_centre));
        assertEquals("Crude Oil", text(profile, R.id.well_equipment_info_substance));
        assertEquals("Northern Plains Drilling", text(profile, R.id.well_drilling_due_contractor_name_text));

        // The stub map keeps one ImageView per marker; the marker icon's source resource shows the
        // substance, oil here and gas in the directions test.
        List<Marker> markers = map(profile).getMap().getMarkers();
        assertEquals(1, markers.size());
        assertEquals(R.drawable.marker_oil, shadowOf(markers.get(0).getIcon()).getCreatedFromResId());
    }

    @Test
    public void mapTapExpandsAndFollowButtonCollapses() throws Exception {
        logIn("anntoken0001");
        WellProfileActivity profile = open(searchedWell("0471201"));
        waitFor(() -> !text(profile, R.id.well_location_actual_title).isEmpty());
        Button follow = followButton(profile);
        waitFor(() -> background(follow) == R.drawable.button_unfollow);
        // The background carries the word; the button has no title of its own.
        assertEquals("", follow.getText().toString());

        // tap sends ACTION_DOWN and ACTION_UP at (10,10) with no ACTION_MOVE, so the stub map sees
        // a click rather than a drag and calls its map click listener.
        tap(map(profile).getView());
        // In the expanded state the four info sections are GONE, and the follow button becomes a
        // plain "Follow" label with no background.
        assertMapExpanded(profile, true);
        assertEquals("Follow", follow.getText().toString());
        assertNull(follow.getBackground());

        // While the map is expanded, the button only collapses it: it opens no dialog and leaves
        // the unfollow look in place, so the follow state is not toggled.
        follow.performClick();
        assertMapExpanded(profile, false);
        assertEquals("", follow.getText().toString());
        assertEquals(R.drawable.button_unfollow, background(follow));
        assertNull(ShadowDialog.getLatestDialog());

        // A tap on the marker expands it as well.
        map(profile).getView().findViewWithTag(map(profile).getMap().getMarkers().get(0)).performClick();
        assertMapExpanded(profile, true);
    }

    @Test
    public void followButtonTogglesTheFollowOnTheServer() throws Exception {
        logIn("anntoken0001");
        // The activity is built through an ActivityController rather than open, so that the test
        // can later drive pause, stop, restart, start and resume on the same instance.
        ActivityController<WellProfileActivity> controller = Robolectric.buildActivity(WellProfileActivity.class,
                WellProfileActivity.createIntent(context(), searchedWell("0471201"))).setup();
        WellProfileActivity profile = controller.get();
        waitFor(() -> !text(profile, R.id.well_location_actual_title).isEmpty());
        Button follow = followButton(profile);
        // Followed by ann: the unfollow look, once the user's followings have come in.
        waitFor(() -> background(follow) == R.drawable.button_unfollow);
        settle();

        follow.performClick();
        // The toast is compared with the app's string resource, and the test must poll because the
        // toast appears only after the server replies.
        waitFor(() -> profile.getString(R.string.well_unfollow_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.button_follow, background(follow));
        // After the unfollow, ann's single followed well is gone, so the server count drops to 0.
        assertEquals(0, serverFollowings());
        // The toggle reloads the user; a later reply must not land on the second tap.
        settle();

        // Left and come back to: the screen still hears the follow reply.
        controller.pause().stop().restart().start().resume();
        // The same button on the same instance is tapped after the lifecycle round trip, so the
        // toast and the count of 1 below show that the reply still reached this screen.
        follow.performClick();
        waitFor(() -> profile.getString(R.string.well_follow_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.button_unfollow, background(follow));
        assertEquals(1, serverFollowings());
    }

    @Test
    public void aUserLoadThatFailsBeforeAnyFollowTapIsToldInAToast() throws Exception {
        logIn("anntoken0001");
        // The well is fetched first because searchedWell needs the server; the profile is then
        // opened with the server down, so its user load fails.
        Well well = searchedWell("0471201");
        stopServer();
        open(well);
        // The expected toast joins the error kind NETWORK with the app's message.
        waitFor(() -> "Error: NETWORK. There was a problem fetching the most up to date data for this well.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void basicAccountAtTheLimitGetsTheFollowLimitDialog() throws Exception {
        logIn("bobtoken0002");
        // The current user is held so that waitFor can spot, by reference, the new User object
        // that the profile's reload installs.
        User before = Constants.getUser();
        WellProfileActivity profile = open(searchedWell("0471402"));
        // The profile loads the user again: its follows, five, have come in.
        waitFor(() -> Constants.getUser() != before && Constants.getUser().followingLimitReached());

        // bob is at the following limit, so the tap shows FollowLimitDialog instead of sending a
        // follow, and the server still holds two followed wells.
        followButton(profile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FollowLimitDialog);
        dialog.dismiss();
        assertEquals(2, serverFollowings());
    }

    @Test
    public void directionsAreWrittenOnceThenReadOnly() throws Exception {
        logIn("dantoken0004");
        Well searched = searchedWell("0471355");
        WellProfileActivity profile = open(searched);
        waitFor(() -> !text(profile, R.id.well_location_actual_title).isEmpty());
        assertEquals(R.drawable.marker_gas, shadowOf(map(profile).getMap().getMarkers().get(0).getIcon()).getCreatedFromResId());
        // This gas well has no directions yet, so the direction text is GONE and only the add
        // button offers input.
        assertEquals(View.GONE, profile.findViewById(R.id.well_location_dircection).getVisibility());

        profile.findViewById(R.id.well_location_add_direction_button).performClick();
        UpdateDirectionDialog dialog = (UpdateDirectionDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.directionInput);
        TextView counter = dialog.findViewById(R.id.counterText);
        Button send = ((ActionBarView) dialog.findViewById(R.id.drivingDirectionsActionbar)).rightButton;
        assertTrue(input.isEnabled());
        // The counter starts at 500 and counts down as text is typed: "Hwy 43" is 6 characters, so
        // it shows 500 - 6 = 494.
        assertEquals("500 characters left", counter.getText().toString());

        // Two checks run in turn: an empty input is refused first, and then "Hwy 43" is refused
        // for falling below the 10-character minimum.
        send.performClick();
        assertEquals("Please provide some driving directions.", ShadowToast.getTextOfLatestToast());
        input.setText("Hwy 43");
        assertEquals("494 characters left", counter.getText().toString());
        send.performClick();
        assertEquals("Your directions must be longer then 10 characters.", ShadowToast.getTextOfLatestToast());

        // The accepted text contains Cyrillic characters, so the read-back after reopening also
        // shows that non-ASCII text survives the server round trip.
        input.setText("North of Whitecourt on Hwy 43, east at the gas plant (газовый завод).");
        send.performClick();
        waitFor(() -> "Direction successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The screen shows them at once.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.well_location_dircection).getVisibility());
        assertEquals("North of Whitecourt on Hwy 43, east at the gas plant (газовый завод).", text(profile, R.id.well_location_dircection));
        assertEquals(View.GONE, profile.findViewById(R.id.well_location_add_direction_button).getVisibility());

        // Stored on the server: the well opened again shows them with their date.
        WellProfileActivity again = open(searched);
        waitFor(() -> again.findViewById(R.id.well_location_dircection).getVisibility() == View.VISIBLE);
        assertEquals("North of Whitecourt on Hwy 43, east at the gas plant (газовый завод).", text(again, R.id.well_location_dircection));
        assertNotEquals("-", text(again, R.id.well_location_direction_posted_by));

        // Directions that exist open read-only.
        profile.findViewById(R.id.well_location_add_direction_button).performClick();
        UpdateDirectionDialog readOnly = (UpdateDirectionDialog) ShadowDialog.getLatestDialog();
        // Each click builds a new dialog, so the read-only one is a different instance from the
        // editable one.
        assertNotSame(dialog, readOnly);
        assertFalse(((EditText) readOnly.findViewById(R.id.directionInput)).isEnabled());
        assertEquals(View.INVISIBLE, ((ActionBarView) readOnly.findViewById(R.id.drivingDirectionsActionbar)).rightButton.getVisibility());
        assertEquals(View.GONE, readOnly.findViewById(R.id.counterText).getVisibility());
    }

    private static WellProfileActivity open(Well well) {
        // launch comes from AppTestSupport and is given the same intent the app builds for a well.
        return launch(WellProfileActivity.class, WellProfileActivity.createIntent(context(), well));
    }

    /** The well as the search list hands it to the profile: built from the server's first well match. */
    private static Well searchedWell(String query) throws Exception {
        // The one-element array lets the anonymous callback hand its result back; waitFor polls
        // until it is set, and any failure fails the test.
        final SearchResult[] found = new SearchResult[1];
        // The request asks for "wells" and page 1, and only the first result is used.
        api().search.get(query, "wells", null, 1, new Callback<SearchResult>() {
            @Override public void success(SearchResult result, Response response) { found[0] = result; }
            @Override public void failure(RetrofitError error) { fail(error.getMessage()); }
        });
        waitFor(() -> found[0] != null);
        // If the search finds no well, get(0) throws and the test fails here.
        return new Well(found[0].results.get(0));
    }

    /** How many wells the server holds as followed by the logged-in user. */
    private static int serverFollowings() throws Exception {
        // -1 marks that no reply has come yet, since a real count is 0 or more.
        final int[] count = {-1};
        api().user.following(Constants.getUser().getId(), new Callback<UserFollowing>() {
            @Override public void success(UserFollowing f, Response response) {
                count[0] = f.following.wells.size();
            }
            @Override public void failure(RetrofitError error) { fail(error.getMessage()); }
        });
        waitFor(() -> count[0] >= 0);
        return count[0];
    }

    private static PrilaLioApi api() {
        // The API is taken from the app's RoboGuice injector, so it uses the app's own bindings,
        // including its server address and login.
        return RoboGuice.getInjector(context()).getInstance(PrilaLioApi.class);
    }

    private static SupportMapFragment map(WellProfileActivity profile) {
        return (SupportMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private static Button followButton(WellProfileActivity profile) {
        // The follow button is the right button of the profile's ActionBarView and has no id of
        // its own.
        return ((ActionBarView) profile.findViewById(R.id.rig_profile_action_bar)).rightButton;
    }

    private static int background(Button button) {
        // The drawable is compared by the resource id it was inflated from, as recorded by its
        // Robolectric shadow.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static int iconOf(WellProfileActivity profile, int id) {
        // Index 0 of getCompoundDrawables is the left drawable, where the zone icon sits.
        return shadowOf(((TextView) profile.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events use the same point, 50 ms apart, with no move in between, which keeps the
        // gesture under the touch slop.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void assertMapExpanded(WellProfileActivity profile, boolean expanded) {
        // Expanded means the four sections are GONE; collapsed means they are all VISIBLE.
        int sections = expanded ? View.GONE : View.VISIBLE;
        for (int id : new int[]{R.id.well_header_container, R.id.well_location_container,
                R.id.well_direction_container, R.id.accordion_container}) {
            assertEquals(sections, profile.findViewById(id).getVisibility());
        }
    }
}
