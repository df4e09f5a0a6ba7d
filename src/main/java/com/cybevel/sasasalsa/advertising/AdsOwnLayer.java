/*
 * Shows a single in-app promotional dialog whose image comes from a list of own ads, either
 * fetched through the REST client or restored from a JSON copy saved in preferences. One shared
 * instance is made by with(); its constructor builds the dialog and loads the list. Each list load
 * or dialog close advances a persisted rotation index and starts an asynchronous image load for
 * the next ad. show() opens the dialog only when the interval check allows it, the image has
 * arrived and the activity is not finishing; closing it prepares the next ad and then notifies the
 * listener.
 */
package com.cybevel.sasasalsa.advertising;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cybevel.sasasalsa.Pojo.AdvertisingOwn;
import com.cybevel.sasasalsa.Pojo.AdvertisingOwnData;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsOwnLayer implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    private Context mContext;
    private ImageView mAdImage;
    private Bitmap mBitmap;

    /**
     * Single shared instance, kept until dispose() clears it; it keeps the Context from the first
     * with() call, so later calls with another context reuse that first one.
     */
    private static AdsOwnLayer mAdsOwnLayer;

    /**
     * Copied from Config when the instance is built; set false when the fetch fails or returns no
     * ads, after which newRequest drops the dialog.
     */
    private boolean mAvailableAds = Config.availableOwnAds;
    /**
     * Set only by setExpireAd; show() needs this flag (or mShowExit on the exit path) plus
     * mImageLoaded to be true.
     */
    private boolean mShow = false;
    private boolean mShowExit = false;
    private boolean mImageLoaded = false;

    /**
     * Static, so the list outlives an instance: a later instance skips the network when it is
     * non-empty and Config.GetExpireList is false.
     */
    private static ArrayList<AdvertisingOwn> mAdsList = new ArrayList<>();
    private RelativeLayout mLayer;
    private AdvertisingOwn mAdCurrent;

    private Dialog mDialog;
    private ImageView mBtnClose;

    private OnClosedListener mOnClosedListener;

    /**
     * Builds the shared instance early so the list fetch and first image load start before show()
     * is called.
     */
    public static void initialize(Context c) {
        AdsOwnLayer.with(c);
    }

    public static AdsOwnLayer with(Context context) {
        if (mAdsOwnLayer == null)
            mAdsOwnLayer = new AdsOwnLayer(context);

        return mAdsOwnLayer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        newRequest();
        dispatchOnClosed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    public interface OnClosedListener {
        void onClosedAds();
    }

    /**
     * Private so instances come only from with(); when own ads are off in Config, no dialog is
     * built and mDialog stays null, which makes show() return false.
     */
    private AdsOwnLayer(Context c) {
        mContext = c;
        if (mAvailableAds) {
            initializeDialog(c);
            getAds();
        }
    }

    private void initializeDialog(Context c) {
        mDialog = new Dialog(c);
        // Color 0 gives a transparent window background, so only the layout's own views appear
        // around the ad.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.ads_dialog);
        mDialog.setOnDismissListener(this);
        mDialog.setCanceledOnTouchOutside(true);

        mLayer = (RelativeLayout) mDialog.findViewById(R.id.ads_own_layer);
        // Any touch on the outer layer closes the dialog; returning false leaves the event
        // unconsumed.
        mLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDialog.dismiss();
                return false;
            }
        });

        mBtnClose = (ImageView) mDialog.findViewById(R.id.closeAd);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mAdImage = (ImageView) mDialog.findViewById(R.id.imageAd);
    }

    private void getAds() {
        // Fetches from the server when nothing is held in memory or Config.GetExpireList asks for
        // a refresh; otherwise restores the list saved by shuffleList.
        if (mAdsList.size() == 0 || Config.GetExpireList) {
            RestClient.getApiService().GetWDGAds().enqueue(new Callback<AdvertisingOwnData>() {
                @Override
                public void onResponse(Call<AdvertisingOwnData> call, Response<AdvertisingOwnData> response) {
                    if (response.isSuccessful()) {
                        AdvertisingOwnData result = response.body();
                        if (result != null) {
                            // Replaces the static list; an empty result turns ads off, otherwise
                            // the new list is shuffled, saved and the first ad is prepared.
                            mAdsList = result.getResults(mContext);

                            if (mAdsList.size() == 0)
                                mAvailableAds = false;
                            else {
                                shuffleList();
                                newRequest();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdvertisingOwnData> call, Throwable t) {
                    // A network failure turns own ads off for this instance; no retry is made.
                    mAvailableAds = false;
                }
            });
        } else {
            try {
                // Reads the JSON saved by shuffleList; a value that cannot be parsed into a list
                // ends in the catch and turns ads off.
                String jsonList = Config.getPreference().getString(Config.ADVERTISING_LIST_OWN);
                Type listType = new TypeToken<ArrayList<AdvertisingOwn>>() {
                }.getType();
                mAdsList = new Gson().fromJson(jsonList, listType);
                if (mAdsList.size() == 0)
                    mAvailableAds = false;
                // With an empty list ads are already off here, so newRequest only clears mDialog.
                newRequest();
            } catch (Exception e){
                mAvailableAds = false;
            }
        }
    }

    private void shuffleList() {
        // Seeded with the current nano time so each fetch gets a new order, which is then saved so
        // sessions that restore from preferences keep that rotation.
        Collections.shuffle(mAdsList, new Random(System.nanoTime()));
        String list = new Gson().toJson(mAdsList);
        Config.getPreference().putString(Config.ADVERTISING_LIST_OWN, list);
    }

    private void newRequest() {
        // Cleared first so show() refuses until the new image's load completes.
        mImageLoaded = false;
        if (mAvailableAds) {
            final int current = getIndex();
            // -1 comes only from an empty list; the ad is then marked not showable.
            if (current < 0) {
                mShow = false;
                return;
            }

            mAdCurrent = mAdsList.get(current);
            // Drops the previous bitmap so the old ad's image is not shown for the new ad.
            mBitmap = null;

            loadAdImage(mAdCurrent.getImage());

            // Re-registered for each ad; the click closes the dialog, then opens the store details
            // page for mAdCurrent's id through ACTION_VIEW.
            mAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mAdCurrent.getId()));
                    mContext.startActivity(intent);
                }
            });
        } else {
            // With ads off, the dialog is dropped so show() and dismiss() do nothing from then on.
            mDialog = null;
        }
    }

    /**
     * Returns the next rotation position kept in preferences, wrapping to 0, so rotation continues
     * across launches. Example: nothing stored (-1) gives 0; with 3 ads, stored 2 becomes 3, which
     * wraps to 0.
     */
    private int getIndex() {
        if (mAdsList.size() == 0)
            return -1;

        int current = Config.getPreference().getInt(Config.INDEX_ADS_LIST, -1);
        if (++current >= mAdsList.size())
            current = 0;

        Config.getPreference().putInt(Config.INDEX_ADS_LIST, current);

        return current;
    }

    /**
     * Returns this so the call can chain after with().
     */
    public AdsOwnLayer setOnClosedListener(OnClosedListener onClosedListener) {
        mOnClosedListener = onClosedListener;
        return this;
    }

    private void dispatchOnClosed() {
        if (mOnClosedListener != null) {
            mOnClosedListener.onClosedAds();
        }
    }

    public boolean show() {
        return show(false);
    }

    public boolean show(boolean showWhenExit) {
        // The interval check runs on every call, even when the dialog then stays closed; the exit
        // path updates only mShowExit and the normal path only mShow.
        setExpireAd(showWhenExit);
        // Needs an allowed interval and a finished image load. Example: show(true) with mShow
        // false, mShowExit true and the image loaded passes this test.
        if (!(mShow || (showWhenExit && mShowExit)) || !mImageLoaded)
            return false;

        if (mDialog == null)
            return false;

        // Falls back to the loader drawable when no bitmap is held.
        if (mBitmap == null)
            mAdImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ads_loader));
        else
            mAdImage.setImageBitmap(mBitmap);

        // The cast requires the Context given to with() to be an Activity; a finishing activity
        // cannot host the dialog, so false is returned.
        if (!((Activity) mContext).isFinishing()) {
            mDialog.show();
            return true;
        }

        return false;
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    private void setExpireAd() {
        setExpireAd(false);
    }

    private void setExpireAd(boolean whenExit) {
        // The result of Utils.setExpireAds for the exit key and interval becomes the exit gate;
        // the normal key and interval set the regular gate.
        if (whenExit)
            mShowExit = Utils.setExpireAds(mContext, Config.INTERVAL_ADS_OWN_WHEN_EXIT, Config.intervalAdOwnMinWhenExit);
        else
            mShow = Utils.setExpireAds(mContext, Config.INTERVAL_ADS_OWN, Config.intervalAdOwnMin);
    }

    /**
     * Clears the shared list and drops the instance, so the next with() builds a new one, which
     * refetches because the list is empty.
     */
    public static void dispose() {
        mAdsList.clear();
        mAdsOwnLayer = null;
    }

    private void loadAdImage(String urlImage) {
        try {
            // Glide loads asynchronously; mImageLoaded becomes true only when the bitmap arrives,
            // so a failed load leaves the ad unshowable until the next newRequest.
            Glide.with(mContext).load(urlImage)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mBitmap = resource;
                            mImageLoaded = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
