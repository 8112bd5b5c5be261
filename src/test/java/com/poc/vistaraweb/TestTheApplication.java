package com.poc.vistaraweb;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Robolectric takes this in place of TheApplication for the tests and the start. Retrofit hands its
 * callbacks to the main looper only on a Dalvik VM, as on a device; this JVM is named Dalvik for it
 * before any call is made. OrmLite keeps its database helper in a static, which outlives a test's
 * application: each application starts without one, as a new process does.
 */
public class TestTheApplication extends TheApplication {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        OpenHelperManager.setHelper(null);
        super.onCreate();
    }
}
