/*
 * Lists an artist's albums in a two-column grid. onActivityCreated reads the Artist argument,
 * titles the toolbar, sets the grid and requests the albums. onLoaded stores them in mAlbumData
 * and attaches AlbumAdapter, which reads that field when binding. Each cell opens FragmentAlbum on
 * the back stack, and its menu icon opens the album options menu.
 */
package com.cybevel.sasasalsa.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevel.sasasalsa.Pojo.Album;
import com.cybevel.sasasalsa.Pojo.Artist;
import com.cybevel.sasasalsa.Pojo.DataAlbums;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.rest.RestClient;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * All the albums of one artist in a two-column grid, where FragmentArtist shows six; a tap opens
 * the album.
 */
public class FragmentAlbumsList extends FragmentList<DataAlbums> {

    /**
     * Starts empty rather than null; it is replaced wholesale by each loaded response.
     */
    private ArrayList<Album> mAlbumData = new ArrayList<>();

    public static FragmentAlbumsList newInstance(Artist artist) {
        return withArgument(new FragmentAlbumsList(), artist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.ARTIST_ALBUMS_LIST;
        Artist artist = (Artist) getArgument();
        setToolbar(artist.getArtist());

        // Set before loading, so the grid is in place when onLoaded attaches the adapter.
        mList.setLayoutManager(new GridLayoutManager(mActivity, 2));
        load(RestClient.getApiService().GetArtistDetailAlbums(artist.getId()), R.string.error_list_albums);
    }

    @Override
    protected void onLoaded(DataAlbums data) {
        // A new adapter is attached after the field is replaced, because AlbumAdapter reads
        // mAlbumData at bind time.
        mAlbumData = data.getResults();
        mList.setAdapter(new AlbumAdapter());
    }

    /**
     * One custom_album_item cell per album, as FragmentArtist's album grid shows them.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_album_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view;
            // the child views are looked up in onBindViewHolder instead of being cached.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // album is final so the listeners below can capture it. Because they are set on every
            // bind, a recycled cell always opens the album it currently shows.
            final Album album = mAlbumData.get(position);
            // The cell's second text view shows the album's release date here.
            View viewAlbum = holder.itemView;

            ((TextView) viewAlbum.findViewById(R.id.tv_custom_album_mame)).setText(album.getAlbum());
            ((TextView) viewAlbum.findViewById(R.id.tv_custom_artist_mame)).setText(album.getReleaseDate());
            ((SimpleDraweeView) viewAlbum.findViewById(R.id.f_img_album)).setImageURI(Uri.parse(album.getImage()));

            viewAlbum.findViewById(R.id.iv_menu_options).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showMenuOptionsAlbum(mActivity, v, album);
                }
            });

            viewAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the main container and adds to the back stack, so back returns to
                    // this grid and ActivityMain shows the up arrow.
                    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.main_layout, FragmentAlbum.newInstance(album));
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAlbumData.size();
        }
    }
}
