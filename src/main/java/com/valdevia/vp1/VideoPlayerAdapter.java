/*
 * Shows a playlist of videos as cards with a thumbnail, title and duration, and moves the shared
 * player to a video when its card is tapped. Binding stores each row's index in its holder, and
 * the click listener turns that index into a player seek. The row order must therefore match the
 * order of items in the player's playlist.
 */
package com.valdevia.vp1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valdevia.vp1.service.VIdeoInfo;

import java.util.List;

public class VideoPlayerAdapter extends RecyclerView.Adapter<VideoPlayerAdapter.PlaylistViewHolder> {
    public final Context context;
    public final List<VIdeoInfo> videoInfoList;
    public final SimpleExoPlayer player;
    public boolean enabled;

    public class PlaylistViewHolder extends RecyclerView.ViewHolder{
        public int position;
        public final TextView titleView,durationView;
        public final ImageView thumb;
        public PlaylistViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            titleView = itemView.findViewById(R.id.name);
            durationView = itemView.findViewById(R.id.duration);
            itemView.setOnClickListener(new SeekClickListener(this));
        }
        public class SeekClickListener  implements View.OnClickListener{
            /**
             * The holder argument is not kept; onClick reads position from the enclosing holder
             * instance instead.
             */
            public SeekClickListener(PlaylistViewHolder holder) {}

            @Override
            public final void onClick(View v) {
                // Seeks to the start (0 ms) of the player item whose index equals the row's last
                // bound position, so tapping row 3 plays the fourth item from its beginning.
                player.seekTo(position,0L);
            }
        }
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.playlist_card,parent,false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, final int position) {
        holder.position=position;
        RequestManager manager = Glide.with(context);
        if (manager != null) {
            manager
                    .load(videoInfoList.get(position).path)
                    .thumbnail(0.1f)
                    .into(holder.thumb);
            holder.titleView.setText(videoInfoList.get(position).name);
            holder.durationView.setText(videoInfoList.get(position).duration);
        }
    }

    @Override
    public int getItemCount() {
        return videoInfoList.size();
    }

    public VideoPlayerAdapter(Context context, List<VIdeoInfo> fileList, SimpleExoPlayer player) {
        this.context = context;
        this.videoInfoList = fileList;
        this.player = player;
    }

}
