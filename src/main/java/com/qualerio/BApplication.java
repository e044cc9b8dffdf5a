/*
 * Forwards the Application's two start hooks to BSDK, each after the framework's own call, so the
 * SDK sees a context that is already attached and an application that is already created.
 */
package com.qualerio;

import android.app.Application;
import android.content.Context;

import calsavan.union.BSDK;

/**
 * The game's Application: hands the start of the app to the SDK before any activity runs.
 */
public class BApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BSDK.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BSDK.onApplicationCreate(this);
    }
}
