package com.poc.vistaraweb.ui.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTableTracking;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @BeforeClass
    public static void box() throws Exception {
        StubServers.startAll();
    }

    static void settle(ActivityVideos activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.loading; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityVideos open() throws Exception {
        ActivityVideos activity = Robolectric.buildActivity(ActivityVideos.class).setup().get();
        settle(activity);
        return activity;
    }

    @Test
    public void opensWithBannerAndRows() throws Exception {
        ActivityVideos activity = open();
        RecyclerView list = activity.findViewById(com.vuscreen.common.rider.R.id.recyclerView);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(list.getChildAt(i));
        ViewPager pager = list.getChildAt(0).findViewById(com.vuscreen.common.rider.R.id.view_pager);
        System.out.println("pages " + pager.getAdapter().getCount());
        System.out.println("discover " + AppPreferences.getAdPlaylistJson(activity));
        System.out.println("track " + activity.getHelper().getTrackingDao().getDao().queryBuilder().where().eq(EntityTableTracking.COLUMN_STATUS, "connected").countOf());
    }
}
