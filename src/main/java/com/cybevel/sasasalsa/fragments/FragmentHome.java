/*
 * Home screen listing the top playlists from the API in a two-column grid. It sets up the toolbar
 * itself rather than through setToolbar, which would add a back icon, then loads through
 * FragmentList.
 */
package com.cybevel.sasasalsa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;

import com.cybevel.sasasalsa.Pojo.DataPlaylists;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterPlaylistItem;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.rest.RestClient;

/**
 * The first screen: the top playlists in a two-column grid.
 */
public class FragmentHome extends FragmentList<DataPlaylists> {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.HOME;

        /* Toolbar */
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.app_name));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        // Replaces the vertical manager that FragmentList set in onCreateView, so each grid row
        // holds two playlists.
        mList.setLayoutManager(new GridLayoutManager(mActivity, 2));
        load(RestClient.getApiService().GetTopPlaylists(), R.string.error_list_playlist);
    }

    @Override
    protected void onLoaded(DataPlaylists data) {
        mList.setAdapter(new AdapterPlaylistItem(mActivity, data.getResults()));
    }
}
