/*
 * ActiveAndroid table of songs saved into local playlists, holding the fields that
 * FragmentMyPlaylistSong copies back into a Pojo Song.
 */
package com.cybevel.sasasalsa.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Songs")
public class Song extends Model {

    @Column(name = "SongId")
    public String songId;

    @Column(name = "album")
    public String album;

    @Column(name = "artist")
    public String artist;

    @Column(name = "duration")
    public String duration;

    @Column(name = "image1")
    public String image1;

    @Column(name = "mp3")
    public String mp3;

    @Column(name = "song")
    public String song;

    @Column(name = "url")
    public String url;

    /**
     * ActiveAndroid stores this reference as the playlist row's id, which is what the query
     * "Playlist = ?" matches.
     */
    @Column(name = "Playlist")
    public Playlist playlist;
}
