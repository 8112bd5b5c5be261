// Stand-in for the permission helper library, which no registry serves here: asks the activity for
// the permissions and calls back once they are all granted.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds which permissions are not granted, calls the listener at once when none are, and otherwise
 * requests them and waits for the activity to resume with all granted; unlike the library, which
 * reports denied permissions to its listener, this stub never reports a denial.
 */
public class TedPermission {

    private final Activity activity;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    public TedPermission(Activity activity) {
        this.activity = activity;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Calls back at once when everything is granted; otherwise asks, and calls back when the
     * activity resumes from the request with everything granted.
     */
    public void check() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity && missing().isEmpty()) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    listener.onPermissionGranted();
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 0);
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
