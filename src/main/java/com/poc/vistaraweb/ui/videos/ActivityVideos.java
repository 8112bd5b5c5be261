/*
 * Shows a scrollable list of video folders and manages the viewing session around it. On create it
 * binds the views, records a connected event and loads content, either page by page from a web API
 * or through VideosViewModel; the branch is picked by comparing the literal "common" with project
 * names. Each loaded list has any "Discover" folder saved to preferences as JSON and removed
 * before display. The back key either asks to stop receiving or opens a reminder dialog, whose
 * chosen day and time become an alarm via computeTimeMillis before the screen finishes. Lifecycle
 * methods keep the paused flag, the active session, network binding and the receiver or socket
 * listener in step, and onDestroy records the disconnected event.
 */
package com.poc.vistaraweb.ui.videos;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.poc.vistaraweb.WifiConnectActivity;
import com.poc.vistaraweb.callback.ResultCallback;
import com.poc.vistaraweb.constants.StatusConstants;
import com.poc.vistaraweb.helper.AlarmScheduler;
import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.poc.vistaraweb.helper.WifiHelper;
import com.poc.vistaraweb.managers.SocketManager;
import com.poc.vistaraweb.callback.ApiInterface;
import com.poc.vistaraweb.service.ApiClient;
import com.poc.vistaraweb.service.EventIntentService;
import com.poc.vistaraweb.service.socket.SocketClient;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.database.tables.EntityTableTracking;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.service.TrackingSync;
import com.brasavan.network.util.AppUtils;
import com.brasavan.network.util.NetworkRouter;
import com.vuscreen.common.rider.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * class to display list of videos
 */


public class ActivityVideos extends WifiConnectActivity implements ResultCallback {

    android.widget.RelativeLayout reminderLayout;
    EditText customDayInput;
    /**
     * Number of days ahead for the reminder: 1, 2 or 3 from the day buttons, or the whole number
     * typed into customDayInput. The done button passes it to computeTimeMillis, where day 1 means
     * the day after the next midnight.
     */
    int selectedDay;
    View bottomSheetView;
    Context context;
    /**
     * Folder list kept from the first API page. Later pages are appended into its folders, and a
     * non-empty folder list makes pull to refresh do nothing but stop the spinner.
     */
    VideoList videosData;
    /**
     * Count reported by the server in each API page. The scroll listener stops asking for pages
     * once the adapter holds this many items.
     */
    int totalItems = 0;
    /**
     * Paging window sent to the API. The scroll listener moves offset forward by 5 per request and
     * grows pageSize, and pull to refresh reuses the current pair.
     */
    int offset = 0;
    int pageSize = 5;
    boolean loading = false;
    VideosAdapter adapter = null;
    /**
     * Set when onResume launches the terms screen and cleared by the popup's close button. While
     * it is set, each resume toggles the info popup.
     */
    boolean termsShown = false;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout bottomLayout;
    private TextView wifiMessageText;
    private TextView urlText;
    private Switch autoplaySwitch;
    private VideoList videosResponse;
    private CoordinatorLayout coordinatorLayout;
    private ImageView popupImage;
    private PopupWindow popupWindow;
    /**
     * True between onPause and onResume. While it is set, the network receiver ignores a lost
     * connection.
     */
    private boolean paused;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    NumberPicker amPmPicker;
    TextView cancelButton;
    TextView doneButton;
    TextView dayOneView;
    TextView dayTwoView;
    TextView dayThreeView;

    //wifi monitoring...network state receiver
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isConnected(ActivityVideos.this)) {
                if (!paused) {
                    initialize(false);
                }
            }
        }
    };
    /**
     * Picker labels. hourValues and minuteValues start empty and are filled with "0".."11" and
     * "0".."59" by showReminderDialog before any picker reads them.
     */
    String[] hourValues = new String[12];
    String[] minuteValues = new String[60];
    String[] amPmValues = {"AM", "PM"};
    Dialog reminderDialog = null;

    /********************************************** LIFE CYCLE METHODS ************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * inflate video list layout
         */
        setContentView(R.layout.activity_videos);
        Log.i("ActivityVideo", ",,,,,,,,,,ONCREATE........ACTIVITYVIDEOS.....");
        // Views must be bound first, because loadContent uses swipeRefresh, coordinatorLayout and
        // recyclerView at once.
        initViews();
        loadContent();
    }

    /**
     * function to set view elements
     */

    private void initViews() {
        // Kept as a field for togglePopup and onResume, which use context rather than this.
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        bottomSheetView = findViewById(R.id.nestedScrollView);
        popupImage = (ImageView) findViewById(R.id.imgPopupView);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        wifiMessageText = (TextView) findViewById(R.id.txtWifiMessage);
        urlText = (TextView) findViewById(R.id.txtUrl);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**
                 * In case of IFE project, data comes through the view model, so no need to make api call!!!
                 * */
                if ("common".equalsIgnoreCase("IFE")) {
                    loadFromViewModel();
                } else { /*for other projects api call*/
                    // Once the first API page has delivered folders, a pull only stops the
                    // spinner. Otherwise it retries fetchVideos with the current offset and
                    // pageSize, which sets loading so a completed answer is shown.
                    if (videosData != null && videosData.getFolders().size() > 0) {
                        /**
                         * if folder list size is greater than 0 than dont call api
                         * */
                        swipeRefresh.setRefreshing(false);
                    } else {
                        fetchVideos(offset, pageSize); /**hit api*/
                    }

                }
            }
        });
        autoplaySwitch = (Switch) findViewById(R.id.togg_autoplay);
        /*bottom click sheet listener*/

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bottom bar flips the sheet between expanded and collapsed; any other
                // state, such as hidden, expands it.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        /*bottom pop up button click listener*/
        popupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePopup();
            }
        });

        /**
         * mark the screen as enabled in the default shared preferences
         * */

        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("enabled", true).apply();
        // The "enabled" flag is set true here and set false again by the stop confirmation, the
        // reminder's done button and onDestroy.
        AppPreferences.setDisconnected(this, false);


        // The connected event is recorded, and tracking started, only on API level 24 and above,
        // while onDestroy records the disconnected event on every level.
        if (Build.VERSION.SDK_INT >= 24) {

            trackConnection(true);
        }
      /*autoplay switch click listener....to set share preference related to play video automatically */
        autoplaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoplaySwitch.isChecked()) {
                    AppPreferences.setAutoplay(ActivityVideos.this, true);
                } else {
                    AppPreferences.setAutoplay(ActivityVideos.this, false);
                }
            }
        });
        // setChecked does not fire the click listener, so syncing the switch to the stored value
        // does not write the preference back.
        if (AppPreferences.isAutoplay(this)) {
            autoplaySwitch.setChecked(true);
        } else {
            autoplaySwitch.setChecked(false);
        }
    }

    /**
     * function to show or hide the info popup
     */

    private void togglePopup() {
        // A showing popup is dismissed. Otherwise a fresh layout and PopupWindow are built on each
        // call and anchored below popupImage, replacing the field's reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popupview,
                    null);

            popupWindow = new PopupWindow(layout,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(5.0f);
            }
            TextView closeButton = (TextView) layout.findViewById(R.id.tv_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing termsShown stops the next onResume from toggling the popup again.
                    termsShown = false;
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAsDropDown(popupImage);

        }
    }

    /**
     * function to fetch videos,make api
     */

    private void loadContent() {
        Log.i("DATA", "......." + CommonUtils.getDataInfo());
        // Each branch hides coordinatorLayout, zeroes the swipeRefresh margins and marks the app
        // as receiving. "train" and the final socket branch load through the view model, while the
        // "common" branch pages through the API and adds the scroll listener.
        if ("common".equalsIgnoreCase("train")) {
            coordinatorLayout.setVisibility(View.GONE);
            AppUtils.setMargins(swipeRefresh, 0, 0, 0, 0);
            AppPreferences.setReceiving(this, true);
            loadFromViewModel();
        } else if ("common".equalsIgnoreCase("common")) {
            coordinatorLayout.setVisibility(View.GONE);
            AppUtils.setMargins(swipeRefresh, 0, 0, 0, 0);
            AppPreferences.setReceiving(this, true);
            // The first page always starts at offset 0 with the initial pageSize of 5.
            fetchVideos(0, pageSize);
        /*Pagination implemented here*/
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int i) {

                    LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                    int totalitem = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();


                    // A page is requested only when the list is non-empty, its last item is
                    // visible, it shows fewer items than the server count, no request is in flight
                    // and pageSize does not exceed that count. Example with totalItems 20 and 5
                    // items shown: offset becomes 5 and pageSize 10 (10 < 20), so fetchVideos(5,
                    // 10) is sent. When pageSize + 5 is not below the count, pageSize is set to
                    // the shown item count plus 2.
                    if (totalitem > 0) {

                        if (lastVisibleItem == totalitem - 1) {
                            if (totalitem < totalItems) {

                                if (!loading) {
                                    if (pageSize <= totalItems) {
                                        offset = offset + 5;
                                        if (pageSize + 5 < totalItems) {
                                            pageSize = pageSize + 5;
                                        } else {
                                            pageSize = totalitem + 2;
                                        }

                                        // The fields offset and pageSize are passed as arguments;
                                        // inside fetchVideos the parameters of the same names
                                        // shadow them.
                                        fetchVideos(offset, pageSize);   /*fetch video from server*/
                                        Log.i("ActivityVideo", "...api call...");
                                    }
                                }
                            }
                        }
                    }
                    Log.i("ActivityVideo", "...." + "totalitem..." + totalitem + "...." + lastVisibleItem + ".." + totalItems + ".." + "isloading.." + loading);


                    super.onScrollStateChanged(recyclerView, i);
                }
            });


        } else {    /*other screens...sections come over the socket connection*/

            // Sections arrive over a socket on this path, so the connection is opened before the
            // view model load starts.
            coordinatorLayout.setVisibility(View.GONE);
            AppUtils.setMargins(swipeRefresh, 0, 0, 0, 0);
            SocketManager.getInstance(context).connect();
            AppPreferences.setReceiving(this, true);
            loadFromViewModel();

        }
    }

    /**
     * load the video sections through the view model....
     */
    private void loadFromViewModel() {

        // The spinner stays on until the first value reaches the observer.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }


        VideosViewModel viewModel = ViewModelProviders.of(this).get(VideosViewModel.class);
        // Each list that is emitted replaces the displayed one: the spinner stops, any folder
        // named "Discover" (ignoring case) is stored in preferences as JSON and removed, and a new
        // VideosAdapter is built and set.
        viewModel.getVideos().observe(this, new Observer<VideoList>() {
            @Override
            public void onChanged(VideoList videos) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                assert videos != null;


                for (int i = 0; i < videos.getFolders().size(); i++) {
                    if (videos.getFolders().get(i).getFolderName().equalsIgnoreCase("Discover")) {
                        VideoList.VideoFolder discoverList = videos.getFolders().get(i);

                        // create a Gson object
                        Gson gson = new Gson();

                        // convert java object to JSON format
                        String json = gson.toJson(discoverList, VideoList.VideoFolder.class);

                        Log.wtf("gson", json);
                        AppPreferences.saveDiscoverFolder(ActivityVideos.this, gson.toJson(discoverList, VideoList.VideoFolder.class));

                        videos.getFolders().remove(i);

                    }
                }
                videosResponse = videos;
                adapter = new VideosAdapter(ActivityVideos.this, videosResponse, swipeRefresh);
                recyclerView.setAdapter(adapter);/*set adapter*/

            }
        });
        viewModel.loadVideos();
    }

    /**
     * api to fetch a page of videos from the server....
     */
    private void fetchVideos(int offset, int pageSize) {

        // Set before the request so that scroll events arriving meanwhile do not start a second
        // page request. onResponse clears it and displays the page only while it is still set; a
        // failed request clears it too.
        loading = true;

        if (!swipeRefresh.isRefreshing()) { /*enable pull to refresh here*/
            swipeRefresh.setRefreshing(true);
        }

        // A Retrofit service is created from ApiClient for each request, and enqueue runs the call
        // asynchronously, so the callbacks below can arrive after later scroll events.
        ApiInterface apiService = ApiClient.getInstance().createRetrofit().create(ApiInterface.class);
        Call<VideoList> call = apiService.getVideosData(offset, pageSize);
        call.enqueue(new Callback<VideoList>() {
            /*on response...*/
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                try {
                    // The spinner is stopped before the body is read, so it ends even when reading
                    // the body throws.
                    if (swipeRefresh.isRefreshing()) { /*enabled pull to refresh....*/
                        swipeRefresh.setRefreshing(false);
                    }

                    VideoList videos = response.body();


                    assert videos != null;
                    // Every page overwrites totalItems; the scroll listener compares it with the
                    // adapter's item count.
                    totalItems = videos.getCount();


                    // As in loadFromViewModel, a "Discover" folder is saved to preferences as JSON
                    // and removed, so it is never shown in the list.
                    for (int i = 0; i < videos.getFolders().size(); i++) {
                        if (videos.getFolders().get(i).getFolderName().equalsIgnoreCase("Discover")) {
                            VideoList.VideoFolder discoverList = videos.getFolders().get(i);
                            // create a Gson object
                            Gson gson = new Gson();

                            // convert java object to JSON format
                            String json = gson.toJson(discoverList, VideoList.VideoFolder.class);

                            Log.wtf("gson", json);
                            AppPreferences.saveDiscoverFolder(ActivityVideos.this, gson.toJson(discoverList, VideoList.VideoFolder.class));
                            videos.getFolders().remove(i);

                        }
                    }

                    /*condition to check is loading or not*/
                    if (loading) {
                        /*set false here*/
                        loading = false;
                        // showVideos builds the adapter for the first page and appends later pages
                        // to it.
                        showVideos(videos);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // An answer with no body, such as an error status, ends this request too
                    loading = false;
                }

            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                // A network failure clears loading, so a later scroll or pull can try again, and
                // stops the spinner.
                loading = false;
                swipeRefresh.setRefreshing(false);

            }
        });


    }

    /**
     * show video function
     */
    private void showVideos(VideoList data) {

        // The first page shown keeps its VideoList as videosData and builds the adapter with it.
        // Later pages add their folders to that same videosData and then notify the adapter.
        if (adapter == null) {
            videosData = data;

            adapter = new VideosAdapter(ActivityVideos.this, videosData, swipeRefresh);
            recyclerView.setAdapter(adapter);

        } else {
            videosData.getFolders().addAll(data.getFolders());
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // While the receiving flag is set, a dialog asks to stop; confirming clears "enabled",
        // stops tracking and finishes. Otherwise the reminder dialog opens instead of closing at
        // once.
        if (AppPreferences.isReceiving(this) == true) {
            CommonUtils.showDialog(this, getString(R.string.receive_stop_message),
                    getString(R.string.share_stop_positive),
                    getString(R.string.share_stop_negative),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            PreferenceManager.getDefaultSharedPreferences(ActivityVideos.this).edit()
                                    .putBoolean("enabled", false).apply();
                            TrackingSync.getInstance().stop(ActivityVideos.this);
                            finish();
                        }
                    }, null);
        } else {
            // The field arrays are passed in. showReminderDialog fills hourValues and minuteValues
            // before the pickers read them, so these same arrays carry the labels.
            showReminderDialog(this, hourValues, minuteValues, amPmValues);
        }

    }

    /**
     * methods to show reminder popup dialog......
     */

    public void showReminderDialog(Context context, final String[] hours, final String[] minutes, final String[] amPm) {
        // The labels are written into the fields hourValues and minuteValues, not into the
        // parameters. Callers that pass other arrays must fill them themselves, since the pickers
        // and parseInt below read hours and minutes.
        int len = 12;
        for (int i = 0; i < len; i++)
            hourValues[i] = i + "";
        len = 60;
        for (int i = 0; i < len; i++)
            minuteValues[i] = i + "";
        reminderDialog = new Dialog(context);
        reminderDialog.setContentView(R.layout.dialog_layout_reminder);
        reminderDialog.setCancelable(true);
        dayOneView = (TextView) reminderDialog.findViewById(R.id.tv_day_one);
        dayTwoView = (TextView) reminderDialog.findViewById(R.id.tv_day_two);
        dayThreeView = (TextView) reminderDialog.findViewById(R.id.tv_day_three);
        customDayInput = (EditText) reminderDialog.findViewById(R.id.et_custom_day);
        hourPicker = (NumberPicker) reminderDialog.findViewById(R.id.number_picker_hr);
        minutePicker = (NumberPicker) reminderDialog.findViewById(R.id.number_pcker_min);
        amPmPicker = (NumberPicker) reminderDialog.findViewById(R.id.number_picker_am_pm);
        reminderLayout = (RelativeLayout) reminderDialog.findViewById(R.id.ll_reminder);
        cancelButton = (TextView) reminderDialog.findViewById(R.id.btn_cancel);
        doneButton = (TextView) reminderDialog.findViewById(R.id.btn_done);

        //default 1 day
        selectedDay = 1;
        dayOneView.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangular_red_border));

        Date date = new Date();
        // The current time, formatted as "hh:mm a" (for example "03:07 PM"), is split into hour
        // "03", minute "07" and "PM" to preset the three pickers.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        System.out.println(formatter.format(date));
        String timeString = formatter.format(date);
        String[] time = timeString.split(" ");
        String timesOfDay = time[1].toUpperCase();
        String timeHrMin = time[0];
        String[] hrMin = timeHrMin.split(":");

        // Each day button highlights itself, gives the other buttons and the custom field a white
        // border, sets selectedDay and clears the typed text. The text watcher ignores empty text,
        // so clearing does not overwrite the day just chosen.
        dayOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayOneView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_red_border));
                dayTwoView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                dayThreeView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                customDayInput.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));

                selectedDay = 1;
                customDayInput.setText("");
            }
        });
        dayTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dayOneView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                dayTwoView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_red_border));
                dayThreeView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                customDayInput.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));

                selectedDay = 2;
                customDayInput.setText("");

            }
        });
        dayThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayOneView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                dayTwoView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                dayThreeView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_red_border));
                customDayInput.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));

                selectedDay = 3;
                customDayInput.setText("");
            }
        });


        reminderDialog.show();

        // Picker values are indices into the label arrays, from 0 to length - 1: hours 0..11,
        // minutes 0..59 and amPm 0..1. The done button reads the labels back by these indices.
        hourPicker.setDisplayedValues(hours);
        minutePicker.setDisplayedValues(minutes);
        amPmPicker.setDisplayedValues(amPm);
        hourPicker.setMinValue(0);
        minutePicker.setMinValue(0);
        amPmPicker.setMinValue(0);

        hourPicker.setMaxValue(hours.length - 1);
        minutePicker.setMaxValue(minutes.length - 1);
        amPmPicker.setMaxValue(amPm.length - 1);

        hourPicker.setWrapSelectorWheel(true);
        minutePicker.setWrapSelectorWheel(true);
        amPmPicker.setWrapSelectorWheel(true);

        // Each picker is preset by comparing parsed labels with the parsed current time; for
        // example "07" selects minutes index 7 and "PM" selects amPm index 1.
        for (int i = 0; i < hours.length; i++) {
            if (Integer.parseInt(hours[i]) == Integer.parseInt(hrMin[0])) {
                hourPicker.setValue(i);
                break;
            }
        }

        for (int i = 0; i < minutes.length; i++) {
            if (Integer.parseInt(minutes[i]) == Integer.parseInt(hrMin[1])) {
                minutePicker.setValue(i);
                break;
            }
        }
        for (int i = 0; i < amPm.length; i++) {
            if (amPm[i].equals(timesOfDay)) {
                amPmPicker.setValue(i);
                break;
            }
        }

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                String selectedValue = hours[i1];
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                String selectedValue = minutes[i1];
            }
        });
        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                String selectedValue = amPm[i1];
            }
        });

        customDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text other than empty or exactly "0" is taken. It becomes selectedDay, and
                // the red border moves to the custom field.
                if (!(editable.toString().equals("") || editable.toString().equals("0"))) {


                    try {
                        selectedDay = Integer.parseInt(editable.toString().trim());
                    } catch (NumberFormatException e) {
                        // Too many days for an int: the day chosen before stays
                        return;
                    }
                    dayOneView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                    dayTwoView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                    dayThreeView.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_white_border));
                    customDayInput.setBackground(ContextCompat.getDrawable(ActivityVideos.this, R.drawable.rectangular_red_border));
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the chosen day, hour, minute and AM/PM into an absolute time, schedules
                // the alarm, clears "enabled", marks the session disconnected and stops tracking.
                // Only then does it close the dialog and finish the screen.
                long scheduledMiliseconds = computeTimeMillis(selectedDay,
                        Integer.parseInt(hours[hourPicker.getValue()]),
                        Integer.parseInt(minutes[minutePicker.getValue()]),
                        amPm[amPmPicker.getValue()]);
                Log.i("ActivityVideo", "...TIMEBOMB..." + CommonUtils.getTimeInfo());
                AlarmScheduler.setAlarm(ActivityVideos.this, scheduledMiliseconds, "Reload entertainment ", AppPreferences.getLastPlayed(ActivityVideos.this), "12", "cleanable", "", 1);
                PreferenceManager.getDefaultSharedPreferences(ActivityVideos.this).edit()
                        .putBoolean("enabled", false).apply();

                /*
                 * mark the session as stopped...
                 * */
                AppPreferences.setDisconnected(ActivityVideos.this, true);

                TrackingSync.getInstance().stop(ActivityVideos.this);
                ActivityVideos.this.reminderDialog.dismiss();
                ActivityVideos.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and the screen without an alarm or a tracking stop;
                // onDestroy still records the disconnected event.
                ActivityVideos.this.reminderDialog.dismiss();
                ActivityVideos.this.finish();
            }
        });

    }


    public long computeTimeMillis(int selectedDays, int selectedHour, int selectedMin, String selectedAmPm) {

        // The result is an offset from the next midnight: the hour (plus 12 for "PM"), the
        // minutes, and (selectedDays - 1) whole days, with the day term in long arithmetic.
        // Example: day 2, hour 3, minute 30, "PM" gives 54,000,000 + 86,400,000 + 1,800,000 =
        // 142,200,000 ms, which is 15:30 on the second day after the next midnight.
        long selectedMillis = 0;
        if (selectedAmPm.equals("PM")) {
            selectedMillis = ((selectedHour + 12) * 60 * 60 * 1000) + ((selectedDays - 1) * 24L * 60 * 60 * 1000) + (selectedMin * 60 * 1000);
        } else {
            selectedMillis = ((selectedHour) * 60 * 60 * 1000) + ((selectedDays - 1) * 24L * 60 * 60 * 1000) + (selectedMin * 60 * 1000);
        }

        //next midnight in milliseconds, truncated to the minute
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY 24 rolls the lenient Calendar over to 00:00 of the next day. Minutes and
        // seconds are zeroed here, and the modulo below drops the leftover milliseconds.
        now.set(Calendar.HOUR_OF_DAY, 24);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        long nowTimeInMilliseconds = now.getTimeInMillis();
        nowTimeInMilliseconds = nowTimeInMilliseconds - nowTimeInMilliseconds % (60 * 1000);

        long resultFinalTime = selectedMillis + nowTimeInMilliseconds;
        System.out.println("calculatedTimeInMS::" + selectedMillis + " CurrentTimeMIliseconds::" + nowTimeInMilliseconds);
        DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");
        Date resultdate = new Date(resultFinalTime);
        System.out.println("Results::" + simple.format(resultdate));
        return resultFinalTime;
    }


    /**
     * Records a connected or disconnected event and hands it to the event service.
     *
     * @param enabled true for "connected", false for "disconnected"
     */
    public void trackConnection(boolean enabled) {
        // Only a connection turns tracking on; a disconnection leaves it as it is
        if (enabled)
            TrackingSync.getInstance().start(this);
        // One timestamp serves as the event time and, joined to the Android ID, as the event id.
        // The stored row and the service intent therefore share the same id.
        long timestamp = System.currentTimeMillis();
        Intent intent = new Intent(this, EventIntentService.class);
        intent.putExtra("latitude", TrackingSync.getInstance().getLatitude());
        intent.putExtra("longitude", TrackingSync.getInstance().getLongitude());
        intent.putExtra("reg_id", AppPreferences.getRegId(this));
        intent.putExtra("partner", AppPreferences.getPartner(this));
        intent.putExtra("user", "client");
        intent.putExtra("timestamp", timestamp + "");
        intent.putExtra("session_id", SessionStore.getInstance().getSessionId());
        EntityTableTracking currentEvent = new EntityTableTracking();
        currentEvent.setUser("client");
        currentEvent.setEventId(CommonUtils.getAndroidId(this) + timestamp);
        currentEvent.setTrackingType("initialize");
        currentEvent.setLatitude(TrackingSync.getInstance().getLatitude());
        currentEvent.setLongitude(TrackingSync.getInstance().getLongitude());
        // The status also sets the disconnected preference: true for a disconnection, false for a
        // connection.
        if (!enabled) {
            currentEvent.setStatus("disconnected");
            intent.putExtra("status", "disconnected");
            AppPreferences.setDisconnected(this, true);
        } else {
            currentEvent.setStatus("connected");
            intent.putExtra("status", "connected");
            AppPreferences.setDisconnected(this, false);
        }
        // A failed database insert is only logged, and the intent is still sent to
        // EventIntentService.
        try {
            currentEvent.setSessionId(SessionStore.getInstance().getSessionId());
            currentEvent.setTimestamp(timestamp);
            getHelper().getTrackingDao().insert(currentEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("eventid", CommonUtils.getAndroidId(this) + timestamp);
        startService(intent);
    }

    @Override
    protected void onResume() {
        // paused is cleared first, so the network receiver reacts again as soon as the screen is
        // back.
        paused = false;
        super.onResume();
        if (!NetworkUtils.isConnected(context)) {
            CommonUtils.showToast(context, context.getString(R.string.wifinotconnectedmessage));
        }
        if ("common".equalsIgnoreCase("IFE")) {
            if (SocketManager.getInstance(context).socket.isClosed()) {
                SocketManager.getInstance(context).connect();
            }
        }

        // Launching the terms screen sets termsShown, so returning from it toggles the info popup
        // here. The check runs before the launch below on each resume.
        if (termsShown) {
            togglePopup();
        }
        if (!AppPreferences.isTermsAccepted(context)) {
            termsShown = true;
            context.startActivity(new Intent(this, ActivityTermAndCond.class));
        }

        // On API 24 and above, NetworkRouter.bindNetwork is called on every resume.
        if (Build.VERSION.SDK_INT >= 24) {

            NetworkRouter.getInstance(this).bindNetwork();
        }


        // Paired with onPause, which sets the session inactive again.
        SessionStore.getInstance().setActive(true);
        // In the "train" branch the receiver is registered; in the "IFE" branch this activity is
        // set as SocketClient.messageListener. onDestroy undoes both.
        if ("common".equalsIgnoreCase("train")) {
            //wifi monitoring...network state receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            registerReceiver(networkReceiver, filter);
        } else if ("common".equalsIgnoreCase("IFE")) {                    //listen for socket messages
            SocketClient.messageListener = this;
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        SessionStore.getInstance().setActive(false);
    }


    @Override
    protected void onStop() {
        if ("common".equalsIgnoreCase("train")) {
            // cleanup(true) is inherited from the parent activity and runs only in the "train"
            // branch.
            cleanup(true);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {



        // The disconnected event is recorded first, for every project branch and API level.
        trackConnection(false);
        if (popupWindow != null)
            popupWindow.dismiss();
        super.onDestroy();


        if ("common".equalsIgnoreCase("train")) {
            unregisterReceiver(networkReceiver);
        } else if ("common".equalsIgnoreCase("IFE")) {
            SocketClient.messageListener = null;
        }
        // After the receiver or listener is released, the parent's Wi-Fi state is applied and
        // "enabled" is cleared.
        WifiHelper.getInstance(this).applyWifiState();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("enabled", false).apply();

    }


    @Override
    public void onResult(String message) {
        Log.i("test", message);
        // Socket status messages are matched ignoring case and set the shared STATUS_OFF to "ON"
        // or "OFF"; any other message is only logged.
        if ("PA_ENABLED".equalsIgnoreCase(message)) {
            StatusConstants.STATUS_OFF = "ON";
        } else if ("PA_DISABLED".equalsIgnoreCase(message)) {
            StatusConstants.STATUS_OFF = "OFF";

        }
    }
}
