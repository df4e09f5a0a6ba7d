/*
 * Response wrapper; ActivityMain and FragmentAlbum read songs from its results list.
 */
package com.cybevel.sasasalsa.Pojo;

import java.util.ArrayList;

public class DataSongs {

    private ArrayList<Song> results;

    public ArrayList<Song> getResults() {
        return results;
    }
}
