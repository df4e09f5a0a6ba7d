/*
 * Drives the app through Robolectric to check that favourite artists and user-made playlists are
 * saved and survive activity recreation or a second start. Small helpers read and tap toolbar menu
 * items, open artist a1, confirm the latest alert dialog, create a playlist from the picker and
 * report whether the picker is shown; addFirstSong chains them into one starting state that
 * several tests share. Each test works only through views, toasts and database queries, and waits
 * after any action whose result appears asynchronously.
 */
package com.cybevel.sasasalsa;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.cybevel.sasasalsa.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.model.Song;
import com.cybevel.sasasalsa.services.PlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 5: favourite artists and my playlists, kept in the database across restarts. */
public class MyMusicTest extends AppTest {

    private MenuItem item(int id) {
        // The toolbar is looked up on every call because recreating the activity replaces it and
        // its menu, so a held reference would be stale.
        return ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(id);
    }

    private void tap(int id) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(id, 0);
        // The always-true condition is used as a settle step after the action, the same pattern
        // dialog uses after confirming, so that the next assertion sees the handler's result.
        waitFor(() -> true);
    }

    /** Opens artist a1 (songs s1.., first album al1 = s1, s2, s3). */
    private void artist() {
        Utils.goToArtist(activity, "a1");
        // The albums list may not be inflated yet, so the null check comes first; waiting for
        // children in both lists ensures first() then finds a real row.
        waitFor(() -> activity.findViewById(tl_albums_list) != null
                && ((ViewGroup) activity.findViewById(tl_albums_list)).getChildCount() > 0
                && ((ViewGroup) activity.findViewById(ly_songs_list)).getChildCount() > 0);
    }

    private View first(int list, int id) {
        // findViewById searches depth-first, so this returns the matching view inside the list's
        // first row.
        return activity.findViewById(list).findViewById(id);
    }

    private void dialog(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A null name leaves the dialog's view untouched, which suits the delete confirmation;
        // otherwise the custom view must be the rename EditText, or the cast fails.
        if (name != null)
            ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private void create(String name) {
        ((EditText) activity.findViewById(et_new_playlist)).setText(name);
        activity.findViewById(btn_new_playlist).performClick();
    }

    private int picker() {
        // VISIBLE while the user chooses a playlist, GONE once a playlist has been picked.
        return activity.findViewById(ly_my_playlist).getVisibility();
    }

    /** From the start: s1 into a new playlist "Mine" through the song menu's picker. */
    private void addFirstSong() {
        start();
        artist();
        menu(first(ly_songs_list, iv_menu_options), menu_add_playlist);
        create("Mine");
        // Row 0 is "Mine" because it is the only playlist at this point.
        rows(rv_my_playlist).get(0).performClick();
    }

    @Test
    public void favouriteItemTogglesArtistAndStaysCheckedAfterRecreate() {
        start();
        artist();
        assertTrue(item(action_favorite).isVisible());
        assertFalse(item(action_favorite).isChecked());
        tap(action_favorite);
        assertEquals("Artist added to your favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(item(action_favorite).isChecked());
        tap(action_favorite);
        assertFalse(item(action_favorite).isChecked());
        tap(action_favorite);
        // The third tap leaves the artist checked, so the recreated activity must restore that
        // state from storage.
        controller.recreate();
        // The old activity reference is stale after recreate, so the new instance is fetched.
        activity = controller.get();
        // The recreated menu is built asynchronously, so the item can be null or unchecked for a
        // moment.
        waitFor(() -> item(action_favorite) != null && item(action_favorite).isChecked());
    }

    @Test
    public void favouriteArtistsShowEmptyMessageThenTheSavedArtistWhichOpens() {
        start();
        tap(action_favorite_artists);
        // Before anything has been favourited the list is empty and the empty message is shown.
        assertEquals(0, rows(rv_artist_favorite_list).size());
        assertEquals(VISIBLE, activity.findViewById(tv_artist_message_empty).getVisibility());
        artist();
        tap(action_favorite);
        // Going back returns to the favourites screen, which must now list the artist just saved.
        activity.onBackPressed();
        List<View> r = rows(rv_artist_favorite_list);
        assertEquals(1, r.size());
        assertEquals(GONE, activity.findViewById(tv_artist_message_empty).getVisibility());
        assertEquals("Orquesta Sol", text(r.get(0), tv_artist_name));
        r.get(0).performClick();
        // Opening the artist sets Config.CURRENT_ARTIST asynchronously, so the title is read only
        // after it is set.
        waitFor(() -> Config.CURRENT_ARTIST != null);
        assertEquals("Orquesta Sol", text(tv_artist_title));
    }

    @Test
    public void myPlaylistsListAfterRestartOpensAndPlays() {
        addFirstSong();
        // A second start means the playlist must be read back from the database, not from memory.
        start();
        tap(action_my_playlists);
        List<View> r = rows(rv_list);
        assertEquals("Mine", text(r.get(0), tv_myplaylist_title));
        // The subtitle uses the singular form for a count of one.
        assertEquals("1 song", text(r.get(0), tv_myplaylist_subtitle));
        r.get(0).performClick();
        waitFor(() -> rows(rv_list).size() == 1 && text(rows(rv_list).get(0), tv_song_name).equals("Noche de Son"));
        rows(rv_list).get(0).performClick();
        play();
        assertEquals("s1", PlayerService.songList.get(PlayerService.mCurrentIndex).getId());
    }

    @Test
    public void rowMenuRenamesIgnoringEmptyNameAndDeleteTakesTheSongs() {
        addFirstSong();
        tap(action_my_playlists);
        menu(first(rv_list, iv_menu_myplaylist), menu_playlist_update);
        // An empty name must leave the title unchanged.
        dialog("");
        assertEquals("Mine", text(rows(rv_list).get(0), tv_myplaylist_title));
        menu(first(rv_list, iv_menu_myplaylist), menu_playlist_update);
        dialog("Fiesta");
        assertEquals("Fiesta", text(rows(rv_list).get(0), tv_myplaylist_title));
        // The one song stored for the playlist is the row that deleting the playlist must remove.
        assertEquals(1, new Select().from(Song.class).execute().size());
        menu(first(rv_list, iv_menu_myplaylist), menu_playlist_delete);
        dialog(null);
        assertEquals(0, rows(rv_list).size());
        assertEquals(VISIBLE, activity.findViewById(tv_message_empty).getVisibility());
        assertEquals(0, new Select().from(Song.class).execute().size());
    }

    @Test
    public void pickerMakesPlaylistIgnoringEmptyNameAndSkipsDuplicate() {
        start();
        artist();
        menu(first(ly_songs_list, iv_menu_options), menu_add_playlist);
        assertEquals(VISIBLE, picker());
        create("");
        // An empty name creates no playlist row.
        assertEquals(0, rows(rv_my_playlist).size());
        create("Mine");
        rows(rv_my_playlist).get(0).performClick();
        assertEquals("Song added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, picker());
        menu(first(ly_songs_list, iv_menu_options), menu_add_playlist);
        // Picking the same playlist for the same song a second time must not store it twice.
        rows(rv_my_playlist).get(0).performClick();
        // The menu is opened a third time only so that the picker's rows can be inspected.
        menu(first(ly_songs_list, iv_menu_options), menu_add_playlist);
        assertEquals(1, rows(rv_my_playlist).size());
        assertEquals("1 song", text(rows(rv_my_playlist).get(0), tv_myplaylist_subtitle));
    }

    @Test
    public void albumMenuAddsItsSongsCountingOnlyNewOnes() {
        addFirstSong();
        menu(first(tl_albums_list, iv_menu_options), menu_add_album_to_playlist);
        // The album's picker appears asynchronously, unlike the song menu's.
        waitFor(() -> picker() == VISIBLE);
        rows(rv_my_playlist).get(0).performClick();
        assertEquals("3 songs added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, picker());
        tap(action_my_playlists);
        // With s1 already in "Mine" and the album holding s1, s2 and s3, a total of 3 shows that
        // s1 was not stored twice (1 + 3 would be 4).
        assertEquals("3 songs", text(rows(rv_list).get(0), tv_myplaylist_subtitle));
    }
}
