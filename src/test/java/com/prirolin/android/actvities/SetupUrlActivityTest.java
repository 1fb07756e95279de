/*
 * Exercises the server URL setup screen under Robolectric against a StubServer that setUp starts
 * fresh for each test and tearDown stops. setUp builds SetupUrlActivity and keeps its URL field,
 * and the save helper types into that field and clicks the save button, so each test drives the
 * screen as a user would. The tests check three things: a reachable URL is stored and login opens,
 * empty or unreachable input leaves the screen open, and recreating a screen keeps one URL
 * fragment.
 */
package com.prirolin.android.actvities;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.prirolin.android.R;
import com.prirolin.android.fragments.SetupUrlFragment;
import com.prirolin.android.preferences.AppPreferences;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.lastToast;
import static com.prirolin.android.Harness.nextActivity;
import static com.prirolin.android.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupUrlActivityTest {

    private StubServer server;
    private SetupUrlActivity activity;
    private EditText et;

    @Before
    public void setUp() throws Exception {
        server = com.prirolin.android.Harness.startServer();
        activity = Robolectric.buildActivity(SetupUrlActivity.class).setup().get();
        et = (EditText) activity.findViewById(R.id.et_fragment_setup_url);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The text is set before the click so the save handler finds the new value in the field.
     */
    private void save(String url) {
        et.setText(url);
        activity.findViewById(R.id.btn_fragment_setup_url_save).performClick();
    }

    @Test
    public void pingedUrlIsStoredWithSlashAndLoginOpens() {
        String url = "http://127.0.0.1:" + server.getPort();
        save(url);
        // Saving completes asynchronously, so the test polls until the activity is finishing
        // before it reads preferences or the next activity.
        waitFor(() -> activity.isFinishing());
        assertEquals(url + "/", AppPreferences.getBasicUrl(app()));
        assertEquals(".actvities.LoginActivity", nextActivity());
    }

    @Test
    public void emptyFieldShowsErrorAndUnreachableUrlShowsToast() {
        // Whitespace-only input is treated as empty and only sets the field error.
        save("  ");
        assertEquals(activity.getString(R.string.error_field_is_empty), et.getError());

        // Port 1 is expected to refuse the connection, so the check fails: a toast appears,
        // nothing is stored, the activity stays open and the save button is visible.
        save("http://127.0.0.1:1/");
        waitFor(() -> lastToast() != null);
        assertTrue(lastToast().startsWith("Сървърът не отговаря"));
        assertFalse(AppPreferences.hasBasicUrl(app()));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fragment_setup_url_save).getVisibility());
    }

    @Test
    public void recreatedScreenKeepsOneUrlFragment() {
        // Both screens host SetupUrlFragment. recreate() rebuilds each one, and exactly one
        // fragment instance must remain; the screen's simple name labels any failure.
        for (Class<? extends Activity> screen : Arrays.asList(SetupUrlActivity.class, SettingsActivity.class)) {
            Activity recreated = Robolectric.buildActivity(screen).setup().recreate().get();
            int urlFragments = 0;
            for (Fragment fragment : recreated.getFragmentManager().getFragments()) {
                urlFragments += fragment instanceof SetupUrlFragment ? 1 : 0;
            }
            assertEquals(screen.getSimpleName(), 1, urlFragments);
        }
    }
}
