/*
 * Checks how background work reacts when the server rejects the stored token. setUp signs in and
 * then saves the user with the token replaced by "expired", so later calls are expected to be
 * refused. A sync started from MainActivity should mark the token invalid and move to login. An
 * upload triggered by a connectivity change should also mark the token invalid but keep the queued
 * data.
 */
package com.prirolin.android.services;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.orm.SugarRecord;
import com.prirolin.android.Harness;
import com.prirolin.android.actvities.MainActivity;
import com.prirolin.android.models.PendingProblem;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.receivers.OnInternetChangeReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.nextActivity;
import static com.prirolin.android.Harness.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        User user = Harness.signIn(server);
        user.setToken("expired");
        AppPreferences.setUser(app(), user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void invalidTokenDuringSyncLogsOutSoftly() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Running the services started by MainActivity is what leads to the invalid-token mark,
        // the finishing activity and LoginActivity being next.
        runServices();
        assertTrue(AppPreferences.hasInvalidToken(app()));
        assertTrue(main.get().isFinishing());
        assertEquals(".actvities.LoginActivity", nextActivity());
        // There is no tearDown for the activity, so the test destroys it itself.
        main.destroy();
    }

    @Test
    public void invalidTokenDuringUploadKeepsTheProblemQueued() throws Exception {
        new PendingProblem("ВиК", "Теч", 1L, 101L).save();
        // The connectivity broadcast is delivered straight to the receiver; it should start the
        // payment upload and then the problem upload, in that order, as runServices reports.
        new OnInternetChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList("UploadPaymentsService", "UploadProblemService"), runServices());
        assertTrue(AppPreferences.hasInvalidToken(app()));
        // The problem is still stored after the refused upload, so nothing is lost.
        assertEquals(1, SugarRecord.count(PendingProblem.class));
    }
}
