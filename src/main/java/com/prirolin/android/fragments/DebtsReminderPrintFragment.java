/*
 * Builds a printable HTML debt reminder for one flat, with Bulgarian-language labels. getInstance
 * stores the flat id in the arguments. onActivityCreated reads it, creates the number formatter
 * and, when a user is stored, loads the Flat by id and then its POI. It then calls the inherited
 * print(true). getHtml, overridden here, assembles the HTML from the flat, the POI and the user
 * settings. A missing user, flat or POI reports onPrintJobFailed to mCallback instead.
 */
package com.prirolin.android.fragments;

import android.os.Bundle;

import com.prirolin.android.fragments.abstracts.APrintFragment;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.User;
import com.prirolin.android.models.UserSettings;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DebtsReminderPrintFragment extends APrintFragment {

    // region - constants
    public final static String BASIC_TAG = DebtsReminderPrintFragment.class.getName();
    /**
     * Bundle key that getInstance writes and initArgs reads.
     */
    private final static String KEY_FLAT_ID = "flat_id";
    // endregion

    // region - fields
    private long mFlatId;
    private Flat mFlat;
    private POI mPoi;
    /**
     * Set to "#.##", which prints at most two decimals and drops trailing zeros: 10.0 prints as
     * "10", 12.5 as "12.5" and 3.456 as "3.46".
     */
    private DecimalFormat mFormatter;
    private User mUser;
    // endregion

    // region - constructors
    public static DebtsReminderPrintFragment getInstance(long flatId) {
        DebtsReminderPrintFragment fragment = new DebtsReminderPrintFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_FLAT_ID, flatId);
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region - lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        initVariables();
        // Without a stored user, getHtml could not read settings, so the job fails before any
        // lookup.
        if (AppPreferences.hasUser(getActivity())) {
            mUser = AppPreferences.getUser(getActivity());
            loadData();
        } else {
            mCallback.onPrintJobFailed();
        }
    }
    // endregion

    // region - init
    private void initArgs() {
        // Relies on the fragment having been created through getInstance, which sets the
        // arguments.
        mFlatId = getArguments().getLong(KEY_FLAT_ID);
    }

    private void initVariables() {
        mFormatter = new DecimalFormat("#.##");
    }
    // endregion

    // region - load data
    private void loadData() {
        // The POI lookup is nested inside the flat's completion callback because it needs
        // mFlat.getPoiId(). print therefore runs only once mFlat and mPoi are both set.
        Flat.findById(mFlatId, true, new SimpleTask.SimpleCallback<Flat>() {
            @Override
            public void onStart() {
                if(mCallback != null){
                    mCallback.onPrintJobStarted();
                }
            }

            @Override
            public void onComplete(Flat res) {
                // A flat not found ends the job as failed and skips the POI lookup.
                if (res != null) {
                    mFlat = res;
                    POI.findById(mFlat.getPoiId(), new SimpleTask.SimpleCallback<POI>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(POI res) {
                            if (res != null) {
                                mPoi = res;
                                // At this point mUser, mFlat and mPoi are all set, and getHtml
                                // dereferences all three.
                                print(true);
                            } else {
                                if(mCallback != null){
                                    mCallback.onPrintJobFailed();
                                }
                            }
                        }

                        @Override
                        public void setResult(boolean success) {

                        }
                    });
                } else {
                    if(mCallback != null){
                        mCallback.onPrintJobFailed();
                    }
                }
            }

            @Override
            public void setResult(boolean success) {

            }
        });
    }
    // endregion

    // region - implementation
    @Override
    protected String getHtml() {
        UserSettings us = mUser.getSettings();
        // A fresh Calendar holds the current time, which is used for the date line.
        Calendar calendar = Calendar.getInstance();
        return getPrintString(us, calendar);
    }
    // endregion

    // region - print string
    private String getPrintString(UserSettings us, Calendar calendar){
        // Each company field prefers the POI's office value when Util.isStringNotNull accepts it,
        // otherwise the user settings value, and finally "" if that is null. For example, a POI
        // with no office name and settings holding "ABC" prints "ABC".
        String companyName;
        if(Util.isStringNotNull(mPoi.getOffice_company_name())){
            companyName = mPoi.getOffice_company_name();
        }else{
            companyName = us.getCompName();
        }
        if (companyName == null) {
            companyName = "";
        }

        String companyAddress;
        if (Util.isStringNotNull(mPoi.getOffice_company_address())) {
            companyAddress = mPoi.getOffice_company_address();
        } else {
            companyAddress = us.getCompAddress();
        }
        if (companyAddress == null) {
            companyAddress = "";
        }

        String companyPhone;
        if (Util.isStringNotNull(mPoi.getOffice_phone())) {
            companyPhone = mPoi.getOffice_phone();
        } else {
            companyPhone = us.getCompPhone();
        }
        if (companyPhone == null) {
            companyPhone = "";
        }else{
            // The prefix is added only when a phone exists, so a missing phone prints an empty div
            // instead of a bare prefix.
            companyPhone = "тел." + companyPhone;
        }

        String companyIban = mPoi.getOffice_bank_iban();
        if(companyIban == null){
            companyIban = "";
        }

        String customText = mPoi.getText();
        if (customText == null) {
            customText = "";
        }

        String globalCustomText = us.getCompanyCustomText();
        if(globalCustomText == null){
            globalCustomText = "";
        }

        // Gives the default title when the settings header is null, "" when it is blank, or the
        // custom text.
        String headerString = getReceiptHeader(us);
        // this client prints without a header
        if(us.getClientsId() == 1250L){
            headerString = "";
        }

        String numberString = "Ап. № " + mFlat.getNumberNew();
        String pmClinetIdentifierString = "Домоуправител: " + us.getClientsId();
        String toEC = "към ЕС";
        // A positive app type blanks the header, the flat number, the manager id line and the EC
        // suffix, leaving their divs empty.
        if(us.getAppType() > 0){
            headerString = "";
            numberString = "";
            pmClinetIdentifierString = "";
            toEC = "";
        }
        us.getCurrentCurrency();
        // Order of the layout: title, company block, address and flat block, debt lines from
        // getAmount, then a footer with the portal URL, IBAN, both custom texts, the date and the
        // operator. @page margin 0 and an 8pt font keep the output compact.
        String layoutString = "" +
/* start */
            "<!DOCTYPE html>\n" +
            "<html dir=\"ltr\" lang=\"en-US\">\n"+
            "  <head>\n" +
            "  <style type=\"text/css\">\n" +
            "    @page {\n" +
            "           margin: 0;\n" +
            "            }\n" +
            "div.content {\n" +
            " font-size: 8pt\n"+
            "  } \n\n" +
            "hr { \n"+
            "    background-color: #000;\n"+
            "    border-width: 1px;\n"+
            "}\n" +
            "  </style>\n" +
            "  </head>\n" +
            "  <body>\n" +
            "<div class=\"content\">\n" +
/* top */
            "<div><b>НАПОМНЯНЕ ЗАДЪЛЖЕНИЯ "+ toEC +"</b></div>\n" +
            "<div>-----------------------------------</div>\n" +
            "<div>"+ headerString +"</div>\n" +
            "<div>"+ companyName +"</div>\n" +
            "<div>"+ companyAddress +"</div>\n" +
            "<div>"+ companyPhone +"</div>\n" +
            "<div>"+ (us.getCompSite() != null ? us.getCompSite() : "") +"</div>\n" +
            "<div>-----------------------------------</div>\n" +
            "<div>"+ (mPoi.getAddress() != null ? mPoi.getAddress() : "") +"</div>\n" +
            "<div>"+ (mFlat.getName() != null ? mFlat.getName() : "") +"</div>\n" +
            "<div>"+ numberString +"</div>\n" +
            "<div>Аб. № "+ mFlat.getFlatId() +"</div>\n" +
            "<div>-----------------------------------</div>\n" +
            "<div>ДЪЛЖИМИ СУМИ "+ toEC +"</div>\n" +
            "<div>-----------------------------------</div>\n" +
/* debt items */
            getAmount(us) + /* end */
            "<div>-----------------------------------</div>\n" +
/* bottom */
            "<div>Моля, погасете ги в кратък срок.</div>\n" +
            "<div>Следетe вашите задължения на</div>\n" +
            "<div>"+ getUrl(us) +"</div>\n" +
            "<div>" + pmClinetIdentifierString + "</div>\n" +
            "<div>Аб. №: "+ mFlat.getFlatId() +"</div>\n" +
            "<div>IBAN:"+ companyIban +"</div>\n" +
            "<div>-----------------------------------</div>\n" +
            "<div>" + customText + "</div>\n" +
            "<div>" + globalCustomText + "</div>\n" +
            "<div>-----------------------------------</div>\n" +
            "<div>Дата:</div>\n" +
            "<div>"+ (getDate(calendar)) +"</div>\n" +
            "<div>Б Л А Г О Д А Р И М&nbsp;&nbsp;В И!</div>\n" +
            "<div>Касиер: "+ us.getOperatorId() +"# "+ (us.getOperatorName() != null ? us.getOperatorName() : "") +"</div>\n" +
            "<div>Продукт на vendor.example</div>\n" +
            "<br/></br/>\n" +
            "<hr noshade>\n" +
            "<br/><br/>\n" +
            "</div>\n" +
            "</body>\n" +
            "</html>";
        return layoutString;
    }
    // endregion

    // region - helpers
    private String getDate(Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. The format pads the fields, so month 3, day
        // 7 and hour 9 print as "03", "07" and "09".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String date = String.format("%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
        return date;
    }

    /**
     * Emits a name div and an amount div for each debt while summing the total. For example, debts
     * of 10 and 2.5 produce two pairs and "Тотал: 12.5" followed by the currency. A null or empty
     * debt list yields only the total line, showing 0.
     */
    private String getAmount(UserSettings us){
        String currency = us.getCurrentCurrency();

        String paymentsStr = "";
        double total = 0;
        if (Util.isListNotEmpty(mFlat.getDebts())) {
            for (Debt debt: mFlat.getDebts()) {
                total +=debt.getDebt();
                // debt string
                paymentsStr += String.format("<div>%s</div>\n" +
                    "<div>%s " + currency + "</div>\n",
                    debt.getName(),
                    mFormatter.format(debt.getDebt())
                );
            }
        }
        String result = String.format("%s<br/>\n<div><b>Тотал: %s " + currency + "</b></div>\n",paymentsStr,
            mFormatter.format(total));

        // extra currency amount
        if (us.getShowDualCurrency() > 0) {
            double secondCurrencyAmount;
            String secondTotalCurrency;
            // EUR is converted to LEV by multiplying by the rate. Any other currency is treated as
            // LEV and divided by the rate to get EUR. Both results go through roundDouble before
            // formatting.
            if (PrinterManager.CURRENCY_EUR.equalsIgnoreCase(currency)) {
                secondCurrencyAmount = PrinterManager.roundDouble(total * PrinterManager.CURRENCY_LEV_EUR_RATE);
                secondTotalCurrency  = PrinterManager.CURRENCY_LEV;
            } else {
                secondCurrencyAmount = PrinterManager.roundDouble(total / PrinterManager.CURRENCY_LEV_EUR_RATE);
                secondTotalCurrency  = PrinterManager.CURRENCY_EUR;
            }
            result += String.format("<div>Сума в %s - %s</div>\n",secondTotalCurrency, mFormatter.format(secondCurrencyAmount));
            result += "<div> 1 EUR = 1.95583 BGN</div>\n";
        }
        return result;
    }
    // endregion

    // region - static helpers
    private static String getUrl(UserSettings mUser) {
        // Uses the settings' portal URL when isStringNotNull accepts it. Otherwise it appends the
        // client id to the default address, so id 42 gives "clients.portal.example/a/?k=42".
        return mUser != null && Util.isStringNotNull(mUser.getClientPortalUrl())
            ? mUser.getClientPortalUrl()
            : "clients.portal.example/a/?k=" + mUser.getClientsId();
    }

    public static String getReceiptHeader(UserSettings us) {
        String headerString = "ПРОФЕСИОНАЛЕН ДОМОУПРАВИТЕЛ";
        // There are three cases: a null header keeps the default title, a whitespace-only header
        // such as "  " gives "", and any other header is returned untrimmed.
        if (us.getReceiptHeader() != null && us.getReceiptHeader().trim().length() > 0) {
            headerString = us.getReceiptHeader();
        } else if (us.getReceiptHeader() != null) {
            headerString = "";
        }
        return headerString;
    }
    // endregion

}
