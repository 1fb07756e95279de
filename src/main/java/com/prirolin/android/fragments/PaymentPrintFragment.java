/*
 * Builds and prints an HTML payment receipt for one flat. getInstance packs the receipt id, flat
 * id, payment list and an optional custom description into the fragment arguments.
 * onActivityCreated unpacks them and needs a non-empty payment list and a stored user. It then
 * looks up the Flat and, from it, the POI, asynchronously and in that order, and calls
 * print(false) only once both have been found. getHtml joins one receipt block per configured
 * copy, saves the result as an Invoice and returns it; started and failed states are reported
 * through mCallback.
 */
package com.prirolin.android.fragments;

import android.os.Bundle;

import com.prirolin.android.fragments.abstracts.APrintFragment;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.User;
import com.prirolin.android.models.UserSettings;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

public class PaymentPrintFragment extends APrintFragment {

    public static final String BASIC_TAG = PaymentPrintFragment.class.getName();
    private static final String KEY_FLAT_ID = "flat_id";
    private static final String KEY_RECEIPT_ID = "receipt_id";
    private static final String KEY_PAYMENTS = "payments";
    private static final String KEY_CUSTOM_DESCRIPTION = "custom_description";

    private String mReceiptId;

    private long mFlatId;

    private List<Payment> mPayments;

    private DecimalFormat mFormatter;

    /**
     * These stay null until loadData and onActivityCreated fill them, and getHtml and
     * getPrintString dereference them without checks, so printing depends on that loading having
     * finished first.
     */
    private POI mPoi;
    private Flat mFlat;
    private User mUser;

    /**
     * Null when getInstance received no description; getPrintString turns null into an empty
     * string.
     */
    private String customDesciption;

    /**
     * The payment list is wrapped with Parcels so it can travel in the Bundle. The description key
     * is only written when non-null, so initArgs then reads null for it.
     */
    public static PaymentPrintFragment getInstance(String receiptId, long flatId, List<Payment> payments, String customDesciption) {
        final PaymentPrintFragment fragment = new PaymentPrintFragment();

        final Bundle args = new Bundle();
        args.putString(KEY_RECEIPT_ID, receiptId);
        args.putLong(KEY_FLAT_ID, flatId);
        args.putParcelable(KEY_PAYMENTS, Parcels.wrap(payments));

        if (customDesciption != null) {
            args.putString(KEY_CUSTOM_DESCRIPTION, customDesciption);
        }

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initArgs();
        initVariables();

        // A null or empty payment list, or no stored user, fails the job at once without any
        // lookup; if mCallback is null, the failure goes unreported.
        if (Util.isListNotEmpty(mPayments) && AppPreferences.hasUser(getActivity())) {
            mUser = AppPreferences.getUser(getActivity());

            loadData();
        } else if (mCallback != null) {
            mCallback.onPrintJobFailed();
        }
    }

    private void initArgs() {
        final Bundle args = getArguments();

        mReceiptId = args.getString(KEY_RECEIPT_ID);
        mFlatId = args.getLong(KEY_FLAT_ID);
        mPayments = Parcels.unwrap(args.getParcelable(KEY_PAYMENTS));
        customDesciption = args.getString(KEY_CUSTOM_DESCRIPTION);
    }

    private void initVariables() {
        mFormatter = new DecimalFormat("#.##");
    }

    /**
     * Chains two lookups, the Flat by mFlatId and then the POI by that flat's poi id, so mPoi is
     * never loaded without mFlat. onPrintJobStarted fires from the Flat lookup's onStart, and a
     * null result at either step reports failure.
     */
    private void loadData() {
        Flat.findById(mFlatId, false, new SimpleTask.SimpleCallback<Flat>() {
            @Override
            public void setResult(boolean result) {

            }

            @Override
            public void onStart() {
                if (mCallback != null) {
                    mCallback.onPrintJobStarted();
                }
            }

            @Override
            public void onComplete(Flat res) {
                if (res != null) {
                    mFlat = res;
                    POI.findById(mFlat.getPoiId(), new SimpleTask.SimpleCallback<POI>() {
                        @Override
                        public void setResult(boolean result) {
                            // do nothing
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(POI res) {
                            if (res != null) {
                                mPoi = res;

                                print(false);
                            } else if (mCallback != null) {
                                mCallback.onPrintJobFailed();
                            }
                        }
                    });
                } else if (mCallback != null) {
                    mCallback.onPrintJobFailed();
                }
            }
        });
    }

    /**
     * The copy count comes from the user's settings, and zero or negative values become 1. For
     * example, 3 gives three blocks, the first marked original and the other two copies. One
     * Calendar instance serves every copy and the Invoice, so all of them carry the same
     * timestamp.
     */
    @Override
    protected String getHtml() {
        final UserSettings us = mUser.getSettings();
        final Calendar calendar = Calendar.getInstance();

        int numOfCopies = us.getNumberOfTickets();
        if(numOfCopies <= 0) {
            numOfCopies = 1;
        }

        String res = "";

        for (int i = 0; i < numOfCopies; i++) {
            res += getPrintString(us, calendar, i == 0);
        }

        final String currency = us.getCurrentCurrency();
        // The invoice description combines the flat's adapter name with the payment total
        // formatted like the receipt lines. The body is the full multi-copy HTML.
        Invoice invoice = new Invoice(
                mReceiptId,
                String.format("%s, Сума: %s " + currency, mFlat.getAdapterName(), mFormatter.format(getTotalAmount())),
                calendar.getTimeInMillis(),
                res);

        // Passing null as the callback means the outcome of this save is not observed here, and
        // the HTML is returned whether or not it succeeds.
        invoice.saveAsync(null);

        return res;
    }

    /**
     * Each company field takes the POI's office value when Util.isStringNotNull accepts it,
     * otherwise the user-settings value, and finally an empty string. The phone gets its "тел."
     * prefix only when some value exists.
     */
    private String getPrintString(UserSettings us, Calendar calendar, boolean original) {

        final String companyName = Util.isStringNotNull(mPoi.getOffice_company_name()) ? mPoi.getOffice_company_name() : us.getCompName();
        final String comName = companyName == null ? "" : companyName;
        final String companyAddress = Util.isStringNotNull(mPoi.getOffice_company_address()) ? mPoi.getOffice_company_address() : us.getCompAddress();
        final String comAddress = companyAddress == null ? "" : companyAddress;
        final String companyPhone = Util.isStringNotNull(mPoi.getOffice_phone()) ? mPoi.getOffice_phone() : us.getCompPhone();
        String comPhone = companyPhone == null ? "" : "тел." + companyPhone;

        String bankIban = mPoi.getOffice_bank_iban();
        bankIban = bankIban == null ? "" : bankIban;

        String custom1 = mPoi.getText();
        custom1 = custom1 == null ? "" : custom1;

        String custom2 = us.getCompanyCustomText();
        custom2 = custom2 == null ? "" : custom2;

        // This writes back to the field, so the null-to-empty replacement lasts for later copies
        // and later calls.
        customDesciption = customDesciption == null ? "" : customDesciption;

        // The header text from getReceiptHeader is cleared for one specific clients id.
        String udostoverenie = getReceiptHeader(us);
        if (us.getClientsId() == 1250) {
            udostoverenie = "";
        }

        String ap = "Ап. № " + mFlat.getNumberNew();
        String domoupravitel = "Домоуправител: " + us.getClientsId();
        String espString = "към ЕС";
        // An app type above 0 blanks the header, apartment, domoupravitel and "към ЕС" texts;
        // their divs still print, only empty.
        if (us.getAppType() > 0) {
            udostoverenie = "";
            ap = "";
            domoupravitel = "";
            espString = "";
        }

        // Values are concatenated into the markup as they are. The @page margin of 0 and the 8pt
        // content font set the printed layout, and the amounts block comes from getAmount and the
        // timestamp from getDate.
        return "<!DOCTYPE html>\n" + "<html dir=\"ltr\" lang=\"en-US\">\n" +
                "  <head>\n" +
                "  <style type=\"text/css\">\n" +
                "    @page {\n" +
                "           margin: 0;\n" +
                "            }\n" +
                "div.content {\n font-size: 8pt\n  } \n\n" +
                "hr { \n    background-color: #000;\n    border-width: 1px;\n}\n" +
                "  </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "<div class=\"content\">\n" +
                "<div>" + udostoverenie + "</div>\n" +
                "<div>" + mReceiptId + "</div>\n" +
                "<div>" + comName + "</div>\n" +
                "<div>" + comAddress + "</div>\n" +
                "<div>" + comPhone + "</div>\n" +
                "<div>" + (us.getCompSite() == null ? "" : us.getCompSite()) + "</div>\n" +
                "<div>-----------------------------------</div>\n" +
                "<div>" + (mPoi.getAddress() == null ? "" : mPoi.getAddress()) + "</div>\n" +
                "<div>" + (mFlat.getName() == null ? "" : mFlat.getName()) + "</div>\n" +
                "<div>" + ap + "</div>\n" +
                "<div>Аб. № " + mFlat.getFlatId() + "</div>\n" +
                "<div>-----------------------------------</div>\n" +
                "<div>ПЛАТЕНИ СУМИ " + espString + "</div>\n" +
                "<div>РАЗПИСКА - " + (original ? "ОРИГИНАЛ" : "КОПИЕ") + "</div>\n" +
                "<div>-----------------------------------</div>\n" +
                getAmount(us) +
                "<div>-----------------------------------</div>\n" +
                "<div>" + customDesciption + "</div>\n" +
                "<div>Следете вашите задължения на</div>\n" +
                "<div>" + getUrl(us) + "</div>\n" +
                "<div>" + domoupravitel + "</div>\n" +
                "<div>Аб. №: " + mFlat.getFlatId() + "</div>\n" +
                "<div>IBAN:" + bankIban + "</div>\n" +
                "<div>-----------------------------------</div>\n" +
                "<div>" + custom1 + "</div>\n" +
                "<div>" + custom2 + "</div>\n" +
                "<div>-----------------------------------</div>\n" +
                "<div>Дата:</div>\n" +
                "<div>" + getDate(calendar) + "</div>\n" +
                "<div>Б Л А Г О Д А Р И М&nbsp;&nbsp;В И!</div>\n" +
                "<div>Касиер: " + us.getOperatorId() + "# " + (us.getOperatorName() == null ? "" : us.getOperatorName()) + "</div>\n" +
                "<div>" + (mPoi.getOffice_company() == null ? "" : mPoi.getOffice_company()) + "</div>\n" +
                "<div>Подпис:</div>\n" +
                "<br/>\n" +
                "<br/>\n" +
                "<div>Продукт на software.example</div>\n" +
                "<br/><br/>\n" +
                "<hr noshade>\n" +
                "<br/><br/>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>";
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1; every field after the year is zero-padded to
     * two digits, so month index 0 with day 5 prints as "01-05".
     */
    private String getDate(Calendar calendar) {
        return String.format("%d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * Each payment adds a description div and an amount div, and the amounts are also summed for
     * the total line. The "#.##" pattern keeps at most two decimals and drops trailing zeros: 10.0
     * prints "10", 12.5 prints "12.5" and 3.456 prints "3.46".
     */
    private String getAmount(UserSettings us) {
        String paymentsStr = "";
        double total = 0;
        final String currency = us.getCurrentCurrency();

        for (Payment payment : mPayments) {
            total += payment.getAmount();
            paymentsStr += String.format("<div>%s</div>\n<div>%s " + currency + "</div>\n", payment.getDescr(), mFormatter.format(payment.getAmount()));
        }

        String result = String.format("%s<br/>\n<div>Тотал: %s " + currency + "</div>\n", paymentsStr, mFormatter.format(total));

        // Dual currency converts the total the other way from the current currency. For EUR
        // (case-insensitive), it multiplies by the PrinterManager rate and labels the result in
        // leva; for anything else, it divides and labels it EUR. The value is rounded by
        // roundDouble before formatting.
        if (us.getShowDualCurrency() > 0) {
            double calculatedCurrencyValue;
            String calculatedCurrencyType;

            if (PrinterManager.CURRENCY_EUR.equalsIgnoreCase(currency)) {
                calculatedCurrencyValue = PrinterManager.roundDouble(total * PrinterManager.CURRENCY_LEV_EUR_RATE);
                calculatedCurrencyType = PrinterManager.CURRENCY_LEV;
            } else {
                calculatedCurrencyValue = PrinterManager.roundDouble(total / PrinterManager.CURRENCY_LEV_EUR_RATE);
                calculatedCurrencyType = PrinterManager.CURRENCY_EUR;
            }

            result += String.format("<div>Сума в %s - %s</div>\n", calculatedCurrencyType, mFormatter.format(calculatedCurrencyValue));
            // This rate line is a fixed literal and does not follow the PrinterManager constant.
            result += "<div> 1 EUR = 1.95583 BGN</div>\n";
        }

        return result;
    }

    /**
     * Sums the same amounts as getAmount, but separately, for the Invoice description.
     */
    private double getTotalAmount() {
        double result = 0;
        for (Payment payment : mPayments) {
            result += payment.getAmount();
        }

        return result;
    }

    /**
     * Uses the portal URL from the settings when it is non-empty; otherwise it builds a default
     * URL ending in the clients id.
     */
    private static String getUrl(UserSettings mUser) {
        return (mUser != null && Util.isStringNotNull(mUser.getClientPortalUrl()) ? mUser.getClientPortalUrl() :
                "clients.portal.example/a/?k=" + mUser.getClientsId());
    }

    /**
     * Handles three cases. A null header gives the default text, a header with visible characters
     * is returned untrimmed, and a header that is empty or only whitespace (for example "  ")
     * gives an empty string.
     */
    public static String getReceiptHeader(UserSettings us) {

        String udostoverenie = "ПРОФЕСИОНАЛЕН ДОМОУПРАВИТЕЛ";
        if (us.getReceiptHeader() != null && us.getReceiptHeader().trim().length() > 0) {
            udostoverenie = us.getReceiptHeader();
        } else if (us.getReceiptHeader() != null) {
            udostoverenie = "";
        }

        return udostoverenie;
    }
}
