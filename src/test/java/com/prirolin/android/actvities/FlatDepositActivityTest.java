/*
 * Covers the deposit screen for single flats: amount validation, the comma decimal form, the
 * options sent with a deposit, and what happens when printing or saving fails. setUp signs in,
 * sets printer type 0 and syncs building 101, so each test starts with known flats. open waits
 * until the action bar title starts with the flat id, which shows the flat has been loaded. pay
 * fills in the amount, presses pay and accepts the confirm dialog.
 */
package com.prirolin.android.actvities;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.prirolin.android.Harness;
import com.prirolin.android.R;
import com.prirolin.android.fragments.PaymentPrintFragment;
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

import java.util.Arrays;

import server.StubServer;

import static com.prirolin.android.Harness.app;
import static com.prirolin.android.Harness.lastToast;
import static com.prirolin.android.Harness.runServices;
import static com.prirolin.android.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlatDepositActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.signIn(server);
        // Printer type 0 applies to every test unless a test changes it before opening, as the
        // second test does.
        Harness.settings(s -> s.setPrinterType(0));
        Harness.syncBuilding(101L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FlatDepositActivity open(long flatId) {
        FlatDepositActivity activity = Robolectric.buildActivity(FlatDepositActivity.class,
                FlatDepositActivity.getIntent(app(), flatId)).setup().get();
        // The title is filled in only once the flat has loaded in the background, so the form is
        // used only after this wait.
        waitFor(() -> activity.getSupportActionBar().getTitle().toString().startsWith(String.valueOf(flatId)));
        return activity;
    }

    private static void pay(FlatDepositActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_activity_flat_deposit_amount)).setText(amount);
        activity.findViewById(R.id.btn_activity_flat_deposit_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
    }

    @Test
    public void depositWithCommaAmountIsSavedAndSentWithItsOptions() throws Exception {
        FlatDepositActivity activity = open(1003L);
        EditText amount = (EditText) activity.findViewById(R.id.et_activity_flat_deposit_amount);

        // Zero is refused with a toast before any dialog, so no Payment row is created.
        amount.setText("0");
        activity.findViewById(R.id.btn_activity_flat_deposit_pay).performClick();
        assertEquals(activity.getString(R.string.toast_amount_higher_than_zero), lastToast());
        assertEquals(0, SugarRecord.count(Payment.class));

        ((EditText) activity.findViewById(R.id.et_activity_flat_deposit_description)).setText("Ремонт на покрива");
        ((CheckBox) activity.findViewById(R.id.cb_activity_flat_deposit_rfo)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_activity_flat_deposit_cardPayment)).setChecked(true);
        // "12,50" must be read as 12.5, which the check on the server-side amount confirms.
        pay(activity, "12,50");
        waitFor(activity::isFinishing);

        Payment payment = SugarRecord.first(Payment.class);
        assertEquals(Payment.TYPE_DEPOSIT, payment.getType());
        // The typed description does not become the local descr, which stays "Депозит". The typed
        // text is sent as userDescr instead.
        assertEquals("Депозит", payment.getDescr());

        assertEquals(Arrays.asList("UploadPaymentsService", "SynchronizeFlatsDebtsService"), runServices());
        assertFalse(Payment.hasPayments());
        // Flat 1003 is the third flat of the first building. Its first deposit entry holds what
        // the upload sent, with the two ticked boxes sent as the string "1".
        JsonObject sent = server.getData().getAsJsonArray("buildings").get(0).getAsJsonObject()
                .getAsJsonArray("flats").get(2).getAsJsonObject().getAsJsonArray("deposits").get(0).getAsJsonObject();
        assertEquals(12.5, sent.get("amount").getAsDouble(), 0);
        assertEquals("1", sent.get("fro").getAsString());
        assertEquals("Ремонт на покрива", sent.get("userDescr").getAsString());
        assertEquals("1", sent.get("cardPayment").getAsString());
    }

    @Test
    public void failedPrintClosesAndFailedSaveKeepsTheForm() {
        // Printer type 1 leads to the Android print fragment. A failed print job still closes the
        // screen, because the payment is already stored.
        Harness.settings(s -> s.setPrinterType(1));
        FlatDepositActivity printing = open(1003L);
        pay(printing, "5");
        waitFor(() -> printing.getFragmentManager().findFragmentByTag(PaymentPrintFragment.BASIC_TAG) != null);
        printing.onPrintJobFailed();
        assertTrue(printing.isFinishing());
        assertEquals(1, SugarRecord.count(Payment.class));

        // A second screen, for flat 1001, meets a dropped PAYMENT table, so the save fails with
        // the error toast and the form stays open.
        FlatDepositActivity failing = open(1001L);
        SugarRecord.executeQuery("DROP TABLE PAYMENT");
        pay(failing, "5");
        waitFor(() -> "Грешка !!!. Възникна грешка.".equals(lastToast()));
        assertTrue(failing.findViewById(R.id.btn_activity_flat_deposit_pay).isShown());
        assertFalse(failing.isFinishing());
    }
}
