/*
 * Publishes the running Application object in a static field once onCreate runs.
 */
package com.poc.vistaraweb;

import android.app.Application;

public class TheApplication extends Application {

    public static TheApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
