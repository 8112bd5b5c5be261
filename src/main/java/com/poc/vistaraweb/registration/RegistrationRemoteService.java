/*
 * Carries out registration requests, either as Retrofit calls through ApiClient or, when simMode
 * is set, as SMS messages. Each API call sends a payload built from device and app details. Its
 * response maps to one callback outcome: success, the server's message, a generic "Error", or a
 * connectivity message. A successful verification also stores the returned password in
 * SessionStore before calling back. fetchConfig stores server-provided settings in AppPreferences
 * and reports nothing back.
 */
package com.poc.vistaraweb.registration;

import android.content.Context;
import android.telephony.SmsManager;

import com.poc.vistaraweb.TheApplication;
import com.poc.vistaraweb.model.BasicRules;
import com.poc.vistaraweb.model.OtpRequest;
import com.poc.vistaraweb.model.OtpResponse;
import com.poc.vistaraweb.model.VerifyOtpRequest;
import com.poc.vistaraweb.model.VerifyOtpResponse;
import com.poc.vistaraweb.service.ApiClient;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.payload.BasePayload;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.util.AppUtils;
import com.brasavan.network.util.StringUtils;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationRemoteService implements RegistrationContract.RegistrationService {

    private static RegistrationRemoteService instance = null;

    /**
     * Lazily creates one shared instance on first call.
     */
    public static RegistrationRemoteService getInstance() {
        if (instance == null) {
            instance = new RegistrationRemoteService();
        }
        return instance;
    }

    @Override
    public void register(boolean simMode, boolean resend, String msisdn, RegistrationCallback callback) {
        // The SMS body is colon-separated: device id, version name, version code, then the number.
        // onOtpSent fires immediately without waiting for any reply, so the code screen appears
        // even if sending fails, because sendSms only prints its exceptions.
        if (simMode) {
            // Registration over SMS instead of the API
            sendSms("Register: " + AppUtils.getAndroidId(TheApplication.instance) + ":" + AppUtils.getVersionName(TheApplication.instance) + ":" + AppUtils.getVersionCode(TheApplication.instance) + ":" + msisdn);
            callback.onOtpSent();
        } else {
            ApiClient.getInstance().requestOtp(new Callback<OtpResponse>() {
                                                   @Override
                                                   public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                                                       OtpResponse otpResponse = response.body();
                                                       // The body's status field is compared as the string
                                                       // "200", separate from the HTTP code. For an
                                                       // unsuccessful HTTP response Retrofit gives a null
                                                       // body, which falls through to the generic "Error".
                                                       if (otpResponse != null && "200".equalsIgnoreCase(otpResponse.getStatus())) {
                                                           callback.onOtpSent();
                                                       } else if (otpResponse != null && !StringUtils.isEmpty(otpResponse.getMessage())) {
                                                           callback.onError(otpResponse.getMessage());
                                                       } else {
                                                           // This literal is the value the activity's showError
                                                           // silently ignores.
                                                           callback.onError("Error");
                                                       }
                                                   }

                                                   @Override
                                                   public void onFailure(Call<OtpResponse> call, Throwable t) {
                                                       // Only unknown-host and refused-connection failures
                                                       // get the connectivity message; others, such as
                                                       // timeouts, become the generic "Error".
                                                       if (t instanceof UnknownHostException || t instanceof ConnectException) {
                                                           callback.onError("You are not connected to internet");
                                                       } else {
                                                           callback.onError("Error");
                                                       }
                                                   }
                                               }, buildOtpRequest(TheApplication.instance, msisdn, resend)
            );
        }
    }

    @Override
    public void verifyOtp(boolean simMode, String otp, String msisdn, RegistrationCallback callback) {
        if (simMode) {
            // No callback fires on this path, so the progress dialog stays up; the activity can
            // still complete through its "VerifiedOtp" broadcast handler.
            sendSms("Verify OTP: " + msisdn + ":" + otp);
        } else {
            ApiClient.getInstance().verifyOtp(new Callback<VerifyOtpResponse>() {
                                                   @Override
                                                   public void onResponse(Call<VerifyOtpResponse> call, Response<VerifyOtpResponse> response) {
                                                       VerifyOtpResponse verifyOtpResponse = response.body();
                                                       if (verifyOtpResponse != null && "200".equalsIgnoreCase(verifyOtpResponse.getStatus())) {
                                                           // The password must be stored before onVerified,
                                                           // because the activity's onRegistrationSuccess reads
                                                           // it from SessionStore.
                                                           SessionStore.getInstance().setLastResponse(verifyOtpResponse.getPassword());
                                                           callback.onVerified();
                                                       } else if (verifyOtpResponse != null && !StringUtils.isEmpty(verifyOtpResponse.getMessage())) {
                                                           callback.onError(verifyOtpResponse.getMessage());
                                                       } else {
                                                           callback.onError("Error");
                                                       }
                                                   }

                                                   @Override
                                                   public void onFailure(Call<VerifyOtpResponse> call, Throwable t) {
                                                       // Only unknown-host failures get the connectivity
                                                       // message here; a refused connection becomes
                                                       // "Error", which the activity does not display.
                                                       if (t instanceof UnknownHostException) {
                                                           callback.onError("You are not connected to internet");
                                                       } else {
                                                           callback.onError("Error");
                                                       }
                                                   }
                                               }, buildVerifyRequest(TheApplication.instance, msisdn, otp)
            );
        }
    }

    @Override
    public void fetchConfig() {
        ApiClient.getInstance().fetchBasicRules(new Callback<BasicRules>() {
            @Override
            public void onResponse(Call<BasicRules> call, Response<BasicRules> response) {
                // All three settings are written only when a body exists and its session timeout
                // is positive, so a zero timeout leaves every stored value unchanged. Failures are
                // ignored, and the previously stored settings remain.
                if (!(response.body() == null) && response.body().getSessionTimeout() > 0) {
                    AppPreferences.setSessionTimeout(TheApplication.instance, response.body().getSessionTimeout());
                    AppPreferences.setDataSize(TheApplication.instance, response.body().getDataSize());
                    AppPreferences.setAdTimeout(TheApplication.instance, response.body().getAdSkipableTime());
                }
            }

            @Override
            public void onFailure(Call<BasicRules> call, Throwable t) {
            }
        }, buildConfigRequest(TheApplication.instance)
        );
    }

    /**
     * All three builders fill the same device and app fields; this one adds the number and resend
     * flag, the verify builder adds the number and code, and the config builder adds nothing
     * further.
     */
    private OtpRequest buildOtpRequest(Context context, String msisdn, boolean resend) {
        OtpRequest otpRequest = new OtpRequest();
        otpRequest.setModel(AppUtils.getDeviceModel());
        otpRequest.setDeviceId(AppUtils.getAndroidId(context));
        otpRequest.setBuildVersion(AppUtils.getVersionName(context));
        otpRequest.setVersionCode(AppUtils.getVersionCode(context));
        otpRequest.setNetworkInterface(AppUtils.getPlatformCode());
        otpRequest.setPartner("vuscreen");
        otpRequest.setPackageName(AppUtils.getPackageName(context));
        otpRequest.setMsisdn(msisdn);
        otpRequest.setResend(resend);
        return otpRequest;
    }

    private VerifyOtpRequest buildVerifyRequest(Context context, String msisdn, String otp) {
        VerifyOtpRequest otpRequest = new VerifyOtpRequest();
        otpRequest.setModel(AppUtils.getDeviceModel());
        otpRequest.setDeviceId(AppUtils.getAndroidId(context));
        otpRequest.setBuildVersion(AppUtils.getVersionName(context));
        otpRequest.setVersionCode(AppUtils.getVersionCode(context));
        otpRequest.setNetworkInterface(AppUtils.getPlatformCode());
        otpRequest.setPartner("vuscreen");
        otpRequest.setPackageName(AppUtils.getPackageName(context));
        otpRequest.setMsisdn(msisdn);
        otpRequest.setOtp(otp);
        return otpRequest;
    }

    private BasePayload buildConfigRequest(Context context) {
        BasePayload configRequest = new BasePayload();
        configRequest.setModel(AppUtils.getDeviceModel());
        configRequest.setDeviceId(AppUtils.getAndroidId(context));
        configRequest.setBuildVersion(AppUtils.getVersionName(context));
        configRequest.setVersionCode(AppUtils.getVersionCode(context));
        configRequest.setNetworkInterface(AppUtils.getPlatformCode());
        configRequest.setPartner("vuscreen");
        configRequest.setPackageName(AppUtils.getPackageName(context));
        return configRequest;
    }

    private void sendSms(String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so the outcome is never observed. This call
            // needs the SEND_SMS permission that the activity requests.
            smsManager.sendTextMessage("5550001234", null, message, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
