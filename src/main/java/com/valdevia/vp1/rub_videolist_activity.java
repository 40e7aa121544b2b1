/*
 * Shows the videos of one folder, chosen by the "id" extra and titled by the "name" extra, in a
 * RecyclerView that is either a one-column list or a two-column grid. onCreate loads the videos
 * through VideoLoader using the sort order saved in SettingsStore. The toolbar menu later changes
 * that order or the layout; each change saves the choice and rebuilds the adapter through
 * setupRecyclerView. A SearchView filters whichever adapter is attached as text is typed. A banner
 * ad is tried first from the Facebook library and, on error, from the Google ads library.
 */
package com.valdevia.vp1;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.valdevia.vp1.service.VIdeoInfo;

import java.util.ArrayList;
import java.util.List;

public class rub_videolist_activity extends AppCompatActivity {
    /**
     * Replaced on every setupRecyclerView call, so search filtering always acts on the adapter
     * attached at that moment.
     */
    public VidoListAdapter adapter;
    public FrameLayout contentFrame;
    /**
     * Starts empty and is replaced as a whole by VideoLoader.loadVideos in onCreate and in
     * setSortOrder.
     */
    public List<VIdeoInfo> videoList = new ArrayList();
    public VideoLoader videoRepository;
    public RecyclerView recyclerView;
    public SearchView searchView;
    public int savedTheme;
    public String folderId;
    /**
     * Full display width in pixels, read from real metrics in onCreate and passed to each new
     * adapter.
     */
    public int screenWidth;
    public SettingsStore prefs;
    FrameLayout googlelayout;
    private AdView fbbanneradview;
    private com.google.android.gms.ads.AdView gbannerAdview;

    public static void adjustContainerWidth(rub_videolist_activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        if (activity.contentFrame.getWidth() == ((float) ((int) (0.0f * density)))) {
            int widthPixels = displayMetrics.widthPixels;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs a fade-in for the incoming screen while this one slides out to the right.
        overridePendingTransition(R.anim.fade_in, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.videolist_activity);

        // Errors from ad setup are swallowed so the video list below still loads.
        try {
            facebookBanner();
        } catch (Exception e) {
        }
        findViewById(R.id.gamezope).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the link in Chrome as a custom tab
                    Intent intent = new Intent("android.intent.action.VIEW");

                    // The Custom Tabs session extra must be present, even with a null binder, for
                    // the browser to treat the intent as a custom tab rather than a plain page
                    // view.
                    Bundle iBundle = new Bundle();

                    iBundle.putBinder("android.support.customtabs.extra.SESSION", null);

                    intent.putExtras(iBundle);

                    intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", rub_videolist_activity.this.getResources().getColor(R.color.colorPrimary));

                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

                    // Tying the intent to the Chrome package means startActivity throws where
                    // Chrome is absent, and the catch below then drops the tap without any
                    // message.
                    intent.setPackage("com.android.chrome");
                    intent.setData(Uri.parse(JsonActivity.qureca));
                    startActivity(intent);
                } catch (Exception unused) {
                }
            }
        });

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the space taken by system bars, so this width can be larger than
        // the one getMetrics reports.
        defaultDisplay.getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;


        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        SettingsStore settings = SettingsStore.getInstance(this);
        this.savedTheme = settings.getTheme();

        setTitle(getIntent().getStringExtra("name"));
        this.prefs = SettingsStore.getInstance(getApplicationContext());
        findViewById(R.id.swipeToRefresh).setEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // folderId and videoRepository must both be set before the load below. A sort order that
        // was never saved reads as 0.
        this.folderId = getIntent().getStringExtra("id");
        this.videoRepository = new VideoLoader(this);



        Log.d("sasasas", "onCreate: --------------------"+folderId);
        this.videoList = this.videoRepository.loadVideos(this.folderId, this.prefs.prefs.getInt("sort_order", 0));
        // isViewType true selects the linear list and false selects the two-column grid.
        setupRecyclerView(this.prefs.isViewType());


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_toolbar, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        EditText editText = this.searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(Color.WHITE);
        ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.WHITE);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // With no IME action, the keyboard shows no search or go key for this field.
        this.searchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        this.searchView.setOnQueryTextListener(new QueryListener());
        MenuItem toggleItem = menu.findItem(R.id.toggle);
        // The icon shows the layout the toggle switches to: the grid icon while the list is shown,
        // and the list icon while the grid is shown.
        if (this.prefs.isViewType()) {
            toggleItem.setIcon(R.drawable.grid);
        } else {
            toggleItem.setIcon(R.drawable.list);
        }
        MenuItem menuItem = null;
        // Each stored order from 0 to 7 maps to one sort item. That item is checked so the menu
        // matches the order used by the last load.
        switch (this.prefs.prefs.getInt("sort_order", 0)) {
            case 0:
                menuItem = menu.findItem(R.id.dnf);
                break;
            case 1:
                menuItem = menu.findItem(R.id.dof);
                break;
            case 2:
                menuItem = menu.findItem(R.id.dulf);
                break;
            case 3:
                menuItem = menu.findItem(R.id.dusf);
                break;
            case 4:
                menuItem = menu.findItem(R.id.faz);
                break;
            case 5:
                menuItem = menu.findItem(R.id.fza);
                break;
            case 6:
                menuItem = menu.findItem(R.id.slf);
                break;
            case 7:
                menuItem = menu.findItem(R.id.ssf);
                break;
        }
        menuItem.setChecked(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.dnf:
                // Picking the order that is already checked does nothing, so videos are reloaded
                // only when the order really changes. The same pattern repeats for every sort item
                // below.
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(0);
                    break;
                }
                break;
            case R.id.dof:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(1);
                    break;
                }
                break;
            case R.id.dulf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(2);
                    break;
                }
                break;
            case R.id.dusf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(3);
                    break;
                }
                break;
            case R.id.faz:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(4);
                    break;
                }
                break;
            case R.id.fza:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(5);
                    break;
                }
                break;
            case R.id.slf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(6);
                    break;
                }
                break;
            case R.id.ssf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    setSortOrder(7);
                    break;
                }
                break;
            case R.id.toggle:
                // Flips the layout, updates the icon to offer the other layout, and commits the
                // new view_type at once so the choice persists.
                if (this.prefs.isViewType()) {
                    setupRecyclerView(false);
                    menuItem.setIcon(R.drawable.list);
                    this.prefs.prefs.edit().putBoolean("view_type", false).commit();
                    break;
                } else {
                    setupRecyclerView(true);
                    menuItem.setIcon(R.drawable.grid);
                    this.prefs.prefs.edit().putBoolean("view_type", true).commit();
                    break;
                }
            // The search item is consumed here because its action view handles the input itself.
            case R.id.search:
                return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Saves the order first, then reloads the folder with it and rebuilds the adapter in the
     * current layout. For example, 4 is the order the faz item stands for.
     */
    public final void setSortOrder(int sortOrder) {
        this.prefs.prefs.edit().putInt("sort_order", sortOrder).commit();
        this.videoList = this.videoRepository.loadVideos(this.folderId, sortOrder);
        setupRecyclerView(this.prefs.isViewType());
    }

    /**
     * Each call creates a fresh adapter over videoList and sets a new layout manager. true gives a
     * LinearLayoutManager with the adapter's list flag set; false gives a GridLayoutManager with
     * span 2.
     */
    public final void setupRecyclerView(Boolean isList) {
        this.recyclerView = findViewById(R.id.rec);
        this.recyclerView.setHasFixedSize(true);
        if (isList) {
            Log.d("sagar", "setupRecyclerView:---------------video list--- " + videoList.size());
            this.adapter = new VidoListAdapter(this, this.videoList, this.screenWidth, true);

            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            Log.d("sagar", "setupRecyclerView:---------------video list--- " + videoList.size());

            this.adapter = new VidoListAdapter(this, this.videoList, this.screenWidth, false);

            this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        this.recyclerView.setAdapter(this.adapter);
    }

    private void googleBanner() {
        // Runs only from the Facebook banner's onError, and places the Google banner in its own
        // container.
        this.googlelayout = findViewById(R.id.ad_view_container);
        this.gbannerAdview = new com.google.android.gms.ads.AdView(getApplicationContext());
        this.gbannerAdview.setAdUnitId(JsonActivity.gbanner);
        this.googlelayout.addView(this.gbannerAdview);
        loadBanner();
    }

    private void loadBanner() {
        // The builder marks one device as a test device, so that device receives test ads.
        AdRequest build = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        AdSize adSize = getAdSize();
        this.gbannerAdview.setAdSize(adSize);
        this.gbannerAdview.loadAd(build);
        this.gbannerAdview.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            // On failure, another banner layout is made visible in place of this one.
            public void onAdFailedToLoad(int i) {
                rub_videolist_activity.this.findViewById(R.id.startappbannerlayout).setVisibility(View.VISIBLE);
            }

            // Shows the admobad container, the same view the Facebook banner reveals on success.
            public void onAdLoaded() {
                rub_videolist_activity.this.findViewById(R.id.admobad).setVisibility(View.VISIBLE);
            }
        });
    }

    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // The width in dp is pixels divided by density; for example, 1080 px at density 2.625
        // gives 411 dp, the width used for the anchored adaptive size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    private void facebookBanner() {
        // Fixed 50 dp high banner, added to banner_container before any load so it can show once
        // filled.
        this.fbbanneradview = new AdView(this, JsonActivity.fbbanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.fbbanneradview);
        this.fbbanneradview.loadAd();
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            // Falls back to the Google banner when the Facebook banner fails
            public void onError(Ad ad, AdError adError) {
                rub_videolist_activity.this.googleBanner();
            }

            // Reveals the shared admobad container once the Facebook banner has content.
            public void onAdLoaded(Ad ad) {
                rub_videolist_activity.this.findViewById(R.id.admobad).setVisibility(View.VISIBLE);
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }


        };
        // This load carries the listener, so the error fallback and the reveal above depend on
        // this call.
        this.fbbanneradview.loadAd(this.fbbanneradview.buildLoadAdConfig().withAdListener(adListener).build());
    }



    /**
     * A changed query and a submitted query run the same steps. The recycled view pool is emptied
     * and the current adapter filters by the text. Returning false leaves the SearchView's default
     * handling in place.
     */
    public class QueryListener implements SearchView.OnQueryTextListener {
        public boolean onQueryTextChange(String str) {
            rub_videolist_activity.this.recyclerView.getRecycledViewPool().clear();
            rub_videolist_activity.this.adapter.filter(str);
            return false;
        }

        public boolean onQueryTextSubmit(String str) {
            rub_videolist_activity.this.recyclerView.getRecycledViewPool().clear();
            rub_videolist_activity.this.adapter.filter(str);
            return false;
        }
    }
}
