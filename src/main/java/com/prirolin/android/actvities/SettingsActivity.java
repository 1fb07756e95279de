/*
 * Hosts SetupUrlFragment on a screen with an up arrow, reached through getIntent(). The activity
 * answers the fragment's callbacks itself: it ignores success and error reports and answers
 * isLogin() with false, so nothing is saved from here. The up arrow behaves like the back key.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prirolin.android.R;
import com.prirolin.android.fragments.SetupUrlFragment;

/**
 * Shows the stored server URL read-only: the fragment hides its save button when isLogin() is
 * false.
 */
public class SettingsActivity extends AppCompatActivity implements SetupUrlFragment.SetupUrlCallback {

    public static Intent getIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_url);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_activity_setup_url));
        // The toolbar must be installed as the action bar on the line before, or
        // getSupportActionBar() would return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_activity_setup_url,
                    SetupUrlFragment.getInstance(), SetupUrlFragment.BASIC_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item goes on to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both callbacks stay empty because nothing is saved from this screen, so there is no result
     * or error to act on.
     */
    @Override
    public void onErrorSetupUrl(String error) {
    }

    @Override
    public void onSuccessSetupUrl(String url) {
    }

    @Override
    public boolean isLogin() {
        return false;
    }
}
