/*
 * Response wrapper whose results field holds a list of Playlist records.
 */
package com.cybevel.sasasalsa.Pojo;

import java.util.ArrayList;

public class DataPlaylists {

    private ArrayList<Playlist> results;

    public ArrayList<Playlist> getResults() {
        return results;
    }
}
