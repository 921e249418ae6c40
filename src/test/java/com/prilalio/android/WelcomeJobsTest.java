/*
 * Robolectric tests of the app's entry screens: the welcome buttons, login, the three registration
 * steps, and start-up with a stored token the server refuses. One server serves the whole class.
 * Before each test DatabaseWorker's static fields are cleared and init runs again; after each test
 * the session token and user are emptied. Each test thus starts logged out on a new database.
 * Helpers drive the forms as a user does: type fills a field and clears its animation,
 * assertShaken then reads which fields got a shake animation, and assertVisible checks which
 * employment choices show. Results are read from started intents, toasts, shared preferences and
 * the user_table.
 */
package com.prilalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.User;
import com.prilalio.android.persistant.DatabaseWorker;
import com.prilalio.android.view.AccountActivity;
import com.prilalio.android.view.LoginActivity;
import com.prilalio.android.view.MainScreen;
import com.prilalio.android.view.RegistrationAccountInfoActivity;
import com.prilalio.android.view.RegistrationEmploymentInfoActivity;
import com.prilalio.android.view.RegistrationFinishActivity;
import com.prilalio.android.view.WelcomeActivity;
import com.prilalio.android.view.custom.ActionBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    /**
     * Static and run once, so every test in the class, and the post helper, talk to the same
     * server.
     */
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /** Robolectric keeps static fields from test to test; a new app process starts without them. */
    @Before
    public void freshDatabase() throws Exception {
        // Both fields are nulled so init builds a new instance and database instead of reusing the
        // ones an earlier test left.
        setStatic(DatabaseWorker.class, "instance", null);
        setStatic(DatabaseWorker.class, "database", null);
        DatabaseWorker.init(context());
    }

    @After
    public void noSession() throws Exception {
        // settle runs first so replies still out from the test land before the session is cleared,
        // not in the next test.
        settle();
        Constants.CURRENT_AUTH_TOKEN = "";
        Constants.setUser(null);
    }

    @Test
    public void welcomeLoginAndRegisterOpenTheirScreens() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        welcome.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), opened(welcome));
        welcome.findViewById(R.id.register).performClick();
        assertEquals(RegistrationAccountInfoActivity.class.getName(), opened(welcome));
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMap() throws Exception {
        LoginActivity login = fromWelcome(R.id.login, LoginActivity.class);
        signIn(login, "ann@example.com", "annpass123");
        // The latest dialog is the one shown while the login request is out; it must be dismissed
        // once the map opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitFor(() -> login.isFinishing());
        assertEquals(MainScreen.class.getName(), opened(login));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The token is kept in three places: the CURRENT_USER preferences, Constants, and exactly
        // one user_table row.
        assertEquals("anntoken0001", storedToken());
        assertEquals("anntoken0001", Constants.CURRENT_AUTH_TOKEN);
        assertEquals("ann@example.com", Constants.getUser().getEmail());
        assertEquals(1L, storedUserRows("anntoken0001"));
    }

    @Test
    public void aLoginReplyThatComesAfterTheScreenWasRecreatedReachesTheNewScreen() throws Exception {
        // Built directly rather than from the welcome screen, so the controller can recreate the
        // activity while the request is out.
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup();
        signIn(controller.get(), "ann@example.com", "annpass123");
        // recreate() swaps in a new instance before the reply arrives; the reply must still finish
        // that new instance and open the map.
        LoginActivity recreated = controller.recreate().get();
        waitFor(recreated::isFinishing);
        assertEquals(MainScreen.class.getName(), opened(recreated));
    }

    @Test
    public void loginRefusesBadFormAndWrongPasswordThenWorksOnALaterVisit() throws Exception {
        LoginActivity login = fromWelcome(R.id.login, LoginActivity.class);
        // "ann@example" lacks a dot after the domain, so only the username shakes; a password of
        // two spaces then shakes only the password.
        signIn(login, "ann@example", "annpass123");
        assertShaken(login, R.id.username);
        signIn(login, "ann@example.com", "  ");
        assertShaken(login, R.id.password);
        // No dialog ever showed, so neither bad form reached the server.
        assertNull(ShadowDialog.getLatestDialog());

        signIn(login, "ann@example.com", "wrongpass");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to login: Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A wrong password toasts the server's message, dismisses the dialog and opens nothing.
        assertNull(nextStarted(login));

        // Finishing and coming back through the welcome screen checks that the refusal left
        // nothing behind that blocks a later login.
        login.finish();
        LoginActivity again = fromWelcome(R.id.login, LoginActivity.class);
        signIn(again, "ann@example.com", "annpass123");
        waitFor(() -> again.isFinishing());
        assertEquals(MainScreen.class.getName(), opened(again));
    }

    @Test
    public void loginSendsAPasswordOutsideLatin1AsTyped() throws Exception {
        // The user is created straight through the API, so login is the only path that sends this
        // Cyrillic password; it must reach the server as typed.
        assertEquals(201, post("/api/v1/users", "{'user':{'email':'ivan@example.com','first_name':'Ivan',"
                + "'last_name':'Petrov','password':'пароль12345','agree_to_terms':true}}"));
        LoginActivity login = fromWelcome(R.id.login, LoginActivity.class);
        signIn(login, "ivan@example.com", "пароль12345");
        waitFor(() -> login.isFinishing());
        assertEquals(MainScreen.class.getName(), opened(login));
    }

    @Test
    public void accountStepChecksItsFieldsInOrder() throws Exception {
        RegistrationAccountInfoActivity account = fromWelcome(R.id.register, RegistrationAccountInfoActivity.class);
        // Each row fills the five fields in form order; row i pairs with shaken[i] and toasts[i],
        // and each row fixes the field the row before it failed on.
        String[][] steps = {
                {"", "", "", "", ""},
                {"Eve", "", "", "", ""},
                {"Eve", "New", "eve@", "", ""},
                {"Eve", "New", "eve@example.com", " ", ""},
                {"Eve", "New", "eve@example.com", "short", "short"},
                {"Eve", "New", "eve@example.com", "evepass123", "evepass124"},
        };
        // Only the first failing field shakes: the all-empty row shakes just the first name. The
        // mismatched confirmation shakes both password fields.
        int[][] shaken = {{R.id.first_name_text}, {R.id.last_name_text}, {R.id.email_text}, {R.id.password_text},
                {R.id.password_text}, {R.id.password_text, R.id.password_confirm_text}};
        int[] toasts = {R.string.fail_validation_empty_firstname, R.string.fail_validation_empty_lastname,
                R.string.fail_validation_empty_email, R.string.fail_validation_empty_pass,
                R.string.fail_validation_password, R.string.fail_validation_confirm_password};
        for (int i = 0; i < steps.length; i++) {
            fillAccount(account, steps[i]);
            continueAccount(account);
            assertShaken(account, shaken[i]);
            assertEquals(account.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // No row, checked one after another, let the step move on.
        assertNull(nextStarted(account));
    }

    @Test
    public void accountStepRefusesTakenEmailThenCarriesTheNewUserOn() throws Exception {
        RegistrationAccountInfoActivity account = fromWelcome(R.id.register, RegistrationAccountInfoActivity.class);
        fillAccount(account, new String[]{"Ann", "Again", "ann@example.com", "annpass123", "annpass123"});
        continueAccount(account);
        // The taken email is refused only after a reply, so the toast is awaited; no next step
        // opens.
        waitFor(() -> account.getString(R.string.fail_validation_email_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(account));

        // Back on the welcome screen, Register again with a free email.
        Intent next = accountStep("eve@example.com");
        assertEquals(RegistrationEmploymentInfoActivity.class.getName(), next.getComponent().getClassName());
        // The employment step receives the typed values as a User under "user_tag".
        User user = (User) next.getSerializableExtra("user_tag");
        assertEquals("Eve New eve@example.com evepass123",
                user.getFirstName() + " " + user.getLastName() + " " + user.getEmail() + " " + user.getPassword());
    }

    @Test
    public void employmentStepCreatesTheUserWithCompanyAndNewPosition() throws Exception {
        // Launched from the intent the account step started, so it carries that step's User.
        RegistrationEmploymentInfoActivity step = launch(RegistrationEmploymentInfoActivity.class, accountStep("fay@example.com"));
        // Industry 0 reveals the company picker; each later choice reveals the next control, as
        // the assertVisible calls trace.
        pickIndustry(step, 0);
        assertVisible(step, R.id.company_selection, R.id.industry_selection);

        step.findViewById(R.id.company_selection).performClick();
        // "drill" brings 3 suggestions; completing the second closes the picker and shows the
        // position choice.
        Dialog companies = suggest("drill");
        AutoCompleteTextView field = companies.findViewById(R.id.autocompletetext);
        assertEquals(3, field.getAdapter().getCount());
        assertEquals("Foothills Drilling", field.getAdapter().getItem(1).toString());
        field.setListSelection(1);
        field.performCompletion();
        assertFalse(companies.isShowing());
        assertVisible(step, R.id.position_selection, R.id.company_selection, R.id.industry_selection);

        step.findViewById(R.id.position_selection).performClick();
        Dialog positions = suggest("Toolpusher");
        // An unlisted position offers the add container; tapping add creates it on the server and
        // reveals continue.
        assertEquals(View.VISIBLE, positions.findViewById(R.id.add_company_container).getVisibility());
        positions.findViewById(R.id.add_label).performClick();
        waitFor(() -> "New Position Created.".equals(ShadowToast.getTextOfLatestToast()));
        assertVisible(step, R.id.continue_button, R.id.position_selection, R.id.company_selection, R.id.industry_selection);

        // Agreeing to the terms creates the user, finishes this step and opens the finish step.
        answerTerms(step, R.id.agree_btn);
        waitFor(() -> step.isFinishing());
        assertEquals(RegistrationFinishActivity.class.getName(), opened(step));
        // The new user carries the picked company and position and the category "employed", and
        // its token is stored as at login.
        User user = Constants.getUser();
        assertEquals("fay@example.com Foothills Drilling Toolpusher employed",
                user.getEmail() + " " + user.getCompany().getName() + " " + user.getPosition().getName() + " " + user.getCategory());
        assertEquals(user.getAuthenticationToken(), storedToken());
        assertEquals(storedToken(), Constants.CURRENT_AUTH_TOKEN);
        assertEquals(1L, storedUserRows(storedToken()));

        // The new user, registered without a location, saves one from My Account.
        AccountActivity mine = untilFollowingsLoaded(() -> launch(AccountActivity.class, new Intent(context(), AccountActivity.class)));
        ((EditText) mine.findViewById(R.id.account_location)).setText("Olds, AB");
        ((ActionBarView) mine.findViewById(R.id.account_actionbar_top)).rightButton.performClick();
        waitFor(() -> "Account successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in again with the stored token reloads the user, so the location is read back as
        // saved, not from memory.
        logIn(storedToken());
        assertEquals("Olds, AB", Constants.getUser().getLocation());
    }

    @Test
    public void employmentStepOtherIndustryCancelAndServerRefusal() throws Exception {
        Intent entry = accountStep("gus@example.com");
        RegistrationEmploymentInfoActivity first = launch(RegistrationEmploymentInfoActivity.class, entry);
        // Industry 1 skips company and position: continue shows at once.
        pickIndustry(first, 1);
        assertVisible(first, R.id.continue_button, R.id.industry_selection);
        // Cancelling the terms dialog leaves continue enabled and sends no request.
        answerTerms(first, R.id.cancel_btn);
        assertTrue(first.findViewById(R.id.continue_button).isEnabled());
        first.finish();

        // Meanwhile someone else signs up with this email (so cancelling sent nothing); on the
        // next visit to this step the server refuses.
        assertEquals(201, post("/api/v1/users", "{'user':{'email':'gus@example.com','first_name':'Gus',"
                + "'last_name':'Other','password':'guspass123','agree_to_terms':true}}"));
        RegistrationEmploymentInfoActivity step = launch(RegistrationEmploymentInfoActivity.class, entry);
        pickIndustry(step, 1);
        answerTerms(step, R.id.agree_btn);
        View continueButton = step.findViewById(R.id.continue_button);
        // Continue is disabled while the create request is out and enabled again when the refusal
        // arrives.
        assertFalse(continueButton.isEnabled());
        waitFor(() -> continueButton.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to create new user: "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Email has already been taken"));
        assertNull(nextStarted(step));
        // The refusal stores no token; the default "" is what storedToken returns when none was
        // saved.
        assertEquals("", storedToken());
    }

    @Test
    public void finishOpensTheMapAndSendsTheSignupEvents() throws Exception {
        RegistrationFinishActivity finish = launch(RegistrationFinishActivity.class,
                new Intent(context(), RegistrationFinishActivity.class));
        finish.findViewById(R.id.continue_button).performClick();
        assertEquals(MainScreen.class.getName(), opened(finish));
        assertTrue(finish.isFinishing());
        List<Map<String, String>> records = KISSmetricsAPI.sharedAPI().getRecords();
        // "_n" holds the event name of the last record kept by KISSmetricsAPI; "Created Account"
        // is awaited separately because it may arrive later.
        assertEquals("Mobile User Signed Up", records.get(records.size() - 1).get("_n"));
        waitFor(() -> trackedEvents().contains("Created Account"));
    }

    @Test
    @org.robolectric.annotation.Config(application = StaleTokenApplication.class)
    public void refusedStoredTokenLeadsToLogin() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            // nextStarted is drained on each poll, collecting every screen welcome started; both
            // the map and login must appear among them.
            for (Intent next; (next = nextStarted(welcome)) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(LoginActivity.class.getName());
        });
        assertTrue(started.contains(MainScreen.class.getName()));
    }

    /** The app as it starts with a session token the server no longer knows. */
    public static class StaleTokenApplication extends PrilaLioApplication {
        @Override
        public void onCreate() {
            // commit() writes the token before super.onCreate runs, so the app starts with that
            // token already saved.
            getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).edit().putString("current_user_token", "expiredtoken").commit();
            super.onCreate();
        }
    }

    /** Starts the app at its welcome screen and opens the screen its button leads to. */
    private static <T extends Activity> T fromWelcome(int button, Class<T> type) {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        welcome.findViewById(button).performClick();
        // The intent the button started is launched as the requested screen type.
        return launch(type, nextStarted(welcome));
    }

    /** Runs the account step with a free email and gives the intent it opens the employment step with. */
    private static Intent accountStep(String email) throws Exception {
        RegistrationAccountInfoActivity account = fromWelcome(R.id.register, RegistrationAccountInfoActivity.class);
        fillAccount(account, new String[]{"Eve", "New", email, "evepass123", "evepass123"});
        continueAccount(account);
        Intent[] next = new Intent[1];
        // A one-slot array holds the intent because the lambda cannot assign a local; the wait
        // ends once the step has started something.
        waitFor(() -> (next[0] = nextStarted(account)) != null);
        return next[0];
    }

    private static void fillAccount(Activity account, String[] values) {
        // Ids follow the order of values, so every values array must hold five entries in this
        // order.
        int[] ids = {R.id.first_name_text, R.id.last_name_text, R.id.email_text, R.id.password_text, R.id.password_confirm_text};
        for (int i = 0; i < ids.length; i++) {
            type(account, ids[i], values[i]);
        }
    }

    /** Taps continue after its debounce window (on the real clock). */
    private static void continueAccount(Activity account) throws InterruptedException {
        Thread.sleep(500);
        account.findViewById(R.id.continue_button).performClick();
    }

    private static void signIn(Activity login, String email, String password) {
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.signin_button).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Clearing the animation removes a shake left by an earlier attempt, so assertShaken sees
        // only the latest one.
        activity.findViewById(id).clearAnimation();
    }

    /** Exactly the given fields of the form shake. */
    private static void assertShaken(Activity activity, int... ids) {
        // Every known form field is checked, and fields the activity lacks are skipped; the
        // message names the field whose shake state differs.
        for (int field : new int[]{R.id.username, R.id.password, R.id.first_name_text, R.id.last_name_text,
                R.id.email_text, R.id.password_text, R.id.password_confirm_text}) {
            View view = activity.findViewById(field);
            if (view != null) {
                assertEquals(activity.getResources().getResourceEntryName(field),
                        Arrays.stream(ids).anyMatch(id -> id == field), view.getAnimation() != null);
            }
        }
    }

    /** Of the employment step's choices, just the given ones show. */
    private static void assertVisible(Activity step, int... ids) {
        for (int view : new int[]{R.id.industry_selection, R.id.company_selection, R.id.position_selection, R.id.continue_button}) {
            // All four choices are checked: each must be visible if and only if it is listed.
            assertEquals(Arrays.stream(ids).anyMatch(id -> id == view), step.findViewById(view).getVisibility() == View.VISIBLE);
        }
    }

    private static void pickIndustry(Activity step, int which) {
        step.findViewById(R.id.industry_selection).performClick();
        AlertDialog industries = (AlertDialog) ShadowDialog.getLatestDialog();
        // The industry list is the latest AlertDialog; clicking item which picks that industry by
        // index.
        shadowOf(industries).clickOnItem(which);
    }

    /** Types into the open picker and waits past its typing delay for the server's suggestions. */
    private static Dialog suggest(String text) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.autocompletetext)).setText(text);
        // Idling 400 ms of looper time passes the picker's typing delay; the hidden progress view
        // then marks the suggestions as loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> picker.findViewById(R.id.progressLoad).getVisibility() == View.GONE);
        return picker;
    }

    private static void answerTerms(Activity step, int button) throws InterruptedException {
        // The same 500 ms sleep as continueAccount precedes the tap that opens the terms dialog;
        // either button must close it.
        Thread.sleep(500);
        step.findViewById(R.id.continue_button).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(button).performClick();
        assertFalse(terms.isShowing());
    }

    private static String opened(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    private static String storedToken() {
        return context().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).getString("current_user_token", "");
    }

    private static long storedUserRows(String token) {
        // Counts user_table rows whose auth_token equals the given token; the tests expect exactly
        // 1.
        return DatabaseUtils.queryNumEntries(DatabaseWorker.getDatabase(), "user_table", "auth_token = ?", new String[]{token});
    }

    private static int post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Config.get().getHOST_URL() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // Single quotes are swapped for double ones so the JSON can be written inside Java
        // strings; the body is sent as UTF-8.
        http.getOutputStream().write(json.replace('\'', '"').getBytes("UTF-8"));
        // The status code is the result, e.g. 201 when the user was created.
        return http.getResponseCode();
    }
}
