/*
 * Shows playlists as rows with a cover image and a name, and opens the tapped one. A tap first
 * asks the own-ads layer to show for the activity. It then replaces the main_layout container with
 * a FragmentPlaylist built from the tapped Playlist and pushes that change onto the back stack.
 * Rows come only from the list given to the two-argument constructor; the no-argument constructor
 * starts with an empty list and no activity.
 */
package com.cybevel.sasasalsa.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevel.sasasalsa.Pojo.Playlist;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.advertising.AdsOwnLayer;
import com.cybevel.sasasalsa.fragments.FragmentPlaylist;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterPlaylistItem extends RecyclerView.Adapter<AdapterPlaylistItem.PlaylistViewHolder> {
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView playlistImage;
        public TextView playlistTitle;

        public PlaylistViewHolder(View v){
            super(v);
            v.setOnClickListener(this);

            playlistImage= (SimpleDraweeView) v.findViewById(R.id.f_img_playlist);
            playlistTitle= (TextView) v.findViewById(R.id.tv_playlist_title);
        }

        @Override
        public void onClick(View view) {
            // The ad layer is asked to show on every tap, before the fragment transaction is
            // built.
            AdsOwnLayer.with(mActivity).show();
            // The fragment receives the whole Playlist object at the row's current adapter
            // position, not just an id.
            FragmentPlaylist fragment= FragmentPlaylist.newInstance(mArrayList.get(getAdapterPosition()));
            FragmentTransaction transaction= mActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, fragment);
            // With the back stack entry, Back restores this list instead of leaving the screen.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterPlaylistItem() {
        mArrayList = new ArrayList<>();
    }


    public AdapterPlaylistItem(FragmentActivity activity, ArrayList<Playlist> arrayList) {
        mActivity = activity;
        mArrayList = arrayList;
    }


    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_playlist_item, parent, false);
        return new PlaylistViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, int position) {
        Playlist playlist= mArrayList.get(position);

        // The image string is parsed into a Uri and handed to the Fresco view, which loads it into
        // the row.
        holder.playlistImage.setImageURI(Uri.parse(playlist.getImage()));
        holder.playlistTitle.setText(playlist.getName());

    }




    @Override
    public int getItemCount() {
        // A null list gives a count of 0, so an adapter without data draws nothing.
        return (mArrayList == null) ? 0 : mArrayList.size();
    }


}
