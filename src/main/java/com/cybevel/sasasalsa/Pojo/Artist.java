/*
 * An artist record with a public id and setters for id, name and image. getImage1 returns the
 * stored image1 as it is, while getImage passes it through Utils.ReplaceImage with
 * Config.imageToLoad. FragmentAlbumsList takes one as its argument.
 */
package com.cybevel.sasasalsa.Pojo;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;

import java.io.Serializable;

public class Artist implements Serializable {

    public String id;
    private String artist;
    private String image1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getImage() {
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }
}
