/*
 * Starts the launch screen against AppWorld's server and checks which screen it starts next. A
 * plain build goes to the list of guides, even when the launch screen is recreated while still
 * loading. A build whose resources name a sign-on page goes to the sign-on log-in and asks again
 * on the next launch after a cancel.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.AppWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    /**
     * Builds the launch screen and runs the looper until it has started another activity, then
     * takes that intent; peek leaves the intent in place while waitFor polls.
     */
    private Intent launch() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        final ShadowActivity launch = shadowOf(controller.get());
        AppWorld.waitFor(() -> launch.peekNextStartedActivity() != null);
        return launch.getNextStartedActivity();
    }

    @Test
    public void theAppOfEveryGuideOpensOnTheGuidesOfTheDevice() throws Exception {
        Intent next = launch();
        assertEquals(GuidesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLaunchScreenRecreatedWhileLoadingStillStartsTheApp() throws Exception {
        ActivityController<LaunchActivity> controller;
        // The server answers nothing until the screen is made again, so the launch is still loading.
        synchronized (world.server.state) {
            controller = Robolectric.buildActivity(LaunchActivity.class).setup();
            controller.recreate();
        }
        // The screen built again, not the first one, must finish and start the list of guides.
        AppWorld.waitFor(() -> controller.get().isFinishing());
        assertEquals(GuidesActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * SsoBuildApplication gives the app a sign-on url, so the launch goes to the log-in screen
     * instead of the guides.
     */
    @Test
    @Config(application = SsoBuildApplication.class)
    public void aSignedOutUserOfASingleSignOnBuildLogsInFirstAndACancelAsksAgainOnTheNextLaunch() throws Exception {
        // Two launches in a row: a cancel is not remembered, so the second launch must ask for the
        // log-in again.
        for (int attempt = 0; attempt < 2; attempt++) {
            ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
            ShadowActivity launch = shadowOf(controller.get());
            AppWorld.waitFor(() -> launch.peekNextStartedActivity() != null);
            Intent next = launch.getNextStartedActivity();
            assertEquals(SSOLoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("/sso/login/", next.getStringExtra("url"));
            // A cancelled log-in finishes the launch screen instead of going on into the app.
            launch.receiveResult(next, Activity.RESULT_CANCELED, null);
            assertTrue(controller.get().isFinishing());
        }
    }
}
