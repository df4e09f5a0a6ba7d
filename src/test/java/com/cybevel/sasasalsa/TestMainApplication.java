package com.cybevel.sasasalsa;

import com.facebook.soloader.SoLoader;

/** Robolectric's host part: Fresco's SoLoader has no native library folder under the JVM. */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
