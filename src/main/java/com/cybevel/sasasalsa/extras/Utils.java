/*
 * Static helpers for a music app: rewriting image URL suffixes, formatting durations, time-based
 * expiry gates, ActiveAndroid edits of saved artists, playlists and songs, and popup menus for
 * songs, albums and playlists. Expiry gates store a "yyyy-MM-dd HH:mm:ss" deadline string and
 * compare it with the current time. getExpireList and getExpireInterstitialAd report through
 * static flags in Config, and goToArtist reads Config.GetExpireList to choose between cached JSON
 * and a Retrofit call. Menu, share and navigation helpers cast the given Context to ActivityMain,
 * so they need that activity as context or the cast throws.
 */
package com.cybevel.sasasalsa.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.Pojo.Album;
import com.cybevel.sasasalsa.Pojo.Artist;
import com.cybevel.sasasalsa.Pojo.DataArtist;
import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.fragments.FragmentArtist;
import com.cybevel.sasasalsa.fragments.FragmentMyPlaylist;
import com.cybevel.sasasalsa.model.Playlist;
import com.cybevel.sasasalsa.model.Song;
import com.cybevel.sasasalsa.rest.RestClient;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {
	
	// RELATED TO UTILS
	public static String ReplaceImage(String imgUrl, int size) {
		if (ValidateString(imgUrl)) {
			if (size == 1) {
				return imgUrl.replace("-3.jpg", "-1.jpg");
			} else if (size == 2) {
				String t = imgUrl.replace("-3.jpg", "-2.jpg");
				return t.replace("-1.jpg", "-2.jpg");
			} else if (size == 3) {
				return imgUrl.replace("-1.jpg", "-3.jpg");
			} else if (size == 5) {
				return imgUrl.replace("-1.jpg", "-5.jpg");
			} else if (size == 7) {
				return imgUrl.replace("-1.jpg", "-7.jpg");
			}
		}
		return "";
	}
	// RELATED TO UTILS
	public static boolean ValidateString(String str) {
		return str != null && str.length() > 0;
	}	
	
	// RELATED TO ADMOB
	public static void getExpireInterstitialAd(Context context) {
		Config.ShowInterstitial = false;
		
		SharedPreferences pref = context.getSharedPreferences(Config.CacheName,  Context.MODE_PRIVATE);
		String arg = pref.getString(Config.CacheExpireInterstitial, null);

		// With no stored deadline, one is written and the flag stays false, so the first call
		// never allows an interstitial.
		if (arg == null) {
			setExpireInterstitialAd(context);
		} else {
			try {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Formatting and reparsing drops the milliseconds, so "now" has the same
				// one-second precision as the stored string.
				Date currentDate = formatter.parse(formatter.format(calendar.getTime()));
				
				Date getDateExpire = formatter.parse(arg);
				
				// Strictly earlier: a deadline equal to the current second has not expired yet. On
				// expiry a new deadline is written at once, so the flag is true for one check per
				// period.
				if (getDateExpire.getTime() < currentDate.getTime()) {
					Config.ShowInterstitial = true;
					setExpireInterstitialAd(context);
				}
			} catch (Exception e) {
				// A stored string that fails to parse leaves the flag false and the bad value in
				// place, so later calls fail the same way.
				e.printStackTrace();
				Config.ShowInterstitial = false;
			}
		}
	}
	/**
	 * Stores now plus Config.cacheDurationInterstitial minutes as the new deadline, for example
	 * 10:00:00 plus 30 gives 10:30:00; apply() writes asynchronously.
	 */
	public static void setExpireInterstitialAd(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Config.CacheName,  Context.MODE_PRIVATE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, Config.cacheDurationInterstitial);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String valueDate = formatter.format(calendar.getTime());
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Config.CacheExpireInterstitial, valueDate);
		editor.apply();
	}
	public static AdRequest newAdRequest() {	
		return new AdRequest.Builder().build();
	}
	
	// RELATED TO NETWORK
	public static boolean isConnectedToInternet (Context context) {
		return new CheckInternetConnection(context).isConnectingToInternet();
	}
	
	// RELATED TO TIME
	public static String getTotalDuration(int duration) {
		int val_minute = 0;
		int val_second = 0;
		
		if (duration < 60) {
			
			val_minute = 0;
			val_second = duration;
		} else {
			
			val_minute = duration / 60;
			val_second = duration % 60;
		}
		
		final String textMinute = (val_minute < 10) ? ("0" + val_minute) : ("" + val_minute);
		final String textSecond = (val_second < 10) ? ("0" + val_second) : ("" + val_second);	
		return textMinute + ":" + textSecond;
	}

	// RELATED TO LIST
	public static void getExpireList(Context context) {
		Config.GetExpireList = false;
		
		SharedPreferences pref = context.getSharedPreferences(Config.CacheName,  Context.MODE_PRIVATE);
		String arg = pref.getString(Config.CacheExpireList, null);

		if (arg == null) {
			setExpireList(context);
		} else {
			try {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentDate = formatter.parse(formatter.format(calendar.getTime()));
				
				Date getDateExpire = formatter.parse(arg);
				
				if (getDateExpire.getTime() < currentDate.getTime()) {
					Config.GetExpireList = true;
					setExpireList(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Config.GetExpireList = false;
			}
		}
	}
	public static void setExpireList(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Config.CacheName,  Context.MODE_PRIVATE);
		Calendar calendar = Calendar.getInstance();
		
		calendar.add(Calendar.MINUTE, Config.cacheMinDurationList);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String valueDate = formatter.format(calendar.getTime());
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Config.CacheExpireList, valueDate);
		editor.apply();
	}
	
	// RELATED TO ADS
	public static boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	/**
	 * Generic expiry gate keyed by the caller, kept in Config.getPreference() instead of the
	 * SharedPreferences file used above. It returns true when the key is empty or its deadline has
	 * passed, and each true result also pushes the deadline minute minutes ahead. A parse failure
	 * returns false and saves nothing.
	 */
	public static boolean setExpireAds(Context context, String key, int minute) {
		String checkKey = Config.getPreference().getString(key); 
		boolean response = false;
		
		if (checkKey.equals("") || checkKey.length() == 0) {
			response = true;
			saveExpireAds(context, key, minute);
		} else {
			try {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentDate = formatter.parse(formatter.format(calendar.getTime()));
				
				Date getDateExpire = formatter.parse(checkKey);
				
				if (getDateExpire.getTime() < currentDate.getTime()) {
					response = true;
					saveExpireAds(context, key, minute);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return response;
	}
	/**
	 * Writes now plus minute minutes under key in the Config preference store, in the same format
	 * that setExpireAds parses.
	 */
	private static void saveExpireAds(Context context, String key, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minute);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String valueDate = formatter.format(calendar.getTime());
		
		Config.getPreference().putString(key, valueDate);
	}
	
	// RELATED TO DATABASE	
	public static boolean AddArtist(Context context, Artist a) {
		List<com.cybevel.sasasalsa.model.Artist> list = new Select().from(com.cybevel.sasasalsa.model.Artist.class).where("ArtistId = ?", a.getId()).execute();
		
		if (list.size() > 0) {			
			new Delete().from(com.cybevel.sasasalsa.model.Artist.class).where("ArtistId = ?", a.getId()).execute();
			return false;
		} else {
			AddArtist(context, a.getId(), a.getArtist(), a.getImage1());
			return true;
		}
	}
	public static void AddArtist(Context context, String id, String artist, String image) {
		// Repeats the lookup, so direct callers also get no duplicate row. The toast is shown only
		// when a row is actually inserted.
		List<com.cybevel.sasasalsa.model.Artist> list = new Select().from(com.cybevel.sasasalsa.model.Artist.class).where("ArtistId = ?", id).execute();
		
		if (list.size() == 0) {
			com.cybevel.sasasalsa.model.Artist a = new com.cybevel.sasasalsa.model.Artist();
			a.artistId = id;
			a.artist = artist;
			a.image = image;
			a.save();
			
			Toast.makeText(context, context.getResources().getString(R.string.artist_save), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Popup for one saved playlist with delete and rename actions. Each action asks for
	 * confirmation in a dialog, and a failure while building the dialog is shown as a toast.
	 */
	public static void showMenuOptionsPlaylist(final Context context, View v, final Playlist playlist) {
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_playlist, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_playlist_delete:					
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
				        alertDialogBuilder.setMessage(context.getResources().getString(R.string.message_delete_playlist));
						alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Song rows of the playlist are deleted before the playlist
								// itself, so no song is left pointing at a removed playlist id.
								// FragmentMyPlaylist.getMyPlaylist() is then called statically to
								// refresh the list.
								new Delete().from(Song.class).where("Playlist = ?", playlist.getId()).execute();
								new Delete().from(Playlist.class).where("Id = ?", playlist.getId()).execute();
								Toast.makeText(context, context.getResources().getString(R.string.playlist_removed), Toast.LENGTH_SHORT).show();
								FragmentMyPlaylist.getMyPlaylist();
							}
						});
						
						alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						
						alertDialogBuilder.show();
					} catch (Exception e) {
						Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
					}					
					return true;
				case R.id.menu_playlist_update:
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
				        alertDialogBuilder.setMessage(context.getResources().getString(R.string.message_update_playlist));
				        final EditText input = new EditText(context);
				        alertDialogBuilder.setView(input);
						alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String action_edit_playlist = input.getText().toString();
								
								// An empty name is ignored without a message. The playlist is
								// reloaded by id and that row is saved, rather than the object
								// passed to the menu.
								if (!action_edit_playlist.equals("")) {
									Playlist p = Playlist.load(Playlist.class, playlist.getId());
									p.name = action_edit_playlist;
									p.save();
									Toast.makeText(context, context.getResources().getString(R.string.playlist_edit_ok), Toast.LENGTH_SHORT).show();
									FragmentMyPlaylist.getMyPlaylist();
								}
							}
						});
						
						alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						
						alertDialogBuilder.show();
					} catch (Exception e) {
						Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
					}
					return true;
				default:
					return false;
				}
			}
		});
		
		popup.show();
	}
	
	/**
	 * Copies an API song into a local Song row for the playlist. Nothing happens, not even a
	 * toast, when that SongId is already in this playlist.
	 */
	public static void AddSongToPlaylist(Context context, Playlist playlist, com.cybevel.sasasalsa.Pojo.Song song, Boolean showMessage) {
		List<Song> songexist = new Select().from(Song.class).where("SongId = ?", song.getId()).where("Playlist = ?", playlist.getId()).execute();
		if (songexist.size() == 0)
		{	
			Song s = new Song();
			s.songId  	= song.getId();
			s.album     = song.getAlbum();
			s.artist    = song.getArtist();
			s.duration  = song.getDuration();
			s.image1    = song.image1;
			s.mp3       = song.getMp3();
			s.song      = song.getSong();
			s.url       = song.url;
			s.playlist	= playlist;
			s.save();
			
			// The playlist is reloaded and its totalSongs counter incremented after the song is
			// saved, so the stored count goes up by one for each song this method inserts.
			Playlist p 			= Playlist.load(Playlist.class, playlist.getId());
			p.totalSongs++;
			p.save();
			
			if (showMessage) 
			{
				Toast.makeText(context, context.getResources().getString(R.string.message_add_2), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// RELATED TO MENUS
	public static void ShareLink(Context context, String songId, String url) {		
		String text = "http://www.music-share.example";
		
		if (url != null) {
			text += url;
		}
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);		
		share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
		context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
		((ActivityMain) context).FirebaseSendEvent(songId, (url != null) ? url : "URL_EMPTY", "share_song");
	}
	/**
	 * Popup for an album whose one handled action fetches the album's songs asynchronously and
	 * hands them to ActivityMain.showMyPlaylist.
	 */
	public static void showMenuOptionsAlbum(final Context context, View v, final Album album) {
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_album, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_add_album_to_playlist:
					Call<DataSongs> call = RestClient.getApiService().GetAlbumDetailSongs(album.getId());
					call.enqueue(new Callback<DataSongs>() {						
						@Override
						public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
							// An unsuccessful response or an empty body is dropped without a
							// message; only a network failure reaches onFailure and shows a toast.
							if (response.isSuccessful()) {
								DataSongs list = response.body();
								if (null != list) {
									ArrayList<com.cybevel.sasasalsa.Pojo.Song> songs = list.getResults();
									((ActivityMain) context).showMyPlaylist(songs);
								}
							}
						}
						
						@Override
						public void onFailure(Call<DataSongs> call, Throwable error) {
							Toast.makeText(context, "Album Song: " + context.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
						}
					});
					return true;
				default:
					return false;
				}
			}
		});
		
		popup.show();
	}
	/**
	 * Shows the song menu with the add-to-playlist entry visible.
	 */
	public static void showMenuOptionsSong(final Context context, View v, final com.cybevel.sasasalsa.Pojo.Song song) {
		showMenuOptionsSong(context, v, song, true);
	}
	public static void showMenuOptionsSong(final Context context, View v, final com.cybevel.sasasalsa.Pojo.Song song, boolean showAddtoplaylist) {
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_song, popup.getMenu());
		
		if (!showAddtoplaylist) {
			// Hides the first item of menu_song by position rather than by id, so this relies on
			// the add-to-playlist entry staying first in that menu.
			popup.getMenu().getItem(0).setVisible(false);
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {	
				case R.id.menu_add_playlist:
					((ActivityMain) context).showMyPlaylist(song);
					return true;
				case R.id.menu_go_to_artist:
					// goToArtist returns at once when the song has no artist id.
					Utils.goToArtist(context, song.getArtistId());
					return true;
				case R.id.menu_shared_song:
					Utils.ShareLink(context, song.getId(), song.getUrl());					
					return true;
				case R.id.menu_show_lyrics:
					((ActivityMain) context).showLyrics(song);
					return true;
				default:
					return false;
				}
			}
		});
		
		popup.show();
	}
	/**
	 * Opens an artist screen from cached JSON stored under "/artist.json." plus the id, or from
	 * the API. The cache is used only when it is non-empty and Config.GetExpireList is false, so
	 * the last getExpireList call controls freshness.
	 */
	public static void goToArtist(final Context context, final String artistId) {
		if (null == artistId) {return;}
		final String url_cache = "/artist.json." + artistId;
		
		if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {
			final String cacheData = Config.getPreference().getString(url_cache);
			
			Type dataType = new TypeToken<DataArtist>(){}.getType();			
			// The cached string is the whole DataArtist written in onResponse below, so both sides
			// must use the same Gson shape.
			DataArtist cacheList = new Gson().fromJson(cacheData, dataType);
			final Artist response = cacheList.getResults();
			openArtist(response, context);
			
			((ActivityMain) context).hideBigPlayer();
		} else {
			Call<DataArtist> call = RestClient.getApiService().GetArtist(artistId);
			call.enqueue(new Callback<DataArtist>() {
				
				@Override
				public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
					if (response.isSuccessful()) {
						DataArtist dataArtist = response.body();
						if (null != dataArtist) {
							Artist responseArtist = dataArtist.getResults();
							
							// The full response is cached before the screen opens, so the next
							// visit skips the network until the list expiry flag is set.
							String objString = new Gson().toJson(dataArtist);
							Config.getPreference().putString(url_cache, objString);
							
							openArtist(responseArtist, context);
							
							((ActivityMain) context).hideBigPlayer();
						}
					}
				}
				
				// A failed request is ignored, so the screen simply does not change.
				@Override
				public void onFailure(Call<DataArtist> call, Throwable error) {
					
				}
			});
		}
	}
	/**
	 * Replaces main_layout with the artist fragment and adds it to the back stack, so Back returns
	 * to the previous screen. commitAllowingStateLoss lets this run from a network callback after
	 * the activity saved its state, at the cost of that transaction possibly not being restored.
	 */
	private static void openArtist(Artist responseArtist, Context context) {
		FragmentArtist fragment = FragmentArtist.newInstance(responseArtist);
		FragmentTransaction transaction = ((ActivityMain) context).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_layout, fragment);
		transaction.addToBackStack(null);				
		transaction.commitAllowingStateLoss();
	}
}
