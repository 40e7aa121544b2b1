/*
 * Drives SplashActivity under Robolectric against the local ConfigServer from TestHost and checks
 * both outcomes of its settings request. When this package has settings with live "1", the splash
 * moves on by itself; in every other case only the skip button leads on. Each test points the
 * app's data_url preference at a server of its own. tearDown stops whichever server the field
 * still holds, and setUp clears the static settings that an earlier test filled.
 */
package com.valdevia.vp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Holds the server started last; a test that restarts the server reassigns this field, so
     * tearDown stops only the last one.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void postsPackageNameFillsSettingsAndRunsAdChainToStartActivity() throws Exception {
        server = TestHost.configServer(TestHost.APPS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Steps the main looper one second at a time until the splash has started its next
        // activity, giving up after 60 s of real time because the HTTP request runs off the
        // looper.
        TestHost.advanceUntil(Duration.ofSeconds(1), 60000, () -> shadowOf(splash).peekNextStartedActivity() != null);

        // qureca comes from the com.valdevia.vp1 settings file in TestHost.APPS.
        assertEquals("https://www.example.com/games", JsonActivity.qureca);
        assertEquals("Loading XNX Video....", ((TextView) splash.findViewById(R.id.asas)).getText().toString());
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipButtonIsTheWayOnWhenServerFailsOrAdsAreOff() throws Exception {
        server = TestHost.configServer(TestHost.APPS);
        // The server is stopped at once, so data_url names a port that no one answers and the
        // request fails.
        server.stop();
        assertOnlySkipLeadsOn();

        File apps = Files.createTempDirectory("apps").toFile();
        server = TestHost.configServer(apps);
        assertOnlySkipLeadsOn(); // no settings for this app: {"data":[]}
        server.stop();
        String settings = new String(Files.readAllBytes(new File(TestHost.APPS, "com.valdevia.vp1.json").toPath()));
        // Copies the real settings with live switched to "0". The replace matches only the exact
        // "live": "1" spacing, so in a reformatted file it changes nothing and the assertion below
        // fails.
        Files.write(new File(apps, "com.valdevia.vp1.json").toPath(), settings.replace("\"live\": \"1\"", "\"live\": \"0\"").getBytes());
        server = TestHost.configServer(apps);
        assertOnlySkipLeadsOn();
        assertEquals("0", JsonActivity.live);
    }

    /**
     * Builds a fresh splash and checks that skip starts hidden, becomes visible within 15 s of
     * real time (500 ms steps) and that nothing starts by itself. A click must then start
     * StartActivity and finish the splash. Destroying the controller ends this splash before the
     * caller builds the next one.
     */
    private void assertOnlySkipLeadsOn() throws InterruptedException {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        View skip = splash.findViewById(R.id.skip);
        assertEquals(View.GONE, skip.getVisibility());
        TestHost.advanceUntil(Duration.ofMillis(500), 15000, () -> skip.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());

        skip.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.destroy();
    }
}
