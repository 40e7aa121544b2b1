/*
 * Turns one touch sequence into at most one gesture. ACTION_DOWN records the start point and the
 * player position, music volume and window brightness at that moment. The first move past the
 * touch slop fixes the gesture kind for the rest of the sequence. Each later move sets the value
 * from the recorded start plus the total displacement, so the value follows the finger and does
 * not accumulate across moves. Returning false while no gesture is chosen lets taps reach the
 * PlayerView.
 */
package com.valdevia.vp1;

import android.app.Activity;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Drag gestures on the player: a horizontal drag seeks by the drag's share of the view's width
 * (of the video's duration), a vertical drag changes the music volume on the right half and the
 * window brightness on the left half. A tap is left to the PlayerView, which toggles its controls.
 */
public class TouchListner implements View.OnTouchListener {
    private static final int NONE = 0, SEEK = 1, VOLUME = 2, BRIGHTNESS = 3;

    public final Activity activity;
    public final SimpleExoPlayer player;
    public final PlayerView playerView;
    public final AudioManager audioManager;
    private final int touchSlop;
    private int gesture;
    private float startX, startY, startBrightness;
    private long startPositionMs;
    private int startVolume;

    public TouchListner(Activity activity, SimpleExoPlayer player, PlayerView playerView, AudioManager audioManager) {
        this.activity = activity;
        this.player = player;
        this.playerView = playerView;
        this.audioManager = audioManager;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN these deltas still use the previous sequence's start point, but that
        // branch never reads them.
        float dx = event.getX() - startX;
        float dy = event.getY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                gesture = NONE;
                startPositionMs = player.getCurrentPosition();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startBrightness = activity.getWindow().getAttributes().screenBrightness;
                // A negative screenBrightness means the window follows the system setting, so
                // drags start from 0.5 in that case.
                if (startBrightness < 0) startBrightness = 0.5f;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (gesture == NONE) {
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) return false;
                    // Only a strictly larger horizontal movement seeks, so a tie counts as
                    // vertical. The side of the screen is decided by where the finger went down,
                    // not where it is now.
                    gesture = Math.abs(dx) > Math.abs(dy) ? SEEK : startX > playerView.getWidth() / 2f ? VOLUME : BRIGHTNESS;
                }
                // Before the duration is known it is C.TIME_UNSET, so a horizontal drag does
                // nothing rather than seek by a bogus amount.
                if (gesture == SEEK && player.getDuration() != C.TIME_UNSET) {
                    // The full view width maps to the whole duration. For example, with a width of
                    // 1000 px, a 500 px drag and a 5004 ms video, the offset is 2502 ms; starting
                    // at 1000 ms this gives 3502 ms, clamped to 0..duration.
                    long position = startPositionMs + (long) (dx / playerView.getWidth() * player.getDuration());
                    player.seekTo(Math.max(0, Math.min(position, player.getDuration())));
                } else if (gesture == VOLUME) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Y grows downward, so an upward drag (dy negative) raises the volume, and the
                    // full height spans the full range. For example, with a maximum of 15 and a
                    // drag up half the height, the change is round(7.5) = 8 steps, clamped to
                    // 0..max.
                    int volume = startVolume + Math.round(-dy / playerView.getHeight() * max);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
                } else if (gesture == BRIGHTNESS) {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    // Dragging up by half the height adds 0.5, so a start of 0.5 gives 1.0. The
                    // result is clamped to 0.01..1 so it stays above zero.
                    params.screenBrightness = Math.max(0.01f, Math.min(startBrightness - dy / playerView.getHeight(), 1f));
                    activity.getWindow().setAttributes(params);
                }
                return true;
            default:
                // UP and CANCEL are consumed only when a gesture ran, so a plain tap still reaches
                // the PlayerView's click handling.
                return gesture != NONE;
        }
    }
}
