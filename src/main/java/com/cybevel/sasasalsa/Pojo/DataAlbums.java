/*
 * Response wrapper whose results field holds a list of Album records.
 */
package com.cybevel.sasasalsa.Pojo;

import java.util.ArrayList;

public class DataAlbums {

    private ArrayList<Album> results;

    public ArrayList<Album> getResults() {
        return results;
    }
}
