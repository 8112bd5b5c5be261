/*
 * Wraps the ApiInterface endpoints behind one shared object, using two Retrofit setups.
 * createRetrofit targets the host from AppUtils.getHost on port 9632, with BASIC logging and an
 * RxJava2 adapter. createGcmRetrofit targets a separate HTTPS base, with BODY logging and only
 * Retrofit's default Call adaptation. Each public method builds a new Retrofit, creates the
 * interface and enqueues the call asynchronously. The tracking calls only log their outcome, the
 * OTP and rules calls hand results to the caller's callback, and registerGcm writes AppPreferences
 * flags that buildTrackerRequest later reads back.
 */
package com.poc.vistaraweb.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.poc.vistaraweb.callback.ApiInterface;
import com.poc.vistaraweb.model.BaseResponse;
import com.poc.vistaraweb.model.BasicRules;
import com.poc.vistaraweb.model.OtpRequest;
import com.poc.vistaraweb.model.OtpResponse;
import com.poc.vistaraweb.model.RegisterRequest;
import com.poc.vistaraweb.model.TrackerRequest;
import com.poc.vistaraweb.model.VerifyOtpRequest;
import com.poc.vistaraweb.model.VerifyOtpResponse;
import com.poc.vistaraweb.ui.videos.ActivityVideos;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.payload.BasePayload;
import com.brasavan.network.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ApiClient instance = null;

    private ApiClient() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each creating an instance.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is cached, so every caller gets a new OkHttp client and Retrofit. The base URL must
     * end in "/", or Retrofit.Builder rejects it.
     */
    public Retrofit createRetrofit() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response status and size, not headers or
        // bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);
        // Lenient Gson accepts JSON that strict parsing rejects, such as unquoted names or
        // single-quoted strings.
        Gson gson=new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + AppUtils.getHost("10.42.0.1") + ":9632/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();

        return retrofit;
    }

    public ApiInterface getApiService() {
        return createRetrofit().create(ApiInterface.class);
    }

    // Retrofit for the GCM registration and tracking API
    private Retrofit createGcmRetrofit() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs full headers and bodies of GCM requests and responses. Without an Rx adapter,
        // interface methods used here must return Call.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);
        Gson gson=new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://gcmapi.example")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();

        return retrofit;
    }

    /**
     * Fire-and-forget: context is not used, and the result is only logged. On Android, Retrofit
     * delivers the callbacks on the main thread.
     */
    public void sendEventTracking(Context context, String eventid, String status, String latitude, String longitude, String registrationId, String partner, String androidId, String timestamp, String session_id) {

        Retrofit retrofit = createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<BaseResponse> responseCall = apiInterface.sendEventTracking(eventid, status, latitude, longitude, registrationId, partner,  androidId, timestamp,session_id);
        // onResponse runs for any HTTP status, including 4xx and 5xx, so "success" is logged with
        // whatever reason phrase came back. onFailure covers only network or conversion errors.
        responseCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.i("ApiClient", "..success.." + response.message());
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.i("ApiClient", "..failure.." + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Same pattern as sendEventTracking. All nineteen values pass unchanged to
     * ApiInterface.sendPlayTracking, and none are checked for null.
     */
    public void sendPlayTracking(Context context, String id, String duration, String model, String deviceId, String userId, String eventId, String title, String latitude, String longitude, String registrationId, String partner, String androidId, boolean dataLimitReached, String ip, String mac,String sessionId,String userAgent,long timestamp) {

        Retrofit retrofit = createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<BaseResponse> responseCall = apiInterface.sendPlayTracking(id, duration, model, deviceId, userId, eventId, title, latitude, longitude, registrationId, partner, androidId, dataLimitReached, ip, mac,sessionId,userAgent,timestamp);
        responseCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.i("ApiClient", "..success.." + response.message());
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.i("ApiClient", "..failure.." + t.getLocalizedMessage());
            }
        });
    }

    /**
     * The caller's callback receives both HTTP responses and failures, and nothing is retried
     * here.
     */
    public void requestOtp(Callback<OtpResponse> callback, OtpRequest request) {
        Retrofit retrofit = createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        apiInterface.requestOTP(request).enqueue(callback);
    }

    public void verifyOtp(Callback<VerifyOtpResponse> callback, VerifyOtpRequest request) {
        Retrofit retrofit = createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        apiInterface.verifyOtp(request).enqueue(callback);

    }

    /**
     * The payload is sent unchanged to the local server, and the parsed BasicRules arrives in the
     * caller's callback.
     */
    public void fetchBasicRules(Callback<BasicRules> callback, BasePayload payload) {
        Retrofit retrofit = createRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        apiInterface.getBasicRules(payload).enqueue(callback);
    }

    /**
     * Builds the registration body from device data and preferences, then posts it to the GCM API.
     * On a "200" status it marks the device registered.
     */
    public void registerGcm(final String regId, final Context context) {

        final Retrofit retrofit = createGcmRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<BaseResponse> responseCall = apiInterface.gcmRegister(buildRegisterRequest(regId, context));
        responseCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // body() is null for non-2xx responses or an empty body, and then no preference is
                // written.
                BaseResponse baseResponse = response.body();
                if (baseResponse != null) {
                    Log.i("ApiClient", "...." + baseResponse.getStatus() + "...." + baseResponse.getStatus() + "...." + regId);

                    // Success is judged by the status string in the body, not the HTTP code. For
                    // example, HTTP 200 with status "500" saves nothing.
                    if ("200".equalsIgnoreCase(baseResponse.getStatus())) {

                        // The current partner is copied to the registered partner only when the
                        // context is ActivityVideos. buildTrackerRequest later sends that value as
                        // regId.
                        if (context instanceof ActivityVideos) {
                            AppPreferences.saveRegisteredPartner(context, AppPreferences.getPartner(context));
                        }

                        AppPreferences.setGcmRegistered(context, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.w("TAG", "error");
            }
        });
    }

    /**
     * Both callbacks are empty, so the outcome of the tracker post is discarded.
     */
    public void trackGcm(Context context, String videoId, String status) {
        final Retrofit retrofit = createGcmRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<BaseResponse> responseCall = apiInterface.gcmTracker(buildTrackerRequest(context, videoId, status));
        responseCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Any exception is caught and the partly filled request is still returned and sent. Fields set
     * before the failing call keep their values, and later ones stay unset. Version name and code
     * each fill two fields, the platform code fills both interface fields, and serverDeviceId
     * takes the partner value.
     */
    private RegisterRequest buildRegisterRequest(String regId, Context context) {
        RegisterRequest registerRequest = new RegisterRequest();
        try {
            registerRequest.setRegId(regId);
            registerRequest.setManufacturer(Build.MANUFACTURER);
            registerRequest.setAppVersion("" + AppUtils.getVersionCode(context));
            registerRequest.setVersionName(AppUtils.getVersionName(context));
            registerRequest.setTimestamp("" + System.currentTimeMillis());
            registerRequest.setInterfaceType(AppUtils.getPlatformCode());
            registerRequest.setModel(AppUtils.getDeviceModel());
            registerRequest.setDeviceId(AppUtils.getAndroidId(context));
            registerRequest.setBuildVersion(AppUtils.getVersionName(context));
            registerRequest.setVersionCode(AppUtils.getVersionCode(context));
            registerRequest.setNetworkInterface(AppUtils.getPlatformCode());
            registerRequest.setServerDeviceId(AppPreferences.getPartner(context));
            registerRequest.setPackageName(AppUtils.getPackageName(context));
            Log.i("ApiClient", "..patner.." + AppPreferences.getPartner(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registerRequest;
    }

    /**
     * Unlike buildRegisterRequest, nothing is caught, so an exception from AppUtils propagates out
     * of trackGcm before enqueue. The timestamp is sent as a long of epoch milliseconds, not as a
     * string.
     */
    private TrackerRequest buildTrackerRequest(Context context, String videoId, String status) {
        TrackerRequest trackerRequest = new TrackerRequest();
        trackerRequest.setModel(AppUtils.getDeviceModel());
        trackerRequest.setDeviceId(AppUtils.getAndroidId(context));
        trackerRequest.setBuildVersion(AppUtils.getVersionName(context));
        trackerRequest.setVersionName(AppUtils.getVersionName(context));
        trackerRequest.setVersionCode(AppUtils.getVersionCode(context));
        trackerRequest.setNetworkInterface(AppUtils.getPlatformCode());
        trackerRequest.setPartner("vuscreen");
        trackerRequest.setPackageName(AppUtils.getPackageName(context));
        trackerRequest.setStatus(status);
        trackerRequest.setTimestamp(System.currentTimeMillis());
        // regId takes the registered partner saved by registerGcm, not a GCM token.
        trackerRequest.setRegId(AppPreferences.getRegisteredPartner(context));
        trackerRequest.setId(videoId);
        return trackerRequest;
    }

}
