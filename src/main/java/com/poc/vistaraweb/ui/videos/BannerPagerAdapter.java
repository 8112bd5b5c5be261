/*
 * Supplies the pages of a banner carousel, one per video in a folder, each showing that video's
 * image loaded with Glide. Each page is inflated and added to the container in instantiateItem,
 * and that same view is the key that isViewFromObject matches and destroyItem removes. Tapping the
 * image opens ActivityVideoDetail and tapping the info icon opens ActivityVideoInfo, both passing
 * the whole folder and the page index, but only while Wi-Fi is connected; otherwise a toast is
 * shown.
 */
package com.poc.vistaraweb.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.vuscreen.common.rider.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<VideoItem> banners;
    LayoutInflater inflater;
    ImageView infoButton;
    /**
     * Folder the banners come from, sent whole as the "data" extra so the opened screen can find
     * the video at "position".
     */
    VideoList.VideoFolder folder;


    public BannerPagerAdapter(Context context, ArrayList<VideoItem> banners, VideoList.VideoFolder folder){
        this.context = context;
        this.banners = banners;
        this.folder = folder;
    }
    @Override
    public int getCount() {
        // One page per banner; an empty list gives a carousel with no pages.
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches its key only
        // when both are the same view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the view is added to the container explicitly below;
        // passing the container still gives it proper layout params.
        View itemView = inflater.inflate(R.layout.banner_item,container, false);

        ImageView image = (ImageView)itemView.findViewById(R.id.image_item);
        infoButton = (ImageView)itemView.findViewById(R.id.imgInfo);
        // Glide loads the image in the background and sets it on the view when ready.
        Glide.with(context).load(banners.get(position).getImageUrl()).into(image);

        // A PagerAdapter must add its page to the container itself before returning the key.
        container.addView(itemView);


        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both listeners gate navigation on Wi-Fi and otherwise show the same
                // not-connected message.
                if(NetworkUtils.isWifiConnected(context)) {

                    Intent i = new Intent(context, ActivityVideoDetail.class);
                    i.putExtra("data", folder);
                    // position is the page index captured when the page was created; tapping the
                    // third page sends 2.
                    i.putExtra("position", position);
                    context.startActivity(i);

                }
                else{
                    CommonUtils.showToast(context, context.getString(R.string.wifinotconnectedmessage));

                }

            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(NetworkUtils.isWifiConnected(context)) {

                    // The info icon opens the info screen with the same folder and index the image
                    // tap sends.
                    Intent i = new Intent(context, ActivityVideoInfo.class);
                    i.putExtra("data", folder);
                    i.putExtra("position", position);
                    context.startActivity(i);

                }
                else{
                    CommonUtils.showToast(context, context.getString(R.string.wifinotconnectedmessage));

                }

            }
        });

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View)object);
    }

}
