/*
 * A song record with getters over its ids, titles, duration, mp3, url, images and lyrics. getImage
 * and getArtistImage pass their raw values through Utils.ReplaceImage with Config.imageToLoad, and
 * the other getters return the fields as stored.
 */
package com.cybevel.sasasalsa.Pojo;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;

import java.io.Serializable;

public class Song implements Serializable {

    private String id;
    private String song;
    private String artist;
    private String artistId;
    private String album;
    private String duration;
    private String mp3;
    /**
     * url and image1 are public, so they can be set directly, unlike the other fields.
     */
    public String url;
    public String image1;
    private String artistImage;
    private String lyrics;

    public Song() {
    }

    /**
     * Sets only the eight given fields. artistId, artistImage and lyrics stay null, so getArtistId
     * and getLyrics return null and getArtistImage hands null to Utils.ReplaceImage.
     */
    public Song(String id, String song, String artist, String album, String duration, String mp3, String url, String image1) {
        this.id = id;
        this.song = song;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.mp3 = mp3;
        this.url = url;
        this.image1 = image1;
    }

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getAlbum() {
        return album;
    }

    public String getDuration() {
        return duration;
    }

    public String getMp3() {
        return mp3;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }

    public String getArtistImage() {
        return Utils.ReplaceImage(artistImage, Config.imageToLoad);
    }

    public String getLyrics() {
        return lyrics;
    }
}
