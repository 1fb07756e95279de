package com.prirolin.android.utils;

import com.orm.SugarTransactionHelper;
import com.prirolin.android.models.Payment;

import java.util.List;

public class SavePaymentsAction implements SugarTransactionHelper.Callback {

    private List<Payment> mPayments;
    private long result;

    public SavePaymentsAction(List<Payment> payments) {
        mPayments = payments;
    }

    @Override
    public void manipulateInTransaction() {
        for (Payment payment : mPayments) {
            // save() returns the new row id. A value below 1 counts as a failed save, and so does
            // a save that throws, which leaves the -1 set here.
            result = -1;
            result = payment.save();
            if (result < 1) {
                result = -1;
                // Throwing stops the loop, so the transaction is not committed and later payments
                // are not saved. result stays -1 for the caller.
                throw new NullPointerException("Error on saving payment");
            }
        }
    }

    public long getResult() {
        return result;
    }
}
