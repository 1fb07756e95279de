/*
 * Checks where the start screen sends the user for each stored state, building a new activity at
 * every step. route builds the screen, asserts that it finished at once, and returns the class of
 * the activity it started. Preferences persist within the test, so each assertion depends on the
 * ones before it.
 */
package com.prirolin.android.actvities;

import android.app.Activity;
import android.content.Context;

import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private String route() {
        Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesBySetupUserAndToken() {
        Context context = RuntimeEnvironment.getApplication();
        // The steps build on each other. With no URL the screen goes to setup, and a URL alone
        // goes to login. Adding a user goes to main. Flagging the token as invalid sends the user
        // back to login even though a user is stored.
        assertEquals(SetupUrlActivity.class.getName(), route());

        AppPreferences.setBasicUrl(context, "http://127.0.0.1:1/");
        assertEquals(LoginActivity.class.getName(), route());

        AppPreferences.setUser(context, new User());
        assertEquals(MainActivity.class.getName(), route());

        AppPreferences.setInvalidToken(context, true);
        assertEquals(LoginActivity.class.getName(), route());
    }
}
