/*
 * Binds a list of folder entries to rows and starts the video-list screen for the tapped entry.
 * onCreateViewHolder inflates the row layout chosen by isList, the holder constructor looks up
 * that layout's views and attaches the click listener, and onBindViewHolder fills the text and
 * stores the row index that the listener later uses to read filelist. filelist is kept by
 * reference, so changes made to it elsewhere appear only after the RecyclerView is notified.
 */
package com.valdevia.vp1;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists folder entries. isList picks the main_list row (card plus count) or the main_folder row
 * (folder icon). In both modes a tap opens rub_videolist_activity with the entry's folderId as
 * "id" and folderName as "name".
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>{
    public final Context context;
    /**
     * Shared with the caller, not copied; getItemCount and every lookup by position read this list
     * directly.
     */
    public final List<FolderDetails> filelist;
    public boolean isList;

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by each bind, so after recycling the click listener reads the entry the row now
         * shows; a holder rebound from row 0 to row 7 opens entry 7.
         */
        public int position;
        public ConstraintLayout cardLayout;
        public ImageView folderIcon;
        public final TextView nameView,durationView;
        public TextView countView;
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            durationView = itemView.findViewById(R.id.duration);
            // isList is read when each holder is built, so it must not change while holders
            // exist. Holders built with it false have no countView, and onBindViewHolder would use
            // that null field once isList is true.
            if (isList){
                countView = itemView.findViewById(R.id.count);
                cardLayout = itemView.findViewById(R.id.card);
                cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The application context only names the target class; the launch itself
                        // goes through the adapter's own context.
                        final Intent intent = new Intent(context.getApplicationContext(), rub_videolist_activity.class);
                        intent.putExtra("id",filelist.get(position).folderId);
                        intent.putExtra("name",filelist.get(position).folderName);
                        context.startActivity(intent);
                    }
                });
            }
            else {
                folderIcon = itemView.findViewById(R.id.folder_click);
                folderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(context.getApplicationContext(), rub_videolist_activity.class);
                        intent.putExtra("id",filelist.get(position).folderId);
                        intent.putExtra("name",filelist.get(position).folderName);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without attaching (false) because RecyclerView adds the row itself; the layout
        // must match isList, since the holder looks up card or folder_click in it and sets a
        // listener on the result.
        final View view = isList ? layoutInflater.inflate(R.layout.main_list,parent,false):layoutInflater.inflate(R.layout.main_folder,parent,false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        holder.position=position;
        holder.nameView.setText(filelist.get(position).folderName);
        holder.durationView.setText(filelist.get(position).folderCount);
        if (isList) holder.countView.setText(filelist.get(position).folderCount);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size, so an empty list shows no rows.
        return filelist.size();
    }

    /**
     * isList is stored once here; both onCreateViewHolder and the holder constructor depend on it.
     */
    public VideoAdapter(Context context, List<FolderDetails> fileList,int type, boolean isList) {
        this.context = context;
        this.filelist = fileList;
        this.isList = isList;
    }

}
