/*
 * Declares the app's Retrofit endpoints: push registration and tracking, upgrade check, OTP
 * generation and confirmation, basic rules, event and playback tracking, and the video list. Paths
 * have no leading slash, so they resolve against the base URL of the Retrofit instance that builds
 * the implementation. Most methods return a Call that is run once with execute or enqueue;
 * getVideos returns an RxJava Observable instead. The two tracking GETs carry all their data as
 * HTTP headers and send no body.
 */
package com.poc.vistaraweb.callback;

import com.poc.vistaraweb.model.BaseResponse;
import com.poc.vistaraweb.model.BasicRules;
import com.poc.vistaraweb.model.OtpRequest;
import com.poc.vistaraweb.model.OtpResponse;
import com.poc.vistaraweb.model.RegisterRequest;
import com.poc.vistaraweb.model.TrackerRequest;
import com.poc.vistaraweb.model.VerifyOtpRequest;
import com.poc.vistaraweb.model.VerifyOtpResponse;
import com.brasavan.network.payload.BasePayload;

import com.poc.vistaraweb.ui.videos.VideoList;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The reply maps onto BaseResponse, which holds only status and message.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"

    })
    @POST("tbregcommon/webapi/notification/register")
    Call<BaseResponse> gcmRegister(@Body RegisterRequest requestedIngMessage);

    /**
     * The body is a plain string map and the reply is typed as Object. The caller gets no model
     * class and must inspect the parsed result itself.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("vscommon/webapi/appupgrade")
    Call<Object> getUpdate(@Body Map<String, String> requestedIngMessage);

    /**
     * Content-Type here is "application/v2+json", not the plain "application/json" the other POSTs
     * declare.
     */
    @Headers({"Content-Type: application/v2+json",
            "Accept: application/json"})
    @POST("theapp/webapi/generateotp")
    Call<OtpResponse> requestOTP(@Body OtpRequest bean);

    /**
     * Posts the OTP with the msisdn. The reply adds only a password field to TrackingResponse.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("vscommon/webapi/confirmOtp")
    Call<VerifyOtpResponse> verifyOtp(@Body VerifyOtpRequest requestedIngMessage);

    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("tbregcommon/webapi/notification/tracker")
    Call<BaseResponse> gcmTracker(@Body TrackerRequest requestedIngMessage);

    /**
     * no-cache and no-store ask that no stored copy of the reply be reused, so each call fetches
     * the rules again.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json", "Cache-Control:no-cache, no-store"
    })
    @POST("api/vuscreen/basicrule")
    Call<BasicRules> getBasicRules(@Body BasePayload basePayload);

    /**
     * Each argument becomes the header named in its annotation. Retrofit leaves out any header
     * whose argument is null.
     */
    @GET("api/vuscreen/event")
    @Headers({"Content-Type: application/json", "Accept: application/json" })
    Call<BaseResponse> sendEventTracking(@Header("eventid")String eventId,
                                               @Header("status") String status ,
                                               @Header("latitude") String latitude ,
                                               @Header("longitude") String longitude,
                                               @Header("reg_id") String regId,
                                               @Header("partner") String partner,
                                               @Header("user") String user,
                                               @Header("timestamp") String timestamp,
                                               @Header("session_id") String sessionId);

    /**
     * Retrofit turns non-string header arguments into text with toString. dataLimitReached goes
     * out as "true" or "false", and timestamp as a decimal number.
     */
    @GET("api/vuscreen/tracking")
    @Headers({"Content-Type: application/json", "Accept: application/json" })
    Call<BaseResponse> sendPlayTracking(@Header("id")String id ,
                                                    @Header("duration") String duration,
                                                    @Header("model")String  model,
                                                    @Header("device_id") String  deviceId,
                                                    @Header("user_id")String  userId,
                                                    @Header("eventId") String eventId,
                                                    @Header("title") String title,
                                                    @Header("latitude") String latitude,
                                                    @Header("longitude") String longitude,
                                                    @Header("reg_id") String regId,
                                                    @Header("partner") String partner,
                                                    @Header("android_id") String androidId,
                                                    @Header("dataLimitReached") boolean dataLimitReached,
                                                    @Header("ip") String ip,
                                                    @Header("mac") String mac,
                                                    @Header("session_id") String sessionId,
                                                    @Header("user_agent") String userAgent,
                                                    @Header("timestamp") long timestamp);

    /**
     * One page of the box's video folders: the folders from offset on, pageSize of them.
     */
    @GET("api/vuscreen/videos")
    Call<VideoList> getVideosData(@Query("offset") int offset, @Query("pageSize") int pageSize);

    /**
     * Every folder of the box, for the view model.
     */
    @GET("api/vuscreen/videos")
    Observable<VideoList> getVideos();
}
