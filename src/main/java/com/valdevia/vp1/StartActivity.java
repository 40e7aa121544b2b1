/*
 * Asks for storage read permission when created and, once it is granted (at once or in the
 * permission callback), queries MediaStore videos sorted by bucket display name. It groups the
 * rows by bucket ID in first-seen order and counts the videos in each bucket. It then hands one
 * FolderDetails per bucket to a VideoAdapter built with mode 0. The layout is chosen from
 * SettingsStore each time loadFolders runs. If permission is refused, the RecyclerView is left
 * with no adapter.
 */
package com.valdevia.vp1;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's video folders, one row per MediaStore bucket, as a list or a 2-column grid
 * by SettingsStore.isMainViewType(). Back opens ThankActivity.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            // Request code 1 is never checked in onRequestPermissionsResult, so any permission
            // result on this activity can trigger loadFolders.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission was requested, so only the first result matters. An empty result
        // array (a dismissed dialog) or a denial leaves the screen empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity does not finish and stays on the back stack
        // beneath ThankActivity.
        startActivity(new Intent(this, ThankActivity.class));
    }

    private void loadFolders() {
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        // Sorting by display name is what orders the folders alphabetically, and the
        // LinkedHashMaps below keep that order. For example, "Camera" is listed before "Movies".
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        Map<String, FolderDetails> folders = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        // A null cursor, from a failed query, yields an empty folder list rather than an error.
        while (cursor != null && cursor.moveToNext()) {
            String bucketId = cursor.getString(0);
            // The first row of each bucket creates its entry, so the folder name comes from that
            // row.
            if (!folders.containsKey(bucketId)) {
                FolderDetails folder = new FolderDetails();
                folder.folderId = bucketId;
                folder.folderName = cursor.getString(1);
                folders.put(bucketId, folder);
                counts.put(bucketId, 0);
            }
            // Every row, the first included, adds one. Two videos in one bucket therefore give a
            // count of 2.
            counts.put(bucketId, counts.get(bucketId) + 1);
        }
        if (cursor != null) cursor.close();
        for (FolderDetails folder : folders.values()) {
            // The count is stored as text because FolderDetails holds it as a String for display.
            folder.folderCount = String.valueOf(counts.get(folder.folderId));
        }

        boolean isList = SettingsStore.getInstance(this).isMainViewType();
        RecyclerView recyclerView = findViewById(R.id.rec);
        recyclerView.setLayoutManager(isList ? new LinearLayoutManager(this) : new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new VideoAdapter(this, new ArrayList<>(folders.values()), 0, isList));
    }
}
