/*
 * Lists the songs saved in one local playlist, with no network call. newInstance stores the
 * playlist's row id as the argument and its name under a second key. onActivityCreated queries the
 * Songs table for that id, copies each row into a Pojo Song and binds them.
 */
package com.cybevel.sasasalsa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterSongItem;
import com.cybevel.sasasalsa.extras.Config;

import java.util.ArrayList;

/**
 * The songs stored in one of my playlists, turned back into Pojo songs so that they play.
 */
public class FragmentMyPlaylistSong extends FragmentList<Void> {

    private static final String ARGUMENTS_NAME = "arguments_name";

    public static FragmentMyPlaylistSong newInstance(Long id, String name) {
        FragmentMyPlaylistSong fragment = withArgument(new FragmentMyPlaylistSong(), id);
        // Must follow withArgument, which replaces the Bundle; the name goes into that same
        // Bundle.
        fragment.getArguments().putString(ARGUMENTS_NAME, name);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.MYPLAYLIST_SONG;
        setToolbar(getArguments().getString(ARGUMENTS_NAME));

        ArrayList<Song> songs = new ArrayList<>();
        for (com.cybevel.sasasalsa.model.Song s : new Select().from(com.cybevel.sasasalsa.model.Song.class)
                .where("Playlist = ?", getArgument()).execute()) {
            songs.add(new Song(s.songId, s.song, s.artist, s.album, s.duration, s.mp3, s.url, s.image1));
        }

        mList.setAdapter(new AdapterSongItem(songs, mActivity));
        // A playlist with zero saved rows shows the empty-playlist text.
        showEmptyMessage(R.string.my_playlist_songs_empty, songs.size());
    }
}
