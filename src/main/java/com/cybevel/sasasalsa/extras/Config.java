/*
 * Holds app-wide constants and mutable static state: server URLs and endpoint paths, broadcast
 * actions and keys, preference keys and intervals for ads and caching, and the current player
 * queue and position. Preferences are reached through one lazily created TinyDB. The current queue
 * and position fall back to values saved there when the in-memory copies are empty or out of
 * range.
 */
package com.cybevel.sasasalsa.extras;

import android.content.Context;
import android.content.Intent;

import com.cybevel.sasasalsa.MainApplication;
import com.cybevel.sasasalsa.Pojo.Artist;
import com.cybevel.sasasalsa.Pojo.Song;

import java.util.ArrayList;

public class Config {
    /**
     * DOMAIN, BASE_URL, CACHE_VERSION and CDN_DOMAIN are built from SERVER, so changing SERVER
     * moves them all.
     */
    public static final String SERVER = "musicsite.example";
    public static final String DOMAIN = "http://www." + SERVER;
    public static final String BASENAME = "sasasalsa";

    public static final String BASE_URL = "http://api." + SERVER + "/";
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";
    public static final String UPGRADE_URL = "/upgrade.admin";

    /**
     * Paths start with a slash and are meant to be appended to a base URL.
     */
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String FULL_SEARCH = "/full-search.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String ARTIST_URL = "/artist.json";
    public static final String CDN_DOMAIN = "http://cdn." + SERVER + "/artists/";

    public static final String CacheName = "sasasalsa.com_CacheMN";

    public static final String BASE_PACKAGE_NAME = "com.cybevel.sasasalsa.";

    public static final int MinWidthDevice = 480;
    /**
     * Zero until assigned at runtime; code reading these earlier gets 0.
     */
    public static int deviceDensityDpi = 0;
    public static int deviceWidth = 0;
    public static int deviceHeight = 0;
    public static int imageToLoad = 2;

    public static final String PLAYER_BASE_SERVICE = BASE_PACKAGE_NAME;
    /**
     * Broadcast actions are prefixed with the package name.
     */
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = PLAYER_BASE_SERVICE + "action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_SERVICE_REFRESH_REPRO = PLAYER_BASE_SERVICE + "action.UPDATE_REPRO";

    public static final String PLAYER_SERVICE_FINISH = PLAYER_BASE_SERVICE + "END_PLAYER";
    public static final String PLAYER_SERVICE_UPDATE = PLAYER_BASE_SERVICE + "UPDATE_PLAYER";

    /**
     * PLAYER_CURRENT_DATA and PLAYER_CURRENT_POSITION are also the preference keys read by
     * getCurrentData and getCurrentPosition.
     */
    public static final String PLAYER_LIST = "player_list";
    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_SECONDS = "player_current_time";
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";

    public static final String SEARCH = "SEARCH";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String HOME = "HOME";
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String OTHER = "OTHER";
    public static final String ARTIST = "ARTIST";
    public static final String GENRE = "GENRE";
    public static final String ALBUM = "ALBUM";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    public static final String LIST_OTHERS_2 = "LIST_OTHERS_2";

    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";

    /**
     * Preference key under which AdsOwnLayer saves the shuffled ad list as JSON; it is a fixed
     * literal and does not follow SERVER.
     */
    public static final String ADVERTISING_LIST_OWN = "sasasalsa.com.ADVERTISING_LIST_OWN." + "http://api.sasasalsa.com/vcache.admin";
    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";
    /**
     * 4 * 60 = 240, the minimum passed to Utils.setExpireAds with INTERVAL_ADS_OWN; the exit
     * interval below has the same value.
     */
    public static final int intervalAdOwnMin = 4 * 60;
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    public static final int intervalAdOwnMinWhenExit = 4 * 60;
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";

    public static boolean ShowInterstitial;
    public static String CURRENT_FRAGMENT;
    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";

    public static String SHOWBIGPLAYER = "showbigplayer";

    public static final String NOTIFICATION_CLOSE = "com.cybevel.sasasalsa.notification.CLOSE";
    public static final String NOTIFICATION_PLAY = "com.cybevel.sasasalsa.notification.PLAY";
    public static final String NOTIFICATION_PAUSE = "com.cybevel.sasasalsa.notification.PAUSE";
    public static final String NOTIFICATION_NEXT = "com.cybevel.sasasalsa.notification.NEXT";
    public static final String NOTIFICATION_PREVIOUS = "com.cybevel.sasasalsa.notification.PREVIOUS";

    /**
     * Preference key of AdsOwnLayer's rotation index; the string ends in a space, so it must be
     * used through this constant.
     */
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";

    private static TinyDB Preference;

    public static final String CacheExpireList = "sasasalsa.com_CacheExpire_List";
    /**
     * 6 * 60 = 360.
     */
    public static final int cacheMinDurationList = 6 * 60;
    public static final String CacheExpireInterstitial = "sasasalsa.com_CacheExpire";
    public static final int cacheDurationInterstitial = 15;

    public static boolean playerShufleActive = false;

    /**
     * -1 means not yet loaded; getCurrentPosition then reads the saved value.
     */
    public static int mCurrentPosition = -1;

    public static boolean playerServiceStarted = false;

    public static String mCurrentId = "";

    public static Artist CURRENT_ARTIST;

    public static Intent serviceIntent;

    public static final int timeToLoadInterstitial = 2000;

    /**
     * Created on first call from MainApplication's context and reused after, so that context must
     * be available before the first call.
     */
    public static TinyDB getPreference() {
        if (Preference == null) {
            Context c = MainApplication.getAppContext();
            Preference = new TinyDB(c);
        }

        return Preference;
    }

    /**
     * When true, AdsOwnLayer refetches its ad list from the server instead of reading the saved
     * copy; defaults to false.
     */
    public static boolean GetExpireList;

    public static ArrayList<Song> mCurrentData = new ArrayList<>();

    public static ArrayList<Song> getCurrentData() {

        // A null or empty in-memory queue is reloaded from preferences; a non-empty one is
        // returned as is.
        if (mCurrentData == null || mCurrentData.size() <= 0)
            mCurrentData = getPreference().getListObject(PLAYER_CURRENT_DATA, Song.class);
        return mCurrentData;
    }

    public static int getCurrentPosition() {
        // Example: saved position 5 with 3 songs in the current data gives 0; position 1 stays 1.
        if (mCurrentPosition < 0)
            mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION, 0);
        if (mCurrentPosition >= getCurrentData().size())
            mCurrentPosition = 0;
        return mCurrentPosition;
    }

    /**
     * Copied by AdsOwnLayer when its instance is built; changing it later does not affect an
     * existing instance.
     */
    public static boolean availableOwnAds = true;
}
