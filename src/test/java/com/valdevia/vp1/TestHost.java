package com.valdevia.vp1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.valdevia.vp1.service.VIdeoInfo;

import configserver.ConfigServer;
import mediastore.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part for the tests and Start: the stand-ins, the media scanner's rows and the clock. */
final class TestHost {
    static final File APPS = new File("stubs/configserver/apps");

    private TestHost() {
    }

    /** Forgets the process-wide state that an earlier test in the same sandbox left behind. */
    static void reset() throws IllegalAccessException {
        SettingsStore.instance = null;
        for (Field field : JsonActivity.class.getFields()) field.set(null, null);
    }

    /** Starts the config stand-in over the given settings folder and points the app at it. */
    static ConfigServer configServer(File apps) throws IOException {
        ConfigServer server = new ConfigServer(apps);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("data_url", server.url()).commit();
        return server;
    }

    static void registerMedia() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Adds the media store's row for a video file, as the media scanner would. */
    static long addVideo(File file, Long durationMs, long size, long modifiedSeconds) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", size);
        values.put("date_modified", modifiedSeconds);
        values.put("duration", durationMs);
        values.put("bucket_id", bucketId(file.getParentFile()));
        values.put("bucket_display_name", file.getParentFile().getName());
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    static String bucketId(File folder) {
        return String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode());
    }

    /**
     * Writes a playable file: silent MPEG audio frames (32 kbit/s, 32 kHz, 36 ms each), which no
     * decoder here renders, so playback follows Robolectric's clock.
     */
    static File media(File dir, String name, int seconds) throws IOException {
        ByteBuffer frames = ByteBuffer.allocate(144 * (seconds * 1000 / 36 + 1));
        while (frames.hasRemaining()) frames.putInt(0xFFFB18C4).put(new byte[140]);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), frames.array());
        return file;
    }

    /** Resets the app's state and puts three 5 s videos a, b and c in the media store, listed by name. */
    static List<VIdeoInfo> threeVideos(File root) throws Exception {
        reset();
        registerMedia();
        File movies = new File(root, "Movies");
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            addVideo(media(movies, name, 5), 5000L, 20016, 1);
        }
        return new VideoLoader(RuntimeEnvironment.getApplication()).loadVideos(bucketId(movies), 4);
    }

    /** Advances the main looper a step at a time, letting real threads run, until done holds. */
    static void advanceUntil(Duration step, long realMillis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(5);
        }
        assertTrue("did not happen in time", done.getAsBoolean());
    }
}
