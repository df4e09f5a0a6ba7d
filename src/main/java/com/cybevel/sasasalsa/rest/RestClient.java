/*
 * Hands out one shared ApiService, built by Retrofit with Gson conversion, created lazily and
 * under a lock.
 */
package com.cybevel.sasasalsa.rest;

import com.cybevel.sasasalsa.extras.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private static ApiService mApiService;
    private static String mBaseUrl;

    public static synchronized ApiService getApiService() {
        // The base URL can be pointed elsewhere (e.g. a local stand-in server) by a system property.
        String baseUrl = System.getProperty("sasasalsa.api.url", Config.BASE_URL);
        // Rebuilt whenever the base URL differs from the one used last, so a changed property
        // takes effect at the next call; otherwise the cached instance is returned.
        if (mApiService == null || !baseUrl.equals(mBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mApiService = retrofit.create(ApiService.class);
            mBaseUrl = baseUrl;
        }
        return mApiService;
    }
}
