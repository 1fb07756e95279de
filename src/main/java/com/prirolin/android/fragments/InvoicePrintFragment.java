/*
 * Prints one invoice whose id comes from the fragment arguments. getInstance stores the id.
 * onActivityCreated reads the id back and, if AppPreferences reports a user, loads the invoice
 * asynchronously; otherwise it reports failure through mCallback. A loaded invoice is kept and
 * print(true) is called, and getHtml hands the base class that invoice's HTML.
 */
package com.prirolin.android.fragments;

import android.os.Bundle;

import com.prirolin.android.fragments.abstracts.APrintFragment;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.tasks.abstracts.SimpleTask;

public class InvoicePrintFragment extends APrintFragment {

    public static final String BASIC_TAG = InvoicePrintFragment.class.getName();

    private static final String KEY_INVOICE_ID = "invoice_id";

    private long mInvoiceId;
    private Invoice mInvoice;

    public static InvoicePrintFragment getInstance(long invoiceId) {
        InvoicePrintFragment fragment = new InvoicePrintFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(KEY_INVOICE_ID, invoiceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initArgs();

        if (AppPreferences.hasUser(getActivity())) {
            loadData();
        } else {
            mCallback.onPrintJobFailed();
        }
    }

    private void initArgs() {
        // Bundle.getLong returns 0 for a missing key, so a fragment created without getInstance
        // looks up invoice id 0.
        mInvoiceId = getArguments().getLong(KEY_INVOICE_ID);
    }

    private void loadData() {
        Invoice.findById(mInvoiceId, new SimpleTask.SimpleCallback<Invoice>() {
            @Override
            public void onStart() {
                if (mCallback != null) {
                    mCallback.onPrintJobStarted();
                }
            }

            @Override
            public void onComplete(Invoice res) {
                // A null result means no invoice was found, so failure is reported and print is
                // never called.
                if (res != null) {
                    mInvoice = res;
                    print(true);
                } else if (mCallback != null) {
                    mCallback.onPrintJobFailed();
                }
            }

            @Override
            public void setResult(boolean result) {

            }
        });
    }

    @Override
    protected String getHtml() {
        // mInvoice is assigned only just before print(true), so this depends on being called after
        // a successful load.
        return mInvoice.getHtml();
    }
}
