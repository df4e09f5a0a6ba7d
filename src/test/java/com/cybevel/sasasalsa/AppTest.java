package com.cybevel.sasasalsa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.cybevel.sasasalsa.advertising.AdsOwnLayer;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.services.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs the app as its host does: the API stand-in serves the catalogue, ActivityMain starts from
 * the launcher intent, and the service intents the app records are started here. The app keeps
 * its state in statics, which outlive one test in Robolectric's sandbox, so they start clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String API = ApiServer.start();
    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;

    @Before
    public void resetApp() throws Exception {
        System.setProperty("sasasalsa.api.url", API);
        Field preference = Config.class.getDeclaredField("Preference");
        preference.setAccessible(true);
        preference.set(null, null);
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        Config.playerShufleActive = false;
        Config.GetExpireList = false;
        Config.CURRENT_ARTIST = null;
        PlayerService.songList = null;
        PlayerService.pausedByUser = false;
        PlayerService.isPlaying = false;
        AdsOwnLayer.dispose();
        // Glide's engine outlives a test with the loads that test left running.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @After
    public void releasePlayer() {
        PlayerService.externalRelease();
        PlayerService.mPlayerService = null;
        AdsOwnLayer.dispose();
    }

    /** Launches ActivityMain through the launcher intent and waits for home's playlists. */
    protected ActivityMain start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    protected ActivityMain start(Intent intent) {
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        activity = controller.get();
        waitFor(() -> rows(R.id.rv_list).size() > 0);
        return activity;
    }

    /** Runs the main looper until the condition holds, while the server and player threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }

    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the service intent the app recorded, as the system would, and waits for READY. */
    protected PlayerService runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A service that stopped itself is destroyed, and the next start makes a new one.
        if (PlayerService.mPlayerService != null && shadowOf(PlayerService.mPlayerService).isStoppedBySelf()) {
            PlayerService.mPlayerService.onDestroy();
            PlayerService.mPlayerService = null;
        }
        if (PlayerService.mPlayerService == null)
            Robolectric.buildService(PlayerService.class, intent).create();
        PlayerService.mPlayerService.onStartCommand(intent, 0, 1);
        return PlayerService.mPlayerService;
    }

    protected PlayerService play() {
        PlayerService service = runService();
        waitFor(() -> PlayerService.isPlaying);
        return service;
    }

    /** The visible children of a list on screen, laid out. */
    protected List<View> rows(int listId) {
        List<View> rows = new ArrayList<>();
        View list = activity.findViewById(listId);
        if (list == null || list.getVisibility() != View.VISIBLE)
            return rows;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++)
            rows.add(((ViewGroup) list).getChildAt(i));
        return rows;
    }

    /** Taps the anchor, then the item of the popup menu it shows. */
    protected void menu(View anchor, int item) {
        anchor.performClick();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View v = views.get(views.size() - 1);
        while (!(v instanceof ListView))
            v = ((ViewGroup) v).getChildAt(0);
        ListView list = (ListView) v;
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == item)
                list.performItemClick(null, i, 0);
        waitFor(() -> true);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
