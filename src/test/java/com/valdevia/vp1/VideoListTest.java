package com.valdevia.vp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdevia.vp1.service.VIdeoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** One folder's video list, opened as the folder list opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Seconds since the epoch for noon UTC on that day, so the date shown stays 2023-11-15 in any
     * zone within eleven hours of UTC.
     */
    private static final long NOV_15_2023 = 1700049600L;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File movies, alpha, beta, gamma;
    private rub_videolist_activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // What the splash screen sets up from the config server when live is "1".
        JsonActivity.gbanner = "ca-app-pub-3940256099942544/6300978111";
        JsonActivity.ginter = "ca-app-pub-3940256099942544/1033173712";
        // Initialized before any list opens, because each opened list loads a Google banner in its
        // chain.
        com.google.android.gms.ads.MobileAds.initialize(RuntimeEnvironment.getApplication(), "ca-app-pub-3940256099942544~3347511713");
        TestHost.registerMedia();
        movies = new File(temp.getRoot(), "Movies");
        // Each file lasts one second; the list shows the duration column of the rows below, not
        // the file's real length.
        alpha = TestHost.media(movies, "alpha.wav", 1);
        beta = TestHost.media(movies, "beta.wav", 1);
        gamma = TestHost.media(movies, "gamma.wav", 1);
        // The rows are chosen so that each format branch shows. beta has 3725000 ms (1 h 2 min 5
        // s) and 1572864 bytes (1.5 MB). gamma has no duration and 3 GiB. The dates give the
        // newest-first order beta, gamma, alpha.
        TestHost.addVideo(alpha, 5000L, 2048, NOV_15_2023 - 100);
        TestHost.addVideo(beta, 3725000L, 1572864, NOV_15_2023);
        TestHost.addVideo(gamma, null, 3L << 30, NOV_15_2023 - 50);
        activity = open();
    }

    /**
     * Every opened list runs the banner chain: the Audience Network banner fails here, then the
     * Google one, and the StartApp banner shows. The Google SDK's shared threads also need that
     * load ended before the next test.
     */
    @After
    public void bannerChainEndsInTheStartAppBanner() throws Exception {
        View banner = activity.findViewById(R.id.startappbannerlayout);
        TestHost.advanceUntil(Duration.ofSeconds(1), 60000, () -> banner.getVisibility() == View.VISIBLE);
    }

    private rub_videolist_activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), rub_videolist_activity.class)
                .putExtra("id", TestHost.bucketId(movies)).putExtra("name", "Movies");
        rub_videolist_activity opened = Robolectric.buildActivity(rub_videolist_activity.class, intent).setup().get();
        // Runs 100 ms of main-looper work posted during setup before a test reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return opened;
    }

    private View row(int position) {
        // Lays the list out at 720×1280 so the RecyclerView binds its rows; without a layout
        // findViewHolderForAdapterPosition gives null and itemView throws.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 720, 1280);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<VIdeoInfo> videos) {
        return videos.stream().map(video -> video.name).collect(Collectors.toList());
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar2)).getMenu();
    }

    private static void clickPopupItem(int position) {
        // Works whether the popup's content is the ListView itself or holds one under
        // android.R.id.list; the item click passes no view and id 0.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) content.findViewById(android.R.id.list);
        list.performItemClick(null, position, 0);
    }

    /** Holds a finger on the row past the long-press time, then lifts it, as a user does. */
    private static void longPress(View row) {
        // Both events share the down time. Idling one second between them goes past the long-press
        // timeout, and the final idle runs whatever the release posts.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the latest dialog to be an AppCompat AlertDialog; any other kind throws
     * ClassCastException.
     */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheFolderVideosNewestFirst() throws Exception {
        View first = row(0);
        assertEquals("Movies", ((Toolbar) activity.findViewById(R.id.toolbar2)).getTitle().toString());
        // Newest first: beta at NOV_15_2023, then gamma 50 s older, then alpha 100 s older.
        assertEquals(List.of("beta.wav", "gamma.wav", "alpha.wav"), names(activity.adapter.filteredList));
        assertEquals("beta.wav", text(first, R.id.name));
        // 3725000 ms is 1 h 2 min 5 s, which is shown with an hours field.
        assertEquals("01:02:05", text(first, R.id.duration));
        // 1572864 bytes divided by 1048576 is 1.5.
        assertEquals("Size: 1.5 MB", text(first, R.id.size));
        assertEquals("Modified: 2023-11-15", text(first, R.id.date));
    }

    @Test
    public void loaderFormatsDurationAndSize() {
        // With 4 as its second argument the loader returns name order, which TestHost.threeVideos
        // also relies on.
        List<VIdeoInfo> videos = new VideoLoader(activity).loadVideos(TestHost.bucketId(movies), 4);
        assertEquals(List.of("alpha.wav", "beta.wav", "gamma.wav"), names(videos));
        // Under an hour there is no hours field, so 5000 ms gives 00:05; a null duration stays
        // null.
        assertEquals("00:05", videos.get(0).duration);
        assertEquals("01:02:05", videos.get(1).duration);
        assertNull(videos.get(2).duration);
        // Whole sizes carry no decimals: 2048 bytes is 2 KB and 3 << 30 bytes is 3 GB.
        assertEquals("2 KB", videos.get(0).size);
        assertEquals("1.5 MB", videos.get(1).size);
        assertEquals("3 GB", videos.get(2).size);
        assertEquals(alpha.getAbsolutePath(), videos.get(0).path);
    }

    @Test
    public void sortItemReloadsInThatOrderAndIsCheckedNextTime() {
        // On a first open dnf is the checked sort; choosing ssf stores 7 under sort_order and
        // reloads at once.
        assertTrue(menu().findItem(R.id.dnf).isChecked());
        activity.onOptionsItemSelected(menu().findItem(R.id.ssf));
        assertEquals(List.of("alpha.wav", "beta.wav", "gamma.wav"), names(activity.adapter.filteredList));
        assertEquals(7, activity.prefs.prefs.getInt("sort_order", 0));

        // Reopening reads sort_order back, so the list keeps ssf's order and ssf is checked.
        activity = open();
        assertEquals(List.of("alpha.wav", "beta.wav", "gamma.wav"), names(activity.adapter.filteredList));
        assertTrue(menu().findItem(R.id.ssf).isChecked());
    }

    @Test
    public void toggleSwitchesToGridAndTheGridIsShownNextTime() {
        activity.onOptionsItemSelected(menu().findItem(R.id.toggle));
        assertTrue(activity.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // isViewType false stands for the grid here, and the reopen below shows the choice
        // outlives the activity.
        assertFalse(activity.prefs.isViewType());

        activity = open();
        assertTrue(activity.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        activity.onOptionsItemSelected(menu().findItem(R.id.toggle));
        // GridLayoutManager extends LinearLayoutManager, so the next check on its own would also
        // pass for the grid.
        assertFalse(activity.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(activity.recyclerView.getLayoutManager() instanceof LinearLayoutManager);
    }

    @Test
    public void searchFiltersByNameAndClearingRestoresTheList() {
        // Only "gamma" contains "mm". The assertions right after setQuery require that filtering
        // is done by the time setQuery returns.
        activity.searchView.setQuery("mm", false);
        assertEquals(List.of("gamma.wav"), names(activity.adapter.filteredList));
        assertEquals("gamma.wav", text(row(0), R.id.name));
        // An empty query restores all three rows.
        activity.searchView.setQuery("", false);
        assertEquals(3, activity.adapter.getItemCount());

        // The adapter's Filter works off the UI thread: only publishResults may swap the rows.
        VidoListAdapter.VideoFilter filter = activity.adapter.new VideoFilter();
        // performFiltering only computes the results; the adapter keeps three rows until
        // publishResults runs.
        var results = filter.performFiltering("mm");
        assertEquals(3, activity.adapter.getItemCount());
        filter.publishResults("mm", results);
        assertEquals(List.of("gamma.wav"), names(activity.adapter.filteredList));
    }

    @Test
    public void popupSharesTheVideoAndDeletesItOnlyWhenConfirmed() {
        // Row 1 is gamma in newest-first order, and the popup is opened anew for each action. Item
        // 0 shares the video; item 1 asks before deleting.
        row(1).findViewById(R.id.extra).performClick();
        clickPopupItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream is the file path parsed as a Uri, not a content Uri.
        assertEquals(Uri.parse(gamma.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row(1).findViewById(R.id.extra).performClick();
        clickPopupItem(1);
        // Cancelling keeps both the row and the file.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, activity.adapter.getItemCount());
        assertTrue(gamma.exists());

        row(1).findViewById(R.id.extra).performClick();
        clickPopupItem(1);
        // Confirming removes the row, and the store's delete removes the file as well, so a new
        // loader finds two rows.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("beta.wav", "alpha.wav"), names(activity.adapter.filteredList));
        assertFalse(gamma.exists());
        assertEquals(2, new VideoLoader(activity).loadVideos(TestHost.bucketId(movies), 0).size());
    }

    @Test
    public void multiSelectCountsTapsAndEndsWhenTheLastIsDeselected() {
        // A long press starts the action mode with row 0 selected; while it lasts, each tap
        // toggles a row.
        longPress(row(0));
        assertEquals("1 selected", activity.adapter.actionMode.getTitle().toString());
        row(1).performClick();
        assertEquals("2 selected", activity.adapter.actionMode.getTitle().toString());
        row(1).performClick();
        // Deselecting the last selected row ends the action mode and leaves selection mode.
        row(0).performClick();
        assertNull(activity.adapter.actionMode);
        assertFalse(activity.adapter.selectionMode);
    }

    @Test
    public void multiSelectPlaysTheSelectedRowsOfTheSearchAndDeletesThem() {
        // With the search on, gamma is the only row, so it sits at position 0 of the filtered
        // list.
        activity.searchView.setQuery("mm", false);
        row(0).performLongClick();
        VidoListAdapter adapter = activity.adapter;
        // Clicks the action item through the callback, as the action mode's own menu would.
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.play));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(rub_videoplayer_activity.class.getName(), player.getComponent().getClassName());
        // Play hands over only the selected rows, here just gamma at position 0.
        assertEquals(List.of("gamma.wav"), names((List<VIdeoInfo>) player.getSerializableExtra("list")));
        assertEquals(0, player.getIntExtra("position", -1));

        activity.searchView.setQuery("", false);
        // With the search cleared, rows 0 and 2 are beta and alpha.
        row(0).performLongClick();
        row(2).performClick();
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.delete));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting both leaves only gamma, removes their files and ends the action mode.
        assertEquals(List.of("gamma.wav"), names(activity.adapter.filteredList));
        assertFalse(beta.exists() || alpha.exists());
        assertNull(adapter.actionMode);

        // Deleting from a filtered view also removes the row from the whole list, so after the
        // search is cleared nothing is left.
        activity.searchView.setQuery("mm", false);
        row(0).performLongClick();
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.delete));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        activity.searchView.setQuery("", false);
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void tapShowsLoadingRunsTheAdChainThenOpensThePlayer() throws Exception {
        // Row 2 is alpha; the tap shows a loading dialog before the player opens.
        row(2).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());

        // Waits in 1 s steps, for up to 60 s of real time, until the ad chain ends by starting the
        // player.
        TestHost.advanceUntil(Duration.ofSeconds(1), 60000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(rub_videoplayer_activity.class.getName(), player.getComponent().getClassName());
        // The player gets the whole list of three and the tapped position 2, and by then the
        // loading dialog is closed.
        assertEquals(2, player.getIntExtra("position", -1));
        assertEquals(3, ((List<?>) player.getSerializableExtra("list")).size());
        assertFalse(loading.isShowing());
    }

    @Test
    public void gameLinkOpensTheConfiguredLinkAsChromeCustomTab() {
        // Set here because no splash screen ran to fill it.
        JsonActivity.qureca = "https://www.example.com/games";
        activity.findViewById(R.id.gamezope).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(JsonActivity.qureca), tab.getData());
        // The tab is aimed at Chrome, and the session extra marks the intent as a custom tab.
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }
}
