/*
 * Runs streaming audio playback as a started Android service whose state lives in static fields,
 * so other classes drive it through static methods such as playSong, pause, next and previous.
 * startPlaying packs the song list, index and resume flag into an intent; onStartCommand unpacks
 * them, and play builds an ExoPlayer source for the song's MP3 URL. The index, the list and the
 * paused second are saved in preferences, so the controls can restart the service when no player
 * exists. ExoPlayer callbacks advance to the next song when one ends; when a song is ready they
 * cancel a 15-second failure timer, start one-second progress broadcasts and request audio focus.
 * Focus changes pause, duck or resume playback, and release or externalRelease tear everything
 * down and free the Wi-Fi lock.
 */
package com.cybevel.sasasalsa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.MainApplication;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.AudioFocusHelper;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.MusicFocusable;
import com.cybevel.sasasalsa.extras.NotificationHandler;
import com.cybevel.sasasalsa.extras.Utils;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service implements MusicFocusable, ExoPlayer.Listener {

    /**
     * Size of each allocator segment, 64 KiB; with the count below, the source may buffer 64 KiB ×
     * 256 = 16 MiB.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;
    /**
     * Drives the once-a-second progress broadcasts of sendUpdatesToUI.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Holds only the waitNextSong timer, so clearing one handler never cancels the other's work.
     */
    private static final Handler mHandlerPlayer = new Handler();
    public static Toast toast;
    private static Context mContext;
    // our media player
    private static ExoPlayer player;
    private static PlayerControl playerControl;
    private static AudioFocusHelper mAudioFocusHelper;
    /**
     * Starts as NoFocusNoDuck, so the first ready state asks AudioFocusHelper for focus.
     */
    private static AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Music stream volume saved before ducking to 0 and restored when focus returns; 0 means
     * nothing was saved.
     */
    private static int currentVolume;
    public static final String BROADCAST_ACTION_FINISH = "com.cybevel.sasasalsa.END_PLAYER";
    public static final String BROADCAST_ACTION_UPDATE = "com.cybevel.sasasalsa.UPDATE_PLAYER";
    private static Intent mBroadcastFinishIntent;
    private static Intent mBroadcastUpdateIntent;
    /**
     * Indices already chosen in the current shuffle round; cleared once every song has been
     * picked, or when a new start intent arrives.
     */
    private static List<Integer> mRandomList = new ArrayList<>();
    private static WifiManager.WifiLock mWifiLock;
    public static int mCurrentIndex;
    /**
     * Set in onCreate; the static methods reach the live service through it for system services,
     * the data source and release.
     */
    public static PlayerService mPlayerService;
    private static Song mCurrentSong;
    private static String mCurrentMP3 = "";
    /**
     * Taken from the start intent and kept for later play calls, which is why next and previous
     * zero the saved seconds.
     */
    private static boolean mStartAtSeconds;
    /**
     * Counts failure events sent by this service; capped at 5 and reset in release.
     */
    private static int TIMES_SEND_FAILED;
    public static ArrayList<Song> songList;
    /**
     * While true, regaining audio focus does not resume playback.
     */
    public static boolean pausedByUser;
    /**
     * Set true by the ready state or playSong, and false by play, pause, stop and release;
     * sendUpdatesToUI and getMusicDuration do nothing while it is false.
     */
    public static boolean isPlaying;
    private static int TIME_TO_SEND_COUNTER = 60;
    private static boolean sendCounter = true;
    private static MediaCodecAudioTrackRenderer audioRenderer;
    private CustomPhoneStateListener mPhoneStateListener;
    /**
     * Posted 15 seconds after each play and cancelled when the player reaches ready, so firing
     * means the song failed to start. Offline it only shows the toast; online it reports the
     * failure, moves to the next song and tells listeners the song finished.
     */
    private static Runnable waitNextSong = new Runnable() {
        @Override
        public void run() {
            showToast(mContext, mContext.getResources().getString(R.string.error_play_song));
            if (Utils.isConnectedToInternet(mContext)) {
                SendFailedPlaySong();
                PlayerService.next();
                mContext.sendBroadcast(mBroadcastFinishIntent);
            }
        }
    };
    /**
     * Broadcasts total length, position and buffered amount, all in seconds, then reposts itself a
     * second later; the loop ends on the first run that finds isPlaying false.
     */
    private static Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            if (isPlaying) {
                mBroadcastUpdateIntent.putExtra(Config.CURRENT_TOTAL_DURATION, getMusicDuration());
                mBroadcastUpdateIntent.putExtra(Config.CURRENT_DURATION, getMusicCurrentPosition());
                mBroadcastUpdateIntent.putExtra(Config.CURRENT_BUFFERING, getMusicBuffered());

                MainApplication.getAppContext().sendBroadcast(mBroadcastUpdateIntent);

                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:

                // Only a song that ended while it was meant to play advances the queue.
                if (playWhenReady) {
                    Log.d("LOG", "FINISH MUSIC");
                    sendBroadcast(mBroadcastFinishIntent);
                    PlayerService.next();
                }

                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:

                // Playback has really begun, so it is marked as playing and the failure timer is
                // cancelled before it can report an error.
                if (playWhenReady) {
                    Log.d("LOGG", "READY MUSIC");
                    isPlaying = true;
                    mHandlerPlayer.removeCallbacks(waitNextSong);

                    // Set handler to time current
                    setupHandler();

                    tryToGetAudioFocus();

                    NotificationHandler.setPlay();
                }

                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    // Method when service is created ( Once )
    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so the static helpers, here and later, can reach this instance.
        mPlayerService = this;
        mContext = getApplicationContext();

        Config.playerServiceStarted = true;

        try {
            // A failure here is only logged; play then finds player null and does nothing.
            initExoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // create the Wifi lock once and acquire it for each service, as externalRelease releases it
        if (mWifiLock == null) {
            mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "com.cybevel.sasasalsa.WIFI_LOCK");
        }
        mWifiLock.acquire();

        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);

        // PHONE STATE LISTENER
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses for a ringing call and resumes at idle; unregistered in onDestroy.
        mPhoneStateListener = new CustomPhoneStateListener(this);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // INTENT FROM SERVICE TO ACTIVITY
        mBroadcastUpdateIntent = new Intent(BROADCAST_ACTION_UPDATE);
        // Both intents are reused for every broadcast, so the extras on the update intent are
        // overwritten each second.
        mBroadcastFinishIntent = new Intent(BROADCAST_ACTION_FINISH);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // A new list starts a fresh shuffle round, and any running progress loop stops until
            // the new song is ready.
            mRandomList.clear();
            mHandler.removeCallbacks(sendUpdatesToUI);

            mCurrentIndex = intent.getExtras().getInt(Config.PLAYER_CURRENT_INDEX);
            songList = (ArrayList<Song>) intent.getSerializableExtra(Config.PLAYER_LIST);
            mStartAtSeconds = intent.getExtras().getBoolean(Config.PLAYER_START_AT_SECONDS);

            // Mirrored into Config so the controls can rebuild the start intent later.
            Config.mCurrentPosition = mCurrentIndex;
            Config.mCurrentData = songList;

            PlayerService.play();

        }

        // Not restarted by the system after being killed; playSong, next and previous restart it
        // through startPlaying instead.
        return START_NOT_STICKY;
    }

    // initialize the media player
    private void initExoPlayer() {
        // The player is static and reused if it already exists; onDestroy releases it with its
        // listeners, so only the current service instance listens.
        if (player == null)
            player = ExoPlayer.Factory.newInstance(1);

        player.addListener(this);
    }

    private static void play() {

        // Does nothing without a player or when mCurrentIndex lies outside the list.
        if (player != null && checkSongsList()) {

            // Stays false until the ready state, so progress updates stop while the new song
            // loads.
            isPlaying = false;

            // Start helper to wait 15 seconds and call next
            sendCounter = true;
            mHandlerPlayer.removeCallbacks(waitNextSong);
            mHandlerPlayer.postDelayed(waitNextSong, 15000);

            mCurrentSong = songList.get(mCurrentIndex);
            mCurrentMP3 = songList.get(mCurrentIndex).getMp3();

            try {

                Uri mediaUri = Uri.parse(mCurrentMP3);

                String userAgent = Config.BASE_PACKAGE_NAME;

                DefaultUriDataSource dataSource = new DefaultUriDataSource(mPlayerService, userAgent);
                ExtractorSampleSource sampleSource = new ExtractorSampleSource(mediaUri, dataSource, new DefaultAllocator(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

                // Preparing again replaces the previous song's renderer on the same player.
                player.prepare(audioRenderer);

                // Wrapped so pause and the playing check can go through it; the seek that follows
                // turns saved seconds into milliseconds, so 90 becomes 90000.
                playerControl = new PlayerControl(player);

                // startPlaying(true) resumes at the time saved in seconds; otherwise from the start
                player.seekTo(mStartAtSeconds ? Config.getPreference().getInt(Config.PLAYER_CURRENT_SECONDS, 0) * 1000L : 0);

                if (!playerControl.isPlaying()) {
                    player.setPlayWhenReady(true);
                }

            } catch (Exception e) {
                // Failures are only logged; the 15-second timer then reports the song and moves
                // on.
                e.printStackTrace();
            }

            // Saved even when loading failed, so the controls can later restart the service at
            // this song.
            Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, mCurrentIndex);
            Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, songList);

            NotificationHandler.create();
        }

    }

    public static void showToast(Context context, String message) {
        if (toast != null)
            toast.cancel(); // dismiss the previous toast.
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Start playing
    public static void playSong() {

        try {

            // Resumes in place when a player exists and is not playing; in every other case the
            // saved list and index are reloaded and the service is restarted at the saved second.
            if (player != null && !playerControl.isPlaying()) {

                isPlaying = true;

                player.setPlayWhenReady(true);

                tryToGetAudioFocus();

                NotificationHandler.setPlay();

            } else {

                Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
                Config.mCurrentPosition = Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);

                startPlaying(true);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    // Pause playing
    public static void pause() {
        try {

            if (player != null && playerControl.isPlaying()) {

                isPlaying = false;

                playerControl.pause();

                // Saves the position in seconds, so a resume after the service is gone starts
                // here.
                Config.getPreference().putInt(Config.PLAYER_CURRENT_SECONDS, getMusicCurrentPosition());

                NotificationHandler.setPause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Stop playing
    public static void stop() {
        try {

            if (player != null && playerControl.isPlaying()) {

                isPlaying = false;

                player.stop();

                // Clears the saved second, so a later resume starts from the beginning.
                Config.getPreference().putInt(Config.PLAYER_CURRENT_SECONDS, 0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Seekto method
    public static void seekTo(int msec) {
        try {
            if (player != null)
                player.seekTo(msec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    // Next
    public static void next() {

        // With a live player and a valid index the index advances in memory; otherwise it is
        // computed from the saved position and the service is restarted.
        if (player != null && checkSongsList()) {
            Config.mCurrentPosition = getNextIndex();
            // Cleared so play's seek lands at 0 even if the last start asked to resume at the
            // saved seconds.
            Config.getPreference().putInt(Config.PLAYER_CURRENT_SECONDS, 0);

            play();
        } else {

            Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
            Config.mCurrentPosition = getNextIndex(Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0), Config.mCurrentData.size());

            // startPlaying() passes false, so the next song starts from its beginning.
            startPlaying();
        }
    }

    /**
     * Advances a saved index without touching mCurrentIndex. At or past the last slot it wraps to
     * 0, so size 5 and position 4 give 0; otherwise shuffle picks any index below size, and plain
     * mode adds one, so position 2 gives 3.
     */
    private static int getNextIndex(int position, int size) {

        int newPosition = position;
        if (newPosition >= size - 1) {
            newPosition = 0;
        } else {
            if (Config.playerShufleActive) {
                newPosition = new Random().nextInt(size);
            } else {
                newPosition += 1;
            }
        }
        return newPosition;
    }

    /**
     * Picks the next index for the live list and stores it in mCurrentIndex. Without shuffle it
     * wraps at the end: with 3 songs, index 2 gives 3, which equals the size, so the result is 0.
     */
    private static int getNextIndex() {

        int index = 0;

        if (Config.playerShufleActive) {
            index = getIndexRandom();
        } else {
            index = mCurrentIndex + 1;
            if (index == songList.size()) {
                index = 0;
            }
        }

        mCurrentIndex = index;

        return mCurrentIndex;
    }

    // Previous
    public static void previous() {

        if (player != null && checkSongsList()) {

            // An index past the end restarts at 0; otherwise it steps back one, and index 0 stays
            // 0, so previous on the first song replays it.
            if (mCurrentIndex > songList.size() - 1) {
                mCurrentIndex = 0;
            } else if (mCurrentIndex > 0) {
                mCurrentIndex -= 1;
            }

            Config.mCurrentPosition = mCurrentIndex;
            // Cleared for the same reason as in next, so the song starts at 0.
            Config.getPreference().putInt(Config.PLAYER_CURRENT_SECONDS, 0);
            play();
        } else {

            // Without a live player the saved index is reused as it is, and the service restarts
            // at the start of that song.
            Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
            Config.mCurrentPosition = Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);

            startPlaying();
        }
    }

    public static boolean checkSongsList() {

        // True only for a non-empty list with mCurrentIndex below its size; play, next and
        // previous use it to choose between in-memory playback and a restart.
        return songList != null && songList.size() > 0 && mCurrentIndex < songList.size();
    }

    public void setupHandler() {

        // Removing first keeps a single pending update loop even when ready fires more than once.
        mHandler.removeCallbacks(sendUpdatesToUI);
        mHandler.postDelayed(sendUpdatesToUI, 1000); // 1 second

    }

    // Cal music Buffered
    private static int getMusicBuffered() {

        int buffered = 0;

        try {
            // Buffered percentage applied to the duration in seconds, so 40% of a 200-second song
            // gives 80; any exception leaves 0.
            buffered = (player.getBufferedPercentage() * getMusicDuration()) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffered;
    }

    // Calc music current position
    private static int getMusicCurrentPosition() {

        int currentPosition = 0;

        try {
            // The cast applies before the division, so 95500 ms becomes 95 seconds.
            currentPosition = (int) player.getCurrentPosition() / 1000; // seconds
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentPosition;
    }

    // Cal music duration
    private static int getMusicDuration() {

        int duration = 0;

        try {

            // Returns 0 while not playing.
            if (isPlaying) {

                // The song's own duration string, in seconds, comes first; if it is empty or not
                // positive, the player's millisecond duration is divided by 1000. A string that
                // fails to parse throws into the catch, and the result stays 0.
                String strDuration = songList.get(mCurrentIndex).getDuration();
                if (strDuration.length() > 0 || !strDuration.equals("")) {
                    duration = Integer.parseInt(strDuration);
                }

                if (duration <= 0) {
                    duration = ((int) player.getDuration()) / 1000;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

    @Override
    public void onGainedAudioFocus() {
        GainedAudioFocus();
    }

    public static void GainedAudioFocus() {

        mAudioFocus = AudioFocus.Focused;
        configAndStartMediaPlayer();
    }

    // Configure and start player
    private static void configAndStartMediaPlayer() {

        try {

            // Full loss toggles: a playing song is paused and the UI told to refresh, while a
            // stopped song resumes unless the user paused it.
            if (mAudioFocus == AudioFocus.NoFocusNoDuck) {

                if (playerControl.isPlaying()) {

                    PlayerService.pause();

                    Intent broadcastIntent = new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
                    mContext.sendBroadcast(broadcastIntent);

                } else if (!pausedByUser) {

                    PlayerService.playSong();

                    Intent broadcastIntent = new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
                    mContext.sendBroadcast(broadcastIntent);

                }

                return;
            }

            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {

                // Lower mute
                if (player != null) {

                    // Ducking saves the device's music volume and then mutes the whole stream, not
                    // just this player.
                    AudioManager amanager = (AudioManager) mPlayerService.getSystemService(Context.AUDIO_SERVICE);
                    currentVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                }

            } else {

                // Rise mute
                if (player != null) {

                    AudioManager amanager = (AudioManager) mPlayerService.getSystemService(Context.AUDIO_SERVICE);
                    // Restores the saved volume; if none was saved (0), the current volume is
                    // written back unchanged.
                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume == 0 ? amanager.getStreamVolume(AudioManager.STREAM_MUSIC) : currentVolume, 0);
                }
            }

            // In the duck and focused cases playback resumes unless the user paused it, and the UI
            // is told to refresh.
            if (!playerControl.isPlaying() && !pausedByUser) {
                PlayerService.playSong();

                Intent broadcastIntent = new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
                mContext.sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        LostAudioFocus(canDuck);
    }

    // When LostAudioFocus
    private static void LostAudioFocus(boolean canDuck) {

        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // Acts only while playing; pausedByUser is cleared so the resume in
        // configAndStartMediaPlayer is allowed once focus comes back.
        if (player != null && playerControl.isPlaying()) {
            configAndStartMediaPlayer();
            pausedByUser = false;
        }
    }

    // Try to get audio focus
    private static void tryToGetAudioFocus() {

        // Asks only when not already focused, and marks Focused only if the helper reports
        // success.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    // Give up audio focus
    private static void giveUpAudioFocus() {
        // Drops to NoFocusNoDuck only when the helper confirms the focus was abandoned.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    @Override
    public void onDestroy() {
        // Releases playback first, then stops the phone-state callbacks registered in onCreate.
        externalRelease();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    // When service is destroyed we must call this method to destroy resources
    public void release() {

        Config.playerServiceStarted = false;

        // Leaves the foreground state and removes its notification in one step.
        mPlayerService.stopForeground(true);

        if (player != null) {
            player.release();
            // Nulling the static player lets the next onCreate build a fresh one; the pending
            // timers are removed so neither runnable touches the released player.
            player = null;

            mHandler.removeCallbacks(sendUpdatesToUI);
            mHandlerPlayer.removeCallbacks(waitNextSong);
        }

        giveUpAudioFocus();

        NotificationHandler.delete();

        isPlaying = false;
        // Resets the failure-report cap and the shuffle round for the next service.
        TIMES_SEND_FAILED = 0;

        mRandomList.clear();
    }

    // Call this for destroy service when exit or change view
    public static void externalRelease() {

        // Skips the service teardown when no instance was created.
        if (mPlayerService != null) {
            mPlayerService.release();
            mPlayerService.stopSelf();
        }

        try { // Release wifi lock
            // isHeld guards the release, because this method also runs from onDestroy after an
            // earlier call may already have released the lock.
            if (mWifiLock != null && mWifiLock.isHeld())
                mWifiLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Start playing
    public static void startPlaying() {
        startPlaying(false);
    }

    public static void startPlaying(boolean startAtTime) {
        // Does nothing without data; otherwise the intent carries list, index and resume flag to
        // onStartCommand, creating the service if it is not running.
        if (Config.mCurrentData != null) {

            Config.serviceIntent = new Intent(MainApplication.getAppContext(), PlayerService.class);
            Config.serviceIntent.putExtra(Config.PLAYER_CURRENT_INDEX, Config.mCurrentPosition);
            Config.serviceIntent.putExtra(Config.PLAYER_LIST, Config.mCurrentData);
            Config.serviceIntent.putExtra(Config.PLAYER_START_AT_SECONDS, startAtTime);

            MainApplication.getAppContext().startService(Config.serviceIntent);
        }
    }

    private static void SendFailedPlaySong() {

        try {

            // Reports only when a song URL was set and fewer than 5 reports have gone out, so a
            // run of failures sends at most 5 events.
            if (!mCurrentMP3.equals("") && TIMES_SEND_FAILED < 5) {
                ActivityMain.FirebaseSendEvent(mContext, mCurrentSong.getId(), mCurrentSong.getUrl(), "error_song");
                TIMES_SEND_FAILED++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Get index random for mixer
    private static int getIndexRandom() {

        // -1 forces at least one draw.
        int newIndex = -1;

        try {

            int count = 0;
            // Redraws while the pick was already used this round, giving up after twice the list
            // size; with 3 songs that is 6 draws, after which a repeated index may be returned.
            while ((mRandomList.contains(newIndex) || newIndex < 0) && count < (songList.size() * 2)) {
                newIndex = new Random().nextInt(songList.size());
                count++;
            }

            if (!mRandomList.contains(newIndex)) {
                mRandomList.add(newIndex);
            }

            // Once every index has been used, a new round starts.
            if (mRandomList.size() == songList.size()) {
                mRandomList.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a plain random index.
            newIndex = new Random().nextInt(songList.size());
        }

        return newIndex;

    }

    // Indicates the state our service:
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused           // we have full audio focus
    }

}
