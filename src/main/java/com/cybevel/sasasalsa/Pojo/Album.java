/*
 * An album record with id, title, release date and image. getImage passes the raw image1 through
 * Utils.ReplaceImage with Config.imageToLoad. It is Serializable, and FragmentAlbum takes one as
 * its argument.
 */
package com.cybevel.sasasalsa.Pojo;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;

import java.io.Serializable;

public class Album implements Serializable {

    private String id;
    private String album;
    private String releaseDate;
    private String image1;

    public String getId() {
        return id;
    }

    public String getAlbum() {
        return album;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getImage() {
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }
}
