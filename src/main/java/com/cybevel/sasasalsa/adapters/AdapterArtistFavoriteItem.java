/*
 * Binds favorite artists from a list to custom_artist_favorite_item rows, each showing the
 * artist's image and name. A row's holder handles taps by looking up the artist at its current
 * adapter position and passing its id, with the activity, to Utils.goToArtist.
 */
package com.cybevel.sasasalsa.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.Pojo.Artist;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Grid of favorite artists; a tap opens the artist.
 */
public class AdapterArtistFavoriteItem extends RecyclerView.Adapter<AdapterArtistFavoriteItem.ArtistViewHolder> {
    /**
     * Holds the caller's list itself, not a copy; getItemCount treats a null list as empty.
     */
    private ArrayList<Artist> mArrayList = new ArrayList<>();
    /**
     * Only the two-argument constructor sets this field; the empty constructor leaves it null and
     * the list empty.
     */
    private ActivityMain mActivity;
    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView artistImage;
        public TextView artistTitle;

        public ArtistViewHolder(View v){
            super(v);
            v.setOnClickListener(this);

            artistImage= (SimpleDraweeView) v.findViewById(R.id.f_artist_image);
            artistTitle= (TextView) v.findViewById(R.id.tv_artist_name);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at tap time, which stays correct after
            // items move, unlike the position seen at bind.
            Utils.goToArtist(mActivity, mArrayList.get(getAdapterPosition()).getId());
        }
    }

    public AdapterArtistFavoriteItem() {
    }


    public AdapterArtistFavoriteItem(ArrayList<Artist> arrayList, ActivityMain activity) {
        mArrayList = arrayList;
        mActivity = activity;
    }


    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.custom_artist_favorite_item, parent, false);
        return new ArtistViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ArtistViewHolder holder, int position) {

        Artist artist= mArrayList.get(position);

        holder.artistImage.setImageURI(Uri.parse(artist.getImage()));
        holder.artistTitle.setText(artist.getArtist());
    }


    @Override
    public int getItemCount() {
        return (mArrayList == null) ? 0 : mArrayList.size();
    }


}
