/*
 * Wraps the ad list from a response. getResults returns a new list without the ads whose id names
 * an installed package, and returns an empty list when results is absent.
 */
package com.cybevel.sasasalsa.Pojo;

import android.content.Context;

import com.cybevel.sasasalsa.extras.Utils;

import java.util.ArrayList;

public class AdvertisingOwnData {

    private ArrayList<AdvertisingOwn> results;

    public ArrayList<AdvertisingOwn> getResults(Context context) {
        ArrayList<AdvertisingOwn> list = new ArrayList<>();
        if (results != null) {
            for (AdvertisingOwn ad : results) {
                if (!Utils.isPackageInstalled(ad.getId(), context))
                    list.add(ad);
            }
        }
        return list;
    }
}
