/*
 * Finds a paired Bluetooth receipt printer, keeps one connection to it, and builds the tagged text
 * for receipts and debt reminders. Static fields hold the chosen device, its RFCOMM socket and the
 * Printer wrapper, so every caller in the process shares one connection. initDevice picks the
 * device, initSocket connects and wraps the socket, and checkPrinter runs whichever of these is
 * needed before it beeps and reads the status. The text builders pick office details from the POI
 * or the user settings, add payment lines from getAmount, and pass the result through HtmlCompat.
 * printToPrinter uses the printer field without a null check, so each print path calls
 * checkPrinter first.
 */
package com.prirolin.android.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.v4.text.HtmlCompat;

import com.mirivo.printer.Printer;
import com.mirivo.printer.ProtocolAdapter;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Payment;
import com.prirolin.android.models.UserSettings;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PrinterManager {

    /**
     * Built only by initSocket. It is set to null by clear, by initDevice and at the start of each
     * initSocket attempt, so a failed connection leaves it null.
     */
    public static Printer printer;
    public static String TAG_LOG = "PrinterManager";
    public static String GENERAL_ERROR = "500";
    private static BluetoothSocket bluetoothSocket = null;
    private static BluetoothDevice mmDevice;
    public static String CURRENCY_EUR = "EUR";
    public static String CURRENCY_LEV = "лв.";
    public static double CURRENCY_LEV_EUR_RATE = 1.95583;
    /**
     * The pattern "#.##" prints at most two decimals and drops trailing zeros, so 12.50 prints as
     * "12.5" and 3.0 as "3". The decimal separator comes from the default locale.
     */
    private static DecimalFormat mFormatter = new DecimalFormat("#.##");
    public static volatile int nextUNP = 0;
    public static volatile String lastSerialNum = null;

    /**
     * Resets all connection state, so the next checkPrinter call finds the device and connects
     * again from the start.
     */
    public static void clear() {
        mmDevice = null;
        lastSerialNum = null;
        closeSocket();
        // closeSocket must run before this line, or the open connection would be dropped without
        // being closed.
        bluetoothSocket = null;
        printer = null;
    }

    /**
     * Closes the socket if there is one; a failure to close is only logged.
     */
    private static void closeSocket() {
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                LogUtil.logException(TAG_LOG, e);
            }
        }
    }

    /**
     * Only bonded devices are scanned, and no discovery is started. The first device whose name
     * contains either model string is chosen. If none matches, a PrinterException is thrown. The
     * socket field is set to null without closing it, so the retry paths call closeSocket before
     * they call this method.
     */
    public static void initDevice() throws PrinterException {
        // paired devices
        printer = null;
        mmDevice = null;
        bluetoothSocket = null;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bt : pairedDevices) {

            // A device whose name is not known yet is skipped.
            if (bt.getName() == null) {
                continue;
            }

            // The iteration order of the set decides which device is chosen when more than one
            // matching printer is paired.
            if (bt.getName().contains("DPP-250")) {
                LogUtil.log(TAG_LOG, "Device found " + bt.getName());
                // Discovery is cancelled because an active scan slows down the RFCOMM connect in
                // initSocket.
                mBluetoothAdapter.cancelDiscovery();
                mmDevice = bt;
                break;
            }

            if (bt.getName().contains("DPP-350")) {
                LogUtil.log(TAG_LOG, "Device found " + bt.getName());
                mBluetoothAdapter.cancelDiscovery();
                mmDevice = bt;
                break;
            }
        }


        if (mmDevice == null) {
            throw new PrinterException("Принтерът не е намерен. Уверете, че  Bluetooth-а е включен.");
        }
    }

    /**
     * Connects to the first service UUID the device reports and wraps the connection in a Printer.
     * Any exception, including a null device or an empty UUID array, leads to the retry path.
     * Starting from 1, a failure at numTry 1 retries with 2, a failure at 2 retries with 3, and a
     * failure at 3 throws "Мрежова грешка 0", which gives three attempts in all. An exception
     * thrown by initDevice inside the catch block propagates directly.
     */
    public static void initSocket(int numTry) throws PrinterException {
        try {
            printer = null;
            UUID deviceUUID = UUID.fromString(mmDevice.getUuids()[0].toString());
            bluetoothSocket = mmDevice.createRfcommSocketToServiceRecord(deviceUUID);

            // A newly created socket is not connected yet, so connect normally runs here and
            // blocks until it succeeds or throws.
            if (!bluetoothSocket.isConnected()) {
                bluetoothSocket.connect();
            }

            ProtocolAdapter mProtocolAdapter = new ProtocolAdapter(bluetoothSocket.getInputStream(), bluetoothSocket.getOutputStream());

            // When the protocol layer is active, the printer is reached through channel 1.
            // Otherwise the raw streams of the adapter are used directly.
            if (mProtocolAdapter.isProtocolEnabled()) {
                ProtocolAdapter.Channel mPrinterChannel = mProtocolAdapter.getChannel(1);
                printer = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
            } else {
                // Open raw device printer channel
                printer = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
            }

        } catch (Exception e) {
            LogUtil.logException(TAG_LOG, e);
            if (numTry >= 3) {
                throw new PrinterException("Мрежова грешка 0");
            } else {

                // The old socket is closed here because initDevice replaces the reference without
                // closing it.
                closeSocket();
                LogUtil.log(TAG_LOG, "re-initSocket  " + numTry);
                initDevice();
                initSocket(numTry + 1);
            }
        }
    }


    /**
     * Works in three phases: make sure a device is known, make sure a connected socket exists,
     * then beep and check the status. numTry counts attempts of the last phase only. With 1, the
     * first IOException reconnects and recurses with 2, and a second IOException throws "Мрежова
     * грешка 1". printInvoice passes 2, so its first IOException throws at once.
     */
    public static void checkPrinter(int numTry) throws Exception {

        try {
            if (mmDevice == null || mmDevice.getAddress() == null) {
                initDevice();
            }
        } catch (Throwable e) {
            LogUtil.logException(TAG_LOG, e);
            initDevice();
        }

        try {
            // The socket is rebuilt when it is missing, not connected, or has no remote device.
            if (bluetoothSocket == null || !bluetoothSocket.isConnected() || bluetoothSocket.getRemoteDevice() == null) {

                if (bluetoothSocket != null)
                    bluetoothSocket.close();

                initSocket(1);
            }

        } catch (Throwable e) {
            // Exceptions from initSocket are logged and swallowed here. initSocket clears printer
            // before each attempt, so a failed connect leaves printer null and the check below
            // reports it.
            LogUtil.logException(TAG_LOG, e);
            closeSocket();
        }

        if (printer == null) {
            throw new PrinterException("Мрежова грешка: Принтерът не може да бъде намарен");
        }

        try {
            LogUtil.log(TAG_LOG, "Going to beep");
            printer.beep();
            checkLastStatus();
        } catch (IOException e) {
            LogUtil.logException(TAG_LOG, e);
            if (numTry >= 2) {
                throw new PrinterException("Мрежова грешка 1");
            } else {

                // The retry connects again here and then recurses. The nested call finds the new
                // socket connected and goes straight to the beep.
                closeSocket();
                LogUtil.log(TAG_LOG, "re-checkPrinter  " + numTry);
                initDevice();
                initSocket(1);
                checkPrinter(numTry + 1);
            }
        } catch (Exception e) {
            // Exceptions other than IOException, such as a failed status check, are logged and
            // rethrown unchanged.
            LogUtil.logException(TAG_LOG, e);
            throw e;
        } catch (Throwable e) {
            LogUtil.logException(TAG_LOG, e);
            throw new PrinterException("Обща мрежова грешка 1");
        }
    }


    /**
     * Resets the printer, sets the origin and line spacing, prints the tagged text, feeds paper
     * and flushes the buffered output. It returns the same string it was given.
     */
    public static String printToPrinter(String printString) throws Exception {
        printer.reset();
        printer.setPageXY(1, 1);
        printer.setLineSpace(7);
        // The text is encoded as CP1251, a Cyrillic code page. Characters outside that page cannot
        // be printed as they are.
        printer.printTaggedText(printString, "CP1251");
        printer.feedPaper(110);
        printer.flush();
        return printString;
    }

    /**
     * Builds the text for one receipt per configured ticket, without printing it. A count of zero
     * or less becomes 1, so a setting of 3 gives one original followed by two copies. The Calendar
     * is read once, so every copy shows the same time. No custom description is passed, so that
     * section stays empty.
     */
    public static String getReceipHTML(
            UserSettings user,
            POI mPoi,
            Flat mFlat,
            List<Payment> payments,
            String mReceiptId

    ) throws Exception {
        int numOfTickets = user.getNumberOfTickets();
        Calendar calendar = Calendar.getInstance();
        if (numOfTickets <= 0) {
            numOfTickets = 1;
        }
        String printString = "";

        // the first ticket is the original, the rest are copies
        for (int i = 0; i < numOfTickets; i++) {
            printString += getPrintString(user, calendar, i == 0, mPoi, null, mReceiptId, mFlat, payments);
        }
        // fromHtml turns entities such as &nbsp; into plain characters. The {…} printer tags are
        // not HTML, so they pass through to printTaggedText.
        return HtmlCompat.fromHtml(printString, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Connects if needed and then prints the text as given, with no HTML conversion of its own.
     */
    public static String printReceip(String printString) throws Exception {
        PrinterManager.checkPrinter(1);
        return printToPrinter(printString);
    }

    /**
     * Connects before any text is built, so a connection failure stops the reminder before
     * formatting starts. Each Debt becomes a Payment that holds only its amount and name, so
     * getAmount can list debts the same way it lists payments.
     */
    public static String printReminder(
            UserSettings user,
            POI mPoi,
            Flat mFlat,
            List<Debt> debts


    ) throws Exception {

        PrinterManager.checkPrinter(1);
        List<Payment> payments = new ArrayList<>();
        for (Debt d : debts) {
            Payment p = new Payment();
            p.setAmount(d.getDebt());
            p.setDescr(d.getName());
            payments.add(p);
        }
        Calendar calendar = Calendar.getInstance();
        // A reminder is a single ticket, converted from HTML and printed in one step.
        return printToPrinter(HtmlCompat.fromHtml(getReminderPrintString(user, calendar, mPoi, mFlat, payments), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());

    }

    /**
     * Passing 2 gives the beep and status phase a single attempt.
     */
    public static String printInvoice(String text) throws Exception {
        PrinterManager.checkPrinter(2);
        return printToPrinter(text);
    }

    /**
     * Each office field prefers the POI value when Util.isStringNotNull accepts it, and otherwise
     * falls back to the user settings. A null result then becomes an empty string. The phone gets
     * the "тел." prefix only when it is non-null. The output uses the printer's brace tags, such
     * as {br}, {center}, {b} and {reset}, which printTaggedText reads.
     */
    private static String getPrintString(
            UserSettings us,
            Calendar calendar,
            boolean original,
            POI mPoi,
            String customDesciption,
            String mReceiptId,
            Flat mFlat,
            List<Payment> payments) {

        String companyName = "";
        if (Util.isStringNotNull(mPoi.getOffice_company_name())) {
            companyName = mPoi.getOffice_company_name();
        } else {
            companyName = us.getCompName();
        }
        companyName = companyName == null ? "" : companyName;

        String companyAddress = "";
        if (Util.isStringNotNull(mPoi.getOffice_company_address())) {
            companyAddress = mPoi.getOffice_company_address();
        } else {
            companyAddress = us.getCompAddress();
        }
        companyAddress = companyAddress == null ? "" : companyAddress;

        String companyPhone = "";
        if (Util.isStringNotNull(mPoi.getOffice_phone())) {
            companyPhone = mPoi.getOffice_phone();
        } else {
            companyPhone = us.getCompPhone();
        }
        companyPhone = companyPhone == null ? "" : "тел." + companyPhone;

        String companyIban = mPoi.getOffice_bank_iban();
        companyIban = companyIban == null ? "" : companyIban;

        String customText = mPoi.getText();
        customText = customText == null ? "" : customText;

        String globalCustomText = us.getCompanyCustomText();
        globalCustomText = globalCustomText == null ? "" : globalCustomText;


        customDesciption = customDesciption == null ? "" : customDesciption;

        String headerString = getReceiptHeader(us);
        // For this one client id, the header is left out whatever getReceiptHeader returns.
        if (us.getClientsId() == 1250L) {
            headerString = "";
        }
        String numberString = "Ап. № " + mFlat.getNumberNew() + "{br}";
        String pmClinetIdentifierString = "Домоуправител: " + us.getClientsId() + "{br}";

        String toEC = "към ЕС";

        // When the app type is positive, the header, the apartment-number line, the manager-id
        // line and the "към ЕС" suffix of the title are all left out.
        if (us.getAppType() > 0) {
            headerString = "";
            numberString = "";
            pmClinetIdentifierString = "";
            toEC = "";
        }

        // The parts are printed in this order: header, receipt id, company block, address and flat
        // block, title with original or copy, payment lines, description, portal URL with login
        // details, IBAN, custom texts, date, cashier, office and blank lines for a signature. The
        // pairs of &nbsp; become non-breaking spaces after fromHtml.
        String returnString =

                headerString +

                        "{reset}{center}" + mReceiptId + "{br}{reset}{center}"

                        + companyName + "{br}"
                        + companyAddress + "{br}"
                        + companyPhone + "{br}"
                        + "--------------------------------{br}"

                        + (mPoi.getAddress() != null ? mPoi.getAddress() : "") + "{br}"
                        + (mFlat.getName() != null ? mFlat.getName() : "") + "{br}"
                        + numberString
                        + "Аб. № " + mFlat.getFlatId()

                        + "{br}--------------------------------{br}"
                        + "{center}{b}ПЛАТЕНИ СУМИ "
                        + toEC
                        + "{/b}{br}"
                        + "{center}{b}РАЗПИСКА - " + (original ? "ОРИГИНАЛ" : "КОПИЕ") + "{/b}{br}"
                        + "{reset}--------------------------------{br}"
                        + getAmount(payments, us)
                        + "--------------------------------{br}"
                        + customDesciption
                        + "{br}"
                        + "Следете вашите задължения на{br}"
                        + getUrl(us) + "{br}"
                        + pmClinetIdentifierString
                        + "Аб. №: "
                        + mFlat.getFlatId()
                        + "{br}"
                        + "Парола: " + (mFlat.getPassword() != null ? mFlat.getPassword() : "") + "{br}"
                        + "IBAN:" + companyIban
                        + "{br}--------------------------------{br}"
                        + customText + "{br}"
                        + globalCustomText + "{br}"

                        + "--------------------------------{br}"
                        + "Дата:" + getDate(calendar)
                        + "{br}Б Л А Г О Д А Р И М&nbsp;&nbsp;В И!{br}"
                        + "Касиер: "
                        + us.getOperatorId()
                        + "# " + (us.getOperatorName() != null ? us.getOperatorName() : "")
                        + "{br}"
                        + "{center}" + mPoi.getOffice_company()
                        + "{br}"
                        + "Подпис:{br}{br}{br}"
                        + "{center}{b}Продукт на vendor.example{/b}{br}{reset}{br}";


        return returnString;
    }

    /**
     * Uses the same field fallbacks and app-type and client-id overrides as getPrintString. The
     * layout differs: the reminder title comes before the header, separators are one dash shorter,
     * there is no receipt id or original/copy marker, the amounts heading reads "ДЪЛЖИМИ СУМИ",
     * and there are no signature lines.
     */
    private static String getReminderPrintString(UserSettings us, Calendar calendar, POI mPoi, Flat mFlat, List<Payment> payments) {
        String companyName = "";
        if (Util.isStringNotNull(mPoi.getOffice_company_name())) {
            companyName = mPoi.getOffice_company_name();
        } else {
            companyName = us.getCompName();
        }
        companyName = companyName == null ? "" : companyName;

        String companyAddress = "";
        if (Util.isStringNotNull(mPoi.getOffice_company_address())) {
            companyAddress = mPoi.getOffice_company_address();
        } else {
            companyAddress = us.getCompAddress();
        }
        companyAddress = companyAddress == null ? "" : companyAddress;

        String companyPhone = "";
        if (Util.isStringNotNull(mPoi.getOffice_phone())) {
            companyPhone = mPoi.getOffice_phone();
        } else {
            companyPhone = us.getCompPhone();
        }
        companyPhone = companyPhone == null ? "" : "тел." + companyPhone;

        String companyIban = mPoi.getOffice_bank_iban();
        companyIban = companyIban == null ? "" : companyIban;

        String customText = mPoi.getText();
        customText = customText == null ? "" : customText;

        String globalCustomText = us.getCompanyCustomText();
        globalCustomText = globalCustomText == null ? "" : globalCustomText;


        String headerString = getReceiptHeader(us);
        if (us.getClientsId() == 1250L) {
            headerString = "";
        }
        String numberString = "Ап. № " + mFlat.getNumberNew() + "{br}";
        String pmClinetIdentifierString = "Домоуправител: " + us.getClientsId() + "{br}";
        String toEC = "към ЕС";

        if (us.getAppType() > 0) {
            headerString = "";
            numberString = "";
            pmClinetIdentifierString = "";
            toEC = "";
        }

        String returnString =

                "{b}-------------------------------{/b}{br}{b}-------------------------------{/b}{br}{reset}{center}"
                        + "{b}НАПОМНЯНЕ ЗАДЪЛЖЕНИЯ " + toEC + "{/b}{br}"
                        + "-------------------------------{br}"
                        + headerString
                        + "{reset}{center}"
                        + companyName
                        + "{br}{reset}" + companyAddress + "{br}"
                        + companyPhone + "{br}"
                        + "-------------------------------{br}"

                        + (mPoi.getAddress() != null ? mPoi.getAddress() : "") + "{br}"
                        + (mFlat.getName() != null ? mFlat.getName() : "") + "{br}"
                        + numberString
                        + "Аб. № " + mFlat.getFlatId()

                        + "{br}-------------------------------{br}"
                        + "{center}{b}ДЪЛЖИМИ СУМИ " + toEC + "{/b}{br}"
                        + "{reset}-------------------------------{br}"
                        + getAmount(payments, us)
                        + "{reset}-------------------------------{br}"
                        + "Моля, погасете ги в кратък срок.{br}"
                        + "Следетe вашите задължения на{br}"
                        + getUrl(us) + "{br}"
                        + pmClinetIdentifierString
                        + "Аб. №: "
                        + mFlat.getFlatId()
                        + "{br}"
                        + "Парола:" + (mFlat.getPassword() != null ? mFlat.getPassword() : "") + "{br}"
                        + "IBAN:" + companyIban
                        + "{br}-------------------------------{br}"
                        + customText + "{br}"
                        + globalCustomText + "{br}"

                        + "-------------------------------{br}"
                        + "Дата:" + getDate(calendar)
                        + "{br}Б Л А Г О Д А Р И М&nbsp;&nbsp;В И!{br}"
                        + "Касиер: "
                        + us.getOperatorId()
                        + "# " + (us.getOperatorName() != null ? us.getOperatorName() : "")
                        + "{br}"
                        + "{center}" + mPoi.getOffice_company()
                        + "{br}{br}"
                        + "{center}{b}Продукт на vendor.example{/b}{br}{reset}{br}";


        return returnString;
    }


    /**
     * Fields are zero-padded as year-month-day hour:minute:second. Calendar.MONTH counts from
     * zero, so one is added to it.
     */
    private static String getDate(Calendar calendar) {

        String date = String.format("%d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));


        return date;
    }

    /**
     * Each payment gives two lines: its description, with " / " and the user text when that is not
     * blank, then the amount aligned right with the currency. A centred bold total follows. When
     * dual currency is on, the total is also shown in the other currency. A current currency of
     * "EUR" in any case is converted to лв. by multiplying, and any other currency is treated as
     * leva and divided.
     */
    private static String getAmount(List<Payment> mPayments, UserSettings us) {
        String paymentsStr = "";
        double total = 0.0;
        String currency = us.getCurrentCurrency();

        for (Payment payment : mPayments) {
            // The total adds up raw doubles. Binary rounding errors, such as 0.1 plus 0.2, stay in
            // the sum and are hidden only by the two-decimal formatter.
            total += payment.getAmount();

            String userDesc = "";
            if (payment.getUserDescr() != null && payment.getUserDescr().trim().length() > 0) {
                userDesc = " / " + payment.getUserDescr();
            }

            double amount = payment.getAmount();
            paymentsStr += String.format("{reset}%s %s{br}{right}%s " + currency + "{br}", payment.getDescr(), userDesc, mFormatter.format(amount));
        }

        String result = String.format("%s" + "{br}{center}{b}Тотал: %s " + currency + "{/b}{br}", paymentsStr, mFormatter.format(total));

        if (us.getShowDualCurrency() > 0) {
            double secondCurrencyAmount = 0;
            String secondTotalCurrency = null;
            if (CURRENCY_EUR.equalsIgnoreCase(currency)) {
                // EUR AND WE NEED TO ADD BGN
                secondCurrencyAmount = roundDouble(total * CURRENCY_LEV_EUR_RATE);
                secondTotalCurrency = CURRENCY_LEV;
            } else {
                // BGN AND WE NEED TO ADD EUR
                secondCurrencyAmount = roundDouble(total / CURRENCY_LEV_EUR_RATE);
                secondTotalCurrency = CURRENCY_EUR;
            }
            result += String.format("{reset}{br}Сума в %s - %s" + "{br}", secondTotalCurrency, mFormatter.format(secondCurrencyAmount));
            // This line is fixed text and does not come from CURRENCY_LEV_EUR_RATE.
            result += "1 EUR = 1.95583 BGN{br}";

        }
        return result;
    }

    /**
     * The BigDecimal is built from Double.toString, so it starts from the shortest decimal form,
     * not the exact binary value. For example, 2.675 becomes "2.675" and rounds HALF_UP to 2.68,
     * while new BigDecimal(2.675) would give 2.67.
     */
    public static Double roundDouble(Double val) {
        return new BigDecimal(val.toString()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A portal URL in the settings, when Util.isStringNotNull accepts it, is returned as it is.
     * Otherwise the default portal address gets the client id appended as the k parameter.
     */
    private static String getUrl(UserSettings mUser) {

        String cllientsPort = "clients.portal.example/a/?k=";
        if (mUser == null || !Util.isStringNotNull(mUser.getClientPortalUrl())) {
            cllientsPort += mUser.getClientsId();
        } else {
            cllientsPort = mUser.getClientPortalUrl();
        }
        return cllientsPort;
    }

    /**
     * getStatus is called with 7000 as its wait argument. Any status above zero throws, while zero
     * or a negative value passes.
     */
    public static void checkLastStatus() throws Exception {
        int status = printer.getStatus(7000);
        LogUtil.log(TAG_LOG, "################### printer status => " + status);


        if (status > 0) {
            throw new PrinterException("Printer not ready");
        }
    }

    /**
     * Both text builders call this method, then apply their own client-id and app-type rules,
     * which can still remove the header.
     */
    public static String getReceiptHeader(UserSettings us) {
        // There are three cases. A null setting gives the default title. A blank setting prints no
        // header. Any other value is printed centred. Both titles end with a line break.
        String headerString = "{reset}{center}ПРОФЕСИОНАЛЕН ДОМОУПРАВИТЕЛ{br}";
        if (us.getReceiptHeader() != null && us.getReceiptHeader().trim().length() > 0) {
            headerString = "{reset}{center}" + us.getReceiptHeader() + "{br}";
        } else if (us.getReceiptHeader() != null) {
            headerString = "";
        }
        return headerString;
    }

}
