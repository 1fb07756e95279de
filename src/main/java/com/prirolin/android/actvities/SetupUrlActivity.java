/*
 * Hosts the URL setup fragment and reacts to its outcome. onCreate binds the toolbar and adds the
 * fragment once. When the fragment reports success through onSuccessSetupUrl, the activity moves
 * on to the login screen; onErrorSetupUrl only logs the message.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.fragments.SetupUrlFragment;
import com.prirolin.android.utils.LogUtil;

public class SetupUrlActivity extends AppCompatActivity implements SetupUrlFragment.SetupUrlCallback {

    public static final String BASIC_TAG = SetupUrlActivity.class.getName();

    @Bind(R.id.toolbar_activity_setup_url)
    Toolbar toolbar;

    public static Intent getIntent(Context context) {
        return new Intent(context, SetupUrlActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_url);
        ButterKnife.bind(this);
        setUiSettings();
        // Puts the fragment into the container under its BASIC_TAG so it can be found by that tag
        // later. A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_activity_setup_url,
                    SetupUrlFragment.getInstance(), SetupUrlFragment.BASIC_TAG)
                    .commit();
        }
    }

    private void setUiSettings() {
        // The toolbar serves as the action bar with no up button, unlike the problem and search
        // screens.
        setSupportActionBar(toolbar);
    }

    @Override
    public void onSuccessSetupUrl(String url) {
        startActivity(LoginActivity.getIntent(this));
        // Finishing removes this screen from the back stack, so pressing back from login does not
        // return here.
        finish();
    }

    @Override
    public void onErrorSetupUrl(String error) {
        // The activity stays open on error, and nothing is shown to the user from here.
        LogUtil.log(Log.ERROR, "onErrorSetupUrl", error);
    }

    @Override
    public boolean isLogin() {
        // Always answers true to the fragment's query.
        return true;
    }
}
