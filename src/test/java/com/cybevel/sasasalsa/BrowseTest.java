/*
 * Tests browsing against the catalogue the test server serves. It covers home's three playlists
 * and a playlist's songs, then the artist screen reached from a song's menu, with its 15 songs and
 * album table. It also covers the full song and album lists, sharing, lyrics, the toolbar's scroll
 * behaviour, and how failed or error answers end loading. Helpers read row texts, open screens
 * through taps and popup menus, and wait for the fragment in main_layout to change.
 */
package com.cybevel.sasasalsa;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.TinyDB;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.fragments.FragmentAlbum;
import com.cybevel.sasasalsa.fragments.FragmentAlbumsList;
import com.cybevel.sasasalsa.fragments.FragmentArtist;
import com.cybevel.sasasalsa.fragments.FragmentArtistSongs;
import com.cybevel.sasasalsa.fragments.FragmentPlaylist;
import com.cybevel.sasasalsa.services.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Issue 4: browsing from home to playlists, artists, albums and the song menu. */
public class BrowseTest extends AppTest {

    /**
     * Returns the text of one field in each visible row, in row order.
     */
    private List<String> names(int list, int field) {
        return rows(list).stream().map(r -> text(r, field)).collect(Collectors.toList());
    }

    private void openPlaylist() {
        rows(R.id.rv_list).get(0).performClick();
        // Home's playlist rows have no song-name view, so this waits until the playlist's song
        // rows have replaced them.
        waitFor(() -> rows(R.id.rv_list).size() > 0 && rows(R.id.rv_list).get(0).findViewById(R.id.tv_song_name) != null);
    }

    private int count(int id) {
        View v = activity.findViewById(id);
        // Returns -1 when the view is absent, so a missing container is not mistaken for an empty
        // one.
        return v == null ? -1 : ((ViewGroup) v).getChildCount();
    }

    private View songRow() {
        return ((ViewGroup) activity.findViewById(R.id.ly_songs_list)).getChildAt(0);
    }

    /** Home, the first playlist, then "go to artist" on its first song (s1, artist a1). */
    private void openArtist() {
        start();
        openPlaylist();
        menu(rows(R.id.rv_list).get(0).findViewById(R.id.iv_menu_options), R.id.menu_go_to_artist);
        // The artist screen shows 15 songs and three rows of albums.
        waitFor(() -> count(R.id.ly_songs_list) == 15 && count(R.id.tl_albums_list) == 3);
    }

    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private void tapAndWait(int button, Class<?> fragment, int size) {
        activity.findViewById(button).performClick();
        waitFor(() -> fragment.isInstance(screen()) && rows(R.id.rv_list).size() == size);
    }

    private AlertDialog lyrics(int row) {
        // Remembers the latest dialog so the wait ends only when the lyrics dialog is a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        menu(rows(R.id.rv_list).get(row).findViewById(R.id.iv_menu_options), R.id.menu_show_lyrics);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void homeListsTopPlaylistsAndOpensOne() {
        start();
        assertEquals(asList("Salsa Hits", "Para Bailar", "Clasicos"), names(R.id.rv_list, R.id.tv_playlist_title));
        openPlaylist();
        assertTrue(screen() instanceof FragmentPlaylist);
        assertEquals("Salsa Hits", activity.getSupportActionBar().getTitle());
        assertEquals(asList("Noche de Son", "Luna Roja", "Rio Abajo", "Cali Pachanguero"), names(R.id.rv_list, R.id.tv_song_name));
    }

    @Test
    public void goToArtistUsesItsCacheUntilTheListWindowExpires() {
        openArtist();
        TinyDB pref = Config.getPreference();
        // Artist answers are cached in preferences under the request path joined to the id.
        // Editing the cached name shows whether the next visit reads the cache.
        String key = "/artist.json.a1";
        pref.putString(key, pref.getString(key).replace("Orquesta Sol", "Cached Sol"));
        menu(songRow().findViewById(R.id.iv_menu_options), R.id.menu_go_to_artist);
        waitFor(() -> text(R.id.tv_artist_title).equals("Cached Sol"));

        // Setting the list expiry in the past and re-reading it with getExpireList makes the next
        // visit request the artist again, which overwrites the edited cache.
        activity.getSharedPreferences("sasasalsa.com_CacheMN", 0).edit()
                .putString("sasasalsa.com_CacheExpire_List", "2000-01-01 00:00:00").commit();
        Utils.getExpireList(activity);
        menu(songRow().findViewById(R.id.iv_menu_options), R.id.menu_go_to_artist);
        waitFor(() -> text(R.id.tv_artist_title).equals("Orquesta Sol"));
        assertTrue(pref.getString(key).contains("Orquesta Sol"));
    }

    @Test
    public void shareOpensChooserAndLogsEvent() {
        start();
        openPlaylist();
        menu(rows(R.id.rv_list).get(0).findViewById(R.id.iv_menu_options), R.id.menu_shared_song);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.music-share.example/song/s1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("share_song") && l.msg.contains("s1")));
    }

    @Test
    public void lyricsShowInDialogOrNoLyricsMessage() {
        start();
        openPlaylist();
        AlertDialog dialog = lyrics(0);
        assertEquals("Noche de Son", shadowOf(dialog).getTitle());
        // The message starts with the title line, followed by the lyric lines.
        assertEquals("Noche de Son\nLa la la, noche de son\nBaila conmigo", shadowOf(dialog).getMessage());
        dialog.dismiss();
        dialog = lyrics(3);
        assertEquals("Cali Pachanguero", shadowOf(dialog).getTitle());
        // The fourth song has no lyrics, so the dialog shows the no_lyrics string.
        assertEquals(activity.getString(R.string.no_lyrics), shadowOf(dialog).getMessage());
    }

    @Test
    public void artistShowsHeaderTopSongsAndSixAlbumsAndPlaysAll() {
        openArtist();
        assertEquals("Orquesta Sol", text(R.id.tv_artist_title));
        assertEquals("Noche de Son", text(songRow(), R.id.tv_song_name));
        // Row 2, column 1 of the album table is the sixth album: with two albums per row, 2 × 2 +
        // 1 = 5 as a zero-based index.
        ViewGroup lastRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tl_albums_list)).getChildAt(2);
        assertEquals("Tiempo", text(lastRow.getChildAt(1), R.id.tv_custom_album_mame));

        // Play all queues the 15 songs shown, starting at the first.
        activity.findViewById(R.id.ib_artist_play).performClick();
        runService();
        assertEquals(15, PlayerService.songList.size());
        assertEquals("s1", PlayerService.songList.get(0).getId());
        assertEquals(0, PlayerService.mCurrentIndex);
    }

    @Test
    public void artistMoreSongsMoreAlbumsAndAlbumOpenTheirLists() {
        openArtist();
        // The full song list has 17 songs against the 15 shown on the artist screen, and the full
        // album list has 8 albums.
        tapAndWait(R.id.btn_more_songs, FragmentArtistSongs.class, 17);
        activity.onBackPressed();
        // Waits for the artist screen's songs to be back before the next tap.
        waitFor(() -> count(R.id.ly_songs_list) == 15);
        tapAndWait(R.id.btn_more_albums, FragmentAlbumsList.class, 8);
        activity.onBackPressed();
        waitFor(() -> count(R.id.tl_albums_list) == 3);
        View firstAlbum = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tl_albums_list)).getChildAt(0)).getChildAt(0);
        firstAlbum.performClick();
        waitFor(() -> screen() instanceof FragmentAlbum && rows(R.id.rv_list).size() == 3);
        assertEquals(asList("Noche de Son", "Mar y Clave", "Timbal"), names(R.id.rv_list, R.id.tv_song_name));
    }

    @Test
    public void toolbarTurnsSolidPastFifteenPixelsOfScroll() {
        openArtist();
        NestedScrollView scroll = activity.findViewById(R.id.sv_artist_detail);
        // Laid out 300 pixels high so that the artist content is taller than the view and can
        // scroll.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);
        View toolbar = activity.findViewById(R.id.toolbar);
        // 16 pixels is past the 15-pixel threshold, so the toolbar turns colorPrimary and shows
        // the artist's name. At exactly 15 it is transparent, color 0, with an empty title.
        scroll.scrollTo(0, 16);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("Orquesta Sol", activity.getSupportActionBar().getTitle());
        scroll.scrollTo(0, 15);
        assertEquals(0, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void errorAnswerEndsTheArtistsLoading() {
        openArtist();
        Object before = screen();
        // An artist the server has no songs for: its song request answers 404.
        Config.getPreference().putString("/artist.json.a9", "{\"results\":{\"id\":\"a9\",\"artist\":\"Nadie\"}}");
        Utils.goToArtist(activity, "a9");
        // Passes once the new artist screen exists and its progress dialog was created and then
        // dismissed by the error answer.
        waitFor(() -> screen() != before && ((FragmentArtist) screen()).mProgressDialog != null
                && !((FragmentArtist) screen()).mProgressDialog.isShowing());
    }

    @Test
    public void failedRequestsShowTheScreensErrorToast() {
        openArtist();
        // Emptying the cached songs for a1 forces a request. That request fails because RestClient
        // rebuilds its service for the changed base URL.
        Config.getPreference().putString("/artist-songs.json.a1", "");
        System.setProperty("sasasalsa.api.url", "http://127.0.0.1:9/");
        menu(songRow().findViewById(R.id.iv_menu_options), R.id.menu_go_to_artist);
        waitFor(() -> activity.getString(R.string.error_list_song).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(R.id.ly_songs_list));
        // No songs are added and the play button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ib_artist_play).getVisibility());

        // A new activity's home load fails the same way and shows the playlist error toast.
        Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor(() -> activity.getString(R.string.error_list_playlist).equals(ShadowToast.getTextOfLatestToast()));
    }
}
