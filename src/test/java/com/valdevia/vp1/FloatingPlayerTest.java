/*
 * Robolectric tests for handing playback between rub_videoplayer_activity and the rub_floating
 * service. The tests reuse PlayerTest's static video list and its open helpers, so setUp fills
 * that list itself. The floating helper starts the service with a given intent and waits until its
 * player is playing. The tests check the extras passed in each direction, the service stopping
 * itself and cleaning up, and the overlay-permission round trip with request code 2084.
 */
package com.valdevia.vp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.valdevia.vp1.service.rub_floating;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.Serializable;
import java.time.Duration;

/** The popup button's hand-over to the floating player service and back. */
@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    @Before
    public void setUp() throws Exception {
        // PlayerTest.open reads PlayerTest.videos, which is filled only by PlayerTest's own setUp,
        // so it is set here too.
        PlayerTest.videos = TestHost.threeVideos(temp.getRoot());
    }

    private static ServiceController<rub_floating> floating(Intent intent) throws InterruptedException {
        // create() and then startCommand(0, 1) run onCreate and onStartCommand synchronously, so
        // the window exists when this returns.
        ServiceController<rub_floating> controller = Robolectric.buildService(rub_floating.class, intent).create().startCommand(0, 1);
        rub_floating service = controller.get();
        assertTrue(service.floatingView.isAttachedToWindow());
        // Polls in 20 ms steps until the service's player reports that it is playing.
        TestHost.advanceUntil(Duration.ofMillis(20), 20000, () -> service.player.isPlaying());
        return controller;
    }

    @Test
    public void handsTheVideoAndOffsetToTheServiceAndBack() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        rub_videoplayer_activity activity = PlayerTest.open(1, 0);
        // The activity is opened at list index 1 but then moved to window 0 at 2000 ms. This shows
        // the service gets the live position, not the activity's original extras.
        activity.player.seekTo(0, 2000);
        activity.popupButton.performClick();
        Intent toService = shadowOf(activity).getNextStartedService();
        assertEquals(rub_floating.class.getName(), toService.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        rub_floating service = floating(toService).get();
        assertEquals(0, service.player.getCurrentWindowIndex());
        // A 100 ms tolerance allows for playback having moved on since the seek.
        assertEquals(2000, service.player.getCurrentPosition(), 100);

        service.floatingView.findViewById(R.id.expand).performClick();
        Intent back = shadowOf(service).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Expand must both start the activity and stop the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
        rub_videoplayer_activity again = PlayerTest.open(back);
        assertEquals(0, again.player.getCurrentWindowIndex());
        assertEquals(2000, again.player.getCurrentPosition(), 100);
        // The title follows window 0 of the shared list, so it is "a.mp3".
        assertEquals("a.mp3", PlayerTest.text(again.titleView));
    }

    @Test
    public void closeButtonStopsTheServiceWhichReleasesItsPlayerAndWindow() throws Exception {
        // An intent with no component is enough, because buildService supplies the service class.
        Intent intent = new Intent().putExtra("list", (Serializable) PlayerTest.videos);
        ServiceController<rub_floating> controller = floating(intent);
        rub_floating service = controller.get();
        View window = service.floatingView;
        window.findViewById(R.id.close).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Stopping itself only records the request under Robolectric; destroy() runs onDestroy,
        // which detaches the window and nulls the player.
        controller.destroy();
        assertFalse(window.isAttachedToWindow());
        assertEquals(null, service.player);
    }

    @Test
    public void overlayPermissionIsAskedForItsRefusalExplainedAndItsGrantStartsThePopup() throws Exception {
        // With overlay permission refused, the popup button opens the settings screen for a result
        // instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), rub_videoplayer_activity.class)
                .putExtra("list", (Serializable) PlayerTest.videos);
        ActivityController<rub_videoplayer_activity> controller = Robolectric.buildActivity(rub_videoplayer_activity.class, intent).setup();
        rub_videoplayer_activity activity = controller.get();
        activity.popupButton.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(2084, ask.requestCode);

        activity.onActivityResult(2084, Activity.RESULT_CANCELED, null);
        assertEquals("Need Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Finishing after the refusal is expected to leave the player idle once the activity is
        // destroyed.
        assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());

        // The settings screen answers RESULT_CANCELED whether or not the permission was granted.
        ShadowSettings.setCanDrawOverlays(true);
        // A fresh activity with the permission now granted gets the same cancelled result, so the
        // activity must decide by the current permission rather than by the result code.
        activity = PlayerTest.open(0, 0);
        activity.onActivityResult(2084, Activity.RESULT_CANCELED, null);
        assertEquals(rub_floating.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
