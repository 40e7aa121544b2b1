/*
 * Full-screen video player screen built on ExoPlayer. onCreate reads either a serialized list of
 * items with a start index and position, or a single data URI. It builds one extractor source per
 * item, concatenating them when there are several, then prepares the player and seeks to the
 * requested item and offset. The inner listener classes share the activity's fields (player,
 * locked, repeatOne, resizeMode, windowParams). Speed and brightness are written to SettingsStore
 * and read back on the next launch. The popup button checks the overlay permission, hands the
 * current index, list and position to the rub_floating service, then leaves the screen as Back
 * does.
 */
package com.valdevia.vp1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valdevia.vp1.service.VIdeoInfo;
import com.valdevia.vp1.service.rub_floating;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class rub_videoplayer_activity extends AppCompatActivity {
    public PlayerView playerView;
    public ImageButton rotateButton;
    public ImageButton cropButton;
    public ImageButton lockButton;
    public ImageButton unlockButton;
    public ImageButton backButton;
    public ImageButton shareButton;
    public ImageButton brightnessButton;
    public ImageButton repeatButton;
    public ImageButton popupButton;
    public ImageButton playlistButton;
    public TextView speedText;
    public TextView dialogSpeedView;
    public TextView titleView;
    public WindowManager.LayoutParams windowParams;
    /**
     * Boxed flag set to false by the instance initializer. It is true while the controls are
     * hidden, and in that state Back only replays the exit transition.
     */
    public Boolean locked;
    /**
     * Mirrors whether the player is in REPEAT_MODE_ONE. RepeatClickListener flips it together with
     * the mode and the icon.
     */
    public Boolean repeatOne;
    public AudioManager audioManager;
    /**
     * Window brightness from 0 to 1, read from SettingsStore once in onCreate. The brightness
     * dialog later writes windowParams directly and leaves this field as it was.
     */
    public float brightness;
    /**
     * Speed multiplier read from "last_speed" (default 1) in onCreate. setPlaybackSpeed updates
     * the player, toolbar text and preference, but not this field.
     */
    public float playbackSpeed;
    public SimpleExoPlayer player;
    /**
     * Display width as seen in portrait: widthPixels when created in portrait, heightPixels when
     * created in landscape. Both title layouts are sized from it.
     */
    public int screenWidth;
    /**
     * Offset in milliseconds into the starting item, taken from the "current" extra (default 0).
     */
    public long startPositionMs;
    public BottomSheetDialog playlistSheet;
    /**
     * Index of the item to start with, from the "position" extra (default 0). It drives the first
     * seek, the title and the playlist sheet's first scroll position.
     */
    public int playlistIndex;
    /**
     * Tracks the view's resize mode so ResizeClickListener knows which step comes next. It matches
     * the FIT mode the cycle starts from.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public List<VIdeoInfo> videoList;
    /**
     * Either the single item's source or a ConcatenatingMediaSource whose window indexes follow
     * videoList's order.
     */
    public MediaSource mediaSource;
    /**
     * Filled in onCreate before the data source factories are built, because the HTTP factory
     * takes it at construction.
     */
    protected String userAgent;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Shared by the default and HTTP data source factories, so both report transfers to the same
     * meter.
     */
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    public int pendingValue = 0;

    {
        locked = false;
        repeatOne = false;
    }

    /**
     * Opens the system screen where the user lets this package draw over other apps. It uses
     * request code 2084, so the answer arrives in onActivityResult. The settings intent is built
     * only on API level 23 (M) and later.
     */
    public static void openOverlayPermissionSettings(rub_videoplayer_activity activity) {
        Intent intent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = activity.getPackageName();
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        }
        activity.startActivityForResult(intent, 2084);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2084 is the overlay permission request code, shared with PopupClickListener and
        // openOverlayPermissionSettings. The settings screen answers RESULT_CANCELED either way,
        // so the permission itself is checked.
        if (requestCode == 2084) {
            if (Settings.canDrawOverlays(getApplicationContext())) {
                startFloatingService();
            } else {
                // When the permission is still missing, offers the settings screen again with the
                // same request code, so each return repeats this check. finish() runs right after
                // show(), without waiting for the user's choice.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Permissions");
                builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
                builder.setPositiveButton("GOTO SETTINGS",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String packageName = getPackageName();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                                    startActivityForResult(intent, 2084);

                                }
                            }
                        });

                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
                this.finish();
            }

        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // While unlocked, Back releases the player and then lets the activity close with a fade-in
        // / slide-out-right transition. While locked, the press is swallowed and only the
        // transition override runs.
        if (!locked) {
            player.release();
            player.stop();
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.anim_slide_out_right);
        }
        overridePendingTransition(R.anim.fade_in, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Back releases the player too; this covers every other way the screen ends.
        player.release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The title gets the full portrait width in landscape and one seventh of it in portrait.
        // With screenWidth 1080 that is 1080 px and 1080 / 7 = 154 px (integer division).
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
            titleParams.width = screenWidth;
            titleView.setLayoutParams(titleParams);

        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
            titleParams.width = screenWidth / 7;
            titleView.setLayoutParams(titleParams);

        }

    }

    /**
     * DefaultDataSourceFactory serves local file and content URIs itself and hands http(s) URIs to
     * the HTTP factory built from userAgent.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return buildDataSourceFactory(bandwidthMeter);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        // Full-screen and keep-screen-on flags hide the status bar and stop the display dimming
        // during playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoplayer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display including system bars, so screenWidth is the
        // physical pixel size.
        display.getRealMetrics(metrics);
        // Must be set before buildDataSourceFactory runs below, since the HTTP factory copies the
        // user agent when created.
        userAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));

        brightness = SettingsStore.getInstance(this).getLastBrightness();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Speed is stored as a float multiplier, e.g. 1.5f for one and a half times normal speed.
        playbackSpeed = SettingsStore.getInstance(this).prefs.getFloat("last_speed", 1f);

        playerView = findViewById(R.id.player_view);

        Intent intent = getIntent();
        playlistIndex = intent.getIntExtra("position", 0);
        // The list arrives as a Serializable extra. It is null when the screen is opened from a
        // view intent that only carries a data URI, and the else branches below handle that case.
        videoList = (List<VIdeoInfo>) intent.getSerializableExtra("list");
        startPositionMs = intent.getLongExtra("current", 0);

        player = ExoPlayerFactory.newSimpleInstance(this);
        mediaDataSourceFactory = buildDataSourceFactory();

        // One ExtractorMediaSource per item, with a single source used as is. For example, three
        // items give a ConcatenatingMediaSource with windows 0, 1 and 2, so playlistIndex 2
        // selects the third video.
        if (videoList != null) {
            MediaSource[] sources = new MediaSource[videoList.size()];
            for (int i = 0; i < videoList.size(); i++)
                sources[i] = new ExtractorMediaSource(Uri.parse(videoList.get(i).path), mediaDataSourceFactory, new DefaultExtractorsFactory(), new Handler(), null);

            mediaSource = sources.length == 1 ? sources[0] : new ConcatenatingMediaSource(sources);
        } else
            mediaSource = new ExtractorMediaSource(Uri.parse(intent.getDataString()), mediaDataSourceFactory, new DefaultExtractorsFactory(), new Handler(), null);

        // windowParams is kept as a field so the brightness dialog can change the same attributes
        // object later.
        windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = brightness;
        getWindow().setAttributes(windowParams);

        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));

        playerView.setPlayer(player);

        // prepare comes before the seek. seekTo(window, position) picks both the item and the
        // offset: position 2 with current 30000 starts the third video at 30 s.
        player.prepare(mediaSource);
        // Foreground mode keeps decoders held while playing. onPause and the share button turn it
        // off again.
        player.setForegroundMode(true);
        player.seekTo(playlistIndex, startPositionMs);
        player.setPlayWhenReady(true);

        rotateButton = findViewById(R.id.rotate);
        lockButton = findViewById(R.id.lock);
        unlockButton = findViewById(R.id.unlock);
        cropButton = findViewById(R.id.exo_crop);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        brightnessButton = findViewById(R.id.brightness);
        speedText = findViewById(R.id.pspeed);
        repeatButton = findViewById(R.id.repeat);
        popupButton = findViewById(R.id.popup);
        playlistButton = findViewById(R.id.playlist);

        // The playlist sheet is built once here and only shown later. Its horizontal list starts
        // scrolled to the starting item, and the adapter receives the list and the player.
        playlistSheet = new BottomSheetDialog(this);
        View playlistSheetView = getLayoutInflater().inflate(R.layout.playlist_sheet, null);
        RecyclerView playlistView = playlistSheetView.findViewById(R.id.r1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playlistView.setLayoutManager(linearLayoutManager);
        playlistView.getLayoutManager().scrollToPosition(playlistIndex);
        VideoPlayerAdapter videoPlayerAdapter = new VideoPlayerAdapter(this, videoList, player);
        playlistView.setAdapter(videoPlayerAdapter);
        playlistSheet.setContentView(playlistSheetView);
        // Formats the multiplier with a trailing X, e.g. 1.25f shows "1.25X".
        speedText.setText(String.format("%sX", playbackSpeed));

        backButton.setOnClickListener(new BackClickListener());
        shareButton.setOnClickListener(new ShareClickListener());
        lockButton.setOnClickListener(new LockClickListener());
        unlockButton.setOnClickListener(new UnlockClickListener());
        cropButton.setOnClickListener(new ResizeClickListener());
        brightnessButton.setOnClickListener(new BrightnessDialogClickListener());
        speedText.setOnClickListener(new SpeedDialogClickListener());
        repeatButton.setOnClickListener(new RepeatClickListener());


        titleView = findViewById(R.id.title);

        int currentOrientation = getResources().getConfiguration().orientation;
        // In landscape the height is the portrait width, so screenWidth holds the same value
        // whichever orientation the screen starts in.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = metrics.widthPixels;
            ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
            titleParams.width = screenWidth / 7;
            titleView.setLayoutParams(titleParams);
        } else {
            screenWidth = metrics.heightPixels;
            ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
            titleParams.width = screenWidth;
            titleView.setLayoutParams(titleParams);
        }

        if (videoList != null) {
            // Reads the item's name for the title, so playlistIndex must be within the list.
            titleView.setText(videoList.get(playlistIndex).name);
        } else {
            // A file URI's title is its last path segment. A content URI's title comes from the
            // provider query. Any other scheme leaves the title empty.
            String scheme = getIntent().getData().getScheme();
            String title = "";
            if (scheme.equals("file")) {
                title = getIntent().getData().getLastPathSegment();
            } else if (scheme.equals("content")) {
                // Content URIs carry the file name in the provider's display name column
                Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        title = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                    cursor.close();
                }
            }
            titleView.setText(title);
        }

        rotateButton.setOnClickListener(new RotateClickListener());
        playerView.setOnTouchListener(new TouchListner(this, player, playerView, audioManager));
        popupButton.setOnClickListener(new PopupClickListener());
        playlistButton.setOnClickListener(new PlaylistClickListener());
    }

    /**
     * Leaving the screen always ends the lock, restoring the controls and storing "lock" as false.
     * Dropping foreground mode lets the player give up its decoders while hidden.
     */
    @Override
    public void onPause() {
        if (locked)
            toggleLock();
        player.setForegroundMode(false);
        super.onPause();
    }


    /**
     * Toggles between repeating the current item and no repeat, swapping the icon at the same
     * time.
     */
    public class RepeatClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if (!repeatOne) {
                repeatButton.setImageResource(R.drawable.repeatone);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                repeatOne = !repeatOne;
            } else {
                repeatButton.setImageResource(R.drawable.repeat);
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                repeatOne = !repeatOne;
            }
        }
    }

    /**
     * Opens a dialog that shows and steps the speed in hundredths, starting from the stored
     * "last_speed". For example, 1.25f becomes 125. The value is reread each time the dialog
     * opens.
     */
    public class SpeedDialogClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(rub_videoplayer_activity.this);
            LayoutInflater inflater = LayoutInflater.from(rub_videoplayer_activity.this);
            View speedDialogView = inflater.inflate(R.layout.playback_dialog, null);

            ImageButton speedDown = speedDialogView.findViewById(R.id.sdown);
            ImageButton speedUp = speedDialogView.findViewById(R.id.sup);
            dialogSpeedView = speedDialogView.findViewById(R.id.dspeed);

            // One AtomicInteger is shared by both buttons, so up and down step the same counter
            // for the dialog's lifetime.
            AtomicInteger speedCounter = new AtomicInteger((int) (SettingsStore.getInstance(rub_videoplayer_activity.this).prefs.getFloat("last_speed", 1f) * 100));

            dialogSpeedView.setText(Integer.toString(speedCounter.get()));
            speedDown.setOnClickListener(new SpeedDownClickListener(speedCounter));
            speedUp.setOnClickListener(new SpeedUpClickListener(speedCounter));

            builder.setView(speedDialogView);
            builder.show();
        }

        /**
         * Steps the speed up by 5 below 100 and by 10 from 100 on. For example, 95 goes to 100,
         * then 110. A step past 401 is undone, so 400 goes to 410 and back to 400. The resulting
         * value is applied even when unchanged.
         */
        public class SpeedUpClickListener implements View.OnClickListener {
            public final AtomicInteger speedCounter;

            public SpeedUpClickListener(AtomicInteger speedCounter) {
                this.speedCounter = speedCounter;
            }

            @Override
            public final void onClick(View view) {
                if (speedCounter.get() < 100) {
                    speedCounter.set(speedCounter.get() + 5);
                } else {
                    speedCounter.set(speedCounter.get() + 10);
                    if (speedCounter.get() > 401) {
                        speedCounter.set(speedCounter.get() - 10);
                    }

                }
                setPlaybackSpeed(rub_videoplayer_activity.this, speedCounter.get());
            }
        }

        /**
         * Steps the speed down by 5 at or below 100 and by 10 above it. For example, 110 goes to
         * 100, then 95. A step under 24 is undone, so 25 goes to 20 and back to 25, which makes 25
         * the floor.
         */
        public class SpeedDownClickListener implements View.OnClickListener {
            public final AtomicInteger speedCounter;

            public SpeedDownClickListener(AtomicInteger speedCounter) {
                this.speedCounter = speedCounter;
            }

            @Override
            public final void onClick(View view) {
                if (speedCounter.get() <= 100) {
                    speedCounter.set(speedCounter.get() - 5);
                    if (speedCounter.get() < 24) {
                        speedCounter.set(speedCounter.get() + 5);
                    }
                } else {
                    speedCounter.set(speedCounter.get() - 10);
                }
                setPlaybackSpeed(rub_videoplayer_activity.this, speedCounter.get());
            }
        }
    }

    /**
     * Opens a dialog whose seek bar position in hundredths becomes the window brightness. A stored
     * 0.4f opens at 40.
     */
    public class BrightnessDialogClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(rub_videoplayer_activity.this);
            LayoutInflater inflater = LayoutInflater.from(rub_videoplayer_activity.this);
            View brightnessDialogView = inflater.inflate(R.layout.brightness_dialog, null);

            TextView valueView = brightnessDialogView.findViewById(R.id.progress);
            SeekBar seekBar = brightnessDialogView.findViewById(R.id.seekBar);

            int lastBrightness = (int) (SettingsStore.getInstance(rub_videoplayer_activity.this).getLastBrightness() * 100);

            seekBar.setProgress(lastBrightness);
            valueView.setText(Integer.toString(lastBrightness));
            // The listener is attached after the initial setProgress, so opening the dialog does
            // not rewrite the window or the stored value.
            seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(valueView));

            builder.setView(brightnessDialogView);
            builder.show();
        }

        public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
            public final TextView valueView;

            public BrightnessSeekListener(TextView valueView) {
                this.valueView = valueView;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 gives screenBrightness 0.4f. The value is applied to the window at
                // once and saved on every change, not only when the drag ends.
                windowParams.screenBrightness = (float) progress / 100;
                getWindow().setAttributes(windowParams);
                seekBar.setProgress(progress);
                valueView.setText(Integer.toString(progress));
                SettingsStore.getInstance(getApplicationContext()).setLastBrightness(windowParams.screenBrightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        }
    }

    public class ResizeClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // FIT, FILL and ZOOM are cycled in that order. Any other resize mode leaves the view as
            // it is.
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                cropButton.setImageResource(R.drawable.fit);
                // Each branch returns so one click moves exactly one step. Without the returns, a
                // click in FIT would fall through FILL and ZOOM and end back at FIT.
                return;
            }
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                cropButton.setImageResource(R.drawable.zoom);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                return;
            }
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                cropButton.setImageResource(R.drawable.full);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }
        }
    }

    public class UnlockClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            toggleLock();
        }
    }

    /**
     * Hides the four control groups and shows only the unlock button. It flips locked rather than
     * setting it, and toggleLock flips it back while restoring the controls.
     */
    public class LockClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            locked = !locked;
            LinearLayout controls = findViewById(R.id.bottom_control);
            controls.setVisibility(View.INVISIBLE);
            controls = findViewById(R.id.center_left_control);
            controls.setVisibility(View.INVISIBLE);
            controls = findViewById(R.id.top_control);
            controls.setVisibility(View.INVISIBLE);
            controls = findViewById(R.id.center_right_control);
            controls.setVisibility(View.INVISIBLE);
            unlockButton.setVisibility(View.VISIBLE);

            // commit() writes the preference synchronously on the UI thread before the click
            // returns.
            SettingsStore.getInstance(getApplicationContext()).prefs.edit().putBoolean("lock", true).commit();
        }
    }

    /**
     * Turns foreground mode off before leaving for the chooser. It then shares the playing item's
     * path as the stream, with its name as text and subject.
     */
    public class ShareClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            player.setForegroundMode(false);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // Uses the list item that is playing, so sharing needs videoList to be set, which holds
            // only when the player was opened with a list.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse((videoList.get(player.getCurrentWindowIndex())).path));
            shareIntent.putExtra(Intent.EXTRA_TEXT, (videoList.get(player.getCurrentWindowIndex())).name);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, (videoList.get(player.getCurrentWindowIndex())).name);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            onBackPressed();
        }
    }

    public class PlaylistClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            playlistSheet.show();
        }
    }

    /**
     * On API 23+ without overlay permission, asks for it, and onActivityResult starts the service
     * once it is granted. Otherwise the service starts at once.
     */
    public class PopupClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                String packageName = getPackageName();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)), 2084);
            } else {
                startFloatingService();
            }
        }
    }

    /**
     * Portrait switches to landscape on whichever side the sensor reports. Any other orientation
     * forces portrait. The requested orientation stays fixed until the button is pressed again.
     */
    public class RotateClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * The speed is in hundredths, e.g. 125 shows "125" in the dialog, "1.25X" on the toolbar,
     * stores 1.25f as last_speed and sets the playing player's speed. dialogSpeedView is only
     * assigned when the speed dialog opens, so call this only from that dialog.
     */
    public static void setPlaybackSpeed(rub_videoplayer_activity playerActivity, int speed) {
        playerActivity.dialogSpeedView.setText(Integer.toString(speed));
        float playbackFloatSpeed = (float) speed / 100;
        playerActivity.speedText.setText(String.format("%sX", playbackFloatSpeed));
        SettingsStore.getInstance(playerActivity.getApplicationContext()).prefs.edit().putFloat("last_speed", playbackFloatSpeed).commit();
        playerActivity.player.setPlaybackParameters(new PlaybackParameters(playbackFloatSpeed));
    }

    /**
     * Always restores the four control groups, hides the unlock button and stores "lock" as false.
     * It flips locked, and both callers reach it only from the locked state, so locked ends up
     * false to match the stored value.
     */
    public final void toggleLock() {
        locked = !locked;
        LinearLayout controls = findViewById(R.id.bottom_control);
        controls.setVisibility(View.VISIBLE);
        controls = findViewById(R.id.center_left_control);
        controls.setVisibility(View.VISIBLE);
        controls = findViewById(R.id.top_control);
        controls.setVisibility(View.VISIBLE);
        controls = findViewById(R.id.center_right_control);
        controls.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
        SettingsStore.getInstance(getApplicationContext()).prefs.edit().putBoolean("lock", false).commit();
    }

    /**
     * Passes the current window index, list and position under the same keys onCreate reads
     * ("position", "list", "current"), so the service can resume at the same point. These values
     * are read before onBackPressed releases the player and closes the screen.
     */
    public final void startFloatingService() {
        Intent intent = new Intent(rub_videoplayer_activity.this, rub_floating.class);
        intent.putExtra("position", player.getCurrentWindowIndex());
        intent.putExtra("list", ((Serializable) videoList));
        intent.putExtra("current", player.getCurrentPosition());
        startService(intent);
        onBackPressed();
    }
}
