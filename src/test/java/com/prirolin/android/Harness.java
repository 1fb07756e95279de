package com.prirolin.android;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.models.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: the server stand-in on a free loopback port, a signed-in user,
 * waiting for background work, and running the services the app started.
 */
public final class Harness {

    public static final String USER = "ivan";
    public static final String PASSWORD = "parola1";

    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static StubServer startServer() throws Exception {
        return new StubServer(0, "stubs/server/seed.json");
    }

    public static String url(StubServer server) {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Stores the URL and the user as a successful login does. */
    public static LoginResponse signIn(StubServer server) throws Exception {
        AppPreferences.setBasicUrl(app(), url(server));
        LoginResponse user = new RestClient(app(), url(server)).getRestService()
                .login(USER, PASSWORD).execute().body();
        user.setUsername(USER);
        user.proceedMaps();
        AppPreferences.setUser(app(), user);
        return user;
    }

    /** Runs the main looper and lets background tasks finish until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs every service started so far, and those they start, on this thread. */
    @SuppressWarnings("unchecked")
    public static List<String> runServices() throws Exception {
        List<String> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService((Class<android.app.IntentService>) cls, intent).create().handleIntent();
            ran.add(cls.getSimpleName());
        }
        return ran;
    }

    public static String nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
