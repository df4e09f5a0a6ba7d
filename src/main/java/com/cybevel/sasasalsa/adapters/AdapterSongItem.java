/*
 * Shows songs with a title, an artist line and a picture loaded through Fresco, using the
 * custom_song_item layout. A row tap hands the entire list and the tapped index to the activity's
 * small player. Each row's options icon opens the song menu for the song bound to it. Only the
 * two-argument constructor supplies an activity and data; the no-argument one leaves the list
 * empty.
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

public class AdapterSongItem extends RecyclerView.Adapter<AdapterSongItem.SongViewHolder> {
   private ArrayList<Song> mArrayList = new ArrayList<>();
   private ActivityMain mActivity;
   public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
       public TextView songTitle,songSubTitle;
       public ImageView songOptions;
       public SimpleDraweeView artistImage;

       public SongViewHolder(View v){
           super(v);
           v.setOnClickListener(this);

           songTitle= (TextView) v.findViewById(R.id.tv_song_name);
           songSubTitle= (TextView) v.findViewById(R.id.tv_artist_name);
           artistImage= (SimpleDraweeView) v.findViewById(R.id.f_artist_image);
           songOptions= (ImageView) v.findViewById(R.id.iv_menu_options);
       }


       @Override
       public void onClick(View view) {

           // The list and the index are passed together, so a position only makes sense against
           // this adapter's current mArrayList.
           mActivity.setSmallPlayer(mArrayList,getAdapterPosition());

       }
   }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterSongItem() {
    }


    public AdapterSongItem(ArrayList<Song> arrayList,ActivityMain activity) {
        mArrayList = arrayList;
        mActivity= activity;
    }


    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {


        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_song_item, parent, false);
        return new SongViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {

       final Song song= mArrayList.get(position);

       holder.songTitle.setText(song.getSong());
       holder.songSubTitle.setText(song.getArtist());

        // Unlike AdapterPlaylistSongItem, the picture here comes from getImage, parsed into a Uri
        // for the Fresco view.
        holder.artistImage.setImageURI(Uri.parse(song.getImage()));


        // The listener is replaced on each bind to capture the current song, because holders move
        // between positions as the list scrolls.
        holder.songOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showMenuOptionsSong(mActivity,view,song);
            }
        });


    }


    @Override
    public int getItemCount() {
        // A missing list is reported as zero items.
        return (mArrayList == null) ? 0 : mArrayList.size();
    }



}
