package com.prilalio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.view.AccountActivity;
import com.prilalio.android.view.FeedBackActivity;
import com.prilalio.android.view.FollowGuideActivity;
import com.prilalio.android.view.FollowingsActivity;
import com.prilalio.android.view.WellProfileActivity;
import com.prilalio.android.view.custom.ActionBarView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The server starts once per class, so anything a test saves, such as Ann's new first name, is
     * still there for the tests of this class that run after it.
     */
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void reset() {
        // Constants is static and outlives each test in the same JVM, so clearing it here keeps
        // one test's login out of the next.
        Constants.setUser(null);
        Constants.CURRENT_AUTH_TOKEN = "";
    }

    /**
     * idleFor moves the main looper's clock forward and runs the messages that fall due, so delays
     * of 400 ms or 2 s pass without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens a screen as the user does: from the drawer menu of another menu screen. */
    private static <T extends Activity> T fromMenu(Class<T> type, int row) {
        // Robolectric records the intent a drawer click starts but creates no activity, so the
        // intent is read back and launched by hand; row 2 leads to the followings and row 3 to the
        // account.
        FeedBackActivity host = launch(FeedBackActivity.class, new Intent(context(), FeedBackActivity.class));
        ((ListView) host.findViewById(R.id.right_drawer)).performItemClick(null, row, row);
        Intent intent = nextStarted(host);
        // This fails first if the drawer rows are reordered, before any other assertion runs on
        // the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    // Followings

    @Test
    public void followingsListRigsAndWellsUnderHeadersAndOpenProfiles() throws Exception {
        // Ann's five rows are the "Rigs" header at 0, rigs at 1 and 2, the "Wells" header at 3 and
        // one well at 4.
        logIn("anntoken0001");
        FollowingsActivity screen = fromMenu(FollowingsActivity.class, 2);
        ListView list = (ListView) screen.findViewById(R.id.follow_items_listview);
        waitFor(() -> list.getAdapter().getCount() == 5);

        assertEquals("You can follow 2 more rigs or wells.", text(screen, R.id.left_following));
        assertEquals("Rigs", text(list.getAdapter().getView(0, null, list), R.id.header_text_txt));
        View rig = list.getAdapter().getView(1, null, list);
        assertTrue(text(rig, R.id.name_txt).startsWith("Northern Plains Drilling "));
        assertTrue(text(rig, R.id.status_txt).matches("DRILLING|MOVING"));
        // Legal land locations have the form "06-12-049-07W5".
        assertTrue(text(rig, R.id.location_txt).matches("\\d\\d-\\d\\d-\\d{3}-\\d\\dW\\d"));
        assertEquals("Wells", text(list.getAdapter().getView(3, null, list), R.id.header_text_txt));
        View well = list.getAdapter().getView(4, null, list);
        assertEquals("BOW RIVER HZ PEMBINA 6-12-49-7", text(well, R.id.name_txt));
        TextView pill = (TextView) well.findViewById(R.id.status_txt);
        assertEquals("OIL", pill.getText().toString());
        // An OIL pill is drawn on the green brand colour.
        assertEquals(screen.getResources().getColor(R.color.prilalio_green), ((android.graphics.drawable.ColorDrawable) pill.getBackground()).getColor());
        TextView licensee = (TextView) well.findViewById(R.id.location_txt);
        assertEquals("Bow River Energy", licensee.getText().toString());
        // Index 0 is the left drawable, which sits beside the licensee's name.
        assertNotNull(licensee.getCompoundDrawables()[0]);

        // Positions include the header rows, so the well at 4 must open a well profile and the rig
        // at 1 a rig profile.
        list.performItemClick(well, 4, 4);
        assertEquals(WellProfileActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        list.performItemClick(rig, 1, 1);
        assertEquals(RigProfileActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void followingsWithNothingFollowedOpenTheGuideAndAFailedLoadToasts() throws Exception {
        // Dan follows nothing, so the screen closes itself and hands over to the follow guide.
        logIn("dantoken0004");
        FollowingsActivity screen = launch(FollowingsActivity.class, new Intent(context(), FollowingsActivity.class));
        waitFor(screen::isFinishing);
        assertEquals(FollowGuideActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // The server knows no such token, so the load fails and the screen shows its error toast.
        Constants.CURRENT_AUTH_TOKEN = "nosuchtoken";
        launch(FollowingsActivity.class, new Intent(context(), FollowingsActivity.class));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There was a problem fetching your followed entities, please try again later.", ShadowToast.getTextOfLatestToast());
    }

    // Follow guide

    @Test
    public void followGuideFlipsEveryThreeSecondsWithFadingCaptionsUntilLeft() throws Exception {
        // The controller is kept so that the test can pause and resume the guide later.
        ActivityController<FollowGuideActivity> controller = Robolectric.buildActivity(FollowGuideActivity.class).setup();
        FollowGuideActivity guide = controller.get();
        String[] captions = guide.getResources().getStringArray(R.array.list_follow_guide_text);
        ViewFlipper circles = (ViewFlipper) guide.findViewById(R.id.follow_guide_anim_view);
        ViewFlipper images = (ViewFlipper) guide.findViewById(R.id.follow_guide_anim_image);
        TextView caption = (TextView) guide.findViewById(R.id.anim_popup_text);

        // The loop runs one page past the number of captions so that it checks the wrap: with 3
        // captions, page 3 expects captions[0] again.
        for (int page = 0; page < captions.length + 1; page++) {
            assertEquals(captions[page % captions.length], caption.getText().toString());
            assertEquals(View.VISIBLE, caption.getVisibility());
            // The caption stays up for 2 s and must then be hidden before the flip.
            idle(2000);
            assertEquals(View.INVISIBLE, caption.getVisibility());
            // The page wraps through the number of children: with 4 children, page 3 moves on to
            // child 0.
            int next = (page + 1) % circles.getChildCount();
            waitFor(() -> circles.getDisplayedChild() == next);
            // The image flipper must move in step with the circle flipper.
            assertEquals(next, images.getDisplayedChild());
            // Robolectric's ViewAnimator shadow flips without animating; the real one starts the
            // in-animation on the child it shows, whose end brings the next caption.
            circles.getCurrentView().startAnimation(circles.getInAnimation());
            // 600 ms covers the in-animation, and its end must show the next caption in time for
            // the loop's next check.
            idle(600);
        }

        // Pausing must stop the flipping. The real sleep lets more than the 3 s interval pass, and
        // idle then runs anything that fell due.
        controller.pause();
        int shown = circles.getDisplayedChild();
        Thread.sleep(3500);
        idle(1000);
        assertEquals(shown, circles.getDisplayedChild());

        // Come back to, both flippers start again at the first page.
        controller.resume();
        assertEquals(0, images.getDisplayedChild());
        assertEquals(0, circles.getDisplayedChild());
    }

    // Account

    @Test
    public void accountShowsTheUserWithPictureAndSavesChanges() throws Exception {
        logIn("anntoken0001");
        // Ann's account is opened the way a user reaches it, through drawer row 3 of a menu
        // screen.
        AccountActivity account = ownLoadDone(() -> fromMenu(AccountActivity.class, 3));
        assertEquals("Ann", text(account, R.id.account_first_name));
        assertEquals("Basic", text(account, R.id.account_last_name));
        assertEquals("ann@example.com", text(account, R.id.account_email));
        assertEquals("Drayton Valley, AB", text(account, R.id.account_location));
        assertEquals("Employed in the Industry", text(account, R.id.account_industry_setting));
        assertEquals("Bow River Energy", text(account, R.id.account_company_setting));
        assertEquals("Geologist", text(account, R.id.account_position_setting));
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_company_setting).getVisibility());
        TextView picture = (TextView) account.findViewById(R.id.account_profile_picture);
        // Index 1 is the top drawable, which only gets a bitmap once the picture download has
        // arrived.
        waitFor(() -> picture.getCompoundDrawables()[1] != null && ((BitmapDrawable) picture.getCompoundDrawables()[1]).getBitmap() != null);

        ((EditText) account.findViewById(R.id.account_first_name)).setText("Annie");
        save(account);
        waitFor(() -> "Account successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in again reloads Ann from the server, so the check sees the stored name and not
        // the edited field.
        logIn("anntoken0001");
        assertEquals("Annie", Constants.getUser().getFirstName());
    }

    @Test
    public void accountPickersChooseIndustryCompanyAndCreateAPosition() throws Exception {
        logIn("bobtoken0002");
        AccountActivity account = ownLoadDone(() -> launch(AccountActivity.class, new Intent(context(), AccountActivity.class)));
        assertEquals("Investor", text(account, R.id.account_industry_setting));
        // An investor has no company, so the company picker stays invisible.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.account_company_setting).getVisibility());

        account.findViewById(R.id.account_industry_setting).performClick();
        // Choosing the first industry, which is stored as "employed", makes the position picker
        // visible.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_position_setting).getVisibility());

        account.findViewById(R.id.account_company_setting).performClick();
        Dialog left = ShadowDialog.getLatestDialog();
        AutoCompleteTextView leftField = (AutoCompleteTextView) left.findViewById(R.id.autocompletetext);
        leftField.setText("foothills");
        // The dialog is closed with a search still pending. After the lookup delay its spinner
        // must end up gone, and no suggestion popup may open over the closed dialog.
        left.onBackPressed();
        idle(400);
        waitFor(() -> left.findViewById(R.id.progressLoad).getVisibility() == View.GONE);
        assertFalse(leftField.isPopupShowing());

        account.findViewById(R.id.account_company_setting).performClick();
        AutoCompleteTextView field = type("foothills");
        // Only one company matches "foothills", and the adapter is null until the lookup answers.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1);
        field.setListSelection(0);
        // Selecting row 0 and completing acts like a tap on the suggestion, and the dialog writes
        // that name back into the form.
        field.performCompletion();
        assertEquals("Foothills Drilling", text(account, R.id.account_company_setting));

        account.findViewById(R.id.account_position_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type("Toolpusher");
        // The server has no position named "Toolpusher", so the dialog offers to add it.
        waitFor(() -> dialog.findViewById(R.id.add_company_container).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.add_label).performClick();
        waitFor(() -> "New Position Created.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Toolpusher", text(account, R.id.account_position_setting));

        save(account);
        waitFor(() -> "Account successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        logIn("bobtoken0002");
        assertEquals("employed", Constants.getUser().getCategory());
        assertEquals("Foothills Drilling", Constants.getUser().getCompany().getName());
        assertEquals("Toolpusher", Constants.getUser().getPosition().getName());
    }

    @Test
    public void accountOfAUserWithoutAnIndustrySavesTheIndustryShown() throws Exception {
        // Gil has no industry stored, yet the form shows one. Saving without any change must store
        // it as "employed".
        logIn("giltoken0005");
        AccountActivity account = ownLoadDone(() -> launch(AccountActivity.class, new Intent(context(), AccountActivity.class)));
        save(account);
        waitFor(() -> "Account successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        logIn("giltoken0005");
        assertEquals("employed", Constants.getUser().getCategory());
    }

    @Test
    public void accountCreatesACompanyAndAPositionNamedOutsideLatin1() throws Exception {
        logIn("caratoken0003");
        AccountActivity account = ownLoadDone(() -> launch(AccountActivity.class, new Intent(context(), AccountActivity.class)));
        // The Cyrillic names lie outside Latin-1, so they must survive creation, the save and the
        // reload unchanged.
        create(account, R.id.account_company_setting, "Буровая Север", "New Company Created.");
        create(account, R.id.account_position_setting, "Бурильщик", "New Position Created.");
        save(account);
        waitFor(() -> "Account successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        logIn("caratoken0003");
        assertEquals("Буровая Север", Constants.getUser().getCompany().getName());
        assertEquals("Бурильщик", Constants.getUser().getPosition().getName());
    }

    @Test
    public void accountSavesOnlyChangesAndToastsValidationErrorsAndARefusedSession() throws Exception {
        logIn("caratoken0003");
        AccountActivity account = ownLoadDone(() -> launch(AccountActivity.class, new Intent(context(), AccountActivity.class)));
        save(account);
        // An unchanged form opens no dialog when saved.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) account.findViewById(R.id.account_email)).setText("not-an-email");
        save(account);
        // Validation errors come back as a toast, and the progress dialog must be dismissed
        // afterwards.
        waitFor(() -> "Email is invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The session has ended meanwhile: the refusal carries a message but no field errors.
        Constants.CURRENT_AUTH_TOKEN = "expiredtoken";
        ((EditText) account.findViewById(R.id.account_email)).setText("cara@example.com");
        save(account);
        // The test waits for any "Failed: " toast before checking the exact text, so a slow answer
        // fails on the text and not on a timeout.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed: "));
        assertEquals("Failed: You are not authorized to do this. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountShowsACameraPictureAndUploadsItOnSave() throws Exception {
        // This temp file stands for the media store's copy of the photo; the stub hands out its
        // path, and the stream below writes into it.
        File stored = File.createTempFile("camera", ".jpg");
        MediaStoreStub.file = stored;
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        // The stub's insert returns the content URI with id 1, so the image bytes the app writes
        // under that URI end up in the stored file.
        shadowOf(context().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new FileOutputStream(stored));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        // Without an activity that can handle it, the image capture intent would resolve to
        // nothing.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // Bob has no picture of his own, whose download could land after the camera's.
        logIn("bobtoken0002");
        AccountActivity account = ownLoadDone(() -> launch(AccountActivity.class, new Intent(context(), AccountActivity.class)));
        TextView picture = (TextView) account.findViewById(R.id.account_profile_picture);
        picture.performClick();
        // The capture is started for a result, so it is read from the list of activities started
        // for a result.
        Intent capture = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera's thumbnail arrives as the Bitmap extra "data".
        shadowOf(account).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle(100);
        assertSame(photo, ((BitmapDrawable) picture.getCompoundDrawables()[1]).getBitmap());

        save(account);
        // The dialog closes once the save, picture upload included, has finished.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server must serve exactly the bytes of the stored file back at Bob's picture path.
        try (InputStream served = new URL(Config.get().getHOST_URL() + "/pictures/users/2").openStream()) {
            assertArrayEquals(Files.readAllBytes(stored.toPath()), served.readAllBytes());
        }
        // A non-empty file keeps the comparison above from passing on two empty arrays.
        assertTrue(stored.length() > 0);
    }

    /** Opens the account screen and waits for the user load it starts itself, whose UserLoaded refills the form. */
    private static AccountActivity ownLoadDone(java.util.concurrent.Callable<AccountActivity> opening) throws Exception {
        // If the test edited the form before the screen's own load had finished, the refill could
        // overwrite those edits.
        return untilFollowingsLoaded(opening);
    }

    private static void save(AccountActivity account) {
        ((ActionBarView) account.findViewById(R.id.account_actionbar_top)).rightButton.performClick();
    }

    /** Opens the picker, types a name the server lacks and adds it; waits for the server's record. */
    private static void create(AccountActivity account, int picker, String name, String toast) throws Exception {
        // The picker opens an AutoCompleteSearchDialog, which becomes the latest dialog.
        account.findViewById(picker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(name);
        // The add row only appears once the lookup has found no match for the name.
        waitFor(() -> dialog.findViewById(R.id.add_company_container).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.add_label).performClick();
        // The toast comes once the server has answered, so later saves refer to a record that
        // exists.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the open AutoCompleteSearchDialog and lets its lookup delay pass. */
    private static AutoCompleteTextView type(String text) {
        // Only the most recently opened dialog is searched, so the picker must be open before this
        // is called.
        AutoCompleteTextView field = (AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.autocompletetext);
        field.setText(text);
        // 400 ms passes the dialog's lookup delay, after which the search request goes out.
        idle(400);
        return field;
    }

    /** The device's media store, as far as insertImage and a DATA query use it (the image's bytes go to the registered stream). */
    public static class MediaStoreStub extends ContentProvider {
        /**
         * Robolectric creates the provider itself, so the file reaches it through this static
         * field, which must be set before setupContentProvider.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        /**
         * Every insert returns id 1, the URI the test registered an output stream for.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        /**
         * Any query returns one row whose DATA column is the stored file's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }
    }

    // Feedback

    @Test
    public void feedbackSendsTheTextToastsTheAnswerAndCloses() throws Exception {
        // The thank-you toast greets Cara by the first name the server holds for her.
        logIn("caratoken0003");
        FeedBackActivity feedback = launch(FeedBackActivity.class, new Intent(context(), FeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("Please add rig counts per region.");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Once sent, the screen closes itself.
        waitFor(feedback::isFinishing);
        assertEquals("Thanks for your feedback, Cara!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackShakesAnEmptyTextAndKeepsTheTextWhenThePostFails() throws Exception {
        // No user is loaded and the server rejects this token, so the feedback post fails.
        Constants.CURRENT_AUTH_TOKEN = "nosuchtoken";
        FeedBackActivity feedback = launch(FeedBackActivity.class, new Intent(context(), FeedBackActivity.class));
        EditText text = (EditText) feedback.findViewById(R.id.feedback_message);
        feedback.findViewById(R.id.feedback_send).performClick();
        // An empty message is not sent; the field gets the shake animation instead.
        assertNotNull(text.getAnimation());

        text.setText("Lost?");
        feedback.findViewById(R.id.feedback_send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry. There was a problem sending your feedback message. We will connect with you shortly.", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open and keeps the text so that it can be sent again.
        assertFalse(feedback.isFinishing());
        assertEquals("Lost?", text.getText().toString());
    }
}
