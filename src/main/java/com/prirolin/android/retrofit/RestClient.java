/*
 * Builds one Retrofit instance for a base URL and exposes the RestService proxy generated from
 * that interface, with JSON bodies converted by Gson.
 */
package com.prirolin.android.retrofit;

import android.content.Context;

import com.prirolin.android.retrofit.services.RestService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client with Gson on the given base URL, which must end with "/".
 */
public class RestClient {

    private RestService mRestService;

    public RestClient(Context context, String baseUrl) {
        // Retrofit's builder throws IllegalArgumentException when the base URL's path does not end
        // in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mRestService = retrofit.create(RestService.class);
    }

    public RestService getRestService() {
        return mRestService;
    }
}
