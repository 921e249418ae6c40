package com.prilalio.android;

import android.content.Intent;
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
}
