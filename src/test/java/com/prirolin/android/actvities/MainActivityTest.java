/*
 * Runs the main screen with a signed-in user and covers the building spinner, search, logout, the
 * settings and system pages, server logging, and the four tabs for debts, deposits, problems and
 * invoices. setUp drains the services the screen starts, checks that the first three are the
 * building sync and both uploads, and waits for two buildings to fill the spinner. Tests that read
 * the debts or deposits lists also need the flats sync, which syncedDebts runs. laidOut waits for
 * a given row count before laying the list out. flagOf reads a flat's skip flag straight from the
 * server data.
 */
package com.prirolin.android.actvities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.prirolin.android.Harness;
import com.prirolin.android.R;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Payment;
import com.prirolin.android.preferences.AppPreferences;
import com.rey.material.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.lastToast;
import static com.prirolin.android.Harness.nextActivity;
import static com.prirolin.android.Harness.runServices;
import static com.prirolin.android.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Spinner spinner;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.signIn(server);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        spinner = (Spinner) main.findViewById(R.id.spinner_activity_main_pois);
        // subList(0, 3) checks only the order of the first three services; more may follow.
        assertEquals(Arrays.asList("SynchronizePOIsService", "UploadPaymentsService", "UploadProblemService"),
                runServices().subList(0, 3));
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void buildingsAreSyncedIntoSpinnerWithFourTabsAndSelectionIsKept() {
        assertEquals("Бл. 12, вх. А", main.getPoi().getName());
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tab_l_activity_main)).getTabCount());
        assertEquals("Задължения", ((TabLayout) main.findViewById(R.id.tab_l_activity_main)).getTabAt(0).getText());
        // The first building is selected and stored after start-up, which can take a moment, hence
        // the wait.
        waitFor(() -> AppPreferences.getSelectedPoiId(app()) == 101L);

        spinner.setSelection(1);
        // Picking the second spinner entry stores building 102 and switches the screen's current
        // building.
        waitFor(() -> AppPreferences.getSelectedPoiId(app()) == 102L);
        assertEquals("Бл. 40, вх. Б", main.getPoi().getName());
    }

    @Test
    public void searchFiltersByNameOrExactIdAndHandsBuildingBack() {
        // Search is started for a result. The test builds SearchPoiActivity from that same intent
        // and later hands its result back to main by hand.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchPoiActivity search = Robolectric.buildActivity(SearchPoiActivity.class, searchIntent).setup().get();
        RecyclerView rv = (RecyclerView) search.findViewById(R.id.rv_activity_search_poi);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        EditText et = (EditText) search.findViewById(R.id.et_activity_search_poi);
        // "вх. б" matches one building despite the different case, so name matching ignores case.
        // "10" matches nothing although both ids start with it, so ids are matched only exactly.
        // "102" matches one building.
        et.setText("вх. б");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        et.setText("10");
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        et.setText("102");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Rows exist only after layout. Clicking the single result finishes the search with
        // RESULT_OK and the building id under "poi_id".
        Harness.layOut(rv).getChildAt(0).performClick();

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent data = shadowOf(search).getResultIntent();
        assertEquals(102L, data.getLongExtra("poi_id", -1));

        // receiveResult delivers the result to main as onActivityResult would. The spinner then
        // moves to the second building.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, data);
        waitFor(() -> AppPreferences.getSelectedPoiId(app()) == 102L);
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void logoutClearsDataButUrlAndIsRefusedWhilePaymentsWait() {
        // A stored payment blocks logout with a toast and leaves the user in place. Once the
        // payment is deleted, logout clears the user, the selection and the buildings, but keeps
        // the URL.
        Payment payment = new Payment();
        payment.save();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor(() -> lastToast() != null);
        assertEquals(main.getString(R.string.toast_pending_payments), lastToast());
        assertTrue(AppPreferences.hasUser(app()));

        payment.delete();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor(main::isFinishing);
        assertEquals(".actvities.LoginActivity", nextActivity());
        assertFalse(AppPreferences.hasUser(app()));
        assertEquals(-1L, AppPreferences.getSelectedPoiId(app()));
        assertEquals(Harness.url(server), AppPreferences.getBasicUrl(app()));
        assertEquals(0, SugarRecord.count(POI.class));
    }

    @Test
    public void settingsShowsStoredUrlReadOnly() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // The setup URL form is reused read-only: it shows the stored URL and hides its save
        // button.
        assertEquals(Harness.url(server),
                ((EditText) settings.findViewById(R.id.et_fragment_setup_url)).getText().toString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn_fragment_setup_url_save).getVisibility());
    }

    @Test
    public void systemOpensBuildingPage() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_system);
        SystemWebViewActivity system = Robolectric.buildActivity(SystemWebViewActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // The page URL carries building 101 and the user's token. It is fetched for real from the
        // stub server to check that the page names the building.
        String url = shadowOf((WebView) system.findViewById(R.id.wv_activity_system)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Harness.url(server)));
        assertTrue(url, url.contains("objectID=101") && url.contains("token=token-ivan-7"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Бл. 12, вх. А"));
        }
    }

    @Test
    public void logMessageReachesServer() {
        // The category and the message reach the server joined by " / ".
        main.logMessageToServer("printReminder", "7_1001_55.5");
        waitFor(() -> server.getData().has("logs"));
        assertEquals("printReminder / 7_1001_55.5", server.getData().getAsJsonArray("logs").get(0).getAsString());
    }

    private RecyclerView laidOut(int id, int count) {
        RecyclerView rv = (RecyclerView) main.findViewById(id);
        // rv is null until the tab has created its view, so the condition checks it before the
        // adapter.
        waitFor(() -> rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return Harness.layOut(rv);
    }

    /**
     * Waits for building 101 to be selected, then drains the started services so that its flats
     * and debts are in the local database before two owing rows are expected.
     */
    private RecyclerView syncedDebts() throws Exception {
        waitFor(() -> AppPreferences.getSelectedPoiId(app()) == 101L);
        runServices();
        return laidOut(R.id.rv_fragment_debts, 2);
    }

    @Test
    public void debtsTabListsOwingFlatsWithTotalsAndRefreshSyncsAgain() throws Exception {
        RecyclerView rv = syncedDebts();
        View first = rv.getChildAt(0);
        assertEquals("1001, 1, Петър Петров", ((TextView) first.findViewById(R.id.tv_item_debt_title)).getText().toString());
        assertEquals("Дълг: 55.5 лв.", ((TextView) first.findViewById(R.id.tv_item_debt_msg)).getText().toString());
        assertEquals("Дълг: 12 лв.", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_item_debt_msg)).getText().toString());

        // The miss button toggles the flat's skip flag on the server. One tap sets it to 1. A
        // second tap, made after a fresh layout because the row may have been rebound, sets it
        // back to 0.
        first.findViewById(R.id.btn_item_miss_flat).performClick();
        waitFor(() -> flagOf(1001) == 1);
        Harness.layOut(rv).getChildAt(0).findViewById(R.id.btn_item_miss_flat).performClick();
        waitFor(() -> flagOf(1001) == 0);

        // Refresh starts the flats sync and both uploads again, in that order.
        main.findViewById(R.id.fab_fragment_debts_refresh).performClick();
        assertEquals(Arrays.asList("SynchronizeFlatsDebtsService", "UploadPaymentsService", "UploadProblemService"),
                runServices());
    }

    private int flagOf(long flatId) {
        for (com.google.gson.JsonElement flat : server.getData().getAsJsonArray("buildings").get(0)
                .getAsJsonObject().getAsJsonArray("flats")) {
            if (flat.getAsJsonObject().get("flat_id").getAsLong() == flatId) {
                return flat.getAsJsonObject().get("flat_skip_cach_kasier").getAsInt();
            }
        }
        // Returns -1 when the first building has no flat with that id.
        return -1;
    }

    @Test
    public void depositsTabListsEveryFlatOfTheBuilding() throws Exception {
        syncedDebts();
        // The deposits tab lists all three flats, not only the owing ones. Tapping the third opens
        // the deposit screen with flat_id 1003.
        RecyclerView rv = laidOut(R.id.rv_fragment_deposits, 3);
        assertEquals("1003, 3, Георги Димитров",
                ((TextView) rv.getChildAt(2).findViewById(R.id.tv_item_deposit_title)).getText().toString());
        rv.getChildAt(2).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(FlatDepositActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1003L, intent.getLongExtra("flat_id", -1));
    }

    @Test
    public void tabsKeepWorkingWhenTheirViewsAreRecreated() {
        waitFor(() -> AppPreferences.getSelectedPoiId(app()) == 101L);
        FragmentManager fm = main.getFragmentManager();
        Set<String> recreated = new HashSet<>();
        // Tabs 0 and 3 are selected in turn, so the pager creates all four fragments. Each of the
        // app's fragments is detached and attached again, which rebuilds its view, and it must
        // still be registered on the EventBus afterwards.
        for (int tab : new int[]{0, 3}) {
            ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(tab);
            fm.executePendingTransactions();
            for (Fragment fragment : fm.getFragments()) {
                // Only the app's own fragments are checked; any others in the manager are skipped.
                if (!fragment.getClass().getName().startsWith("com.prirolin")) {
                    continue;
                }
                // commitNow applies each step at once, so the registration check sees the state
                // after reattaching.
                fm.beginTransaction().detach(fragment).commitNow();
                fm.beginTransaction().attach(fragment).commitNow();
                assertTrue(EventBus.getDefault().isRegistered(fragment));
                recreated.add(fragment.getClass().getSimpleName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("DebtsFragment", "DepositsFragment", "ProblemsFragment",
                "InvoicesFragment")), recreated);
    }

    @Test
    public void problemsTabListsBuildingProblemsAndOpensOne() throws Exception {
        waitFor(() -> AppPreferences.getSelectedPoiId(app()) == 101L);
        ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(2);
        waitFor(() -> main.findViewById(R.id.rv_fragment_problems) != null);
        // Opening the problems tab starts the problems sync, which has to be run by hand before
        // the single row appears.
        assertTrue(runServices().contains("SynchronizeProblemsService"));
        RecyclerView rv = laidOut(R.id.rv_fragment_problems, 1);
        assertEquals("Теч в мазето", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_problem_descr)).getText().toString());

        rv.getChildAt(0).performClick();
        // The problem screen is built from the intent the row click started. Its priority text
        // fills in asynchronously, hence the wait below.
        ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        TextView priority = (TextView) problem.findViewById(R.id.tv_activity_problem_priority);
        waitFor(() -> priority.getText().length() > 0);
        assertEquals("Приоритет: Висок", priority.getText().toString());
        assertEquals("ВиК", ((TextView) problem.findViewById(R.id.tv_activity_problem_title)).getText().toString());
    }
}
