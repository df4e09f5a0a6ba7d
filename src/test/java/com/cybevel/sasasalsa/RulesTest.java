/*
 * Calls rules in Utils and Config directly against the application's shared preferences and static
 * fields: image-name size suffixes, minute-and-second formatting, expiry windows stored as
 * formatted timestamps, and reading the saved player queue and position. window and assertEndsIn
 * share the timestamp check. The tests write past or malformed values into preferences to force
 * each branch.
 */
package com.cybevel.sasasalsa;

import static com.cybevel.sasasalsa.extras.Config.getPreference;
import static com.cybevel.sasasalsa.extras.Utils.ReplaceImage;
import static com.cybevel.sasasalsa.extras.Utils.getTotalDuration;
import static com.cybevel.sasasalsa.extras.Utils.setExpireAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Issue 2: the first commit's rules in Utils and Config, on the application's preferences. */
public class RulesTest extends AppTest {
    /**
     * A past timestamp in the format assertEndsIn parses, so any window stored under it counts as
     * expired.
     */
    private static final String PAST = "2000-01-01 00:00:00";

    private static Context c() {
        // The Robolectric application context, used for every call and for the cache preferences.
        return RuntimeEnvironment.getApplication();
    }

    private static void assertEndsIn(int minutes, String date) throws Exception {
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        // The parsed expiry must lie the given number of minutes from now, within 5000 ms; for 15
        // minutes that is 900000 ms ahead.
        assertEquals(System.currentTimeMillis() + minutes * 60000L, end, 5000);
    }

    /** First run only writes; a past expiry gives true once and a new window; a bad date false. */
    private static void window(String key, int minutes, Consumer<Context> check, BooleanSupplier flag) throws Exception {
        SharedPreferences cache = c().getSharedPreferences(Config.CacheName, Context.MODE_PRIVATE);
        check.accept(c());
        assertFalse(flag.getAsBoolean());
        assertEndsIn(minutes, cache.getString(key, null));
        // commit writes synchronously, so the next check reads the past value.
        cache.edit().putString(key, PAST).commit();
        check.accept(c());
        assertTrue(flag.getAsBoolean());
        assertEndsIn(minutes, cache.getString(key, null));
        check.accept(c());
        // A call made right after a renewal finds the new window still open.
        assertFalse(flag.getAsBoolean());
        cache.edit().putString(key, "bad").commit();
        check.accept(c());
        assertFalse(flag.getAsBoolean());
    }

    @Test
    public void replaceImageBySize() {
        // Sizes 1 and 2 replace the suffix of a-3; from a-1, sizes 2, 3, 5 and 7 are applied,
        // while 4 gives "" and a-3 with 5 stays unchanged.
        assertEquals("a-1.jpg", ReplaceImage("a-3.jpg", 1));
        assertEquals("a-2.jpg", ReplaceImage("a-3.jpg", 2));
        assertEquals("a-2.jpg", ReplaceImage("a-1.jpg", 2));
        assertEquals("a-3.jpg", ReplaceImage("a-1.jpg", 3));
        assertEquals("a-5.jpg", ReplaceImage("a-1.jpg", 5));
        assertEquals("a-7.jpg", ReplaceImage("a-1.jpg", 7));
        assertEquals("a-3.jpg", ReplaceImage("a-3.jpg", 5));
        assertEquals("", ReplaceImage("a-1.jpg", 4));
        // Empty and null names both give "".
        assertEquals("", ReplaceImage("", 2));
        assertEquals("", ReplaceImage(null, 2));
    }

    @Test
    public void totalDurationIsMinutesAndSeconds() {
        assertEquals("00:07", getTotalDuration(7));
        assertEquals("00:59", getTotalDuration(59));
        assertEquals("01:00", getTotalDuration(60));
        assertEquals("02:05", getTotalDuration(125));
        // Minutes do not wrap into hours: 3725 s is 62 min 5 s, giving "62:05".
        assertEquals("62:05", getTotalDuration(3725));
    }

    @Test
    public void interstitialAndListWindows() throws Exception {
        // A 15-minute window drives Config.ShowInterstitial, and a 360-minute window drives
        // Config.GetExpireList.
        window(Config.CacheExpireInterstitial, 15, Utils::getExpireInterstitialAd, () -> Config.ShowInterstitial);
        window(Config.CacheExpireList, 360, Utils::getExpireList, () -> Config.GetExpireList);
    }

    @Test
    public void expireAdsOncePerWindow() throws Exception {
        String key = Config.INTERVAL_ADS_OWN;
        // Returns true when it opens a new window and false while that window is still open.
        assertTrue(setExpireAds(c(), key, 30));
        assertEndsIn(30, getPreference().getString(key));
        assertFalse(setExpireAds(c(), key, 30));
        getPreference().putString(key, PAST);
        assertTrue(setExpireAds(c(), key, 30));
        assertEndsIn(30, getPreference().getString(key));
        getPreference().putString(key, "bad");
        assertFalse(setExpireAds(c(), key, 30));
        // A malformed date returns false and leaves the stored value as it was.
        assertEquals("bad", getPreference().getString(key));
    }

    @Test
    public void currentDataAndPositionComeFromPreferences() {
        getPreference().putListObject(Config.PLAYER_CURRENT_DATA, new ArrayList<>(Arrays.asList(
                new Song("s1", "A", "X", "L", "27", null, null, null), new Song("s2", "B", "X", "L", "34", null, null, null))));
        getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 1);
        assertEquals("s2", Config.getCurrentData().get(1).getId());
        assertEquals(1, Config.getCurrentPosition());
        getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 0);
        // Once Config.mCurrentPosition holds 1, a saved 0 does not change the result.
        assertEquals(1, Config.getCurrentPosition());

        Config.mCurrentPosition = -1;
        getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 5);
        // With the field at -1, a saved 5, past the end of the two-song list, yields 0.
        assertEquals(0, Config.getCurrentPosition());
    }
}
