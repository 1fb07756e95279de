/*
 * Saves a list of payments inside one Sugar transaction and reports through callback.setResult
 * whether every save succeeded.
 */
package com.prirolin.android.tasks;

import com.orm.SugarTransactionHelper;
import com.prirolin.android.models.Payment;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.SavePaymentsAction;
import com.prirolin.android.utils.Util;

import java.util.List;

public class SavePaymentsTask extends SimpleTask<Void, Void> {

    private List<Payment> mPayments;
    private boolean successSavedAllPayments;
    private SimpleCallback<Void> callback;

    public SavePaymentsTask(List<Payment> payments, SimpleCallback<Void> callback) {
        super(callback);

        this.callback = callback;
        this.mPayments = payments;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When this check fails, nothing is saved and the field keeps its default false, which is
        // what gets reported.
        if (Util.isListNotEmpty(mPayments)) {
            successSavedAllPayments = true;
            SavePaymentsAction spa = new SavePaymentsAction(mPayments);
            SugarTransactionHelper.doInTransaction(spa);
            // SavePaymentsAction leaves a value below 1 when a save returned no row id or threw;
            // otherwise it holds the last row id.
            if (spa.getResult() < 1){
                successSavedAllPayments = false;
            }
        }
        // The outcome travels only through setResult; the task's own return value is always null.
        callback.setResult(successSavedAllPayments);
        return null;
    }



}
