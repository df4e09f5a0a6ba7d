/*
 * Shows one artist's detail screen: a sharp and a blurred copy of the artist image, the name, a
 * song list and a grid of up to six albums, with buttons that open the full song or album lists.
 * The artist arrives serialized in the fragment arguments and is also kept in static fields and
 * Config.CURRENT_ARTIST for the rest of the app. Songs and albums each load from a per-artist
 * preference cache when it holds data and Config.GetExpireList is false, otherwise from the REST
 * API, and the reply is written back to that cache. The view must be inflated in onCreateView
 * before onActivityCreated looks up widgets and starts both loads.
 */
package com.cybevel.sasasalsa.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.Pojo.Album;
import com.cybevel.sasasalsa.Pojo.Artist;
import com.cybevel.sasasalsa.Pojo.DataAlbums;
import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.rest.RestClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArtist extends Fragment {

    /**
     * Static, so it holds the id of the most recently created artist screen and is shared by every
     * instance.
     */
    public static String mId = "";
    /**
     * Static copy of the artist read from the arguments in onCreateView; the scroll listener and
     * both loaders read it.
     */
    public static Artist mArtist;

    private static final String ARGUMENTS_KEY = "arguments_key";
    private ActivityMain mActivity;
    private View mRootView;

    private ArrayList<Song> mSongData = new ArrayList<>();
    private ArrayList<Album> mAlbumData = new ArrayList<>();

    private ImageButton mArtistPlay;
    private Button mMoreSongs, mMoreAlbums;
    private TextView mAlbumText;
    private NestedScrollView mScrollArtistDetail;

    /**
     * Latest vertical scroll offset of the detail scroll view, compared against 15 to switch the
     * toolbar style.
     */
    private int scrollDy = 0;

    /**
     * Created lazily by showProgressDialog and reused for later loads; only the song load shows
     * it.
     */
    public ProgressDialog mProgressDialog;

    public FragmentArtist(){
    }

    /**
     * Stores the artist both in the static mId and as a Serializable argument, so the artist can
     * be read again from the arguments when the fragment is recreated.
     */
    public static FragmentArtist newInstance(Artist artist) {

        mId = artist.id;

        FragmentArtist fragment = new FragmentArtist();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, artist);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // With no parent container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        // The artist is read back from the arguments here instead of being passed in, and is
        // published to Config.CURRENT_ARTIST for code outside this fragment.
        mArtist =  (Artist) getArguments().getSerializable(ARGUMENTS_KEY);
        Config.CURRENT_ARTIST = mArtist;

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_artist, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks this screen as the current one in Config, then puts the toolbar into its
        // transparent, untitled state to match a scroll offset of zero.
        Config.CURRENT_FRAGMENT = Config.ARTIST;

        /* Toolbar */
        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(true);


        mArtistPlay = (ImageButton) mRootView.findViewById(R.id.ib_artist_play);
        // The play and "more" buttons and the album heading stay hidden until the loaders find
        // data; setSongListAdapter and setAlbumListAdapter reveal them.
        mArtistPlay.setVisibility(View.GONE);

        mMoreSongs = (Button) mRootView.findViewById(R.id.btn_more_songs);
        mMoreSongs.setVisibility(View.GONE);

        mMoreAlbums = (Button) mRootView.findViewById(R.id.btn_more_albums);
        mMoreAlbums.setVisibility(View.GONE);

        mAlbumText = (TextView) mRootView.findViewById(R.id.tv_title_albums);
        mAlbumText.setVisibility(View.GONE);

        // Only a stored count of exactly one marks the artist as a favorite in the toolbar.
        if(verifyArtistFavorite() == 1){
            mActivity.checkFavoriteArtist();
        }

        SimpleDraweeView draweeViewImageProfile = (SimpleDraweeView) mRootView.findViewById(R.id.f_artist_image);
        draweeViewImageProfile.setImageURI(Uri.parse(mArtist.getImage()));

        SimpleDraweeView draweeViewBackProfile = (SimpleDraweeView) mRootView.findViewById(R.id.f_artist_background);

        draweeViewBackProfile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        // The background view loads the same image URI through a box blur postprocessor with
        // radius 20, so it shows a blurred copy behind the sharp profile image.
        ImageRequest localBlurRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mArtist.getImage()))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(20))
                .build();

        DraweeController localBlurController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(localBlurRequest)
                .setOldController(draweeViewBackProfile.getController())
                .build();

        draweeViewBackProfile.setController(localBlurController);

        TextView nameArtist = (TextView) mRootView.findViewById(R.id.tv_artist_title);
        nameArtist.setText(mArtist.getArtist());

        final AppBarLayout appBarLayout = (AppBarLayout) mRootView.findViewById(R.id.al_artist_layout);

        mScrollArtistDetail = (NestedScrollView) mRootView.findViewById(R.id.sv_artist_detail);

        mScrollArtistDetail.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                scrollDy = scrollY;

                // Past 15 pixels of scroll the toolbar becomes solid and shows the artist name,
                // and on API 18 and later the app bar collapses without animation. For example,
                // scrollY 16 gives the titled toolbar, while scrollY 15 keeps it transparent and
                // untitled.
                if (scrollDy > 15){
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mArtist.getArtist());
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        appBarLayout.setExpanded(false, false);
                    }

                }else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

        // Both loads start here and run independently. Each fills its own list and view, so either
        // may finish first.
        getSongList();
        getAlbumList();

        /* Listener */

        mArtistPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback from the first song of the currently loaded list.
                mActivity.setSmallPlayer(mSongData, 0);
            }
        });

        mMoreSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full song list for this artist, replacing the main layout and adding
                // the change to the back stack so Back returns here.
                FragmentArtistSongs nextFrag = FragmentArtistSongs.newInstance(mArtist);
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main_layout, nextFrag);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        mMoreAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentAlbumsList nextFrag = FragmentAlbumsList.newInstance(mArtist);
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main_layout, nextFrag);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    /**
     * Counts locally stored favorite rows whose ArtistId matches the current artist. Any exception
     * from the query is printed and the method returns 0.
     */
    public int verifyArtistFavorite(){

        Select select = new Select();

        int count = 0;
        try {
            List<com.cybevel.sasasalsa.model.Artist> artist_verify = select.from(com.cybevel.sasasalsa.model.Artist.class)
                    .where("ArtistId = ?",mArtist.getId()).execute();

            count = artist_verify.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;

    }

    public void getSongList(){

        showProgressDialog();

        // Cache key built from the artist id, so each artist has its own cached song list.
        final String url_cache = "/artist-songs.json." + mArtist.getId();

        // The cache is used only when it holds a non-empty string and lists are not flagged as
        // expired; otherwise the songs are fetched from the server.
        if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList ){

            String dataSong = Config.getPreference().getString(url_cache);

            Type typeSong = new TypeToken<DataSongs>() {}.getType();
            // The cached value is the whole DataSongs object as JSON, so it is parsed back as
            // DataSongs and its results taken.
            mSongData = ((DataSongs) new Gson().fromJson(dataSong, typeSong)).getResults();

            setSongListAdapter();
            dismissProgressDialog();

        }else {
            // The second argument, 15, is passed to the service as given.
            RestClient.getApiService().GetArtistDetailSongs(mArtist.getId(),15).enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {

                    // Any answer ends the loading; only a successful response with a body
                    // replaces the list, renders it and refreshes the cache.
                    dismissProgressDialog();
                    if (response.isSuccessful()){

                        DataSongs dataSongs = response.body();

                        if (dataSongs != null){

                            mSongData = dataSongs.getResults();
                            setSongListAdapter();

                            // The full response object is cached, matching the DataSongs type the
                            // cache branch parses.
                            String dataSong = new Gson().toJson(dataSongs);
                            Config.getPreference().putString(url_cache,dataSong);

                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    // On failure no rows are added and the list is left empty, so the play button
                    // stays hidden and playback gets an empty list.
                    mSongData.clear();
                }
            });
        }
    }

    public void setSongListAdapter(){

        // Runs the view work on the UI thread, since views may only be changed there and this
        // method is also called from network callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout main_container = (LinearLayout) mRootView.findViewById(R.id.ly_songs_list);

                for (int i = 0; i < mSongData.size(); i++){

                    final Song song = mSongData.get(i);

                    // Inflates one row per song and inserts it at index i of the song container,
                    // in list order.
                    LayoutInflater inflater  = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewSong = inflater.inflate(R.layout.custom_artist_song_item, null);

                    TextView song_name = (TextView) viewSong.findViewById(R.id.tv_song_name);
                    TextView artist_name = (TextView) viewSong.findViewById(R.id.tv_artist_name);
                    final ImageView iv_options = (ImageView) viewSong.findViewById(R.id.iv_menu_options);

                    song_name.setText(song.getSong());
                    artist_name.setText(song.getArtist());

                    iv_options.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showMenuOptionsSong(mActivity, v, song);
                        }
                    });

                    main_container.addView(viewSong,i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // The index is copied into a final local so the click listener plays from the
                    // row's own position in mSongData.
                    final int position = i;
                    viewSong.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.setSmallPlayer(mSongData, position);
                        }
                    });
                }

                // The play and "more songs" buttons appear only once at least one song is listed.
                if(mSongData.size() > 0){
                    mArtistPlay.setVisibility(View.VISIBLE);
                    mMoreSongs.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads albums like getSongList but without the progress dialog, using its own per-artist
     * cache key.
     */
    public void getAlbumList(){

        final String url_cache = "/albums.json.V1." + mArtist.getId();

        if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList ){

            String dataAlbum = Config.getPreference().getString(url_cache);

            // Unlike the song cache, the album cache holds only the bare album list, so it is
            // parsed as ArrayList<Album> rather than DataAlbums.
            Type typeAlbums = new TypeToken<ArrayList<Album>>() {}.getType();
            mAlbumData = new Gson().fromJson(dataAlbum, typeAlbums);

            setAlbumListAdapter();

        }else{
            RestClient.getApiService().GetArtistDetailAlbums(mArtist.getId()).enqueue(new Callback<DataAlbums>() {
                @Override
                public void onResponse(Call<DataAlbums> call, Response<DataAlbums> response) {

                    if (response.isSuccessful()){

                        DataAlbums dataAlbums = response.body();

                        if (dataAlbums != null){

                            mAlbumData = dataAlbums.getResults();
                            setAlbumListAdapter();

                            // Only the results list is serialized, keeping the cache in the format
                            // the cache branch expects.
                            String dataAlbum = new Gson().toJson(mAlbumData);
                            Config.getPreference().putString(url_cache,dataAlbum);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataAlbums> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_albums), Toast.LENGTH_SHORT).show();
                    mAlbumData.clear();
                }
            });
        }
    }

    public void setAlbumListAdapter(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TableLayout main_container = (TableLayout) mRootView.findViewById(R.id.tl_albums_list);

                TableRow rowView = new TableRow(mActivity) ;

                // limit is the last index drawn, so at most six albums show, indices 0 to 5. With
                // 3 albums limit becomes 2, and with 0 albums it becomes -1 and the loop does not
                // run.
                int limit = 5;

                // Below this threshold limit becomes size minus one, so every album is drawn.
                if (mAlbumData.size()<=5){
                    limit = mAlbumData.size() - 1;
                }

                for (int i = 0; i <= limit; i++) {

                    final Album album = mAlbumData.get(i);

                    LayoutInflater inflater  = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewAlbums = inflater.inflate(R.layout.custom_album_item, null);

                    TextView album_name = (TextView) viewAlbums.findViewById(R.id.tv_custom_album_mame);
                    TextView artist_name = (TextView) viewAlbums.findViewById(R.id.tv_custom_artist_mame);
                    SimpleDraweeView album_img = (SimpleDraweeView) viewAlbums.findViewById(R.id.f_img_album);
                    ImageView iv_options = (ImageView) viewAlbums.findViewById(R.id.iv_menu_options);

                    album_name.setText(album.getAlbum());
                    // The second text field of each album card is filled with the album's release
                    // date.
                    artist_name.setText(album.getReleaseDate());
                    album_img.setImageURI(Uri.parse(album.getImage()));

                    iv_options.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showMenuOptionsAlbum(mActivity, v, album);
                        }
                    });

                    rowView.addView(viewAlbums);

                    // Albums are laid out two per row: after every second card the row is added
                    // and a new one started. For example, with 3 albums, cards 0 and 1 fill the
                    // first row, and card 2 is added alone by the branch below because it is the
                    // last album.
                    if((i+1)%2==0 )  {
                        rowView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        main_container.addView(rowView,new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        rowView = new TableRow(mActivity);
                    }
                    else if((i+1)==mAlbumData.size())  {
                        rowView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        main_container.addView(rowView,new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    viewAlbums.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            FragmentAlbum nextFrag = FragmentAlbum.newInstance(album);
                            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.main_layout, nextFrag);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });

                }

                // The "more albums" button appears only when there are more albums than the six
                // shown.
                if (mAlbumData.size() > 6){
                    mMoreAlbums.setVisibility(View.VISIBLE);
                }

                if (mAlbumData.size() > 0){
                    mAlbumText.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the lists and scroll state and closes any open dialog, then, after the framework
        // teardown, drops the shared current-artist reference.
        mSongData.clear();
        mAlbumData.clear();
        scrollDy = 0;
        dismissProgressDialog();
        super.onDestroy();
        Config.CURRENT_ARTIST = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    private void showProgressDialog() {
        // The dialog is built once with a spinner and loading text, then shown again on later
        // calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so it can be called on every load
        // path and in onDestroy.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
