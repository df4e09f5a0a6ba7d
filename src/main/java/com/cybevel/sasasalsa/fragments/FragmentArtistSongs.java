/*
 * Shows every song of one artist, up to 100, as a list. newInstance stores the Artist as the
 * fragment's argument. onActivityCreated reads it back to title the toolbar and request the songs,
 * and FragmentList's load hands the successful body to onLoaded.
 */
package com.cybevel.sasasalsa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cybevel.sasasalsa.Pojo.Artist;
import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterSongItem;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.rest.RestClient;

/**
 * All the songs of one artist, where FragmentArtist shows the first 15.
 */
public class FragmentArtistSongs extends FragmentList<DataSongs> {

    public static FragmentArtistSongs newInstance(Artist artist) {
        return withArgument(new FragmentArtistSongs(), artist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.ARTIST_SONG_LIST;
        Artist artist = (Artist) getArgument();
        setToolbar(artist.getArtist());

        // Asks for at most 100 songs with no paging, so an artist with more shows only those
        // returned.
        load(RestClient.getApiService().GetArtistDetailSongs(artist.getId(), 100), R.string.error_list_song);
    }

    @Override
    protected void onLoaded(DataSongs data) {
        mList.setAdapter(new AdapterSongItem(data.getResults(), mActivity));
    }
}
