/*
 * ActiveAndroid table of the user's own playlists, which FragmentMyPlaylist lists; saved songs
 * point to a row here.
 */
package com.cybevel.sasasalsa.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Playlists")
public class Playlist extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "totalSongs")
    public int totalSongs;

    public String getName() {
        return name;
    }

    public int getTotalSongs() {
        return totalSongs;
    }
}
