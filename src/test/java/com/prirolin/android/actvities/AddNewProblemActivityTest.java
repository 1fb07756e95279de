/*
 * Drives the add-problem screen against the stub server, with a signed-in user and building 101
 * selected, and checks what a save puts in the local PendingProblem table and what the started
 * services then do with it. setUp gives each test a fresh server and activity. tearDown stops the
 * server, so the next test can take a new loopback port. The cases cover a normal save that is
 * uploaded and synced, the rule for a custom type, and a user whose priority list is empty.
 */
package com.prirolin.android.actvities;

import android.widget.EditText;

import com.orm.SugarRecord;
import com.prirolin.android.Harness;
import com.prirolin.android.R;
import com.prirolin.android.models.PendingProblem;
import com.prirolin.android.models.Problem;
import com.prirolin.android.models.ProblemPriority;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.rey.material.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.lastToast;
import static com.prirolin.android.Harness.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewProblemActivityTest {

    private StubServer server;
    private AddNewProblemActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.signIn(server);
        // The selection is stored before the activity is built, so the stored selection and the
        // intent both name building 101.
        AppPreferences.setSelectedPoiId(app(), 101L);
        activity = Robolectric.buildActivity(AddNewProblemActivity.class,
                AddNewProblemActivity.getIntent(app(), 101L)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void problemIsQueuedUploadedAndListedAfterSync() throws Exception {
        ((Spinner) activity.findViewById(R.id.spinner_activity_add_problem_priority)).setSelection(1);
        ((EditText) activity.findViewById(R.id.tv_activity_add_problem_descr)).setText("Счупена брава");
        // The save goes through the options menu item, the same way a toolbar tap would.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        PendingProblem pending = SugarRecord.first(PendingProblem.class);
        // With the type spinner left at its default, the queued problem takes the name "ВиК".
        // Priority position 1 is expected to map to priority id 2.
        assertEquals("ВиК", pending.getName());
        assertEquals(Long.valueOf(2), pending.getPriorityId());

        // runServices drains the started-service queue in order, so this checks that the upload
        // ran before the problems sync. Afterwards the queued row is gone and building 101 lists
        // two problems.
        assertEquals(Arrays.asList("UploadProblemService", "SynchronizeProblemsService"), runServices());
        assertEquals(0, SugarRecord.count(PendingProblem.class));
        assertEquals(2, Problem.findByPoiId(101L).size());
    }

    @Test
    public void otherTypeNeedsItsText() {
        Spinner type = (Spinner) activity.findViewById(R.id.spinner_activity_add_problem_type);
        // The last adapter entry is the one that shows the custom-type field.
        type.setSelection(type.getAdapter().getCount() - 1);
        EditText custom = (EditText) activity.findViewById(R.id.tv_activity_add_problem_custom_type);
        assertTrue(custom.isShown());

        // With the custom field empty, the save is refused. A toast appears, the screen stays open
        // and nothing is queued.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.toast_problem_type), lastToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, SugarRecord.count(PendingProblem.class));

        custom.setText("Покрив");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("Покрив", SugarRecord.first(PendingProblem.class).getName());
    }

    @Test
    public void problemIsSavedWithoutConfiguredPriorities() {
        // The stored user's priorities are replaced with an empty list and a second activity is
        // built. The save still succeeds and stores a null priority id.
        User user = AppPreferences.getUser(app());
        user.setListProblemPriorities(new ArrayList<ProblemPriority>());
        AppPreferences.setUser(app(), user);
        activity = Robolectric.buildActivity(AddNewProblemActivity.class,
                AddNewProblemActivity.getIntent(app(), 101L)).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(activity.isFinishing());
        assertNull(SugarRecord.first(PendingProblem.class).getPriorityId());
    }
}
