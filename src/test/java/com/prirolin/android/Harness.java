package com.prirolin.android;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirolin.android.models.User;
import com.prirolin.android.models.UserSettings;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.models.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.prirolin.android.services.SynchronizeFlatsDebtsService;
import com.prirolin.android.services.SynchronizePOIsService;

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

    /** Lays a list out on a large screen, so that its rows can be found and clicked. */
    public static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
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

    public static void settings(Consumer<UserSettings> change) {
        User user = AppPreferences.getUser(app());
        change.accept(user.getSettings());
        AppPreferences.setUser(app(), user);
    }

    /** Brings the buildings and the flats of one building into the local database. */
    public static void syncBuilding(long poiId) {
        Robolectric.buildIntentService(SynchronizePOIsService.class).create().handleIntent();
        Robolectric.buildIntentService(SynchronizeFlatsDebtsService.class,
                SynchronizeFlatsDebtsService.getIntent(app(), poiId)).create().handleIntent();
        AppPreferences.setSelectedPoiId(app(), poiId);
    }

    /** Pairs a Bluetooth device of that name, or none when name is null. */
    public static void pairPrinter(String name) {
        PrinterManager.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (name == null) {
            shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
            return;
        }
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** Connects the paired printer now and collects, on another thread, what reaches its socket. */
    public static ByteArrayOutputStream printerOutput() throws Exception {
        PrinterManager.checkPrinter(1);
        Field field = PrinterManager.class.getDeclaredField("bluetoothSocket");
        field.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) field.get(null);
        // Robolectric's socket knows no remote device, which a connected socket of a device has.
        ReflectionHelpers.setField(socket, "mDevice",
                BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next());
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = sink.read(buffer)) > 0) {
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // the test is over
            }
        });
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    public static String text(ByteArrayOutputStream out) {
        synchronized (out) {
            return new String(out.toByteArray(), Charset.forName("CP1251"));
        }
    }
}
