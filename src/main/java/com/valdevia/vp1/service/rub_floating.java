/*
 * Each start command releases any earlier player and window, then builds a fresh ExoPlayer over
 * the paths in the "list" extra. It seeks to window "position" at offset "current" and adds the
 * inflated layout as an overlay window in the top-left corner. The expand button sends the list
 * and the live window and offset back to rub_videoplayer_activity under the same extra keys, then
 * stops the service. onDestroy then repeats the same cleanup, and tests read the public player and
 * view fields directly.
 */
package com.valdevia.vp1.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valdevia.vp1.R;
import com.valdevia.vp1.rub_videoplayer_activity;

import java.io.Serializable;
import java.util.List;

/**
 * Floating player. It plays the "list" it is started with from "position" and "current" in a
 * small overlay window; one button hands the video back to rub_videoplayer_activity, the other
 * closes the window. Stopping the service releases the player and removes the window.
 */
public class rub_floating extends Service {
    public WindowManager windowManager;
    public View floatingView;
    public SimpleExoPlayer player;
    public List<VIdeoInfo> videoList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this, a second start while the window is showing would leave the old player
        // running and add a second window.
        removeFloatingView();
        // The "list" extra is required; there is no default when it is absent.
        videoList = (List<VIdeoInfo>) intent.getSerializableExtra("list");
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        MediaSource[] sources = new MediaSource[videoList.size()];
        for (int i = 0; i < videoList.size(); i++)
            sources[i] = new ExtractorMediaSource(Uri.parse(videoList.get(i).path), dataSourceFactory, new DefaultExtractorsFactory(), new Handler(), null);

        player = ExoPlayerFactory.newSimpleInstance(this);
        // Concatenating the sources keeps window indices equal to list positions, which both the
        // "position" extra and getCurrentWindowIndex rely on. A single video is played directly.
        player.prepare(sources.length == 1 ? sources[0] : new ConcatenatingMediaSource(sources));
        // When both extras are absent, playback starts at the beginning of the first video.
        player.seekTo(intent.getIntExtra("position", 0), intent.getLongExtra("current", 0));
        player.setPlayWhenReady(true);

        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_player, null);
        ((PlayerView) floatingView.findViewById(R.id.floating_view)).setPlayer(player);
        floatingView.findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playerIntent = new Intent(rub_floating.this, rub_videoplayer_activity.class);
                // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playerIntent.putExtra("list", (Serializable) videoList);
                // The window index and offset are read here, before stopSelf leads to onDestroy
                // releasing the player.
                playerIntent.putExtra("position", player.getCurrentWindowIndex());
                playerIntent.putExtra("current", player.getCurrentPosition());
                startActivity(playerIntent);
                stopSelf();
            }
        });
        floatingView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
        // START_NOT_STICKY: if the process is killed the service is not recreated, since a null
        // intent would carry no list.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeFloatingView();
        super.onDestroy();
    }

    private void removeFloatingView() {
        if (player != null) player.release();
        if (floatingView != null) windowManager.removeView(floatingView);
        // Nulling both fields makes a second call, as happens from onStartCommand and then
        // onDestroy, release nothing twice.
        player = null;
        floatingView = null;
    }
}
