/*
 * Lets a user enter a deposit for one flat, confirm it, save it as a payment and optionally print
 * a receipt. onCreate binds the views, reads the flat id, builds a receipt id and loads data: if
 * the flat already has saved payments, the upload service starts and the screen closes; otherwise
 * the flat is looked up and the form shown. The pay button leads through a confirmation dialog to
 * paymentAccepted, which may check the printer, then loadPayments saves the payment and either
 * finishes or prints. Printing runs directly through PrinterManager or through a
 * PaymentPrintFragment whose Callback methods close the activity.
 */
package com.prirolin.android.actvities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.prirolin.android.fragments.DepositsFragment;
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
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlatDepositActivity extends AUserActivity implements APrintFragment.Callback {
    /**
     * States passed to show(), where each one makes exactly one of content, progress view and
     * empty text visible.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_RESULT = 1;
    private static final int SHOW_EMPTY = 2;
    public static final String BASIC_TAG = FlatDepositActivity.class.getName();
    /**
     * Extra key written by getIntent(Context, long) and read back in initArgs.
     */
    private static final String KEY_FLAT_ID = "flat_id";
    /**
     * Computed once per activity in initVariables and shared by the payment, the invoice and the
     * print fragment, so all of them carry the same receipt id.
     */
    private String mReceiptId;
    /**
     * Formats the amount in the invoice title with at most two decimals and no trailing zeros,
     * e.g. 12.5 gives "12.5" and 12.0 gives "12".
     */
    private DecimalFormat mFormatter;
    @Bind(R.id.toolbar_activity_flat_deposit)
    Toolbar toolbar;
    @Bind(R.id.ll_activity_flat_deposit_content)
    LinearLayout llContent;
    @Bind(R.id.pv_activity_flat_deposit)
    ProgressView pv;
    @Bind(R.id.tv_activity_flat_deposit_empty)
    TextView tvEmpty;
    @Bind(R.id.et_activity_flat_deposit_amount)
    EditText etAmount;
    @Bind(R.id.et_activity_flat_deposit_description)
    EditText etDescription;
    @Bind(R.id.btn_activity_flat_deposit_pay)
    Button btnPay;
    @Bind(R.id.cb_activity_flat_deposit_rfo)
    CheckBox cbRfo;
    @Bind(R.id.cb_activity_flat_deposit_cardPayment)
    CheckBox cardPayment;
    @Bind(R.id.tv_activity_flat_deposit_cardPayment_layout)
    LinearLayout llCardPayment;
    /**
     * Holds -1 when the starting intent carries no flat id.
     */
    private long mFlatId;
    /**
     * Set only when Flat.findById returns a flat; print dereferences it, so printing relies on the
     * flat having loaded.
     */
    private Flat mFlat;
    /**
     * Rebuilt on each pay click with a positive amount, then saved and printed; cancelling the
     * dialog leaves it built but unsaved.
     */
    private Payment mPayment;
    /**
     * Comes from DepositsFragment when that fragment attaches, and print overwrites it with the
     * POI looked up from the flat.
     */
    private POI mSelectedPoi;

    /**
     * Builds the intent that opens this screen; the flat id is its only extra.
     */
    public static Intent getIntent(Context context, long id) {
        Intent intent = new Intent(context, FlatDepositActivity.class);
        intent.putExtra(KEY_FLAT_ID, id);
        return intent;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only a DepositsFragment supplies a selected POI; other attached fragments are ignored.
        if (fragment instanceof DepositsFragment) {

            mSelectedPoi = ((DepositsFragment) fragment).getSelectedPoi();

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_deposit);
        ButterKnife.bind(this);

        // Order matters: initArgs sets mFlatId before loadData reads it, and setupUi installs the
        // toolbar before loadData sets the action bar title.
        initArgs();
        initVariables();
        setupUi();
        initListeners();
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void initArgs() {

        final Intent intent = getIntent();
        this.mFormatter = new DecimalFormat("#.##");
        this.mFlatId = intent.getLongExtra(KEY_FLAT_ID, -1);
    }

    private void initVariables() {
        // The receipt id is derived from the logged user and the current time.
        this.mReceiptId = Util.generateReceipId(getLoggedUser(),
                Calendar.getInstance());
    }

    private void setupUi() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void initListeners() {

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paying goes ahead when offline payments are enabled for the user or the device
                // has a connection; otherwise only a notification appears.
                boolean isOfflineEnaled =
                        getLoggedUser().getSettings().getMobileOffLinePayments()
                                == UserSettings.MOBILE_OFFLINE_PAYMENT_ENABLED;
                if (isOfflineEnaled || Util.hasConnection(getApplicationContext())) {
                    onPayClicked();
                } else {
                    Util.showNotification(getApplicationContext(),
                            getString(R.string.toast_request_no_connection));
                }
            }
        });
        UserSettings user = getLoggedUser().getSettings();
        // With acceptCardPayments below 1 the card option and its layout are hidden; onPayClicked
        // still reads the checkbox state.
        if (user.getAcceptCardPayments() < 1) {
            cardPayment.setVisibility(View.GONE);
            llCardPayment.setVisibility(View.GONE);
        }
    }

    private void show(int toShow) {

        // For example, show(SHOW_EMPTY) shows tvEmpty and hides both the content and the progress
        // view.
        llContent.setVisibility(toShow == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(toShow == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(toShow == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }

    private void loadData() {

        // A flat that already has saved payments gets no new deposit here: the upload service is
        // started to send them and the screen closes.
        Payment.hasPayments(mFlatId, new SimpleTask.SimpleCallback<Boolean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Boolean result) {
                if (result) {
                    startService(UploadPaymentsService.getIntent(FlatDepositActivity.this));
                    Util.showLongNotification(FlatDepositActivity.this, getString(R.string.toast_pending_payments));
                    finish();
                } else {
                    // Otherwise the flat is loaded, with progress shown meanwhile; a found flat
                    // titles the action bar and reveals the form, while a null result shows the
                    // empty text.
                    Flat.findById(mFlatId, false, new SimpleTask.SimpleCallback<Flat>() {
                        @Override
                        public void onStart() {
                            show(SHOW_PROGRESS);
                        }

                        @Override
                        public void onComplete(Flat result) {
                            if (result != null) {
                                mFlat = result;
                                getSupportActionBar().setTitle(mFlat.getAdapterName());
                                show(SHOW_RESULT);
                            } else {
                                show(SHOW_EMPTY);
                            }
                        }

                        @Override
                        public void setResult(boolean success) {
                        }
                    });
                }
            }

            @Override
            public void setResult(boolean success) {
            }
        });
    }

    private void onPayClicked() {
        // The checkboxes become 0/1 flags stored on the payment.
        int rfo = cbRfo.isChecked() ? 1 : 0;
        int isCardPayment = cardPayment.isChecked() ? 1 : 0;
        double sum = 0;

        // The amount is first parsed as typed; if that throws, it is parsed again after
        // Util.formatEnteredNumber; if both attempts fail, sum stays 0 and the check below rejects
        // it.
        try {
            sum = Double.parseDouble(etAmount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sum = Double.parseDouble(Util.formatEnteredNumber(etAmount.getText().toString()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Failed parses, zero and negative amounts all end here with a notification and no
        // payment.
        if (sum <= 0) {

            Util.showLongNotification(FlatDepositActivity.this,
                    getString(R.string.toast_amount_higher_than_zero));

        } else {

            final String payService = getString(R.string.tv_deposit);
            // The fifth argument is a random int from 1000 to 9998: Math.random() lies in [0,1),
            // so the product stays below 8999 and the cast truncates; e.g. 0.5 gives 1000 +
            // 4499.5, which truncates to 5499.
            mPayment = Payment.createDepositPayment(mFlatId,
                    getLoggedUser().getSettings().getOperatorId(),
                    sum, payService, (int) (1000 + Math.random() * 8999),
                    mReceiptId, rfo, etDescription.getText().toString(),isCardPayment);

            final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Simple_Light);
            String message = getString(R.string.dialog_confirm_payment_msg);
            // A checked card payment swaps in the card-specific confirmation text.
            if (isCardPayment > 0) {
                message = getString(R.string.dialog_confirm_payment_msg_card);
            }
            final Dialog dialog = builder.message(message)
                    .title("")
                    .positiveAction(getString(R.string.dialog_positive))
                    .negativeAction(getString(R.string.dialog_negative))
                    .build(FlatDepositActivity.this);
            final String amount = String.valueOf(sum);
            dialog.positiveActionClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Progress stays up while the save runs; loadPayments or the printer check
                    // later restores the form or closes the screen.
                    show(SHOW_PROGRESS);
                    UserSettings user = FlatDepositActivity.this.getLoggedUser().getSettings();
                    paymentAccepted(user);
                }
            });
            dialog.negativeActionClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void paymentAccepted(final UserSettings user) {
        int printerType = user.getPrinterType();
        // Any printer type other than NONE means a receipt will be printed after saving.
        final boolean print = printerType != UserSettings.MOBILE_PRINTER_TYPE_NONE;

        // The printer is checked only when printing with a connection mode above 0; a failure
        // stops before anything is saved and brings back the form for another try.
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

    private void print() {
        // The payment is wrapped in a one-element list because the receipt builder and the print
        // fragment take a list.
        final List<Payment> payments = new ArrayList<>();
        payments.add(mPayment);
        User mUser = AppPreferences.getUser(this);
        // A connection mode above 0 prints here directly. Otherwise PaymentPrintFragment prints,
        // and the Callback methods below finish on success and on failure alike.
        if (mUser.getSettings().getConnectionMode() > 0) {
            try {
                final Calendar calendar = Calendar.getInstance();
                final String currency = mUser.getSettings().getCurrentCurrency();
                // The POI comes from the flat's POI id, replacing any value set by
                // DepositsFragment.
                mSelectedPoi = POI.findById(mFlat.getPoiId());
                String receiptText = PrinterManager.getReceipHTML(mUser.getSettings(), mSelectedPoi, mFlat, payments, mReceiptId);
                // Stores an invoice under the receipt id, titled with the flat name and the amount
                // formatted by mFormatter plus the currency, together with the current time and
                // the receipt HTML that is then printed.
                new Invoice(mReceiptId, String.format("%s, Сумма: %s " + currency,
                        mFlat.getAdapterName(), mFormatter.format(mPayment.getAmount())), calendar.getTimeInMillis(), receiptText).saveAsync(null);
                PrinterManager.printReceip(receiptText);
            } catch (Exception e) {
                LogUtil.logException(BASIC_TAG, e);
                Util.showNotification(this, getString(R.string.toast_failed_printing));
                show(SHOW_RESULT);
            } finally {
                finish();
            }
        } else {
            // The fragment is added without a container and gets the receipt id, flat id, payment
            // list and description; it reports back through the Callback methods below.
            getFragmentManager().beginTransaction()
                    .add(PaymentPrintFragment.getInstance(mReceiptId,
                            mFlatId, payments, etDescription.getText().toString()), PaymentPrintFragment.BASIC_TAG)
                    .commit();
        }
    }

    @Override
    public void onPrintJobStarted() {
        // The start and load callbacks only log; the screen stays open until the job completes or
        // fails.
        LogUtil.log(BASIC_TAG, "onPrintJobStarted");
    }

    @Override
    public void onPrintJobLoaded() {
        LogUtil.log(BASIC_TAG, "onPrintJobLoaded");
    }

    @Override
    public void onPrintJobCompleted() {
        LogUtil.log(BASIC_TAG, "onPrintJobCompleted");
        // Closing the screen ends the flow once the fragment has printed.
        finish();
    }

    /**
     * The deposit is already saved, so the form does not come back: paying again would save it
     * twice under the same receipt id.
     */
    @Override
    public void onPrintJobFailed() {
        LogUtil.log(Log.ERROR, BASIC_TAG, "onPrintJobFailed");
        Util.showNotification(this, getString(R.string.toast_failed_printing));
        finish();
    }

    private void loadPayments(final boolean print) {

        // A log tag combining the class tag and the method name, used for the print-flag log line.
        final String TAG = Util.stringsToPath(BASIC_TAG, "loadPayments");
        final List<Payment> payments = new ArrayList<>();
        payments.add(mPayment);

        // onComplete reads successSaved, which only setResult sets and which starts false, so a
        // save that never reports success counts as failed.
        new SavePaymentsTask(payments, new SimpleTask.SimpleCallback<Void>() {
            private boolean successSaved;

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Void results) {
                if (!successSaved) {
                    // Nothing was stored, so the form comes back for another try.
                    Util.showLongNotification(FlatDepositActivity.this, "Грешка !!!. Възникна грешка.");
                    show(SHOW_RESULT);
                    return;
                }

                // On success the user is notified, the upload service starts, the payment counter
                // goes up, and the flow either prints or closes the screen.
                Util.showLongNotification(FlatDepositActivity.this,
                        getString(R.string.toast_success_load_payment));
                startService(UploadPaymentsService.getIntent(FlatDepositActivity.this));

                LogUtil.log(TAG, String.format("print: %s", print));

                AppPreferences.increasePaymentCounter(FlatDepositActivity.this);

                if (print) {
                    FlatDepositActivity.this.print();
                } else {
                    FlatDepositActivity.this.finish();
                }
            }

            @Override
            public void setResult(boolean success) {
                successSaved = success;
            }
        }).execute();
    }
}
