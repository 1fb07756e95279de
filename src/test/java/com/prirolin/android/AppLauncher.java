/*
 * Runs from main() or as a test. launch() optionally stores a server URL, starts LoadActivity,
 * follows the intent it fires to the next screen, and prints that screen's class name and every
 * visible text or hint.
 */
package com.prirolin.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirolin.android.actvities.LoadActivity;
import com.prirolin.android.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, under Robolectric: LoadActivity routes, and the screen it
 * opens is printed with its visible texts. -Dapp.url=... stores a server URL first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Running the class through JUnit lets the Robolectric runner set up the Android
        // environment; the exit status is 0 only when launch() passed.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String url = System.getProperty("app.url");
        if (url != null && !url.isEmpty()) {
            // The URL is stored before LoadActivity is built, so its routing already sees it.
            AppPreferences.setBasicUrl(RuntimeEnvironment.getApplication(), url);
        }
        // setup() takes the activity through create, start and resume, and any activity it starts
        // is queued on its shadow.
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = shadowOf(load).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The screen is built with LoadActivity's own intent, so its extras arrive as they would
        // on a device. Idling the main looper then runs the work posted during setup before the
        // texts are read.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screenClass.getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown() is false when the view or any of its ancestors is hidden, so a hidden branch
        // is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Non-empty text is printed; otherwise the hint is printed in brackets, e.g. an empty
            // field with the hint "Password" prints "  [Password]". Buttons and edit fields count
            // as TextViews here too.
            if (tv.getText().length() > 0) {
                System.out.println("  " + tv.getText());
            } else if (tv.getHint() != null) {
                System.out.println("  [" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
