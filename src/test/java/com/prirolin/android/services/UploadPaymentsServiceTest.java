/*
 * Tests UploadPaymentsService against a StubServer with building 101 synced, using the first local
 * debt of flat 1002. queue stores a 1.0 payment for that debt under a chosen transaction text id
 * and debt id. upload runs the service once, synchronously. serverDebt reads the amount of debt
 * 5003 on the server's second flat. Together they show which failed uploads are deleted locally
 * and which stay queued.
 */
package com.prirolin.android.services;

import com.prirolin.android.Harness;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadPaymentsServiceTest {

    private StubServer server;
    private Debt debt;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.signIn(server);
        Harness.syncBuilding(101L);
        debt = Debt.findByFlatId(1002L).get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Payment queue(String trnId, long debtId) {
        Payment payment = Payment.createDebtPayment(debt, 7, 1.0, 1234, "7-1");
        payment.setTrnTextId(trnId);
        payment.setDebtId(debtId);
        payment.save();
        return payment;
    }

    private double serverDebt() {
        // The path must match the stub's JSON: first building, flat at index 1, then the "depts"
        // object keyed by "5003" and its "dept" value.
        return server.getData().getAsJsonArray("buildings").get(0).getAsJsonObject().getAsJsonArray("flats")
                .get(1).getAsJsonObject().getAsJsonObject("depts").getAsJsonObject("5003").get("dept").getAsDouble();
    }

    private void upload() {
        Robolectric.buildIntentService(UploadPaymentsService.class).create().handleIntent();
    }

    @Test
    public void alreadyRegisteredIsDroppedAndOtherErrorsStayQueued() {
        // The first upload of T-1 leaves the server debt at 11.0 and empties the local queue.
        queue("T-1", 5003L);
        upload();
        assertEquals(11.0, serverDebt(), 0);
        assertEquals(0, Payment.findAll().size());

        // T-1 is sent again: the server already has it, so the payment is deleted without changing
        // the debt. T-2 points at the unknown debt 9999 and stays queued.
        queue("T-1", 5003L);
        Payment unknownDebt = queue("T-2", 9999L);
        upload();
        assertEquals(11.0, serverDebt(), 0);
        List<Payment> left = Payment.findAll();
        assertEquals(1, left.size());
        assertEquals(unknownDebt.getId(), left.get(0).getId());
    }
}
