/*
 * Robolectric tests for StartActivity and ThankActivity over a media store filled by TestHost. Two
 * videos sit in a "Movies" directory and one in "Camera", which gives two buckets. The tests check
 * grouping, counts and order, list versus grid layout from the "main_view_type" preference, and
 * the permission path. They also check the extras a folder click sends to rub_videolist_activity
 * and that the thank-you screen finishes only after a delay.
 */
package com.valdevia.vp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** The folder list (StartActivity) and the thank-you screen that back leads to. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File movies;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.registerMedia();
        movies = new File(temp.getRoot(), "Movies");
        // a.wav and b.wav share the Movies directory, so they form one bucket with a count of 2;
        // c.wav alone makes the Camera bucket.
        TestHost.addVideo(TestHost.media(movies, "a.wav", 1), 1000L, 100, 1);
        TestHost.addVideo(TestHost.media(movies, "b.wav", 1), 1000L, 100, 1);
        TestHost.addVideo(TestHost.media(new File(temp.getRoot(), "Camera"), "c.wav", 1), 1000L, 100, 1);
    }

    @Test
    public void listsOneRowPerFolderAndOpensItsVideosThenBackOpensThankYou() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        RecyclerView folders = start.findViewById(R.id.rec);

        // This test sets no view type, and the list layout is expected.
        assertTrue(folders.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(2, folders.getAdapter().getItemCount());
        // Sorting by display name puts Camera at position 0 and Movies at position 1.
        RecyclerView.ViewHolder camera = folders.findViewHolderForAdapterPosition(0);
        assertEquals("Camera", ((TextView) camera.itemView.findViewById(R.id.name)).getText().toString());
        RecyclerView.ViewHolder movieRow = folders.findViewHolderForAdapterPosition(1);
        assertEquals("2", ((TextView) movieRow.itemView.findViewById(R.id.count)).getText().toString());

        // In list mode the click target is R.id.card; the grid test below clicks R.id.folder_click
        // instead.
        movieRow.itemView.findViewById(R.id.card).performClick();
        Intent list = shadowOf(start).getNextStartedActivity();
        assertEquals(rub_videolist_activity.class.getName(), list.getComponent().getClassName());
        // The row passes its bucket ID under "id" and its display name under "name".
        assertEquals(TestHost.bucketId(movies), list.getStringExtra("id"));
        assertEquals("Movies", list.getStringExtra("name"));

        // Back leaves StartActivity running and starts ThankActivity instead.
        start.onBackPressed();
        assertEquals(ThankActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asksForStoragePermissionThenListsAsGrid() {
        // A stored false selects the two-column grid in loadFolders.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putBoolean("main_view_type", false).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        RecyclerView folders = start.findViewById(R.id.rec);
        // Without permission loadFolders has not run, so no adapter is set yet.
        assertEquals(null, folders.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED.
        start.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(2, ((GridLayoutManager) folders.getLayoutManager()).getSpanCount());
        assertEquals(2, folders.getAdapter().getItemCount());
        // The adapter arrived after the activity's first layout, so the view is measured and laid
        // out by hand to create the row views.
        folders.measure(0, 0);
        folders.layout(0, 0, 600, 800);
        folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.folder_click).performClick();
        assertEquals("Movies", shadowOf(start).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void thankYouScreenClosesTheAppAfterThreeSeconds() throws Exception {
        ActivityController<ThankActivity> controller = Robolectric.buildActivity(ThankActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals("Thank you for watching", ((TextView) content.getChildAt(0)).getText().toString());
        // A real two-second wait checks the activity is not yet finishing, then polling in 100 ms
        // steps waits for it to finish.
        Thread.sleep(2000);
        assertFalse(controller.get().isFinishing());
        TestHost.advanceUntil(Duration.ofMillis(100), 5000, () -> controller.get().isFinishing());
    }
}
