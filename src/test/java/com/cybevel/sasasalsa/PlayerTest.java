/*
 * Plays songs from the app's first top playlists through Robolectric and checks the player
 * service, the small and big player views, the notification, audio focus and phone-call handling.
 * playRow is the usual entry point: it starts the app, opens the first playlist, waits for its
 * four rows, taps one and returns the service from play(). Assertions read PlayerService's and
 * Config's static fields as shared state, while idleFor advances the clock so that songs progress,
 * end or fail. click idles the main looper after each press so that posted work has run before
 * those fields are read.
 */
package com.cybevel.sasasalsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.services.PlayerService;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the player, from a tapped song on a playlist to the service and back to the screen. */
public class PlayerTest extends AppTest {

    /** Opens the first top playlist (s1, s18, s21, s4) and taps its song at the given row. */
    private PlayerService playRow(int row) {
        start();
        rows(R.id.rv_list).get(0).performClick();
        // Waiting for four rows and a non-empty first title ensures the rows are bound before one
        // is tapped.
        waitFor(() -> rows(R.id.rv_list).size() == 4 && text(rows(R.id.rv_list).get(0), R.id.tv_song_name).length() > 0);
        rows(R.id.rv_list).get(row).performClick();
        return play();
    }

    @Test
    public void tappedSongPlaysAndShowsInSmallAndBigPlayer() {
        playRow(1);
        // Config.mCurrentPosition follows the tapped row, here 1, which maps to s18.
        assertEquals(1, Config.mCurrentPosition);
        assertEquals("s18", PlayerService.songList.get(PlayerService.mCurrentIndex).getId());
        assertEquals(text(rows(R.id.rv_list).get(1), R.id.tv_song_name), text(R.id.tv_small_song));
        assertEquals(text(rows(R.id.rv_list).get(1), R.id.tv_artist_name), text(R.id.tv_small_artist));

        idleFor(3);
        // Three idle seconds show as 00:03 and as seek bar progress 3, so progress is counted in
        // seconds.
        assertEquals("00:03", text(R.id.tv_current_time));
        SeekBar seekBar = activity.findViewById(R.id.sb_player);
        assertEquals(3, seekBar.getProgress());
        // The bar's maximum is the song's duration string parsed as an integer; the total of 00:23
        // means s18 lasts 23 seconds.
        assertEquals(Integer.parseInt(PlayerService.songList.get(1).getDuration()), seekBar.getMax());
        assertEquals("00:23", text(R.id.tv_total_time));
    }

    @Test
    public void pauseAndResumeKeepPausedByUser() {
        playRow(0);
        // Pausing from the big player sets pausedByUser, and resuming from the small player clears
        // it, so both buttons act on the same service state.
        activity.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(PlayerService.isPlaying);
        assertTrue(PlayerService.pausedByUser);
        assertEquals("Play", text(R.id.btn_small_play_pause));

        activity.findViewById(R.id.btn_small_play_pause).performClick();
        waitFor(() -> PlayerService.isPlaying);
        assertFalse(PlayerService.pausedByUser);
        assertEquals("Pause", text(R.id.btn_play_pause));
    }

    @Test
    public void nextAndPreviousInOrderAndInShuffle() {
        playRow(0);
        click(R.id.btn_previous);
        // Previous on the first song leaves the index at 0 instead of wrapping to the end.
        assertEquals(0, PlayerService.mCurrentIndex);
        click(R.id.btn_next);
        click(R.id.btn_next);
        assertEquals(2, PlayerService.mCurrentIndex);
        // The small player's title updates after the index changes, so it is waited for.
        waitFor(() -> text(R.id.tv_small_song).equals("Rio Abajo"));
        click(R.id.btn_previous);
        assertEquals(1, PlayerService.mCurrentIndex);

        click(R.id.btn_shuffle);
        assertTrue(Config.playerShufleActive);
        assertEquals("Shuffle on", text(R.id.btn_shuffle));
        click(R.id.btn_next);
        int first = PlayerService.mCurrentIndex;
        click(R.id.btn_next);
        // With shuffle on, two consecutive nexts must land on different indices.
        assertTrue(first != PlayerService.mCurrentIndex);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work posted by the click before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void seekBarSeeks() {
        playRow(0);
        SeekBar seekBar = activity.findViewById(R.id.sb_player);
        idleFor(1);
        // setProgress alone does not seek; the listener's stop-tracking callback, called by hand,
        // is what applies the new position.
        seekBar.setProgress(10);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleFor(1);
        // After one more idle second the display reads 00:10, the position that was set.
        assertEquals("00:10", text(R.id.tv_current_time));
    }

    @Test
    public void queueHighlightsTheCurrentSongAndJumps() {
        playRow(1);
        click(R.id.btn_player_playlist);
        View current = rows(R.id.rv_player_playlist).get(1);
        // The playing row (index 1) gets color_black_2, while other rows such as index 3 keep
        // color_black_1.
        assertEquals(color(R.color.color_black_2), ((ColorDrawable) current.findViewById(R.id.ly_song_selected).getBackground()).getColor());
        assertEquals(color(R.color.color_black_1), ((ColorDrawable) rows(R.id.rv_player_playlist).get(3).findViewById(R.id.ly_song_selected).getBackground()).getColor());

        rows(R.id.rv_player_playlist).get(3).performClick();
        // Choosing a song from the queue hides the queue list.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_player_playlist).getVisibility());
        play();
        assertEquals("s4", PlayerService.songList.get(PlayerService.mCurrentIndex).getId());
        assertEquals("Cali Pachanguero", text(R.id.tv_small_song));
    }

    private int color(int id) {
        // Resolves the color resource to the ARGB int that ColorDrawable.getColor returns, so the
        // two can be compared directly.
        return activity.getResources().getColor(id);
    }

    @Test
    public void endedSongMovesToTheNext() {
        playRow(3);
        // Row 3 is the last song, so once it ends the index wraps to 0 and playback continues.
        idleFor(49);
        waitFor(() -> PlayerService.mCurrentIndex == 0);
        waitFor(() -> PlayerService.isPlaying);
        assertEquals("Noche de Son", text(R.id.tv_small_song));
    }

    @Test
    public void unreadableStreamShowsTheErrorAndIsSkipped() {
        start();
        // The second top playlist holds three songs, and its row 1 is a stream the player cannot
        // read.
        rows(R.id.rv_list).get(1).performClick();
        waitFor(() -> rows(R.id.rv_list).size() == 3);
        rows(R.id.rv_list).get(1).performClick();
        runService();
        idleFor(14);
        assertFalse(PlayerService.isPlaying);
        // After 14 seconds the failure has not been reported yet; one more second brings the error
        // toast and the skip to index 2.
        assertEquals(1, PlayerService.mCurrentIndex);
        idleFor(1);
        assertEquals(activity.getString(R.string.error_play_song), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlayerService.mCurrentIndex);
        waitFor(() -> PlayerService.isPlaying);
        // The failure is also logged as an analytics event naming the song s20 and the error.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("item_id=s20") && log.msg.contains("error_song")));
    }

    /** The small notification, laid out as the system shows it. */
    private View notificationView(PlayerService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applying the RemoteViews yields real views whose texts and click handlers can be
        // checked; callers apply it again after each action because the notification is rebuilt.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() {
        PlayerService service = playRow(0);
        View view = notificationView(service);
        assertEquals("Noche de Son", text(view, R.id.not_song));
        assertEquals("Primero", text(view, R.id.not_album));
        assertEquals("Orquesta Sol", text(view, R.id.not_artist));

        view.findViewById(R.id.not_pause).performClick();
        waitFor(() -> !PlayerService.isPlaying && PlayerService.pausedByUser);
        notificationView(service).findViewById(R.id.not_play).performClick();
        waitFor(() -> PlayerService.isPlaying && !PlayerService.pausedByUser);
        notificationView(service).findViewById(R.id.not_next).performClick();
        waitFor(() -> PlayerService.mCurrentIndex == 1);
        // The expanded notification layout is applied once to check that its previous button works
        // as well.
        View big = shadowOf(service).getLastForegroundNotification().bigContentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        big.findViewById(R.id.not_prev).performClick();
        waitFor(() -> PlayerService.mCurrentIndex == 0);
        notificationView(service).findViewById(R.id.not_next).performClick();
        waitFor(() -> PlayerService.mCurrentIndex == 1);
        notificationView(service).findViewById(R.id.not_prev).performClick();
        waitFor(() -> PlayerService.mCurrentIndex == 0);
        notificationView(service).findViewById(R.id.not_close).performClick();
        // Closing from the notification stops the service, which clears
        // Config.playerServiceStarted and stops playback.
        waitFor(() -> !Config.playerServiceStarted);
        assertFalse(PlayerService.isPlaying);
    }

    private static int size(android.widget.RemoteViews views) {
        Parcel parcel = Parcel.obtain();
        // The size of the written parcel measures how much the RemoteViews carries; recycle
        // returns the parcel to its pool.
        views.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    /** Twice round the queue: the second time each song's artwork is in memory and set at once. */
    @Test
    public void notificationKeepsItsSizeSongAfterSong() {
        PlayerService service = playRow(0);
        int[] sizes = new int[3];
        for (int round = 0; round < 3; round++) {
            // Each round makes four nexts over the four-song queue, so every sample is taken at
            // the same song.
            sizes[round] = size(shadowOf(service).getLastForegroundNotification().contentView);
            for (int i = 0; i < 4; i++) {
                click(R.id.btn_next);
                waitFor(() -> PlayerService.isPlaying);
            }
        }
        // Only rounds two and three are compared; round one is left out.
        assertEquals(sizes[1], sizes[2]);
    }

    @Test
    public void recreatedServiceMovesOneSongAtTheEnd() {
        // Destroying the first service and building a new one checks that a recreated service
        // drives playback correctly.
        playRow(0).onDestroy();
        Robolectric.buildService(PlayerService.class).create();
        rows(R.id.rv_list).get(0).performClick();
        play();
        idleFor(28);
        waitFor(() -> PlayerService.isPlaying && PlayerService.mCurrentIndex != 0);
        // Index 1, not a later one, shows that the end of the song advanced the queue by one step
        // only.
        assertEquals(1, PlayerService.mCurrentIndex);
    }

    @Test
    public void leavingTheAppAndComingBackPlaysAgain() {
        playRow(0);
        activity.finish();
        controller.pause().stop().destroy();
        // Finishing and destroying the activity stops playback, and a later playRow must start it
        // again.
        assertFalse(PlayerService.isPlaying);
        playRow(1);
        assertEquals("s18", PlayerService.songList.get(PlayerService.mCurrentIndex).getId());
    }

    @Test
    public void notificationTapOpensTheBigPlayer() {
        PlayerService service = playRow(0);
        // The notification's tap intent is kept and used to start a fresh activity after the old
        // one is destroyed.
        Intent intent = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        controller.pause().stop().destroy();
        start(intent);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals("Noche de Son", text(R.id.tv_big_song));
    }

    @Test
    public void audioFocusLossPausesOrDucksAndGainResumes() {
        playRow(0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 7 so that restoring it after ducking can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable loss drops the music volume to 0 but keeps playing; a regain restores 7.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(PlayerService.isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A full loss pauses playback, and the next gain resumes it.
        assertFalse(PlayerService.isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> PlayerService.isPlaying);
    }

    @Test
    public void ringingPhonePausesAndIdleResumes() {
        playRow(0);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call pauses playback, and the idle state resumes it.
        assertFalse(PlayerService.isPlaying);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> PlayerService.isPlaying);
    }
}
