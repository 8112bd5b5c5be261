/*
 * RecyclerView adapter for a preview row that shows at most the first four items of a given video
 * list. Each item gets a title and, when its URLs are not empty, a 300×150 poster and a 50×50
 * center-cropped logo. A tap on the item layout opens ActivityVideoDetail and a tap on the info
 * icon opens ActivityVideoInfo, each passing the folder and the tapped position; without Wi-Fi
 * either tap shows a toast instead.
 */
package com.poc.vistaraweb.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

import java.util.ArrayList;

public class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * The tapped position from videos is sent with this folder, so videos must keep the folder's
     * own order for the opened screen to show the same item.
     */
    VideoList.VideoFolder videoData;
    private Context context;
    private ArrayList<VideoItem> videos;
    boolean showTitle;
    boolean showLogo;

    public VideoThumbnailAdapter(Context context, VideoList.VideoFolder videoData, ArrayList<VideoItem> videos, boolean showTitle, boolean showLogo) {
        this.context = context;
        this.videos = videos;
        this.videoData = videoData;
        this.showLogo = showLogo;
        this.showTitle = showTitle;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View videoView = LayoutInflater.from(context).inflate(R.layout.item_video_thumbnail, parent, false);
        // The folder is handed to each holder once, when it is created, not bound per position.
        return new ThumbnailViewHolder(context, videoView, videoData);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        holder.titleView.setText(videos.get(position).getTitle());
        // Glide loads only when a URL is present; override(300, 150) decodes the poster at that
        // size in pixels.
        if (!StringUtils.isEmpty(videos.get(position).getPosterUrl())) {
            com.bumptech.glide.Glide.with(context).load(videos.get(position).getPosterUrl()).apply(new com.bumptech.glide.request.RequestOptions().override(300, 150)).into(holder.thumbnail);
        }
        if (!StringUtils.isEmpty(videos.get(position).getLogoUrl())) {
            // The logo is decoded at 50×50 and center-cropped to fill that square.
            com.bumptech.glide.Glide.with(context).load(videos.get(position).getLogoUrl()).apply(new com.bumptech.glide.request.RequestOptions().override(50, 50).centerCrop()).into(holder.logoView);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the row at four items: a list of 7 shows 4, a list of 3 shows 3, and an empty list
        // shows none.
        if (videos.size() <= 4) {
            return videos.size();
        } else {
            return 4;
        }
    }


    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        TextView titleView;
        ImageView logoView;
        LinearLayout itemLayout;

        ImageView infoButton;
        /**
         * This videoData is the constructor parameter, which hides the adapter's field;
         * onCreateViewHolder passes that same field in.
         */
        ThumbnailViewHolder(Context context, View itemView, VideoList.VideoFolder videoData) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.list_layout_custom);

            // The whole item layout takes the tap, and getAdapterPosition is read at tap time, so
            // it follows recycling.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isWifiConnected(context)) {
                        Intent intent = new Intent(context, ActivityVideoDetail.class);
                        intent.putExtra("data", videoData);
                        intent.putExtra("position", getAdapterPosition());
                        context.startActivity(intent);
                    }else{
                        // Unlike the grid adapter, a tap without Wi-Fi shows the
                        // wifinotconnectedmessage string as a toast.
                        CommonUtils.showToast(context,context.getString(R.string.wifinotconnectedmessage));
                    }
                }
            });
            infoButton = (ImageView) itemView.findViewById(R.id.imgInfo);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The info tap needs Wi-Fi here too, and shows the same toast without it.
                    if (NetworkUtils.isWifiConnected(context)) {
                        Intent intent = new Intent(context, ActivityVideoInfo.class);
                        intent.putExtra("data", videoData);
                        intent.putExtra("position", getAdapterPosition());
                        context.startActivity(intent);
                    }else{
                        CommonUtils.showToast(context,context.getString(R.string.wifinotconnectedmessage));
                    }
                }
            });
        }
    }
}
