/*
 * Response wrapper whose results field holds one Artist, not a list.
 */
package com.cybevel.sasasalsa.Pojo;

public class DataArtist {

    private Artist results;

    public Artist getResults() {
        return results;
    }
}
