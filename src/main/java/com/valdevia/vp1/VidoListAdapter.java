/*
 * Shows a list of video entries as rows or tiles and handles search, multi-select, sharing and
 * deleting them, with an interstitial ad shown before the player opens. Two lists drive it:
 * originalList holds every entry and filteredList holds what is on screen, and every position
 * stored in holders and in selectedItems indexes filteredList. Tapping a row stores a player
 * Intent in a shared field and starts the ad chain; the Intent is launched from the ad callbacks
 * rather than from the tap. A long press starts an action mode that turns on selection mode, and
 * ending that mode clears all selection state.
 */
package com.valdevia.vp1;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.valdevia.vp1.service.VIdeoInfo;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds video entries to rows and owns their selection, filtering and ad-then-play flow.
 */
public class VidoListAdapter extends RecyclerView.Adapter<VidoListAdapter.ViewHolder> {
    public final Context context;
    /**
     * The caller's list object itself is kept, not a copy, and deletions remove entries from it.
     */
    public final List<VIdeoInfo> originalList;
    public final int tileHeight;
    public final Boolean showDetails;
    /**
     * One callback instance is reused for every action mode this adapter starts.
     */
    public final ActionMode.Callback actionModeCallback = new ActionModeCallback();
    /**
     * Keys are positions in filteredList; deselected keys are deleted rather than set to false, so
     * size() equals the number of selected rows.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public InterstitialAd facebookAd;
    /**
     * Non-null only while the selection action bar is showing; onDestroyActionMode sets it back to
     * null.
     */
    public ActionMode actionMode;
    /**
     * Player Intent built by the latest row tap and started by whichever ad callback ends the ad
     * flow.
     */
    public Intent intent;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Decides in onBindViewHolder whether a row shows its overflow button or its checkbox.
     */
    public boolean selectionMode = false;
    /**
     * Displayed list, which is the same object as originalList whenever no search text is applied.
     */
    public List<VIdeoInfo> filteredList;
    /**
     * Progress dialog opened by facebookload and dismissed by the ad callbacks.
     */
    ProgressDialog loading = null;

    public VidoListAdapter(Context context, List<VIdeoInfo> items, int tileHeight, boolean showDetails) {
        this.context = context;
        this.originalList = items;
        this.tileHeight = tileHeight;
        // Both list fields start out as the same list object.
        this.filteredList = items;
        this.showDetails = showDetails;
    }

    /**
     * Case-insensitive substring match on name. An empty constraint restores originalList
     * itself rather than a copy.
     */
    public void filter(String constraint) {

        // Example: "Cat" matches "my cat.mp4" because both sides are lower-cased before the
        // substring test.
        String charString = constraint.toString();
        if (charString.isEmpty()) {
            filteredList = originalList;
        } else {

            // This local list shadows the field and is only assigned to it once the loop has
            // finished.
            List<VIdeoInfo> filteredList = new ArrayList<>();
            for (VIdeoInfo row : originalList) {
                if (row.name.toLowerCase().contains(charString.toLowerCase())) {
                    filteredList.add(row);
                }
            }

            this.filteredList = filteredList;
        }

        // The set of rows can change arbitrarily, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Returns a new filter on each call; its results reach the list through publishResults.
     */
    public Filter getFilter() {
        return new VideoFilter();
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recycled holders are bound to new rows, so the position their click listeners use is
        // refreshed on every bind.
        holder.position = position;
        holder.nameView.setText(filteredList.get(position).name);
        holder.durationView.setText(filteredList.get(position).duration);
        // The size and date views exist only in the detailed layout, where the holder looks them
        // up.
        if (showDetails) {
            holder.sizeView.setText(String.format("Size: %s", filteredList.get(position).size));
            holder.dateView.setText(String.format("Modified: %s", filteredList.get(position).date));
        }

        // Glide loads the frame from the file path; thumbnail(0.1f) first shows a copy at one
        // tenth of the size.
        Glide.with(context).load(filteredList.get(position).path).thumbnail(0.1f).into(holder.thumbnail);
        // INVISIBLE rather than GONE keeps the slot's space, so rows do not reflow when selection
        // mode toggles.
        if (selectionMode) {
            holder.extraButton.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.extraButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        // A recycled holder may still show the previous row's checked state, so both states are
        // always set.
        if (selectedItems.get(position)) {
            holder.itemView.setSelected(true);
            holder.checkBox.setChecked(true);
        } else {
            holder.itemView.setSelected(false);
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Tiles size their thumbnail to half the tile height by integer division: a tileHeight of
        // 401 gives 200.
        if (showDetails) {
            view = layoutInflater.inflate(R.layout.video_list, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.video_tile, parent, false);
            ImageView thumb = view.findViewById(R.id.thumb);
            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            lp.height = this.tileHeight / 2;
            thumb.setLayoutParams(lp);
        }
        return new ViewHolder(view);
    }

    /**
     * Opens a progress dialog, loads the Facebook interstitial and shows it once loaded; closing
     * it starts the stored Intent, and a load error hands over to googleAds.
     */
    public void facebookload() {
        loading = ProgressDialog.show(context, "", "Loading...", true);
        // The ad unit id comes from JsonActivity.fbinter.
        facebookAd = new InterstitialAd(context, JsonActivity.fbinter);
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (loading != null) {
                    loading.dismiss();
                }
                // The Intent was stored by the row tap just before facebookload was called.
                context.startActivity(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The progress dialog stays open here; the Google ad callbacks dismiss it.
                googleAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookAd.loadAd();

        // Adds a second attempt to show the ad 100 ms after loading starts, alongside the
        // onAdLoaded path.
        showDelayedAd();
    }

    public final void showDelayedAd() {
        // A Handler created without a Looper uses the calling thread's Looper; here that is the UI
        // thread, because the caller is a click listener.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Shows the ad only if it has loaded and has not been invalidated; otherwise this
                // single check ends without doing anything.
                if (facebookAd != null && facebookAd.isAdLoaded() && !facebookAd.isAdInvalidated()) {
                    facebookAd.show();
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Fallback after a Facebook error: loads a Google interstitial, shows it when it is ready, and
     * starts the player when it closes or fails to load.
     */
    void googleAds() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        // The ad unit id comes from JsonActivity.ginter.
        mInterstitialAd.setAdUnitId(JsonActivity.ginter);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (loading != null) {
                    loading.dismiss();
                }
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (loading != null) {
                    loading.dismiss();
                }
                // If the Google ad also fails, a StartApp ad is shown and the player is started
                // right after.
                StartAppAd.showAd(context);
                context.startActivity(intent);


            }

            @Override
            public void onAdClosed() {
                // Closing the shown Google ad is what finally opens the player.
                context.startActivity(intent);

            }
        });
    }

    /**
     * Holds one row's views and attaches its tap, long-press and overflow-menu handlers, all of
     * which use the bound position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView durationView;
        public final ImageView thumbnail;
        public final ImageView extraButton;
        public final CheckBox checkBox;
        public TextView sizeView;
        public TextView dateView;
        public int position;


        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumb);
            extraButton = view.findViewById(R.id.extra);
            nameView = view.findViewById(R.id.name);
            durationView = view.findViewById(R.id.duration);
            checkBox = view.findViewById(R.id.delete);
            // Outside the detailed layout these two views stay null.
            if (showDetails) {
                sizeView = view.findViewById(R.id.size);
                dateView = view.findViewById(R.id.date);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode, a tap passes the whole displayed list and this row's
                    // index to the player, but only after the ad flow finishes.
                    if (!selectionMode) {

                        intent = new Intent(context, rub_videoplayer_activity.class);
                        intent.putExtra("list", (Serializable) filteredList);
                        intent.putExtra("position", position);
                        facebookload();
                    } else {
                        // In selection mode a tap toggles this row. Deselecting the last row
                        // finishes the action mode, whose onDestroyActionMode clears the
                        // selection, so the title update is skipped.
                        if (selectedItems.get(position)) {
                            view.setSelected(false);
                            checkBox.setChecked(false);
                            selectedItems.delete(position);
                            if (selectedItems.size() == 0) {
                                actionMode.finish();
                                notifyDataSetChanged();
                                return;
                            }
                        } else {
                            view.setSelected(true);
                            checkBox.setChecked(true);
                            selectedItems.put(position, true);
                        }

                        // Example title with three rows picked: "3 selected".
                        actionMode.setTitle(String.format("%d selected", selectedItems.size()));
                    }
                }
            });

            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overflow menu offers delete and share for this single row.
                    PopupMenu popup = new PopupMenu(context, extraButton);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
                                    builder.setTitle("Delete video from device?");
                                    builder.setMessage("Video will be deleted permanently from device.");
                                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The file path is read at confirm time, using the
                                            // holder's current position.
                                            File file = new File(filteredList.get(position).path);
                                            String[] fileArray = new String[]{file.getAbsolutePath()};
                                            ContentResolver contentResolver = context.getContentResolver();
                                            Uri uri = MediaStore.Files.getContentUri("external");
                                            // Removes the MediaStore row whose DATA column equals
                                            // the absolute path, then the file itself if it is
                                            // still on disk.
                                            contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", fileArray);
                                            if (file.exists())
                                                file.delete();
                                            // Removed from the unfiltered list too, so clearing a
                                            // search does not bring it back. Later rows are rebound
                                            // so that their stored position shifts down by one.
                                            originalList.remove(filteredList.remove(position));
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, filteredList.size());
                                        }
                                    });
                                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Closes the dialog without deleting anything.
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                    break;
                                case R.id.share:
                                    // This local Intent shadows the adapter's intent field, so a
                                    // pending player Intent is left untouched.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    // The stored path is parsed directly as the stream Uri.
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filteredList.get(position).path));
                                    // The video name is used as both the share text and the
                                    // subject.
                                    intent.putExtra(Intent.EXTRA_TEXT, filteredList.get(position).name);
                                    intent.putExtra(Intent.EXTRA_SUBJECT, filteredList.get(position).name);
                                    context.startActivity(Intent.createChooser(intent, "Share Video"));
                                    break;
                            }

                            // Every menu item counts as handled.
                            return true;
                        }
                    });

                    popup.show();
                }
            });

            // A long press enters selection mode, starting the action bar on the first press, and
            // toggles this row like a tap would in that mode.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actionMode == null) {
                        // The cast requires the adapter to be created with an AppCompatActivity as
                        // its context; any other Context throws ClassCastException.
                        AppCompatActivity activity = (AppCompatActivity) context;
                        actionMode = activity.startSupportActionMode(actionModeCallback);
                        // selectionMode is set just below, before the queued layout pass rebinds
                        // the rows to show their checkboxes.
                        notifyDataSetChanged();
                    }

                    selectionMode = true;
                    if (selectedItems.get(position)) {
                        checkBox.setChecked(false);
                        view.setSelected(false);
                        selectedItems.delete(position);
                        if (selectedItems.size() == 0) {
                            // Removing the only selected row ends the action mode at once.
                            actionMode.finish();
                            return true;
                        }
                    } else {
                        checkBox.setChecked(true);
                        view.setSelected(true);
                        selectedItems.put(position, true);
                    }

                    actionMode.setTitle(String.format("%d selected", selectedItems.size()));
                    // Consumed, so the tap that ends the long press does not toggle the row back.
                    return true;
                }
            });
        }
    }

    /**
     * Asynchronous form of filter with the same case-insensitive name matching.
     */
    public class VideoFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread, so the result goes to publishResults and the
            // displayed list is left alone here.
            FilterResults filterResults = new FilterResults();
            String charString = constraint.toString();
            if (charString.isEmpty()) {
                // An empty query hands back originalList itself.
                filterResults.values = originalList;
            } else {

                List<VIdeoInfo> filteredList = new ArrayList<>();
                for (VIdeoInfo row : originalList) {
                    if (row.name.toLowerCase().contains(charString.toLowerCase())) {
                        filteredList.add(row);
                    }
                }

                filterResults.values = filteredList;
            }

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast holds because performFiltering only ever stores a List in values.
            filteredList = (List<VIdeoInfo>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Drives the selection action bar: play or delete the selected rows, and reset everything when
     * it closes.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the action mode show with the context menu.
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu never changes after it is created, so false reports nothing updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // SparseBooleanArray keys iterate in ascending order, so selecting rows 4 then 1
                // still gives a play list of row 1 followed by row 4.
                case R.id.play:
                    List<VIdeoInfo> videoList = new ArrayList<>();
                    // Selection keys are positions in the displayed list.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        videoList.add(filteredList.get(selectedItems.keyAt(i)));
                    }

                    // The action mode is finished only after videoList is built, because finishing
                    // it clears selectedItems.
                    actionMode.finish();
                    context.startActivity(new Intent(context, rub_videoplayer_activity.class)
                            .putExtra("list", (Serializable) videoList).putExtra("position", 0));

                    break;
                case R.id.delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete videos from device?");
                    // Example message with two rows selected: "2 videos will be deleted
                    // permanently from device."
                    builder.setMessage(selectedItems.size() + " videos will be deleted permanently from device.");
                    builder.setPositiveButton("DELETE", new DeleteConfirmListener());
                    builder.setNegativeButton("CANCEL", new CancelListener(this));
                    builder.show();
                    break;
                default:
                    // Any other item is left unhandled.
                    return false;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaves selection mode, drops the action bar reference and all selected keys, then
            // rebinds every row to hide the checkboxes.
            selectionMode = false;
            actionMode = null;
            selectedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Deletes the selected videos in two passes: first the MediaStore rows and files, then the
         * list entries.
         */
        public class DeleteConfirmListener implements DialogInterface.OnClickListener {
            @Override
            public final void onClick(DialogInterface dialog, int id) {

                // Files are deleted before any list entry is removed, so every keyAt index still
                // points to the right video.
                for (int i = 0; i < selectedItems.size(); i++) {
                    File file = new File(filteredList.get(selectedItems.keyAt(i)).path);
                    String[] fileArray = new String[]{file.getAbsolutePath()};
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri = MediaStore.Files.getContentUri("external");
                    contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", fileArray);
                    if (file.exists())
                        file.delete();
                }

                // Walks from the end so that each removal leaves the lower indexes still to be
                // checked unchanged. With 1 and 3 selected, removing 3 first keeps index 1 valid.
                // Each video also leaves the unfiltered list, so clearing a search does not bring
                // it back.
                for (int i = filteredList.size() - 1; i > -1; i--) {
                    if (selectedItems.get(i)) {
                        originalList.remove(filteredList.remove(i));
                    }
                }

                notifyDataSetChanged();
                // Finishing the action mode clears the selection through onDestroyActionMode.
                actionMode.finish();
            }
        }

        /**
         * Dismisses the bulk-delete dialog; the callback passed to the constructor is not used.
         */
        public class CancelListener implements DialogInterface.OnClickListener {
            public CancelListener(ActionModeCallback callback) {
            }

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Closing the dialog keeps both the videos and the current selection.
                dialog.cancel();
            }
        }
    }
}
