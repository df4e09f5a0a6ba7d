/*
 * ActiveAndroid table of artists. Each row keeps the server's artist id as text in ArtistId,
 * beside the Model's own numeric row id, together with the name and image.
 */
package com.cybevel.sasasalsa.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Artists")
public class Artist extends Model {

    @Column(name = "ArtistId")
    public String artistId;

    @Column(name = "artist")
    public String artist;

    @Column(name = "image")
    public String image;

    public String getArtistId() {
        return artistId;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }
}
