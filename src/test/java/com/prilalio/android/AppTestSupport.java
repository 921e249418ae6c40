package com.prilalio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import com.prilalio.android.constant.Config;

import apistub.ApiServer;

import static org.junit.Assert.fail;

/**
 * Shared steps of the job tests: the API stand-in on the port the app's host setting names, a
 * stored session, and waiting for the app's background calls to come back on the main looper.
 */
public class AppTestSupport {
    /**
     * One server per JVM, shared by all test classes.
     */
    private static ApiServer server;

    /** Starts the API stand-in where the app's host setting points, with fresh seed data. */
    public static synchronized void startServer() throws Exception {
        // Restarting gives fresh seed data, so earlier classes' changes are gone.
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start(Integer.parseInt(Config.get().getHOST_URL().replaceAll(".*:", "")));
    }

    /** Stores a session token as LoginActivity does, so the app starts logged in. */
    public static void storeToken(String token) {
        // commit writes at once, so the token is stored before the next step reads it.
        context().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).edit()
                .putString("current_user_token", token).commit();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, letting HTTP answers arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 s real-time limit; each round runs the ready main-looper tasks, then sleeps 20 ms
        // so network threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so repeated calls give successive starts.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity of the intent, as the system would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Logs in with a stored token as the app's start does (PrilaLioApplication.loadUser); waits for the user and followings. */
    public static void logIn(String token) throws Exception {
        // Settling first keeps a late answer from an earlier login from arriving as the new
        // user's.
        settle();
        storeToken(token);
        com.prilalio.android.constant.Constants.setUser(null);
        com.prilalio.android.constant.Constants.CURRENT_AUTH_TOKEN = token;
        untilFollowingsLoaded(() -> {
            // The same load the app's start runs, so the user and followings come from the server.
            roboguice.RoboGuice.getInjector(context()).getInstance(com.prilalio.android.services.UserService.class).load();
            return null;
        });
    }

    /** Runs the action, then waits until UserService has posted UserFollowingsLoaded (the end of a user load). */
    public static <T> T untilFollowingsLoaded(Callable<T> action) throws Exception {
        com.squareup.otto.Bus bus = roboguice.RoboGuice.getInjector(context()).getInstance(com.squareup.otto.Bus.class);
        // An array, so the listener can set the flag the lambda reads.
        final boolean[] loaded = {false};
        Object listener = new Object() {
            @com.squareup.otto.Subscribe public void loaded(com.prilalio.android.events.UserFollowingsLoaded event) {
                loaded[0] = true;
            }
        };
        // Registered before the action, so an event posted during it is not missed.
        bus.register(listener);
        try {
            T result = action.call();
            waitFor(() -> loaded[0]);
            return result;
        } finally {
            // Unregistered even on failure, so later events don't reach a stale listener.
            bus.unregister(listener);
        }
    }

    /** Stops the API stand-in, so the app's requests find no server. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The incorrect reports the API stand-in has stored, as JSON. */
    public static synchronized String storedReports() {
        // startServer must have run first.
        return server.reports();
    }

    /** Sets a static field, e.g. to clear what Robolectric keeps from an earlier test in the same JVM. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        // Lets private fields be set.
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lets the app's Retrofit calls still on their way come back (Retrofit names a busy thread
     * after its request and an idle one "Retrofit-Idle"), so none lands in a later test.
     */
    public static void settle() throws Exception {
        final int[] quiet = {0};
        waitFor(() -> {
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle"));
            // Any busy Retrofit thread resets the count; three quiet checks in a row, at least 20
            // ms apart, count as settled.
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] >= 3;
        });
    }

    /** The text of the TextView with the id inside the view or the activity's window. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The events Mixpanel has queued in its local store. */
    public static String trackedEvents() {
        String path = context().getDatabasePath("mixpanel").getPath();
        // No database yet means Mixpanel has stored no events.
        if (!new java.io.File(path).exists()) {
            return "";
        }
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY)) {
            // group_concat gives NULL when there are no rows; String.valueOf turns that into
            // "null".
            return String.valueOf(android.database.DatabaseUtils.stringForQuery(db, "SELECT group_concat(data) FROM events", null));
        }
    }
}
