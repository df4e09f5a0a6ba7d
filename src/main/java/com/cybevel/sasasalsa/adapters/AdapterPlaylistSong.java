/*
 * Lists the songs handed in at construction as numbered rows and highlights the row at the index
 * given there. A tap passes only that row's index to the activity's small player and then hides
 * this playlist view. Both the list and the highlighted index are set once in the constructor, so
 * the highlight stays put for this adapter's life. To highlight a different row, build a new
 * adapter with another index.
 */
package com.cybevel.sasasalsa.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;

import java.util.ArrayList;

public class AdapterPlaylistSong extends RecyclerView.Adapter<AdapterPlaylistSong.PlaylistSongHolder> {
    private ArrayList<Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    /**
     * This is the index of the highlighted row; only the constructor assigns it.
     */
    private int mPosition;
    public class PlaylistSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView songIndex,songTitle,artistTitle;
        public LinearLayout songSelected;

        public PlaylistSongHolder(View v){
            super(v);
            v.setOnClickListener(this);

            songIndex= (TextView) v.findViewById(R.id.tv_song_index);
            songTitle= (TextView) v.findViewById(R.id.tv_song_name);
            artistTitle= (TextView) v.findViewById(R.id.tv_artist_name);

            songSelected= (LinearLayout) v.findViewById(R.id.ly_song_selected);

        }

        @Override
        public void onClick(View view) {

            // Only the row's index is passed, not the list. The player is set first, and then the
            // song list is hidden.
            mActivity.setSmallPlayer(getAdapterPosition());
            mActivity.hidePlayerPlaylist();
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterPlaylistSong() {
    }


    public AdapterPlaylistSong(ArrayList<Song> arrayList, ActivityMain activity, int position) {
        mArrayList = arrayList;
        mActivity = activity;
        this.mPosition= position;
    }


    @Override
    public PlaylistSongHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_playlist_song, parent, false);
        return new PlaylistSongHolder(view);
    }


    @Override
    public void onBindViewHolder(final PlaylistSongHolder holder, int position) {

        Song song= mArrayList.get(position);
        // Numbering is one-based, so position 0 shows "1".
        holder.songIndex.setText(String.valueOf(position+1));
        holder.songTitle.setText(song.getSong());
        holder.artistTitle.setText(song.getArtist());

        // Pintar la seleccion a la actual
        if( mPosition==position){
            holder.songSelected.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.color_black_2));
        }else{
            holder.songSelected.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.color_black_1));
        }

    }


    @Override
    public int getItemCount() {
        // Null data counts as zero rows.
        return (mArrayList == null) ? 0 : mArrayList.size();
    }


}
