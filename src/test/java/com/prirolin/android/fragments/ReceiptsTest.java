/*
 * Drives MainActivity against a signed-in StubServer to check debt reminders and invoice reprints
 * end to end. openMain builds the activity and runs services before and after the POI loads, and
 * rows then waits for a RecyclerView to hold an exact item count and lays it out so its children
 * can be clicked. Output goes one of two ways. With connection mode 1 and a paired printer, text
 * goes to the stream returned by Harness.printerOutput. Otherwise a print fragment renders HTML
 * that the test reads back. tearDown destroys the activity only when a test built one, then stops
 * the server.
 */
package com.prirolin.android.fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prirolin.android.Harness;
import com.prirolin.android.R;
import com.prirolin.android.actvities.MainActivity;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.services.SynchronizeFlatsDebtsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.runServices;
import static com.prirolin.android.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Debt reminders from the Debts tab and receipt reprints from the Payments tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.signIn(server);
    }

    @After
    public void tearDown() {
        // controller is still null if a test fails before openMain, so destroy is guarded.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    private void openMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        runServices();
        waitFor(() -> main.getPoi() != null);
        // Services are run a second time after the POI is set, so work queued once it appears also
        // completes before the lists are checked.
        runServices();
    }

    private RecyclerView rows(int id, int count) {
        RecyclerView rv = (RecyclerView) main.findViewById(id);
        // rv is looked up once, so if the view is missing the condition stays false until waitFor
        // gives up; the count must match exactly, not at least.
        waitFor(() -> rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return Harness.layOut(rv);
    }

    @Test
    public void reminderPrintsFlatDebtsOnPrinterAndLogsIt() throws Exception {
        // Connection mode 1 plus a paired printer sends the reminder to the printer stream instead
        // of the HTML fragment used in the next test.
        Harness.settings(s -> s.setConnectionMode(1));
        Harness.pairPrinter("DPP-250");
        ByteArrayOutputStream out = Harness.printerOutput();
        openMain();
        rows(R.id.rv_fragment_debts, 2).getChildAt(0).findViewById(R.id.btn_item_debt_reminder).performClick();

        // Waiting for the total line means the text read next contains at least that much of the
        // reminder.
        waitFor(() -> Harness.text(out).contains("Тотал: 55.5 лв."));
        String printed = Harness.text(out);
        assertTrue(printed.contains("НАПОМНЯНЕ ЗАДЪЛЖЕНИЯ"));
        assertTrue(printed.contains("Такса 11.2026"));
        waitFor(() -> server.getData().has("logs"));
        // The first log entry the server stored names the action and then the values joined by
        // underscores, ending in the 55.5 total.
        assertEquals("printReminder / 7_1001_55.5", server.getData().getAsJsonArray("logs").get(0).getAsString());
    }

    @Test
    public void reminderWithoutConnectionModeRendersHtmlInTheUsersCurrency() throws Exception {
        openMain();
        // This uses the second debt row. With no connection mode set, clicking opens
        // DebtsReminderPrintFragment instead of printing.
        rows(R.id.rv_fragment_debts, 2).getChildAt(1).findViewById(R.id.btn_item_debt_reminder).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag(DebtsReminderPrintFragment.BASIC_TAG) != null);
        DebtsReminderPrintFragment fragment = (DebtsReminderPrintFragment)
                main.getFragmentManager().findFragmentByTag(DebtsReminderPrintFragment.BASIC_TAG);
        // getHtml throws NullPointerException until the fragment has loaded, so the poll treats
        // that exception as not ready yet.
        waitFor(() -> {
            try {
                return fragment.getHtml() != null;
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
        });
        String html = fragment.getHtml();
        // Amounts use the user's currency text, and whole numbers print without decimals: 12
        // rather than 12.00.
        assertTrue(html, html.contains("<div>Асансьор 12.2026</div>\n<div>12 лв.</div>"));
        assertTrue(html.contains("Тотал: 12 лв."));
    }

    @Test
    public void paymentsTabListsNewestFirstReloadsAfterSyncAndReprints() throws Exception {
        // The invoices carry times 1000 and 2000, so the list should show 7-2, the later one, on
        // top.
        new Invoice("7-1", "1001, Сума: 10 лв.", 1000L, "{b}Първа{/b}").save();
        new Invoice("7-2", "1002, Сума: 12 лв.", 2000L, "{b}Втора{/b}").save();
        openMain();
        ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(3);
        RecyclerView rv = rows(R.id.rv_fragment_invoices, 2);
        assertEquals("№: 7-2", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_invoice_title)).getText().toString());

        // Row 1 is the older invoice 7-1, so the reprint fragment should show its stored body
        // unchanged.
        rv.getChildAt(1).findViewById(R.id.btn_item_invoice_print).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag(InvoicePrintFragment.BASIC_TAG) != null);
        InvoicePrintFragment reprint = (InvoicePrintFragment) main.getFragmentManager()
                .findFragmentByTag(InvoicePrintFragment.BASIC_TAG);
        waitFor(() -> {
            try {
                return "{b}Първа{/b}".equals(reprint.getHtml());
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
        });

        // The third invoice, saved after the list is shown, must appear on top once
        // SynchronizeFlatsDebtsService runs for id 101, so the tab reloads after a sync.
        new Invoice("7-3", "1001, Сума: 5 лв.", 3000L, "{b}Трета{/b}").save();
        Robolectric.buildIntentService(SynchronizeFlatsDebtsService.class,
                SynchronizeFlatsDebtsService.getIntent(app(), 101L)).create().handleIntent();
        rv = rows(R.id.rv_fragment_invoices, 3);
        assertEquals("№: 7-3", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_invoice_title)).getText().toString());

        // Switching to printer mode midway: reprinting the oldest row, now at index 2, must send
        // its stored body to the printer stream.
        Harness.settings(s -> s.setConnectionMode(1));
        Harness.pairPrinter("DPP-350");
        ByteArrayOutputStream out = Harness.printerOutput();
        rv.getChildAt(2).findViewById(R.id.btn_item_invoice_print).performClick();
        waitFor(() -> Harness.text(out).contains("{b}Първа{/b}"));
    }
}
