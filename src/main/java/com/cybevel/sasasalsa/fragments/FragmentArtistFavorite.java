/*
 * Lists the artists saved as favorites in the local database in a three-column staggered grid, and
 * shows an empty-state message when there are none. Its state is kept in static fields so that
 * getArtistFavoriteList can be called without an instance, for example to reload the list.
 * onActivityCreated must run first, since it sets the activity, dialog, RecyclerView and message
 * view that the reload uses.
 */
package com.cybevel.sasasalsa.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.adapters.AdapterArtistFavoriteItem;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.model.Artist;

import java.util.ArrayList;
import java.util.List;

public class FragmentArtistFavorite extends Fragment{

    private View mRootView;
    private static ActivityMain mActivity;

    private static RecyclerView mArtistList;
    private static TextView mMessageEmpty;

    private static ArrayList<Artist> mArtistData = new ArrayList<>();

    public static ProgressDialog mProgressDialog;


    public FragmentArtistFavorite(){
    }

    public static FragmentArtistFavorite newInstance() {
        FragmentArtistFavorite fragment = new FragmentArtistFavorite();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_artist_favorite, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.ARTIST_FAVORITE;

        /* Toolbar */
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.my_artist_favorites));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        // A fresh dialog is made on each activity creation and stored in the shared static field.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        /* Components */
        mArtistList = (RecyclerView) mRootView.findViewById(R.id.rv_artist_favorite_list);
        mArtistList.setHasFixedSize(true);
        mArtistList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // An empty adapter is set right away so the list has one before the database is read
        // below.
        mArtistList.setAdapter(new AdapterArtistFavoriteItem());

        mMessageEmpty = (TextView) mRootView.findViewById(R.id.tv_artist_message_empty);
        mMessageEmpty.setVisibility(View.GONE);

        getArtistFavoriteList();

    }

    /**
     * Reads every stored favorite, converts each to the Pojo Artist type the adapter takes
     * (ArtistId becomes id, the stored image goes in through setImage1), and replaces the adapter.
     * It works synchronously on the calling thread, so the dialog is shown and dismissed within
     * one call.
     */
    public static void  getArtistFavoriteList(){

        mProgressDialog.show();

        // The shared list is cleared first, so repeated reloads do not duplicate entries.
        mArtistData.clear();
        List<Artist> item = new Select().from(Artist.class).execute();

        mArtistData.addAll(item);

        ArrayList<com.cybevel.sasasalsa.Pojo.Artist> artistItemList = new ArrayList<>();

        for (int c=0; c < mArtistData.size(); c++){

            Artist artist_item = mArtistData.get(c);
            com.cybevel.sasasalsa.Pojo.Artist artist = new com.cybevel.sasasalsa.Pojo.Artist();

            artist.setId(artist_item.getArtistId());
            artist.setArtist(artist_item.getArtist());
            artist.setImage1(artist_item.getImage());

            artistItemList.add(c,artist);
        }

        AdapterArtistFavoriteItem adapter = new AdapterArtistFavoriteItem(artistItemList, mActivity);

        mArtistList.setAdapter(adapter);

        // The empty message is shown only when no favorites were found.
        if (artistItemList.size() == 0){
            mMessageEmpty.setVisibility(View.VISIBLE);
        }

        mProgressDialog.dismiss();

    }

    @Override
    public void onDestroy() {
        // Empties the static list on teardown so a later instance starts with no leftover entries.
        mArtistData.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
