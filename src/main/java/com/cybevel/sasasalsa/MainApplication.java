/*
 * Keeps a static application Context and initializes ActiveAndroid and Fresco in onCreate, before
 * any activity runs. getAppContext returns null until then.
 */
package com.cybevel.sasasalsa;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends Application {

    private static Context mContext;

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        ActiveAndroid.initialize(this);
        Fresco.initialize(this);
    }
}
