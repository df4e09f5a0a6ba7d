/*
 * A playlist record with id, name and image. getImage rewrites image1 through Utils.ReplaceImage
 * using Config.imageToLoad.
 */
package com.cybevel.sasasalsa.Pojo;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;

import java.io.Serializable;

public class Playlist implements Serializable {

    private String id;
    private String name;
    private String image1;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }
}
