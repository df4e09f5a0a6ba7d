/*
 * Shows the songs of one server playlist. The Playlist passed to newInstance travels as the
 * fragment argument, titles the toolbar and supplies the id for the song request. The result is
 * bound with AdapterPlaylistSongItem rather than the artist screens' AdapterSongItem.
 */
package com.cybevel.sasasalsa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.Pojo.Playlist;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterPlaylistSongItem;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.rest.RestClient;

/**
 * The songs of one of the top playlists.
 */
public class FragmentPlaylist extends FragmentList<DataSongs> {

    public static FragmentPlaylist newInstance(Playlist playlist) {
        return withArgument(new FragmentPlaylist(), playlist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.PLAYLIST;
        // The cast holds only for instances built through newInstance.
        Playlist playlist = (Playlist) getArgument();
        setToolbar(playlist.getName());

        load(RestClient.getApiService().GetPlaylistDetailSongs(playlist.getId()), R.string.error_list_song);
    }

    @Override
    protected void onLoaded(DataSongs data) {
        mList.setAdapter(new AdapterPlaylistSongItem(data.getResults(), mActivity));
    }
}
