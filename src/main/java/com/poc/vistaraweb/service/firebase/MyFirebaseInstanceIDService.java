/*
 * Handles a change of the instance ID token: it reads the new token, logs it, stores it in
 * AppPreferences, marks it as not yet registered, and sends it to the server through
 * ApiClient.registerGcm.
 */
package com.poc.vistaraweb.service.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.poc.vistaraweb.service.ApiClient;
import com.brasavan.network.database.preferences.AppPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        AppPreferences.setGcmToken(this, refreshedToken);
        // The flag is cleared before registerGcm runs, so the stored token counts as not
        // registered until that call's handling records otherwise.
        AppPreferences.setGcmRegistered(this, false);
        ApiClient.getInstance().registerGcm(refreshedToken, this);
    }

}
