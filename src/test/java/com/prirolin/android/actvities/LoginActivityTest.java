/*
 * Tests the login screen against the stub server, whose URL is stored before each test. open waits
 * until the login button is enabled before any test types into the form. login fills in both
 * fields and taps the button. The cases cover a correct login, a wrong password, an empty field,
 * and a username held fixed while payments are pending.
 */
package com.prirolin.android.actvities;

import com.prirolin.android.Harness;
import com.prirolin.android.R;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.lastToast;
import static com.prirolin.android.Harness.nextActivity;
import static com.prirolin.android.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        AppPreferences.setBasicUrl(app(), Harness.url(server));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_activity_login).isEnabled());
        return activity;
    }

    private void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.et_activity_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_activity_login_password)).setText(password);
        activity.findViewById(R.id.btn_activity_login).performClick();
    }

    @Test
    public void rightPasswordStoresUserAndOpensMain() {
        LoginActivity activity = open();
        // Builds the Retrofit request without sending it, to check that login is a POST and that
        // the password is not part of the URL.
        okhttp3.Request request = activity.getRestService().login(Harness.USER, Harness.PASSWORD).request();
        assertEquals("POST", request.method());
        assertFalse(request.url().toString().contains(Harness.PASSWORD));
        login(activity, Harness.USER, Harness.PASSWORD);
        waitFor(activity::isFinishing);

        // The stored user reflects the login response: its token, operator id 7, three priorities
        // and three problem types. The invalid-token flag is cleared.
        assertEquals(".actvities.MainActivity", nextActivity());
        User user = AppPreferences.getUser(app());
        assertEquals("ivan", user.getUsername());
        assertEquals("token-ivan-7", user.getToken());
        assertEquals(7, user.getSettings().getOperatorId());
        assertEquals(3, user.getListProblemPriorities().size());
        assertEquals(3, user.getListProblemTypes().size());
        assertFalse(AppPreferences.hasInvalidToken(app()));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldAnError() {
        LoginActivity activity = open();
        login(activity, Harness.USER, "wrong");
        // The server's answer arrives asynchronously, so the test waits for any toast before
        // checking its text. No user may be stored afterwards.
        waitFor(() -> lastToast() != null);
        assertEquals("Неуспешен вход: Грешно потребителско име или парола", lastToast());
        assertFalse(AppPreferences.hasUser(app()));

        // An empty username is caught locally and shown as the field's error, without waiting for
        // the server.
        login(activity, "", "x");
        assertEquals(activity.getString(R.string.error_field_is_empty),
                ((EditText) activity.findViewById(R.id.et_activity_login_username)).getError());
    }

    @Test
    public void pendingPaymentsKeepUsernameFixed() {
        // Sets up a stored user with an invalid token and one queued payment. The screen must
        // prefill that username and lock it.
        User user = new User();
        user.setUsername("ivan");
        AppPreferences.setUser(app(), user);
        AppPreferences.setInvalidToken(app(), true);
        new Payment().save();

        LoginActivity activity = open();
        EditText username = (EditText) activity.findViewById(R.id.et_activity_login_username);
        assertEquals("ivan", username.getText().toString());
        // The material EditText holds a platform EditText as a child view, and that inner field is
        // the one that must be disabled.
        for (int i = 0; i < username.getChildCount(); i++) {
            if (username.getChildAt(i) instanceof android.widget.EditText) {
                assertFalse(username.getChildAt(i).isEnabled());
            }
        }
        // The stored user is not cleared while the queued payment exists.
        assertTrue(AppPreferences.hasUser(app()));
    }
}
