package com.cybevel.sasasalsa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterMyPlaylistItem;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.model.Playlist;

import java.util.ArrayList;

/**
 * Lists the playlists stored in the local database.
 */
public class FragmentMyPlaylist extends FragmentList<Void> {

    /**
     * Static so that getMyPlaylist can run without an instance, after a rename or a delete: the
     * last fragment created.
     */
    private static FragmentMyPlaylist mFragment;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.MYPLAYLIST;
        setToolbar(getResources().getString(R.string.my_playlists));

        mFragment = this;
        getMyPlaylist();
    }

    public static void getMyPlaylist(){

        if (mFragment == null) {
            return;
        }

        ArrayList<Playlist> playlists = new ArrayList<>(new Select().from(Playlist.class).execute());

        mFragment.mList.setAdapter(new AdapterMyPlaylistItem(playlists, mFragment.mActivity));
        mFragment.showEmptyMessage(R.string.my_playlists_empty, playlists.size());
    }
}
