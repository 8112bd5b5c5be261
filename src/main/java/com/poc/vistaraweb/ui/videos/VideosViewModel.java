package com.poc.vistaraweb.ui.videos;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.m;

import com.poc.vistaraweb.network.ApiClient;

public class VideosViewModel extends AndroidViewModel {

    private a.b.b.a_2 disposables = new a.b.b.a_2();

    private m<VideoList> videos = new m<>();
    private m<Boolean> loadFailed = new m<>();

    public VideosViewModel(Application application) {
        super(application);
    }

    /**
     * Each call starts a new request. Success sets videos and sets loadFailed to false; an error
     * only sets loadFailed to true, so any earlier list stays.
     */
    public void loadVideos() {
        disposables.a(ApiClient.getInstance()
                .getApiService()
                .getVideos()
                .subscribeOn(a.b.i.a_2.b())
                .observeOn(a.b.a.b.a_2.a())
                .subscribe(new a.b.d.f<VideoList>() {
                    @Override
                    public void a(VideoList videoList) throws Exception {
                        videos.a(videoList);
                        loadFailed.a(false);
                    }
                }, new a.b.d.f<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        loadFailed.a(true);
                    }
                }));
    }

    public m<VideoList> getVideos2() {
        return videos;
    }

}
