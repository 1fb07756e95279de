/*
 * Starts both upload services whenever a broadcast arrives and the device reports a connection, so
 * that payments and problems queued while offline get sent.
 */
package com.prirolin.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirolin.android.services.UploadPaymentsService;
import com.prirolin.android.services.UploadProblemService;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

public class OnInternetChangeReceiver extends BroadcastReceiver {

    public static final String BASIC_TAG = OnInternetChangeReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log(Util.stringsToPath(BASIC_TAG, "onReceive"), "received");
        // Each upload service checks the connection again on its own, so this guard only avoids
        // starting them when they would return at once.
        if (Util.hasConnection(context)) {
            context.startService(UploadPaymentsService.getIntent(context));
            context.startService(UploadProblemService.getIntent(context));
        }
    }

}
