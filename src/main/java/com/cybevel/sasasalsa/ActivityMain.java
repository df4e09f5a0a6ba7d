/*
 * Hosts the app's fragments in main_layout and drives a sliding music player whose state (queue,
 * position, shuffle, playing and user-pause flags) lives in static fields of Config and
 * PlayerService, not in this activity. Button taps call PlayerService statics and then
 * refreshPlayer, which redraws both the small and the big player from Config's current list and
 * position. PlayerService's broadcasts reach mPlayerReceiver, which also ends in refreshPlayer.
 * The same screen hosts a playlist picker overlay, a toolbar favorite toggle set by fragments,
 * lyrics fetched through RestClient, analytics events, and ads on start and on exit. The receiver
 * registered in onCreate must stay paired with the unregister in onDestroy.
 */
package com.cybevel.sasasalsa;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.adapters.AdapterMyPlaylistItem;
import com.cybevel.sasasalsa.adapters.AdapterPlaylistSong;
import com.cybevel.sasasalsa.advertising.AdsOwnLayer;
import com.cybevel.sasasalsa.anim.SlidingUpPanelResizeAnimation;
import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;
import com.cybevel.sasasalsa.fragments.FragmentArtistFavorite;
import com.cybevel.sasasalsa.fragments.FragmentHome;
import com.cybevel.sasasalsa.fragments.FragmentMyPlaylist;
import com.cybevel.sasasalsa.model.Playlist;
import com.cybevel.sasasalsa.rest.RestClient;
import com.cybevel.sasasalsa.services.PlayerService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher and the player's screen: a toolbar, the fragments in main_layout, the sliding
 * player panel with its queue, and the playlist picker.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * Kept so the background and animation methods below can restyle the bar after it is installed
     * as the action bar.
     */
    private Toolbar mToolbar;
    /**
     * Read by onPrepareOptionsMenu: whether the favorite item shows and whether it draws as
     * checked. Change them only through methods that call invalidateOptionsMenu, so the menu is
     * rebuilt.
     */
    private boolean mShowFavorite = false;
    private boolean mFavoriteChecked = false;

    private SlidingUpPanelLayout mSlidingLayout;
    private SimpleDraweeView mSmallImage, mBigImage;
    private TextView mSmallSong, mSmallArtist, mBigSong, mBigArtist, mCurrentTime, mTotalTime;
    private Button mSmallPlayPause, mPlayPause, mShuffle;
    private SeekBar mSeekBar;
    private RecyclerView mPlayerPlaylist;

    private View mMyPlaylistLayout;
    private RecyclerView mMyPlaylistList;
    private EditText mNewPlaylistName;
    /**
     * The song or songs the picker was last opened for. The new-playlist button reopens the picker
     * with mPickerSongs when that is set, else with mPickerSong, so showMyPlaylist(Song) clears
     * mPickerSongs to keep a single song from being shadowed by an older list.
     */
    private Song mPickerSong;
    private ArrayList<Song> mPickerSongs;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Handles all three actions registered in onCreate. FINISH and REFRESH_PLAY_PAUSE only redraw
     * through refreshPlayer, while UPDATE also moves the seek bar and time labels; missing extras
     * read as 0.
     */
    private BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Times come in seconds from PlayerService's UPDATE broadcast.
            if (Config.PLAYER_SERVICE_UPDATE.equals(intent.getAction())) {
                int total = intent.getIntExtra(Config.CURRENT_TOTAL_DURATION, 0);
                int current = intent.getIntExtra(Config.CURRENT_DURATION, 0);
                // Max goes first because setProgress clamps to the current max. With total 240 and
                // current 75 the bar shows 75 of 240, while the reverse order could cut 75 down to
                // an older, smaller max.
                mSeekBar.setMax(total);
                mSeekBar.setProgress(current);
                mSeekBar.setSecondaryProgress(intent.getIntExtra(Config.CURRENT_BUFFERING, 0));
                mCurrentTime.setText(Utils.getTotalDuration(current));
                mTotalTime.setText(Utils.getTotalDuration(total));
            }
            refreshPlayer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which find nothing until the layout is
        // set.
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // After this, getSupportActionBar() refers to this toolbar, so the title and up-arrow
        // methods act on it.
        setSupportActionBar(mToolbar);

        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mSmallImage = (SimpleDraweeView) findViewById(R.id.iv_small_image);
        mSmallSong = (TextView) findViewById(R.id.tv_small_song);
        mSmallArtist = (TextView) findViewById(R.id.tv_small_artist);
        mSmallPlayPause = (Button) findViewById(R.id.btn_small_play_pause);
        mBigImage = (SimpleDraweeView) findViewById(R.id.iv_big_image);
        mBigSong = (TextView) findViewById(R.id.tv_big_song);
        mBigArtist = (TextView) findViewById(R.id.tv_big_artist);
        mCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mPlayPause = (Button) findViewById(R.id.btn_play_pause);
        mShuffle = (Button) findViewById(R.id.btn_shuffle);
        mSeekBar = (SeekBar) findViewById(R.id.sb_player);
        mPlayerPlaylist = (RecyclerView) findViewById(R.id.rv_player_playlist);
        // Each RecyclerView needs a layout manager before it can show an adapter's rows.
        mPlayerPlaylist.setLayoutManager(new LinearLayoutManager(this));

        mMyPlaylistLayout = findViewById(R.id.ly_my_playlist);
        mMyPlaylistList = (RecyclerView) findViewById(R.id.rv_my_playlist);
        mMyPlaylistList.setLayoutManager(new LinearLayoutManager(this));
        mNewPlaylistName = (EditText) findViewById(R.id.et_new_playlist);

        // One listener serves both the small and the big play button. The choice depends on
        // PlayerService.isPlaying at tap time, and refreshPlayer then relabels both buttons.
        View.OnClickListener playPause = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pause from here is the user's, so losing and regaining audio focus won't
                // resume it.
                if (PlayerService.isPlaying) {
                    PlayerService.pausedByUser = true;
                    PlayerService.pause();
                } else {
                    PlayerService.pausedByUser = false;
                    PlayerService.playSong();
                }
                refreshPlayer();
            }
        };
        mSmallPlayPause.setOnClickListener(playPause);
        mPlayPause.setOnClickListener(playPause);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw happens at once rather than waiting for the service's next broadcast.
                PlayerService.next();
                refreshPlayer();
            }
        });
        findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService.previous();
                refreshPlayer();
            }
        });
        mShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is kept in Config rather than in this activity. refreshPlayer then
                // redraws the button's selected state and label.
                Config.playerShufleActive = !Config.playerShufleActive;
                refreshPlayer();
            }
        });
        findViewById(R.id.btn_player_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding only sets GONE. Showing also calls refreshPlayer, because the queue's
                // adapter is built there only while the list is visible.
                if (mPlayerPlaylist.getVisibility() == View.VISIBLE) {
                    hidePlayerPlaylist();
                } else {
                    mPlayerPlaylist.setVisibility(View.VISIBLE);
                    refreshPlayer();
                }
            }
        });
        findViewById(R.id.btn_hide_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBigPlayer();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The seek is sent once, on release, not on every drag step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar counts seconds, so the value is scaled by 1000: a release at 75 passes
                // 75000.
                PlayerService.seekTo(seekBar.getProgress() * 1000);
            }
        });

        // Saves a new Playlist row through ActiveAndroid, clears the field and rebuilds the picker
        // so the new playlist shows in its list.
        findViewById(R.id.btn_new_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is ignored, as on rename.
                String name = mNewPlaylistName.getText().toString();
                if (!name.equals("")) {
                    Playlist p = new Playlist();
                    p.name = name;
                    p.save();
                    mNewPlaylistName.setText("");
                    if (mPickerSongs != null)
                        showMyPlaylist(mPickerSongs);
                    else
                        showMyPlaylist(mPickerSong);
                }
            }
        });
        findViewById(R.id.btn_close_my_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMyPlayList();
            }
        });

        // Covers the three actions mPlayerReceiver handles; an action left out here never reaches
        // it.
        IntentFilter filter = new IntentFilter(Config.PLAYER_SERVICE_UPDATE);
        filter.addAction(Config.PLAYER_SERVICE_FINISH);
        filter.addAction(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
        registerReceiver(mPlayerReceiver, filter);

        // AdsOwnLayer is set up here for the exit ad in onBackPressed, and it is disposed in
        // onDestroy only when the activity finishes.
        AdsOwnLayer.initialize(this);
        Utils.getExpireList(this);
        Utils.getExpireInterstitialAd(this);
        // Config.ShowInterstitial is read after the two Utils calls above. The ad is shown from
        // onAdLoaded, so it appears whenever loading completes.
        if (Config.ShowInterstitial) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }
            });
            interstitial.loadAd(Utils.newAdRequest());
        }

        // A recreated activity gets its fragments back from the fragment manager, so adding the
        // home fragment again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new FragmentHome()).commit();
        }
        // The up arrow follows the back stack: it shows while any entry exists and hides again on
        // return to the home fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });
        // The launching intent is checked here; intents delivered later to the running activity go
        // through onNewIntent.
        showBigPlayerWhenAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showBigPlayerWhenAsked(intent);
    }

    /**
     * Does nothing unless the extra is true and a queue exists, since refreshPlayer and the panel
     * need a current song.
     */
    private void showBigPlayerWhenAsked(Intent intent) {
        // The notification's tap asks for the big player.
        if (intent.getBooleanExtra(Config.SHOWBIGPLAYER, false) && Config.getCurrentData().size() > 0) {
            showPlayer();
            refreshPlayer();
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /* Toolbar */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the favorite item is rebuilt from the
        // two flags: hidden unless a fragment asked for it, with its icon chosen by the checked
        // state.
        MenuItem favorite = menu.findItem(R.id.action_favorite);
        favorite.setVisible(mShowFavorite);
        favorite.setChecked(mFavoriteChecked);
        favorite.setIcon(mFavoriteChecked ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_favorite:
                // Ignored while no artist is current. Otherwise Utils.AddArtist's return value
                // becomes the checked state, and the menu is redrawn.
                if (Config.CURRENT_ARTIST != null) {
                    mFavoriteChecked = Utils.AddArtist(this, Config.CURRENT_ARTIST);
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.action_my_playlists:
                openFragment(new FragmentMyPlaylist());
                return true;
            case R.id.action_favorite_artists:
                openFragment(FragmentArtistFavorite.newInstance());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces whatever sits in main_layout and records the step, so back or the up arrow returns
     * to the previous fragment.
     */
    private void openFragment(android.support.v4.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).addToBackStack(null).commit();
    }

    public void setNavIconBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setBackgroundTransparentToolbar() {
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundDefaultToolbar() {
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public void setTitleToolbar(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void showAnimatedToolbar() {
        mToolbar.animate().translationY(0).alpha(1).setDuration(300).start();
    }

    /**
     * Resets the checked state each time. A fragment that shows the item and then finds its artist
     * among the favorites must call checkFavoriteArtist afterwards, because the reverse order
     * leaves the item unchecked.
     */
    public void showFavoriteItem(boolean show) {
        mShowFavorite = show;
        mFavoriteChecked = false;
        invalidateOptionsMenu();
    }

    public void checkFavoriteArtist() {
        mFavoriteChecked = true;
        invalidateOptionsMenu();
    }

    /* Player */

    public void setSmallPlayer(ArrayList<Song> list, int index) {
        // Replaces the shared queue before delegating. setSmallPlayer(int) on its own keeps the
        // current list and only moves the position.
        Config.mCurrentData = list;
        setSmallPlayer(index);
    }

    public void setSmallPlayer(int index) {
        Config.mCurrentPosition = index;
        // Clears any earlier user pause before the new song starts.
        PlayerService.pausedByUser = false;
        PlayerService.startPlaying();
        showPlayer();
        refreshPlayer();
    }

    private void showPlayer() {
        // The panel starts with no height and grows in once, on the first song.
        if (mSlidingLayout.getPanelHeight() == 0) {
            int height = getResources().getDimensionPixelSize(R.dimen.small_player_height);
            mSlidingLayout.startAnimation(new SlidingUpPanelResizeAnimation(mSlidingLayout, height, 500));
        }
    }

    private void refreshPlayer() {
        // Returns early on an empty queue. Config.getCurrentPosition() is then used as an index
        // without a check, so it must stay within the list.
        ArrayList<Song> list = Config.getCurrentData();
        if (list.size() == 0)
            return;
        int position = Config.getCurrentPosition();
        Song song = list.get(position);
        mSmallSong.setText(song.getSong());
        mSmallArtist.setText(song.getArtist());
        mBigSong.setText(song.getSong());
        mBigArtist.setText(song.getArtist());
        mSmallImage.setImageURI(Uri.parse(song.getImage()));
        mBigImage.setImageURI(Uri.parse(song.getImage()));

        int playPause = PlayerService.isPlaying ? R.string.pause : R.string.play;
        mSmallPlayPause.setText(playPause);
        mPlayPause.setText(playPause);
        mShuffle.setSelected(Config.playerShufleActive);
        mShuffle.setText(Config.playerShufleActive ? R.string.shuffle_on : R.string.shuffle_off);

        // While the queue is visible, its adapter is rebuilt on every refresh and given the
        // current position; a hidden queue gets no adapter work.
        if (mPlayerPlaylist.getVisibility() == View.VISIBLE)
            mPlayerPlaylist.setAdapter(new AdapterPlaylistSong(list, this, position));
    }

    public void hidePlayerPlaylist() {
        mPlayerPlaylist.setVisibility(View.GONE);
    }

    public void hideBigPlayer() {
        // Only an expanded panel collapses; a panel in any other state is left as it is.
        if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /* Playlist picker */

    public void showMyPlaylist(Song song) {
        // Remembers the target and clears mPickerSongs, so the new-playlist button reopens the
        // picker for this single song.
        mPickerSong = song;
        mPickerSongs = null;
        mMyPlaylistList.setAdapter(new AdapterMyPlaylistItem(getPlaylists(), this, song));
        mMyPlaylistLayout.setVisibility(View.VISIBLE);
    }

    public void showMyPlaylist(ArrayList<Song> songs) {
        mPickerSongs = songs;
        mMyPlaylistList.setAdapter(new AdapterMyPlaylistItem(this, getPlaylists(), songs));
        mMyPlaylistLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads every Playlist row through ActiveAndroid into a fresh list each time the picker opens.
     */
    private ArrayList<Playlist> getPlaylists() {
        return new ArrayList<Playlist>(new Select().from(Playlist.class).execute());
    }

    public void hideMyPlayList() {
        mMyPlaylistLayout.setVisibility(View.GONE);
    }

    public void showLyrics(final Song song) {
        // The lyrics come from the song detail request, looked up by the song's id, not from the
        // Song passed in. The dialog is built when the answer arrives.
        RestClient.getApiService().GetSongDetail(song.getId()).enqueue(new Callback<DataSongs>() {
            @Override
            public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                String lyrics = null;
                // lyrics stays null unless the call succeeded with a body holding at least one
                // result, and then only the first result is used. The no_lyrics text replaces the
                // lyrics whenever Utils.ValidateString rejects them.
                if (response.isSuccessful() && response.body() != null && response.body().getResults().size() > 0)
                    lyrics = response.body().getResults().get(0).getLyrics();
                new AlertDialog.Builder(ActivityMain.this)
                        .setTitle(song.getSong())
                        .setMessage(Utils.ValidateString(lyrics) ? lyrics : getResources().getString(R.string.no_lyrics))
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
            }

            @Override
            public void onFailure(Call<DataSongs> call, Throwable t) {
                // A failed request shows a toast instead of the dialog.
                Toast.makeText(ActivityMain.this, getResources().getString(R.string.error_lyrics), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* Analytics */

    public void FirebaseSendEvent(String id, String url, String type) {
        FirebaseSendEvent(this, id, url, type);
    }

    /**
     * Static, so callers with only a Context can log. The three strings fill ITEM_ID, ITEM_NAME
     * and CONTENT_TYPE of a SELECT_CONTENT event.
     */
    public static void FirebaseSendEvent(Context context, String id, String url, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, url);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void FireBaseSendScreen() {
        // Names the screen after Config.CURRENT_FRAGMENT, which fragments such as FragmentAlbum
        // set in onActivityCreated, so it reports whichever fragment set it last.
        mFirebaseAnalytics.setCurrentScreen(this, Config.CURRENT_FRAGMENT, null);
    }

    /* Back and exit */

    @Override
    public void onBackPressed() {
        // Back closes layers in order: the picker, then the expanded player, then the fragment
        // back stack, and only then the app.
        if (mMyPlaylistLayout.getVisibility() == View.VISIBLE) {
            hideMyPlayList();
        } else if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            hideBigPlayer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // On the home screen the exit ad goes first; the app finishes once it closes, or at
            // once when none shows.
            boolean shown = AdsOwnLayer.with(this).setOnClosedListener(new AdsOwnLayer.OnClosedListener() {
                @Override
                public void onClosedAds() {
                    finish();
                }
            }).show(true);
            // show(true) returns false when no ad is shown; finishing here keeps back from doing
            // nothing while the app waits for a close that never comes.
            if (!shown)
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mPlayerReceiver);
        // isFinishing is false when the activity is destroyed only to be recreated, for example on
        // rotation, so playback and ads outlast that.
        if (isFinishing()) {
            PlayerService.externalRelease();
            AdsOwnLayer.dispose();
        }
        super.onDestroy();
    }
}
