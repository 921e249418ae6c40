package com.prilalio.android;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.prilalio.android.view.MainScreen;
import com.prilalio.android.view.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

import static com.prilalio.android.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Test
    public void welcomeShowsLoginAndRegisterAndSendsSessionStart() throws Exception {
        assertNotNull(RoboGuice.getInjector(context()));

        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.register).getVisibility());
        assertNull(nextStarted(welcome));

        waitFor(() -> trackedEvents().contains("Session Start"));
    }

    @Test
    public void storedTokenGoesOnToTheMap() {
        storeToken("anntoken0001");
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        Intent next = nextStarted(welcome);
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** The events Mixpanel has queued in its local store. */
    private static String trackedEvents() {
        if (!context().getDatabasePath("mixpanel").exists()) {
            return "";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder all = new StringBuilder();
        Cursor cursor = db.rawQuery("SELECT data FROM events", null);
        while (cursor.moveToNext()) {
            all.append(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return all.toString();
    }
}
