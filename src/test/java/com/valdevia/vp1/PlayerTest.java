/*
 * Robolectric tests for rub_videoplayer_activity. setUp fills the static videos list with three
 * TestHost files, which the assertions name a.mp3, b.mp3 and c.mp3. The two open helpers start the
 * activity from a given intent or from list, position and offset extras, then wait until the
 * player is ready, so durations and positions are valid before any assertion. The tests drive the
 * activity through its buttons, dialogs, playlist sheet and touch drags. They check the player
 * state, window attributes, stored settings and the intents it starts.
 */
package com.valdevia.vp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.valdevia.vp1.service.VIdeoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.List;

/** The full-screen player, opened with a list from the video list or with another app's URI. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The list is static so that FloatingPlayerTest can set it and reuse the open helpers.
     */
    static List<VIdeoInfo> videos;

    @Before
    public void setUp() throws Exception {
        videos = TestHost.threeVideos(temp.getRoot());
    }

    static rub_videoplayer_activity open(Intent intent) throws InterruptedException {
        rub_videoplayer_activity player = Robolectric.buildActivity(rub_videoplayer_activity.class, intent).setup().get();
        // Polls in 20 ms steps until the player reaches STATE_READY.
        TestHost.advanceUntil(Duration.ofMillis(20), 20000, () -> player.player.getPlaybackState() == Player.STATE_READY);
        return player;
    }

    /**
     * The extra keys match those rub_floating sends back, so intents from either source open the
     * same way.
     */
    static rub_videoplayer_activity open(int position, long currentMs) throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), rub_videoplayer_activity.class)
                .putExtra("list", (Serializable) videos).putExtra("position", position).putExtra("current", currentMs));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void playsTheListFromPositionAndOffsetThenBackReleases() throws Exception {
        rub_videoplayer_activity activity = open(1, 2000);
        assertEquals(1, activity.player.getCurrentWindowIndex());
        // The offset is checked within 100 ms, since playback may have moved on.
        assertEquals(2000, activity.player.getCurrentPosition(), 100);
        assertEquals(5004, activity.player.getDuration());
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals("b.mp3", text(activity.titleView));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back must both finish the activity and release the player, which returns it to
        // STATE_IDLE.
        assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
    }

    @Test
    public void playsAFileOrContentUriTitledByItsName() throws Exception {
        File file = new File(videos.get(2).path);
        // A file URI with no list extra is titled by the file's name.
        rub_videoplayer_activity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals("c.mp3", text(activity.titleView));

        // The content URI with ID "1" is expected to resolve to a.mp3, the first of the three
        // videos.
        Uri content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        activity = open(new Intent(Intent.ACTION_VIEW, content));
        assertEquals("a.mp3", text(activity.titleView));
        assertEquals(5004, activity.player.getDuration());
    }

    @Test
    public void controlsRotateRepeatAndShareTheCurrentVideo() throws Exception {
        rub_videoplayer_activity activity = open(2, 0);
        activity.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Repeat toggles between repeat-one and off on successive clicks.
        activity.repeatButton.performClick();
        assertEquals(Player.REPEAT_MODE_ONE, activity.player.getRepeatMode());
        activity.repeatButton.performClick();
        assertEquals(Player.REPEAT_MODE_OFF, activity.player.getRepeatMode());

        activity.shareButton.performClick();
        // Share starts a chooser, and the inner send intent carries the current video's path as
        // EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(videos.get(2).path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void resizeCyclesFitFillZoomFit() throws Exception {
        rub_videoplayer_activity activity = open(0, 0);
        // Starting from fit, each click steps to fill, then zoom, then back to fit.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        for (int mode : modes) {
            activity.cropButton.performClick();
            assertEquals(mode, activity.playerView.getResizeMode());
        }
    }

    @Test
    public void lockHidesTheControlsAndIgnoresBackUntilUnlocked() throws Exception {
        rub_videoplayer_activity activity = open(0, 0);
        View top = activity.findViewById(R.id.top_control);
        activity.lockButton.performClick();
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, activity.unlockButton.getVisibility());
        // While locked, back must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.unlockButton.performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
        assertEquals(View.INVISIBLE, activity.unlockButton.getVisibility());
    }

    @Test
    public void speedDialogStepsWithinItsBoundsShowsAndStoresIt() throws Exception {
        rub_videoplayer_activity activity = open(0, 0);
        activity.speedText.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View up = dialog.findViewById(R.id.sup), down = dialog.findViewById(R.id.sdown);
        up.performClick();
        // The dialog shows speed as a percentage: one step up from 100 gives 110, displayed as
        // 1.1X and saved under "last_speed".
        assertEquals("110", text(dialog.findViewById(R.id.dspeed)));
        assertEquals("1.1X", text(activity.speedText));
        assertEquals(1.1f, SettingsStore.getInstance(activity).prefs.getFloat("last_speed", 0), 0);
        assertEquals(1.1f, activity.player.getPlaybackParameters().speed, 0);
        down.performClick();
        down.performClick();
        // Two steps down from 110 land on 95, so the expected step is 10 down to 100 and 5 below
        // it.
        assertEquals("95", text(activity.dialogSpeedView));
        for (int i = 0; i < 20; i++) down.performClick();
        // Twenty more steps down stop at the lower bound of 25, and sixty steps up stop at the
        // upper bound of 400 (4.0X).
        assertEquals("25", text(activity.dialogSpeedView));
        for (int i = 0; i < 60; i++) up.performClick();
        assertEquals("400", text(activity.dialogSpeedView));
        assertEquals("4.0X", text(activity.speedText));
    }

    @Test
    public void brightnessSeekBarSetsTheWindowAndIsUsedNextStart() throws Exception {
        rub_videoplayer_activity activity = open(0, 0);
        activity.brightnessButton.performClick();
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar)).setProgress(30);
        // SeekBar progress 30 maps to a window brightness of 0.3, which is also stored.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(0.3f, SettingsStore.getInstance(activity).getLastBrightness(), 0);

        // A newly opened player applies the stored brightness at start.
        assertEquals(0.3f, open(0, 0).getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void playlistSheetListsTheVideosAndJumpsToTheTappedOne() throws Exception {
        rub_videoplayer_activity activity = open(0, 3000);
        activity.playlistButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView playlist = activity.playlistSheet.findViewById(R.id.r1);
        // The sheet's list is laid out by hand so its row views exist.
        playlist.measure(0, 0);
        playlist.layout(0, 0, 1500, 400);
        View third = playlist.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("c.mp3", text(third.findViewById(R.id.name)));
        third.performClick();
        assertEquals(2, activity.player.getCurrentWindowIndex());
        // Jumping to the third video starts it from its beginning, so the earlier 3000 ms offset
        // is not carried over.
        assertTrue(activity.player.getCurrentPosition() < 3000);

        // Share follows the current window after the jump, not the position the activity was
        // opened with.
        activity.shareButton.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(videos.get(2).path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The midpoint move goes past the touch slop and fixes the gesture kind; the second move then
     * applies the full displacement, and the up event ends the sequence.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void dragsSeekAndChangeVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        rub_videoplayer_activity activity = open(0, 1000);
        View view = activity.playerView;
        int width = view.getWidth(), height = view.getHeight();
        // A horizontal drag of half the width from 1000 ms adds half the duration: 1000 + 0.5 ×
        // 5004 ≈ 3502 ms, checked within 100 ms.
        drag(view, 10, height / 2f, 10 + width / 2f, height / 2f);
        assertEquals(3500, activity.player.getCurrentPosition(), 100);

        AudioManager audio = activity.audioManager;
        // The volume is set low first, so a half-height upward drag on the right side is sure to
        // raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(view, width * 0.8f, height * 0.7f, width * 0.8f, height * 0.2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        float before = activity.getWindow().getAttributes().screenBrightness;
        drag(view, width * 0.2f, height * 0.7f, width * 0.2f, height * 0.2f);
        // An upward drag of half the height on the left side is expected to add 0.5 to the
        // starting brightness.
        assertEquals(before + 0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }
}
