/*
 * Thin typed wrapper over the app's default SharedPreferences, plus lists stored as Gson-encoded
 * JSON strings. Writes use apply, so memory updates at once and the disk write happens in the
 * background.
 */
package com.cybevel.sasasalsa.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TinyDB {

    private SharedPreferences mPreferences;
    private Gson mGson = new Gson();

    public TinyDB(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key yields an empty string, not null.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing or empty entry gives a new empty list. Otherwise the JSON is parsed as an
     * ArrayList of c, so elements come back as c objects rather than generic maps.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> c) {
        String json = mPreferences.getString(key, "");
        if (json.length() == 0)
            return new ArrayList<>();
        return mGson.fromJson(json, TypeToken.getParameterized(ArrayList.class, c).getType());
    }

    /**
     * Serializes the whole list as one JSON string under the key, replacing any earlier value.
     */
    public void putListObject(String key, ArrayList<?> list) {
        mPreferences.edit().putString(key, mGson.toJson(list)).apply();
    }
}
