/*
 * Base screen that builds a REST client from the stored base URL. It does this in onCreate and
 * again on every resume after the first, so a URL changed elsewhere is picked up on return.
 * Without a stored URL it shows a long notification and finishes. Subclasses read the URL, client
 * and service through the getters, which stay null until an update succeeds.
 */
package com.prirolin.android.actvities.abstracts;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prirolin.android.R;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.utils.Util;

public abstract class AApiActivity extends AppCompatActivity {

    private String mUrl;
    private RestClient mClient;
    private RestService mRestService;

    /**
     * Starts true so that the first onResume, which directly follows onCreate, does not rebuild
     * the client a second time.
     */
    private boolean mFirstTime = true;

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        update();
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstTime) {
            mFirstTime = false;
        } else {
            update();
        }
    }

    /**
     * Replaces all three fields together, so the getters always describe the same URL. When no URL
     * is stored they keep their earlier values, or null on a first run.
     */
    private void update() {
        if (AppPreferences.hasBasicUrl(this)) {
            mUrl = AppPreferences.getBasicUrl(this);
            mClient = new RestClient(this, mUrl);
            mRestService = mClient.getRestService();
        } else {
            Util.showLongNotification(this, getString(R.string.toast_no_basic_url));
            finish();
        }
    }

    public String getBasicUrl() {
        return mUrl;
    }

    public RestClient getRestClient() {
        return mClient;
    }

    public RestService getRestService() {
        return mRestService;
    }
}
