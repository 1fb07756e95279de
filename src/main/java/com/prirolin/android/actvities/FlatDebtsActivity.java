/*
 * Shows the open debts of one flat and lets the user pay the ticked positive ones, optionally by
 * card, then saves those payments, starts their upload and prints a receipt. onCreate binds the
 * views, reads the flat id, builds the receipt id and currency, and calls loadData. loadData
 * closes the screen if the flat still has pending payments; otherwise it fills a FlatDebtsAdapter.
 * A pay click runs onPayClicked, the confirm dialog, paymentAccepted, loadPayments and then print
 * or finish. mCheckedPositivePayments and mReceiptId carry the chosen payments and their shared
 * receipt id through that chain.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AUserActivity;
import com.prirolin.android.adapters.FlatDebtsAdapter;
import com.prirolin.android.fragments.PaymentPrintFragment;
import com.prirolin.android.fragments.abstracts.APrintFragment;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.User;
import com.prirolin.android.models.UserSettings;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.services.UploadPaymentsService;
import com.prirolin.android.tasks.SavePaymentsTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlatDebtsActivity extends AUserActivity
        implements FlatDebtsAdapter.Callback, APrintFragment.Callback {

    /**
     * Screen states passed to show(), which makes exactly one of the content, progress and empty
     * views visible.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_RESULT = 1;
    private static final int SHOW_EMPTY = 2;

    /**
     * Intent extra that holds the flat id; initArgs falls back to -1 when it is absent.
     */
    private static final String KEY_FLAT_ID = "flat_id";

    public static final String BASIC_TAG = FlatDebtsActivity.class.getName();

    @Bind(R.id.toolbar_activity_flat_debts)
    Toolbar toolbar;

    @Bind(R.id.ll_activity_flat_debts_content)
    LinearLayout llContent;

    @Bind(R.id.rv_activity_flat_debts)
    RecyclerView rv;

    @Bind(R.id.pv_activity_flat_debts)
    ProgressView pv;

    @Bind(R.id.tv_activity_flat_debts_empty)
    TextView tvEmpty;

    @Bind(R.id.tv_activity_flat_debts_amount)
    TextView tvAmount;

    @Bind(R.id.btn_activity_flat_debts_pay)
    Button btnPay;

    @Bind(R.id.cb_activity_flat_debts_cardPayment)
    CheckBox cardPayment;

    @Bind(R.id.tv_activity_flat_debts_cardPayment_layout)
    LinearLayout llCardPayment;

    /**
     * Label text that updateAmount puts in front of the total.
     */
    private String mAmountStr;
    /**
     * Generated once per screen, so all payments saved here, the receipt and the invoice share the
     * same id.
     */
    private String mReceiptId;
    private String currencyStr;

    private long mFlatId;
    private FlatDebtsAdapter mAdapter;

    /**
     * Set only when the loaded flat has debts; print reads its POI id and name.
     */
    private Flat mFlat;
    private POI mSelectedPoi;
    /**
     * Rebuilt on every pay click and read later by the save task, the receipt and the print
     * fragment.
     */
    private List<Payment> mCheckedPositivePayments;

    /**
     * Up to two decimals with no forced zeros, e.g. 12.5 gives "12.5" and 12.0 gives "12".
     */
    private DecimalFormat mFormatter;

    /**
     * The flat id travels under KEY_FLAT_ID for initArgs to read.
     */
    public static Intent getIntent(Context context, long flatId) {
        Intent intent = new Intent(context, FlatDebtsActivity.class);
        intent.putExtra(KEY_FLAT_ID, flatId);
        return intent;
    }

    /**
     * Order matters: views must be bound before setupUi and initListeners use them, and mReceiptId
     * and currencyStr must exist before loadData hands them to the adapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_debts);
        ButterKnife.bind(this);
        initArgs();
        initVariables();
        setupUi();
        initListeners();
        loadData();
    }

    /**
     * The toolbar's up arrow, enabled in setupUi, behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initArgs() {
        mFlatId = getIntent().getLongExtra(KEY_FLAT_ID, -1);
    }

    private void initVariables() {
        mAmountStr = getString(R.string.tv_amount);
        mFormatter = new DecimalFormat("#.##");
        // Built from the logged user and the current time when the screen opens.
        mReceiptId = Util.generateReceipId(getLoggedUser(), Calendar.getInstance());
        currencyStr = getLoggedUser().getSettings().getCurrentCurrency();
    }


    private void setupUi() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
    }

    private void initListeners() {
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying without a connection is allowed only when the user's settings enable
                // offline payments.
                boolean isOfflineEnaled = getLoggedUser().getSettings()
                        .getMobileOffLinePayments() == UserSettings.MOBILE_OFFLINE_PAYMENT_ENABLED;

                if (isOfflineEnaled || Util.hasConnection(getApplicationContext())) {
                    onPayClicked();
                } else {
                    Util.showNotification(getApplicationContext(),
                            getString(R.string.toast_request_no_connection));
                }
            }
        });

        UserSettings user = getLoggedUser().getSettings();
        // Card payment is offered only when the setting is at least 1; otherwise the checkbox and
        // its row are both hidden.
        if (user.getAcceptCardPayments() < 1) {
            cardPayment.setVisibility(View.GONE);
            llCardPayment.setVisibility(View.GONE);
        }
    }

    private void show(int show) {
        llContent.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(show == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks first whether the flat already has payments waiting, and loads the flat only if it
     * has none.
     */
    private void loadData() {
        Payment.hasPayments(mFlatId, new SimpleTask.SimpleCallback<Boolean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void setResult(boolean success) {
            }

            @Override
            public void onComplete(Boolean res) {
                // Waiting payments are uploaded and the screen closes, so new payments are not
                // taken for this flat.
                if (res) {
                    startService(UploadPaymentsService.getIntent(FlatDebtsActivity.this));
                    Util.showLongNotification(FlatDebtsActivity.this,
                            getString(R.string.toast_pending_payments));
                    finish();
                } else {
                    Flat.findById(mFlatId, true, new SimpleTask.SimpleCallback<Flat>() {
                        @Override
                        public void onStart() {
                            show(SHOW_PROGRESS);
                        }

                        @Override
                        public void setResult(boolean success) {
                        }

                        @Override
                        public void onComplete(Flat res) {
                            // A missing flat or one with no debts shows the empty message and
                            // leaves mAdapter unset.
                            if (res == null || !res.hasDebts()) {
                                show(SHOW_EMPTY);
                            } else {
                                mFlat = res;
                                getSupportActionBar().setTitle(mFlat.getAdapterName());
                                // The adapter gets this activity as its callback, so selection
                                // changes come back through onAmountUpdated.
                                mAdapter = new FlatDebtsAdapter(FlatDebtsActivity.this, mFlat,
                                        getLoggedUser().getSettings().getOperatorId(),
                                        mReceiptId, currencyStr,
                                        FlatDebtsActivity.this);
                                rv.setAdapter(mAdapter);
                                updateAmount();
                                show(SHOW_RESULT);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the total line from the adapter's current amount, or 0 before the adapter exists. For
     * EUR with dual currency on, an amount of 10 gives 1.95583 × 10 = 19.5583, rounded half-up to
     * 19.56 and appended after " / ". Because doubleValue drops trailing zeros, a rounded 3.90
     * prints as 3.9.
     */
    private void updateAmount() {
        double amount = 0;
        if (mAdapter != null) amount = mAdapter.getTotalAmount();

        String totalAmount = String.format("%s: %s " + currencyStr,
                mAmountStr, Util.getDotFormattedNumber(amount));

        // The second currency shows only for a positive amount, currency EUR and the dual-currency
        // setting above 0.
        if (amount > 0 && currencyStr.equals("EUR")) {
            if (getLoggedUser().getSettings().getShowDualCurrency() > 0) {
                // fixed EUR to BGN exchange rate
                BigDecimal bd = BigDecimal.valueOf(1.95583 * amount);
                bd = bd.setScale(2, RoundingMode.HALF_UP);
                totalAmount += " / " + bd.doubleValue() + " лв";
            }
        }

        tvAmount.setText(totalAmount);
    }

    @Override
    public void onAmountUpdated() {
        updateAmount();
    }

    /**
     * Collects the ticked payments with a positive amount and asks for confirmation before
     * anything is saved. The card flag is 1 or 0 from the checkbox.
     */
    private void onPayClicked() {
        mCheckedPositivePayments = new ArrayList<>();
        final int isCardPayment;

        if (cardPayment.isChecked()) {
            isCardPayment = 1;
        } else {
            isCardPayment = 0;
        }

        List<Payment> payments = mAdapter.getPayments();
        double totalAmount = 0;
        for (Payment payment : payments) {
            // Ticked payments of zero or less are skipped, so they are neither saved nor printed.
            if (payment.isChecked() && payment.getAmount() > 0) {
                // The flag is written onto the adapter's own Payment objects, so each click sets
                // it from the box as it is now.
                payment.setCardPayment(isCardPayment);
                mCheckedPositivePayments.add(payment);
                totalAmount += payment.getAmount();
            }
        }

        // With nothing to pay, only a notice appears and no dialog opens.
        if (mCheckedPositivePayments.isEmpty()) {
            Util.showLongNotification(this, getString(R.string.toast_no_checked_positive_payment));
        } else {
            final String totalAmountStr = String.valueOf(totalAmount);
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Simple_Light);
            String message = getString(R.string.dialog_confirm_payment_msg);

            // The card variant of the confirmation text is used when the card box is ticked.
            if (isCardPayment > 0) {
                message = getString(R.string.dialog_confirm_payment_msg_card);
            }

            final Dialog dialog = builder.message(message)
                    .title("")
                    .positiveAction(getString(R.string.dialog_positive))
                    .negativeAction(getString(R.string.dialog_negative))
                    .build(FlatDebtsActivity.this);
            // Confirming hides the list behind the progress view until saving or printing ends.
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    show(SHOW_PROGRESS);
                    UserSettings user = getLoggedUser().getSettings();
                    paymentAccepted(user);
                }
            });
            dialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Printing is wanted unless the printer type is none. When the connection mode is above 0, the
     * printer is checked before saving; if that check throws, nothing is saved and the list comes
     * back.
     */
    private void paymentAccepted(UserSettings user) {
        int printerType = user.getPrinterType();
        boolean print = printerType != UserSettings.MOBILE_PRINTER_TYPE_NONE;
        if (print && user.getConnectionMode() > 0) {
            try {
                PrinterManager.checkPrinter(1);
            } catch (Exception e) {
                LogUtil.logException(BASIC_TAG, e);
                Util.showNotification(this, getString(R.string.toast_failed_printing));
                show(SHOW_RESULT);
                return;
            }
        }
        loadPayments(print);
    }

    /**
     * With connection mode above 0, the receipt is built, stored as an Invoice under mReceiptId
     * and sent to the printer, and the finally block closes the screen whether or not printing
     * worked. Otherwise a PaymentPrintFragment does the printing and reports back through the
     * callbacks below.
     */
    private void print() {
        User mUser = AppPreferences.getUser(FlatDebtsActivity.this);

        if (mUser.getSettings().getConnectionMode() > 0) {
            Calendar calendar = Calendar.getInstance();

            try {
                mSelectedPoi = POI.findById(mFlat.getPoiId());
                String receiptText = PrinterManager.getReceipHTML(
                        mUser.getSettings(), mSelectedPoi, mFlat, mCheckedPositivePayments, mReceiptId);

                // The invoice description holds the flat name and the total of the saved payments,
                // formatted with mFormatter in the user's currency.
                new Invoice(mReceiptId,
                        String.format("%s, Сума: %s %s", mFlat.getAdapterName(),
                                mFormatter.format(getTotalAmount(mCheckedPositivePayments)), currencyStr),
                        calendar.getTimeInMillis(), receiptText)
                        .saveAsync(null);

                PrinterManager.printReceip(receiptText);
            } catch (Exception e) {
                LogUtil.logException(BASIC_TAG, e);
                Util.showNotification(this, getString(R.string.toast_failed_printing));
                show(SHOW_RESULT);
            } finally {
                finish();
            }
        } else {
            getFragmentManager().beginTransaction().add(
                    PaymentPrintFragment.getInstance(mReceiptId, mFlatId, mCheckedPositivePayments, null),
                    PaymentPrintFragment.BASIC_TAG).commit();
        }
    }

    /**
     * Adds up the amounts of every payment in the list; an empty list gives 0.
     */
    private double getTotalAmount(List<Payment> mPayments) {
        double total = 0;
        for (Payment payment : mPayments) {
            total = total + payment.getAmount();
        }
        return total;
    }

    @Override
    public void onPrintJobStarted() {
        LogUtil.log(BASIC_TAG, "onPrintJobStarted");
    }

    @Override
    public void onPrintJobLoaded() {
        LogUtil.log(BASIC_TAG, "onPrintJobLoaded");
    }

    /**
     * A finished print job from the fragment closes the screen.
     */
    @Override
    public void onPrintJobCompleted() {
        LogUtil.log(BASIC_TAG, "onPrintJobCompleted");
        finish();
    }

    /**
     * The payments were already saved and their upload started before printing, so a failure here
     * closes the screen like the direct print path; paying again would save them twice.
     */
    @Override
    public void onPrintJobFailed() {
        LogUtil.log(Log.ERROR, BASIC_TAG, "onPrintJobFailed");
        Util.showNotification(this, getString(R.string.toast_failed_printing));
        finish();
    }

    /**
     * Saves the chosen payments in a SavePaymentsTask. onComplete reads the flag that setResult
     * stores, so it relies on setResult running first; if setResult never runs, the flag stays
     * false and the error branch is taken.
     */
    private void loadPayments(final boolean print) {
        final String TAG = Util.stringsToPath(BASIC_TAG, "loadPayments");
        new SavePaymentsTask(mCheckedPositivePayments, new SimpleTask.SimpleCallback<Void>() {
            private boolean successSavedAllPayments;

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Void res) {
                if (!successSavedAllPayments) {
                    Util.showLongNotification(FlatDebtsActivity.this,
                            "Грешка !!!. Възникна грешка.");
                    // Nothing was stored, so the list comes back for another try.
                    show(SHOW_RESULT);
                } else {
                    Util.showLongNotification(FlatDebtsActivity.this,
                            getString(R.string.toast_success_load_payment));

                    // After a successful save, the upload starts and the payment counter grows
                    // before the screen moves on to print() or finish().
                    startService(UploadPaymentsService.getIntent(FlatDebtsActivity.this));

                    LogUtil.log(TAG, String.format("print: %s", print));
                    AppPreferences.increasePaymentCounter(FlatDebtsActivity.this);
                    if (print) {
                        print();
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void setResult(boolean success) {
                successSavedAllPayments = success;
            }
        }).execute();
    }
}
