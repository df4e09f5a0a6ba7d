/*
 * Shows the songs of the album passed to newInstance. onActivityCreated sets the analytics screen
 * name and the toolbar title, then starts the album-songs request with its error text; onLoaded
 * puts the results into mList through AdapterSongItem.
 */
package com.cybevel.sasasalsa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cybevel.sasasalsa.Pojo.Album;
import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterSongItem;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.rest.RestClient;

/**
 * The songs of one album.
 */
public class FragmentAlbum extends FragmentList<DataSongs> {

    public static FragmentAlbum newInstance(Album album) {
        return withArgument(new FragmentAlbum(), album);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This value is what ActivityMain.FireBaseSendScreen reports.
        Config.CURRENT_FRAGMENT = Config.ALBUM;
        Album album = (Album) getArgument();
        setToolbar(album.getAlbum());

        load(RestClient.getApiService().GetAlbumDetailSongs(album.getId()), R.string.error_list_song);
    }

    @Override
    protected void onLoaded(DataSongs data) {
        mList.setAdapter(new AdapterSongItem(data.getResults(), mActivity));
    }
}
