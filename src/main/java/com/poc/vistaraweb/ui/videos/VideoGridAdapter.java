/*
 * RecyclerView adapter that shows every video in a VideoFolder as a grid cell with a poster, title
 * and logo loaded through Glide. Each holder wires two taps. The poster opens ActivityVideoDetail
 * while Wi-Fi is connected, and the info icon opens ActivityVideoInfo. Both pass the whole folder
 * and the cell's adapter position.
 */
package com.poc.vistaraweb.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.poc.vistaraweb.helper.NetworkUtils;
import com.vuscreen.common.rider.R;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.GridViewHolder> {

    private Context context;
    private VideoList.VideoFolder videoData;

    public VideoGridAdapter(Context context, VideoList.VideoFolder videoData) {
        this.context = context;
        this.videoData = videoData;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View videoView = LayoutInflater.from(context).inflate(R.layout.item_videos_grid, parent, false);
        // The context passed on to each holder is the one its tap listeners use to start
        // activities.
        return new GridViewHolder(context, videoView);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // Glide.with(context) ties these loads to that context's lifecycle, which for
        // ActivtySeeAll is the hosting activity.
        com.bumptech.glide.Glide.with(context).load(videoData.getVideos().get(position).getPosterUrl()).into(holder.thumbnail);
        holder.titleView.setText(videoData.getVideos().get(position).getTitle());
        com.bumptech.glide.Glide.with(context).load(videoData.getVideos().get(position).getLogoUrl()).into(holder.logoView);
    }

    @Override
    public int getItemCount() {
        // Shows the whole list, so the count always matches the folder's video list.
        return videoData.getVideos().size();
    }

    /**
     * An inner class, so its listeners read the adapter's current videoData field when tapped.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, infoButton, logoView;
        TextView titleView;

        public GridViewHolder(Context context, View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            infoButton = (ImageView) itemView.findViewById(R.id.imgInfo);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);

            // Listeners are set once per holder and read getAdapterPosition at tap time, so a
            // recycled holder opens the video it is showing now.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without Wi-Fi the poster tap is ignored and no message is shown.
                    if (NetworkUtils.isWifiConnected(context)) {
                        Intent intent = new Intent(context, ActivityVideoDetail.class);
                        intent.putExtra("data", videoData);
                        intent.putExtra("position", getAdapterPosition());
                        context.startActivity(intent);
                    }
                }
            });

            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The info screen opens without the Wi-Fi check that the poster tap has.
                    Intent intent = new Intent(context, ActivityVideoInfo.class);
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("data", videoData);
                    context.startActivity(intent);
                }
            });
        }
    }
}
