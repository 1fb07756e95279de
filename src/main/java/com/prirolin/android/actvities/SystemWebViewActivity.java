/*
 * Opens a WebView on the server's base URL with query parameters for the system action, the
 * building id passed in the intent, and the signed-in user's token. The base URL and the user come
 * from the AUserActivity parent. The up arrow acts as back.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AUserActivity;

/**
 * Shows the web system's page of one building, signed in with the user's token.
 */
public class SystemWebViewActivity extends AUserActivity {

    private static final String KEY_OBJECT_ID = "object_id";

    /**
     * The id travels as a long extra under KEY_OBJECT_ID and is read back in onCreate.
     */
    public static Intent getIntent(Context context, long objectId) {
        Intent intent = new Intent(context, SystemWebViewActivity.class);
        intent.putExtra(KEY_OBJECT_ID, objectId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_web_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_activity_system));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.wv_activity_system);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // appendQueryParameter encodes each value; for building 15 the query ends in
        // action=system&objectID=15&token= followed by the token. Without the extra, the id sent
        // is -1.
        webView.loadUrl(Uri.parse(getBasicUrl()).buildUpon()
                .appendQueryParameter("action", "system")
                .appendQueryParameter("objectID", String.valueOf(getIntent().getLongExtra(KEY_OBJECT_ID, -1)))
                .appendQueryParameter("token", getLoggedUser().getToken())
                .build().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
