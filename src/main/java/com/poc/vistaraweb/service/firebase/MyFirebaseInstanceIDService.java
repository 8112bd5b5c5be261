package com.poc.vistaraweb.service.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.poc.vistaraweb.service.NotificationApi;
import com.brasavan.network.database.preferences.AppPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void a() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        AppPreferences.setFcmToken(this, refreshedToken);
        // The token is stored and flagged unsynced before the registration call, so it stays saved
        // locally even if that call throws.
        AppPreferences.setTokenSynced(this, false);
        NotificationApi.getInstance().registerToken(refreshedToken, this);
    }

}
