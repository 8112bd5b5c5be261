/*
 * ViewModel that fetches the video list from ApiClient's service on an IO thread and publishes the
 * result on the main thread as LiveData, with a separate flag for failure. Each subscription is
 * held in a CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package com.poc.vistaraweb.ui.videos;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.poc.vistaraweb.service.ApiClient;

public class VideosViewModel extends AndroidViewModel {

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private MutableLiveData<VideoList> videos = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadFailed = new MutableLiveData<>();

    public VideosViewModel(Application application) {
        super(application);
    }

    /**
     * Each call starts a new request and adds it to the same container; calls are not merged, so
     * two calls give two requests.
     */
    public void loadVideos() {
        disposables.add(ApiClient.getInstance()
                .getApiService()
                .getVideos()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<VideoList>() {
                    @Override
                    public void accept(VideoList videoList) throws Exception {
                        // setValue must run on the main thread, which the observeOn above ensures.
                        videos.setValue(videoList);
                        // Success sets the list first and then clears the failure flag.
                        loadFailed.setValue(false);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only loadFailed changes; videos keeps the last list it
                        // received, if any.
                        loadFailed.setValue(true);
                    }
                }));
    }

    @Override
    protected void onCleared() {
        // After dispose, the container disposes anything added to it, so a later loadVideos
        // subscription is cancelled as soon as it is added.
        disposables.dispose();
    }

    public MutableLiveData<VideoList> getVideos() {
        return videos;
    }

}
