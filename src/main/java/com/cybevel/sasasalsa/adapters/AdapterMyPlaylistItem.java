/*
 * Lists playlists in a RecyclerView and acts on a tapped row in one of two modes that the
 * constructor fixes. In browse mode (typeItem 0), each row shows an options menu icon, and a tap
 * opens that playlist's songs in a new fragment. In add mode (typeItem 1), the menu icon is
 * hidden. A tap there adds either one song or a list of songs to the tapped playlist, then asks
 * the activity to close the playlist chooser. Rows are inflated from custom_myplaylist_item, and
 * onBindViewHolder fills them from mArrayList.
 */
package com.cybevel.sasasalsa.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.fragments.FragmentMyPlaylistSong;
import com.cybevel.sasasalsa.model.Playlist;

import java.util.ArrayList;

public class AdapterMyPlaylistItem extends RecyclerView.Adapter<AdapterMyPlaylistItem.MyPlaylistViewHolder> {
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    private ArrayList<Song> mDataSong;
    private ActivityMain mActivity;
    /**
     * 0 selects browse mode and 1 selects add mode; both onBindViewHolder and the row click branch
     * on this value.
     */
    private int typeItem=0;
    private Song mSong;
    /**
     * Read only when typeItem is 1: true adds every song in mDataSong, and false adds the single
     * mSong.
     */
    private Boolean mByBatch=false;
    public class MyPlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myPlaylistIndex,myPlaylistTitle,myPlaylistSubTitle;
        public ImageView myPlaylistMenu;

        public MyPlaylistViewHolder(View v){
            super(v);

            v.setOnClickListener(this);

            myPlaylistIndex= (TextView) v.findViewById(R.id.tv_myplaylist_index);
            myPlaylistTitle= (TextView) v.findViewById(R.id.tv_myplaylist_title);
            myPlaylistSubTitle= (TextView) v.findViewById(R.id.tv_myplaylist_subtitle);
            myPlaylistMenu= (ImageView) v.findViewById(R.id.iv_menu_myplaylist);
        }


        @Override
        public void onClick(View view) {

            // getAdapterPosition gives the row's current index in the adapter, so the chosen
            // playlist matches the data even after rows have moved.
            Playlist playlist= mArrayList.get(getAdapterPosition());

            if(typeItem==0){

                FragmentMyPlaylistSong fragment= FragmentMyPlaylistSong.newInstance(playlist.getId(),playlist.getName());
                FragmentTransaction transaction= mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragment);
                // Putting the transaction on the back stack lets Back return to this playlist
                // list.
                transaction.addToBackStack(null);
                transaction.commit();

            }else{

                if(mByBatch){
                    for(int i=0;i<mDataSong.size();i++){
                        // Each song is passed with false as the last argument, while the
                        // single-song path passes true; the batch path then shows one combined
                        // toast below instead.
                        Utils.AddSongToPlaylist(mActivity, playlist,mDataSong.get(i),false);
                    }
                    // The number of songs is substituted into message_add_3, so adding 3 songs
                    // formats that string with 3.
                    Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.message_add_3), mDataSong.size()),Toast.LENGTH_SHORT).show();
                }else{
                    Utils.AddSongToPlaylist(mActivity, playlist,mSong,true);
                }
                // This runs after either add path, so the chooser closes once the songs have been
                // handed to Utils.
                mActivity.hideMyPlayList();
            }

        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterMyPlaylistItem() {
    }


    //Por si solo los datos que le eh proporcionado
    public AdapterMyPlaylistItem(ArrayList<Playlist> arrayList,FragmentActivity activity) {
        mArrayList = arrayList;
        // The cast requires the activity to be an ActivityMain; any other FragmentActivity makes
        // it throw ClassCastException.
        mActivity = (ActivityMain) activity;
        typeItem=0;
    }

    //Por si tiene una cancion seleccionada
    public AdapterMyPlaylistItem(ArrayList<Playlist> arrayList,ActivityMain activity,Song song) {
        mArrayList = arrayList;
        mActivity= activity;
        typeItem=1;
        mSong=song;
    }

    //Por si se trata de un grupal seleccionado
    public AdapterMyPlaylistItem(ActivityMain activity,ArrayList<Playlist> arrayList,ArrayList<Song> songs) {
        mByBatch=true;
        mActivity= activity;
        mArrayList = arrayList;
        typeItem=1;
        mDataSong=songs;
    }


    @Override
    public MyPlaylistViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_myplaylist_item, parent, false);
        return new MyPlaylistViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyPlaylistViewHolder holder, int position) {

        final Playlist playlist= mArrayList.get(position);

        // Row numbers start at 1, so position 0 shows "1" and position 4 shows "5".
        holder.myPlaylistIndex.setText(String.valueOf(position+1));
        holder.myPlaylistTitle.setText(playlist.getName());

        int totalSong=playlist.getTotalSongs();

        // Only a count of exactly 1 picks the singular string; 0, 2 or more pick the plural, and
        // both are lowercased before the count is put in front of them.
        String nameTotal=(totalSong==1) ? mActivity.getResources().getString(R.string.song).toLowerCase() :
                mActivity.getResources().getString(R.string.songs).toLowerCase();

        holder.myPlaylistSubTitle.setText(""+totalSong+" "+nameTotal);

        // Visibility is set in both branches because holders are recycled, and a reused row would
        // otherwise keep the state from its last binding.
        if(typeItem==0){
            holder.myPlaylistMenu.setVisibility(View.VISIBLE);
            holder.myPlaylistMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showMenuOptionsPlaylist(mActivity,view, playlist);
                }
            });
        }else{
            holder.myPlaylistMenu.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return (mArrayList == null) ? 0 : mArrayList.size();
    }


}
