/*
 * One own-ad entry: an id and an image whose address getImage rewrites through Utils.ReplaceImage
 * with Config.imageToLoad.
 */
package com.cybevel.sasasalsa.Pojo;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.extras.Utils;

public class AdvertisingOwn {

    private String id;
    private String image1;

    public String getId() {
        return id;
    }

    public String getImage() {
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }
}
