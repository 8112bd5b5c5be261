/*
 * Drives the vertical list of the videos screen with one item per folder: position 0 becomes a
 * banner carousel of the first folder's videos, and every later position a titled horizontal strip
 * of thumbnails. getItemViewType picks the type from the position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the holder according to its class. The banner shares
 * the screen's SwipeRefreshLayout, switching pull-to-refresh off while it is touched. Row holders
 * capture the same folder list so their See All link can open the folder for the row's current
 * position, again only over Wi-Fi.
 */
package com.poc.vistaraweb.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.vuscreen.common.rider.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class VideosAdapter extends RecyclerView.Adapter {

    /**
     * The list owned by the VideoList passed in; the row holders look up folders in it when See
     * All is tapped.
     */
    private ArrayList<VideoList.VideoFolder> folders;
    private Context context;
    /**
     * Disabled and re-enabled from the banner's touch listener so a sideways swipe does not start
     * a refresh.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Index of the banner page last selected, set by the page-change listener.
     */
    int currentPage = 0;
    int lastPosition = 0;


    public VideosAdapter(Context context, VideoList videoList, SwipeRefreshLayout swipeRefresh) {
        Log.i("test", "AdapterVideos" + videoList.getFolders() + "....");
        this.context = context;
        folders = videoList.getFolders();
        this.swipeRefresh = swipeRefresh;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than 0, 1 or 2.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                View bannerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activtiy_banner, parent, false);
                // The banner holder only looks up its pager and indicator; the folders and context
                // are passed but unused.
                viewHolder = new BannerViewHolder(bannerView, folders, context);
                break;

            case 1:
                View folderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_videos, parent, false);
                viewHolder = new VideoRowViewHolder(folderView, folders, context);
                break;

            case 2:
                View progressView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_progress, parent, false);
                viewHolder = new ProgressViewHolder(progressView);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BannerViewHolder) {

            // The pager is built from the folder at this position, which is folder 0; with 5
            // videos it shows 5 pages, and each tap passes folder 0 and the page index.
            BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(context, folders.get(position).getVideos(), folders.get(position));

            ((BannerViewHolder) holder).viewPager.setAdapter(bannerAdapter);
            ((BannerViewHolder) holder).indicator.setViewPager(((BannerViewHolder) holder).viewPager);


            ((BannerViewHolder) holder).viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

                }

                @Override
                public void onPageSelected(int pos) {

                    // A single field for the adapter, so a later bind of the banner shares the
                    // same value.
                    currentPage = pos;

                }

                @Override
                public void onPageScrollStateChanged(int pos) {

                }
            });

            // Pull-to-refresh is disabled while the banner is being touched and re-enabled on release
            // or when the gesture is taken away
            ((BannerViewHolder) holder).viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Runs on every touch event, so down and move both keep refresh off until the
                    // case below turns it back on.
                    swipeRefresh.setEnabled(false);
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            swipeRefresh.setEnabled(true);
                            break;
                    }
                    // Not consuming the event lets the ViewPager still swipe and its pages still
                    // receive taps.
                    return false;
                }
            });


        }

        else if (holder instanceof VideoRowViewHolder) {
            ((VideoRowViewHolder) holder).title.setText(folders.get(position).getFolderName());
            // Each nested RecyclerView needs its own layout manager, so a new horizontal one is
            // made per bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            ((VideoRowViewHolder) holder).recyclerView.setLayoutManager(layoutManager);
            ((VideoRowViewHolder) holder).recyclerView.setAdapter(new VideoThumbnailAdapter(context, folders.get(position), folders.get(position).getVideos(), folders.get(position).isClicked(), false));
            // See All appears only for folders with more than 3 videos that are not clicked; 4
            // videos and clicked false shows it, 3 videos hides it, and more than 3 with clicked
            // true leaves its visibility as it was.
            if (folders.get(position).getVideos().size() > 3) {
                if (!folders.get(position).isClicked()) {
                    ((VideoRowViewHolder) holder).seeAll.setVisibility(View.VISIBLE);
                    ((VideoRowViewHolder) holder).seeAll.setText("See All");
                }
            } else {
                ((VideoRowViewHolder) holder).seeAll.setVisibility(View.GONE);
            }

            // Keeps this row's holder from being reused for another position, so each folder row
            // keeps its own views.
            holder.setIsRecyclable(false);
        }

        else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Only the first position is a banner; with 4 folders the list shows one banner and 3
        // rows, and folder 0 never appears as a row.
        if (position == 0)
            return 0;
        else
            return 1;
    }


    @Override
    public int getItemCount() {
        // Counts every folder, the banner's included.
        return folders.size();
    }


    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public ViewPager viewPager;
        public CircleIndicator indicator;

        /**
         * Only the view lookups happen here; folders and context are not kept.
         */
        public BannerViewHolder(View root, ArrayList<VideoList.VideoFolder> folders, Context context) {
            super(root);

            this.viewPager = (ViewPager) root.findViewById(R.id.view_pager);
            this.indicator = (CircleIndicator) root.findViewById(R.id.circular_indicator);


        }
    }

    public static class VideoRowViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        RecyclerView recyclerView;
        public TextView seeAll;

        /**
         * folders and context are final because the See All listener captures them.
         */
        public VideoRowViewHolder(View itemView, final ArrayList<VideoList.VideoFolder> folders, final Context context) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.title);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            this.seeAll = (TextView) itemView.findViewById(R.id.tv_SeeAll);


            seeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NetworkUtils.isWifiConnected(context)) {


                        Intent i = new Intent(context, ActivtySeeAll.class);

                        // The position is read at click time, so the folder sent matches where
                        // this row sits when it is tapped.
                        i.putExtra("data", folders.get(getAdapterPosition()));
                        i.putExtra("position", getAdapterPosition());
                        context.startActivity(i);

                    } else {
                        CommonUtils.showToast(context, context.getString(R.string.wifinotconnectedmessage));

                    }
                }
            });

        }
    }

    /**
     * Holder for a spinner row, built when view type 2 is requested.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            // Set to indeterminate when bound, so it spins without a progress value.
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.itemProgressbar);
        }
    }
}
