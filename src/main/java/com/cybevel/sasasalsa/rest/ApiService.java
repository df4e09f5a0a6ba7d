/*
 * Retrofit interface for the catalogue API. Each method is a GET on a path from Config, with the
 * ids as query parameters, and returns a Call that the caller enqueues; RestClient creates the
 * implementation.
 */
package com.cybevel.sasasalsa.rest;

import com.cybevel.sasasalsa.Pojo.AdvertisingOwnData;
import com.cybevel.sasasalsa.Pojo.DataAlbums;
import com.cybevel.sasasalsa.Pojo.DataArtist;
import com.cybevel.sasasalsa.Pojo.DataPlaylists;
import com.cybevel.sasasalsa.Pojo.DataSongs;
import com.cybevel.sasasalsa.extras.Config;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET(Config.ARTIST_URL)
    Call<DataArtist> GetArtist(@Query("id") String id);

    @GET(Config.ARTISTS_DETAIL_URL)
    Call<DataSongs> GetArtistDetailSongs(@Query("id") String id, @Query("limit") int limit);

    @GET(Config.ALBUMS_URL)
    Call<DataAlbums> GetArtistDetailAlbums(@Query("id") String id);

    @GET(Config.ALBUMS_DETAIL_URL)
    Call<DataSongs> GetAlbumDetailSongs(@Query("id") String id);

    /**
     * A leading slash makes Retrofit resolve this path against the host alone, dropping any path
     * in the base URL.
     */
    @GET("/ads.json")
    Call<AdvertisingOwnData> GetWDGAds();

    @GET(Config.TOP_PLAYLISTS_URL)
    Call<DataPlaylists> GetTopPlaylists();

    @GET(Config.PLAYLIST_DETAIL_URL)
    Call<DataSongs> GetPlaylistDetailSongs(@Query("id") String id);

    @GET(Config.SONG_DETAIL_URL)
    Call<DataSongs> GetSongDetail(@Query("id") String id);
}
