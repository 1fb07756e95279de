/*
 * Exercises the flat-debts payment screen on building 101 after a sync of buildings and flats. It
 * follows a payment from row editing and the pay confirmation through local Payment storage,
 * upload and re-sync, Bluetooth or Android printing, and the failure paths. open builds the
 * activity, waits for the list adapter, which arrives asynchronously, and then lays the list out
 * so getChildAt returns real rows; row and payAndConfirm depend on that order. debtLeft reads the
 * stub server's own JSON to see what an upload changed on the server side. Tests that need printer
 * or card settings change them through Harness.settings before calling open.
 */
package com.prirolin.android.actvities;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.prirolin.android.Harness;
import com.prirolin.android.R;
import com.prirolin.android.fragments.PaymentPrintFragment;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.models.Payment;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.lastToast;
import static com.prirolin.android.Harness.runServices;
import static com.prirolin.android.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlatDebtsActivityTest {

    private StubServer server;
    private FlatDebtsActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.signIn(server);
        Harness.syncBuilding(101L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(long flatId) {
        activity = Robolectric.buildActivity(FlatDebtsActivity.class,
                FlatDebtsActivity.getIntent(app(), flatId)).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv_activity_flat_debts);
        // The adapter is set only after background loading, so the rows cannot be laid out before
        // it exists.
        waitFor(() -> rv.getAdapter() != null);
        Harness.layOut(rv);
    }

    /**
     * Valid only after layOut. The position is the visible child index, which matches the adapter
     * index while every row fits in the 1000 by 2000 area.
     */
    private View row(int position) {
        return rv.getChildAt(position);
    }

    private void payAndConfirm() {
        activity.findViewById(R.id.btn_activity_flat_debts_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms through the positive button of the newest dialog, looked up by the material
        // Dialog's ACTION_POSITIVE id.
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
    }

    /**
     * Walks the server data: the first building, then flat 1001 at index 0 or any other flat at
     * index 1, then that flat's depts map keyed by invoice id. A missing invoice key counts as 0,
     * so a removed invoice reads as fully paid.
     */
    private static double debtLeft(StubServer server, String flat, String invoice) {
        com.google.gson.JsonObject debts = server.getData().getAsJsonArray("buildings").get(0).getAsJsonObject()
                .getAsJsonArray("flats").get(flat.equals("1001") ? 0 : 1).getAsJsonObject().getAsJsonObject("depts");
        return debts.has(invoice) ? debts.getAsJsonObject(invoice).get("dept").getAsDouble() : 0;
    }

    @Test
    public void cappedPaymentIsSavedUploadedAndDebtsSyncedAgain() throws Exception {
        // Printer type 0 is set before open. This test waits only for the activity to finish, not
        // for any printing.
        Harness.settings(s -> s.setPrinterType(0));
        open(1001L);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cb_activity_flat_debts_cardPayment).getVisibility());
        assertEquals("Дълг: 25.5 лв.", ((TextView) row(0).findViewById(R.id.tv_item_flat_debt_msg)).getText().toString());

        ((EditText) row(0).findViewById(R.id.et_item_flat_debt_amount)).setText("100");
        // Typing 100 against a debt of 25.5 shows the cap toast, and the field is reset to the
        // debt itself, 25.5.
        assertEquals(activity.getString(R.string.toast_payment_cant_be_bigger_than_debt), lastToast());
        assertEquals("25.5", ((EditText) row(0).findViewById(R.id.et_item_flat_debt_amount)).getText().toString());
        ((EditText) row(1).findViewById(R.id.et_item_flat_debt_amount)).setText("10,5");
        ((CheckBox) row(1).findViewById(R.id.cb_item_flat_debt_selected)).setChecked(false);
        // The second row gets a comma amount and is then unticked, so the total counts only the
        // first row: 25.5.
        assertEquals("Сума: 25.5 лв.", ((TextView) activity.findViewById(R.id.tv_activity_flat_debts_amount)).getText().toString());

        CheckBox card = (CheckBox) activity.findViewById(R.id.cb_activity_flat_debts_cardPayment);
        // A first attempt with the card box ticked is cancelled through the negative button. The
        // box is cleared before the real confirm, so the saved payment must carry cardPayment 0.
        card.setChecked(true);
        activity.findViewById(R.id.btn_activity_flat_debts_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        card.setChecked(false);
        payAndConfirm();
        // The save runs off the main thread, so the test polls until the activity finishes.
        waitFor(activity::isFinishing);

        List<Payment> saved = Payment.findAll();
        assertEquals(1, saved.size());
        assertEquals(25.5, saved.get(0).getAmount(), 0.001);
        // Debt id 5001 belongs to the first row, the invoice that was paid in full.
        assertEquals(5001L, saved.get(0).getDebtId());
        assertEquals(0, saved.get(0).getCardPayment());

        // After the upload and the re-sync, nothing is left queued locally, the server's entry for
        // invoice 5001 reads 0, and the re-synced flat keeps only invoice 5002.
        assertEquals(Arrays.asList("UploadPaymentsService", "SynchronizeFlatsDebtsService"), runServices());
        assertFalse(Payment.hasPayments());
        assertEquals(0, debtLeft(server, "1001", "5001"), 0);
        List<Debt> left = Debt.findByFlatId(1001L);
        assertEquals(1, left.size());
        assertEquals(5002L, left.get(0).getInvoiceID());
    }

    @Test
    public void nothingTickedShowsToastAndQueuedFlatCloses() {
        // With card payments switched off, the card box is hidden entirely.
        Harness.settings(s -> s.setAcceptCardPayments(0));
        open(1002L);
        assertEquals(View.GONE, activity.findViewById(R.id.cb_activity_flat_debts_cardPayment).getVisibility());
        ((CheckBox) row(0).findViewById(R.id.cb_item_flat_debt_selected)).setChecked(false);
        // With the first row unticked, flat 1002 has no positive checked payment, so pressing pay
        // stops at the toast.
        activity.findViewById(R.id.btn_activity_flat_debts_pay).performClick();
        assertEquals(activity.getString(R.string.toast_no_checked_positive_payment), lastToast());

        // A queued payment for the same flat makes a newly opened screen close itself with the
        // pending-payments toast.
        Payment queued = new Payment();
        queued.setFlatId(1002L);
        queued.save();
        FlatDebtsActivity second = Robolectric.buildActivity(FlatDebtsActivity.class,
                FlatDebtsActivity.getIntent(app(), 1002L)).setup().get();
        waitFor(second::isFinishing);
        assertEquals(activity.getString(R.string.toast_pending_payments), lastToast());
    }

    @Test
    public void receiptGoesToBluetoothPrinterWithCopies() throws Exception {
        Harness.settings(s -> {
            s.setConnectionMode(1);
            s.setNumberOfTickets(2);
        });
        // pairPrinter must run before printerOutput, because printerOutput connects the paired
        // device. The byte collector starts before any payment, so no receipt bytes are missed.
        Harness.pairPrinter("DPP-350 Mobile");
        ByteArrayOutputStream out = Harness.printerOutput();
        open(1002L);
        payAndConfirm();
        // Two tickets are set, so the copy text follows the original. Waiting for it means both
        // were written. The Invoice row is saved separately and needs its own wait.
        waitFor(() -> Harness.text(out).contains("КОПИЕ"));
        waitFor(() -> SugarRecord.count(Invoice.class) == 1);

        String printed = Harness.text(out);
        assertTrue(printed.contains("РАЗПИСКА - ОРИГИНАЛ"));
        // The original must come before the copy in the byte stream.
        assertTrue(printed.indexOf("ОРИГИНАЛ") < printed.indexOf("КОПИЕ"));
        assertTrue(printed.contains("Асансьор 12.2026"));
        Invoice invoice = SugarRecord.first(Invoice.class);
        // The title starts with the flat, its number, the owner and the amount of 12 лв. The
        // message argument prints the actual title if the check fails.
        assertTrue(invoice.getTitle(), invoice.getTitle().startsWith("1002, 2, Мария Георгиева, Сума: 12 лв."));
        assertTrue(invoice.getHtml().contains("Тотал: 12 лв."));
        assertEquals(1, SugarRecord.count(Payment.class));
    }

    @Test
    public void missingPrinterFailsBeforeAnythingIsSaved() {
        Harness.settings(s -> s.setConnectionMode(1));
        // With no bonded devices, the print fails before the payment is stored, and the screen
        // stays open.
        Harness.pairPrinter(null);
        open(1002L);
        payAndConfirm();
        assertEquals(activity.getString(R.string.toast_failed_printing), lastToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, SugarRecord.count(Payment.class));
    }

    @Test
    public void withoutConnectionModeReceiptIsRenderedForAndroidPrinting() {
        // With neither a connection mode nor a printer type set, paying adds PaymentPrintFragment
        // and stores an HTML receipt that holds a single original.
        open(1002L);
        payAndConfirm();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(PaymentPrintFragment.BASIC_TAG) != null);
        waitFor(() -> SugarRecord.count(Invoice.class) == 1);
        String html = SugarRecord.first(Invoice.class).getHtml();
        assertTrue(html.contains("<div>РАЗПИСКА - ОРИГИНАЛ</div>"));
        assertTrue(html.contains("<div>12 лв.</div>"));
        assertFalse(html.contains("КОПИЕ"));

        // The payment is stored, so a failed print closes instead of offering to pay again.
        activity.onPrintJobFailed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSaveBringsTheListBack() {
        Harness.settings(s -> s.setPrinterType(0));
        open(1002L);
        // Dropping the PAYMENT table makes the save fail. The screen shows the generic error toast
        // and brings back the pay button instead of finishing.
        SugarRecord.executeQuery("DROP TABLE PAYMENT");
        payAndConfirm();
        waitFor(() -> "Грешка !!!. Възникна грешка.".equals(lastToast()));
        assertTrue(activity.findViewById(R.id.btn_activity_flat_debts_pay).isShown());
        assertFalse(activity.isFinishing());
    }
}
