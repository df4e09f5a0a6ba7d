/*
 * Tests the app's own ad dialog. The ad list arrives at start and is stored in preferences. A tap
 * on a home playlist, or back on home, shows the current ad once its image has loaded. The ad's
 * window, its index and the installed-app filter decide whether an ad shows and which one.
 */
package com.cybevel.sasasalsa;

import static com.cybevel.sasasalsa.extras.Config.getPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cybevel.sasasalsa.Pojo.AdvertisingOwn;
import com.cybevel.sasasalsa.advertising.AdsOwnLayer;
import com.cybevel.sasasalsa.extras.Config;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.function.Consumer;

/** Issue 6: the app's own ads, from the request at start to the dialog on home and on exit. */
public class AdsTest extends AppTest {

    /**
     * Reads a private boolean of the AdsOwnLayer instance by reflection; a renamed field fails the
     * test as an AssertionError.
     */
    private boolean layer(String field) {
        try {
            Field f = AdsOwnLayer.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getBoolean(AdsOwnLayer.with(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts or goes back home, waits for the ad's image and taps the first playlist. */
    private Dialog tap() {
        // The first call launches the app. Later calls wait for the playlist screen the previous
        // tap opened, one back-stack entry, and then go back.
        if (activity == null)
            start();
        else {
            waitFor(() -> stack() == 1);
            activity.onBackPressed();
        }
        // Home again means an empty back stack with its three playlists, and the loaded image
        // makes the ad eligible to show.
        waitFor(() -> stack() == 0 && rows(R.id.rv_list).size() == 3 && layer("mImageLoaded"));
        rows(R.id.rv_list).get(0).performClick();
        return ad();
    }

    private int stack() {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    private static Dialog ad() {
        // Returns the last shown dialog that holds an ad image, or null when none was shown.
        Dialog ad = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.imageAd) != null)
                ad = d;
        return ad;
    }

    private static void expire() {
        // Moves the ad window's end into the past so the next tap may show an ad again.
        getPreference().putString(Config.INTERVAL_ADS_OWN, "2000-01-01 00:00:00");
    }

    private static int index() {
        return getPreference().getInt(Config.INDEX_ADS_LIST, -1);
    }

    private static AdvertisingOwn[] ads() {
        return new Gson().fromJson(getPreference().getString(Config.ADVERTISING_LIST_OWN), AdvertisingOwn[].class);
    }

    private static void install(String... apps) {
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // The shadow package manager then reports the package as installed to the app.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private String store(Dialog d) {
        // Tapping the image must start a VIEW intent, whose data string is returned for the caller
        // to check.
        d.findViewById(R.id.imageAd).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void playlistTapShowsLoadedAdOncePer240MinuteWindow() throws Exception {
        Dialog d = tap();
        assertTrue(d.isShowing());
        assertEquals(64, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imageAd)).getDrawable()).getBitmap().getWidth());
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getPreference().getString(Config.INTERVAL_ADS_OWN)).getTime();
        // The window ends 240 minutes from now, 240 × 60000 = 14,400,000 ms, within 5 seconds.
        assertEquals(System.currentTimeMillis() + 240 * 60000, end, 5000);
        d.findViewById(R.id.closeAd).performClick();
        // Inside the window a second tap shows nothing, so the dialog that ad() finds is the
        // closed one.
        assertFalse(tap().isShowing());
    }

    @Test
    public void adClosesFromButtonLayerAndBack() {
        for (Consumer<Dialog> close : Arrays.<Consumer<Dialog>>asList(
                d -> d.findViewById(R.id.closeAd).performClick(),
                d -> d.findViewById(R.id.ads_own_layer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)),
                Dialog::onBackPressed)) {
            // Each way of closing gets its own ad, so the window is reset before every tap.
            expire();
            Dialog d = tap();
            assertTrue(d.isShowing());
            close.accept(d);
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void adImageOpensItsStorePage() {
        Dialog d = tap();
        String id = ads()[index()].getId();
        assertTrue(store(d).endsWith("id=" + id));
        assertFalse(d.isShowing());
    }

    @Test
    public void closingMovesOnToNextAdAndWraps() {
        // From index 1, a shown ad moves the index to 2. After the window is reset, the next shown
        // ad wraps it to 0, so the stored list holds three ads.
        getPreference().putInt(Config.INDEX_ADS_LIST, 1);
        Dialog d = tap();
        assertEquals(2, index());
        d.findViewById(R.id.closeAd).performClick();
        expire();
        d = tap();
        assertEquals(0, index());
        assertTrue(store(d).endsWith("id=" + ads()[0].getId()));
    }

    @Test
    public void backOnHomeShowsExitAdThenFinishes() {
        start();
        waitFor(() -> layer("mImageLoaded"));
        // Back on home shows the exit ad and leaves the activity running until the ad is closed.
        activity.onBackPressed();
        Dialog d = ad();
        assertTrue(d.isShowing());
        assertFalse(activity.isFinishing());
        d.findViewById(R.id.closeAd).performClick();
        waitFor(activity::isFinishing);
        controller.pause().stop().destroy();
        // Clearing activity makes tap() launch afresh, and the relaunched app still shows an ad on
        // its first playlist tap.
        activity = null;
        assertTrue(tap().isShowing());
    }

    /** Issue 10: AdMob's interstitial shows at a launch that finds its 15-minute window passed. */
    @Test
    public void interstitialShowsOnALaunchAfterItsWindowOnly() {
        // Counts are cumulative over the whole test's logs. There is none at the first launch and
        // one after the window is set in the past. There is still one at the third launch, which
        // falls inside the new window.
        int[] expected = {0, 1, 1};
        for (int launch = 0; launch < expected.length; launch++) {
            if (launch == 1)
                RuntimeEnvironment.getApplication().getSharedPreferences("sasasalsa.com_CacheMN", 0).edit()
                        .putString(Config.CacheExpireInterstitial, "2000-01-01 00:00:00").commit();
            start();
            assertEquals(expected[launch], ShadowLog.getLogsForTag("InterstitialAd").stream()
                    .filter(log -> log.msg.equals("shown " + activity.getString(R.string.interstitial_ad_unit_id))).count());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void adWhoseImageHasNotLoadedDoesNotShow() {
        // Config.imageToLoad is static and outlives the test, so finally puts back 2.
        Config.imageToLoad = 0;
        try {
            start();
            waitFor(() -> index() == 0);
            rows(R.id.rv_list).get(0).performClick();
            assertNull(ad());
        } finally {
            Config.imageToLoad = 2;
        }
    }

    @Test
    public void installedAppIsLeftOut() {
        // One of the three listed apps is installed, so two ads remain and none of them names it.
        install("com.example.adapp1");
        start();
        waitFor(() -> getPreference().getString(Config.ADVERTISING_LIST_OWN).length() > 0);
        assertEquals(2, ads().length);
        assertFalse(getPreference().getString(Config.ADVERTISING_LIST_OWN).contains("adapp1"));
    }

    @Test
    public void emptyListTurnsAdsOff() {
        // With all three apps installed the list is empty and the layer turns ads off.
        install("com.example.adapp1", "com.example.adapp2", "com.example.adapp3");
        start();
        waitFor(() -> !layer("mAvailableAds"));
        rows(R.id.rv_list).get(0).performClick();
        assertNull(ad());
    }

    @Test
    public void failedRequestTurnsAdsOffAndBackFinishesAtOnce() {
        System.setProperty("sasasalsa.api.url", "http://127.0.0.1:9/");
        // Built directly rather than through start(), which would wait for home rows that a failed
        // load never shows.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> !layer("mAvailableAds"));
        activity.onBackPressed();
        assertNull(ad());
        // With ads off, back on home finishes at once, with no exit ad.
        assertTrue(activity.isFinishing());
    }
}
