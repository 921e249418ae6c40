/*
 * Exercises the rig profile screen against the local test server. Each rig is first loaded through
 * the app's own API client, so the screen receives the same Rig objects the app hands on. The
 * screen is then launched, and the test waits until it has reloaded the user's followings. Tests
 * cover the refreshed details and timeline, follow, unfollow and the follow-limit dialog, the
 * update report, load failures, directions, and the well and map links. Follows are checked by
 * reading server state back over HTTP, and some tests stop the server to drive the network-failure
 * paths.
 */
package com.prilalio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.model.rig.RigContainer;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.dao.Well;
import com.prilalio.android.dialogs.FollowLimitDialog;
import com.prilalio.android.dialogs.UpdateDirectionDialog;
import com.prilalio.android.view.WellProfileActivity;

import components.base.ActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RigProfileJobsTest {

    @Before
    public void server() throws Exception {
        startServer();
    }

    @Test
    public void profileShowsTheFreshRigItsTimelineAndTheCallToActionWhenOutdated() throws Exception {
        logIn("anntoken0001");
        Rig stale = rig(8);
        // The location is overwritten locally, so the wait below shows that the screen replaces it
        // with the one it reloads from the server.
        stale.location = "stale";
        final RigProfileActivity profile = open(stale);
        waitFor(() -> text(profile, R.id.rig_location_text).equals("13-10-014-06W4"));

        assertEquals("Northern Plains Drilling 33", text(profile, R.id.rig_title_text));
        assertEquals("Down", text(profile, R.id.rig_status));
        // The status colour is read from the tinted GradientDrawable background: red for Down.
        assertEquals(color(R.color.red_alert), ((GradientDrawable) profile.findViewById(R.id.rig_status).getBackground()).getColor().getDefaultColor());
        assertEquals("30 days", text(profile, R.id.time_since_last_update));
        // For this outdated rig the call to action shows. With no well, the well row shows its
        // fallback title and hides the operation field.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.call_to_action).getVisibility());
        assertEquals("Not on a well site", text(profile, R.id.related_well_title));
        assertEquals(View.GONE, profile.findViewById(R.id.well_op).getVisibility());

        // Two entries: the first has its top line hidden and the last its bottom line, so the
        // vertical lines join only between entries.
        ListAdapter timeline = profile.getListAdapter();
        assertEquals(2, timeline.getCount());
        View first = timeline.getView(0, null, profile.getListView());
        View last = timeline.getView(1, null, profile.getListView());
        assertEquals("Ann Basic", text(first, R.id.updated_by));
        assertEquals("Down", text(first, R.id.status));
        assertEquals("STACKED", text(first, R.id.substatus));
        assertEquals(View.GONE, first.findViewById(R.id.uwi).getVisibility());
        assertEquals("13-10-014-06W4", text(first, R.id.project_name));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.vertical_top_line).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.vertical_bottom_line).getVisibility());
        assertEquals("100/08-16-013-06W4/00", text(last, R.id.uwi));
        assertEquals(color(R.color.rig_drilling), ((GradientDrawable) last.findViewById(R.id.status).getBackground()).getColor().getDefaultColor());
        assertEquals("Bow River Energy", text(last, R.id.rig_operator));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.vertical_bottom_line).getVisibility());
        assertFalse(text(last, R.id.date).isEmpty());
    }

    @Test
    public void followTogglesOnTheServerAndAtTheLimitShowsTheLimitDialog() throws Exception {
        logIn("anntoken0001");
        final RigProfileActivity profile = open(rig(3));
        final TextView follow = (TextView) profile.findViewById(R.id.follow);
        assertEquals("Follow", follow.getText().toString());
        assertEquals(Gravity.CENTER, follow.getGravity());

        follow.performClick();
        // The toast shows at once on tap, but the label only flips after the server answers, so it
        // is awaited and the server's follow list is then read to confirm.
        assertEquals(context().getString(R.string.following_rig), ShadowToast.getTextOfLatestToast());
        waitFor(() -> follow.getText().toString().equals("Following"));
        assertTrue(followedRigs("anntoken0001", 1).contains(3));

        follow.performClick();
        assertEquals(context().getString(R.string.unfollowing_rig), ShadowToast.getTextOfLatestToast());
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertFalse(followedRigs("anntoken0001", 1).contains(3));

        logIn("bobtoken0002");
        // For this second user the tap shows the limit dialog instead of following. Each click on
        // its flipper advances one page, and Not now closes it without adding a follow.
        RigProfileActivity atLimit = open(rig(5));
        atLimit.findViewById(R.id.follow).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof FollowLimitDialog && limit.isShowing());
        ViewFlipper pages = (ViewFlipper) limit.findViewById(R.id.flipper);
        pages.performClick();
        assertEquals(1, pages.getDisplayedChild());
        limit.findViewById(R.id.notNowButton).performClick();
        assertFalse(limit.isShowing());
        assertFalse(followedRigs("bobtoken0002", 2).contains(5));

        // A screen destroyed with the dialog open: Android removes the dialog's window without a dismissal
        // (Robolectric's destroy leaves it), and the dialog's flip timer ends with it.
        java.util.List<Thread> timers = timerThreads();
        // Timer threads alive before the tap are removed from the later list, so exactly one new
        // timer is left, and it belongs to the reopened dialog.
        atLimit.findViewById(R.id.follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog left = ShadowDialog.getLatestDialog();
        java.util.List<Thread> timer = timerThreads();
        timer.removeAll(timers);
        assertEquals(1, timer.size());
        // Removing the decor view straight from the window manager takes the window away without
        // calling dismiss. The test then waits for that timer thread to end.
        left.getWindow().getWindowManager().removeViewImmediate(left.getWindow().getDecorView());
        waitFor(() -> !timer.get(0).isAlive());
    }

    @Test
    public void suggestAnUpdateSendsTheIncorrectReportOnceSomethingChanged() throws Exception {
        logIn("anntoken0001");
        RigProfileActivity profile = open(rig(8));
        profile.findViewById(R.id.call_to_action).performClick();
        final Dialog report = ShadowDialog.getLatestDialog();
        final Spinner status = (Spinner) report.findViewById(R.id.rig_info_status_mark);
        // The status spinner's adapter is filled asynchronously, so the test waits before reading
        // the preselected status.
        waitFor(() -> status.getAdapter() != null);
        assertEquals("DOWN", status.getSelectedItem().toString());
        EditText location = (EditText) report.findViewById(R.id.rig_info_address);
        assertEquals("13-10-014-06W4", location.getText().toString());
        View send = report.findViewById(R.id.rig_info_submit_btn);
        // Send stays disabled while the form matches the rig. Changing the location enables it,
        // changing it back disables it, and picking the last status enables it again.
        assertFalse(send.isEnabled());

        location.setText("14-10-014-06W4");
        assertTrue(send.isEnabled());
        location.setText("13-10-014-06W4");
        assertFalse(send.isEnabled());
        status.setSelection(status.getCount() - 1);
        // The spinner's selection listener is posted to the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());

        // A location outside Latin-1 reaches the server as typed.
        location.setText("13-10-014-06W4, у развилки");
        send.performClick();
        // String.valueOf turns a missing toast into the text "null", so startsWith cannot throw
        // while polling.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thanks!"));
        assertEquals("Thanks! Your update for Northern Plains Drilling 33 has been sent for review.", ShadowToast.getTextOfLatestToast());
        // The stored reports are searched for the location as a quoted JSON string, showing the
        // non-Latin-1 text arrived unchanged.
        assertTrue(storedReports().contains("\"13-10-014-06W4, у развилки\""));
    }

    @Test
    public void aRigTheServerCannotLoadShowsTheFailureDialogAndClosesTheScreen() throws Exception {
        logIn("anntoken0001");
        Rig gone = rig(1);
        // The server answers this href with a 404. The failure dialog names it, and its OK button
        // finishes the screen.
        gone.href = "api/v1/rigs/999";
        RigProfileActivity profile = open(gone);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(failure).getMessage().toString().contains("error 404"));
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());

        // Without the server the user load fails too, before any follow tap: a toast tells its kind.
        Rig rig = rig(1);
        // The rig is loaded before the server stops, since rig() needs the server. The screen is
        // launched directly rather than through open, which would wait for followings that never
        // arrive.
        stopServer();
        launch(RigProfileActivity.class, RigProfileActivity.createIntent(context(), rig));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: NETWORK. There was a problem fetching"));
    }

    @Test
    public void directionsOpenTheWellsDrivingDirectionsOrSayThereIsNoWell() throws Exception {
        logIn("anntoken0001");
        final RigProfileActivity profile = open(rig(1));
        // The test waits for the directions button to become enabled before clicking it.
        waitFor(() -> profile.findViewById(R.id.directions).isEnabled());
        profile.findViewById(R.id.directions).performClick();
        Dialog directions = ShadowDialog.getLatestDialog();
        assertTrue(directions instanceof UpdateDirectionDialog && directions.isShowing());
        assertTrue(((TextView) directions.findViewById(R.id.directionInput)).getText().toString().startsWith("From Drayton Valley take Hwy 22"));

        // Rig 8 has no well, so the same button shows a toast instead of the directions dialog.
        final RigProfileActivity noWell = open(rig(8));
        waitFor(() -> noWell.findViewById(R.id.directions).isEnabled());
        noWell.findViewById(R.id.directions).performClick();
        assertEquals("No well found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wellRowOpensTheWellAndTheMapOpensAMapsAppOrTheStore() throws Exception {
        logIn("anntoken0001");
        final RigProfileActivity profile = open(searchedRig("pembina"));
        waitFor(() -> profile.findViewById(R.id.directions).isEnabled());
        // Loaded through search, this rig carries a related well whose operation, substance and
        // term fill the well row.
        assertEquals("Well 06-12-049-07W5", text(profile, R.id.related_well_title));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.well_op).getVisibility());
        assertEquals("Horizontal", text(profile, R.id.well_op));
        assertEquals("Oil", text(profile, R.id.well_substance));
        assertEquals("Cardium Fm", text(profile, R.id.well_term));

        profile.findViewById(R.id.related_well_title).performClick();
        // The well row starts the well profile with the Well under the rig_well extra.
        Intent well = nextStarted(profile);
        assertEquals(WellProfileActivity.class.getName(), well.getComponent().getClassName());
        assertEquals(101, ((Well) well.getSerializableExtra("rig_well")).getId());

        // With checkActivities on, starting an intent nothing resolves throws, so only intents
        // given a ResolveInfo can start. At first only the store page resolves, so the thumbnail
        // shows the install toast and opens the store. Once the maps intent also resolves, the
        // thumbnail opens it with a geo URI for the rig's location.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        profile.findViewById(R.id.thumb_map).performClick();
        assertEquals("Please, install a Maps application.", ShadowToast.getTextOfLatestToast());
        assertEquals(store.getData(), nextStarted(profile).getData());

        Intent maps = ActivityHelper.openInMapsAppIntent(rig(1).location());
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(maps, new ResolveInfo());
        profile.findViewById(R.id.thumb_map).performClick();
        Uri geo = nextStarted(profile).getData();
        assertTrue(geo.toString(), geo.toString().startsWith("geo:53.18"));
        assertEquals(maps.getData(), geo);
    }

    /** Live timer threads (a scheduled pool's idle worker waits in its DelayedWorkQueue). */
    private static java.util.List<Thread> timerThreads() {
        java.util.List<Thread> timers = new java.util.ArrayList<Thread>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Any scheduled pool's idle worker matches, not only the dialog's, which is why
            // callers compare lists taken before and after.
            if (java.util.Arrays.toString(thread.getValue()).contains("DelayedWorkQueue")) timers.add(thread.getKey());
        }
        return timers;
    }

    /** The rig as the app's screens hand it on: loaded from the server by the app's API. */
    private static Rig rig(int id) throws Exception {
        // The callback runs later, so the rig is passed out through a one-element array and polled
        // with waitFor.
        final Rig[] loaded = {null};
        new PrilaLioApi().rigs.get(id, new Callback<RigContainer>() {
            @Override
            public void success(RigContainer container, Response response) {
                loaded[0] = container.rig;
            }

            @Override
            public void failure(RetrofitError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> loaded[0] != null);
        return loaded[0];
    }

    /** The rig of a search's first rig match, as the search results hand it on. */
    private static Rig searchedRig(String query) throws Exception {
        final SearchResult[] found = {null};
        new PrilaLioApi().search.get(query, "rigs", "rigs", 1, new Callback<SearchResult>() {
            @Override
            public void success(SearchResult result, Response response) {
                found[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                fail(error.getMessage());
            }
        });
        waitFor(() -> found[0] != null);
        // Only the first result is used and wrapped in a new Rig, so an empty result list throws
        // here.
        return new Rig(found[0].results.get(0));
    }

    /** Opens the screen as the app does; it reloads the user, so it is ready once the followings are back. */
    private static RigProfileActivity open(Rig rig) throws Exception {
        return untilFollowingsLoaded(() -> launch(RigProfileActivity.class, RigProfileActivity.createIntent(context(), rig)));
    }

    /** The rig ids the user of the token follows on the server. */
    private static java.util.List<Integer> followedRigs(String token, int userId) throws Exception {
        // Reads the follow list straight from the server over HTTP, with the token as a query
        // parameter, bypassing the app. It then collects the id of each entry under
        // following.rigs.
        String json = new String(new java.net.URL(com.prilalio.android.constant.Config.get().getHOST_URL()
                + "/api/v1/users/" + userId + "/following?authentication_token=" + token).openStream().readAllBytes());
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (com.google.gson.JsonElement rig : com.google.gson.JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("following").getAsJsonArray("rigs")) {
            ids.add(rig.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private static int color(int res) {
        // Resolves a colour resource to the ARGB int that
        // GradientDrawable.getColor().getDefaultColor() is compared with.
        return context().getResources().getColor(res);
    }
}
