package com.valdevia.vp1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import configserver.ConfigServer;
import mediastore.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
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

    /** Writes a playable file (silent 8 kHz PCM in a WAV container). */
    static File media(File dir, String name, int seconds) throws IOException {
        int dataLength = 8000 * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), wav.array());
        return file;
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
