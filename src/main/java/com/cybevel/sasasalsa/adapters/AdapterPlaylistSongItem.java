/*
 * Shows songs with a title, an artist name and the artist's picture, using the shared
 * custom_song_item layout. Tapping a row sends the whole list and the tapped index to the
 * activity's small player. Tapping the row's menu icon opens the options menu for that song
 * instead. AdapterSongItem works the same way, except that its picture comes from getImage rather
 * than getArtistImage.
 */
package com.cybevel.sasasalsa.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterPlaylistSongItem extends RecyclerView.Adapter<AdapterPlaylistSongItem.PlaylistSongViewHolder> {
    private ArrayList<Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    public class PlaylistSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView songTitle,artistTitle;
        public SimpleDraweeView artistImage;
        public ImageView songMenu;
        public PlaylistSongViewHolder(View v){
            super(v);
            v.setOnClickListener(this);

            songTitle= (TextView) v.findViewById(R.id.tv_song_name);
            artistTitle= (TextView) v.findViewById(R.id.tv_artist_name);
            artistImage= (SimpleDraweeView) v.findViewById(R.id.f_artist_image);
            songMenu= (ImageView) v.findViewById(R.id.iv_menu_options);
        }


        @Override
        public void onClick(View view) {

            // The full backing list goes along with the index, so the activity receives both the
            // songs and the starting position in one call.
            mActivity.setSmallPlayer(mArrayList,getAdapterPosition());

        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterPlaylistSongItem() {
    }


    public AdapterPlaylistSongItem(ArrayList<Song> arrayList,ActivityMain activity) {
        mArrayList = arrayList;
        mActivity= activity;
    }


    @Override
    public PlaylistSongViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_song_item, parent, false);
        return new PlaylistSongViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final PlaylistSongViewHolder holder, int position) {

        final Song song= mArrayList.get(position);

        holder.songTitle.setText(song.getSong());
        holder.artistTitle.setText(song.getArtist());
        // This adapter loads the artist picture for each row, not the song's own image.
        holder.artistImage.setImageURI(Uri.parse(song.getArtistImage()));

        // A new listener is attached on every bind so that it captures the song now at this
        // position. A recycled holder would otherwise open the menu for a song it no longer shows.
        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon handles its own taps, so opening the menu does not also run the row
                // click that starts playback.
                Utils.showMenuOptionsSong(mActivity,view,song);
            }
        });


    }




    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return (mArrayList == null) ? 0 : mArrayList.size();
    }


}
