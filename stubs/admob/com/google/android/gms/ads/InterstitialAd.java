// Stand-in for AdMob's InterstitialAd: no ad service is reached; loadAd reports onAdLoaded on the
// main looper, and show logs that the interstitial was shown, with its ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        Log.i(TAG, "shown " + mAdUnitId);
    }
}
