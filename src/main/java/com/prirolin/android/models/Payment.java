/*
 * Records a payment of one of two types, debt or deposit, as a Sugar ORM row that Parceler can
 * also pass between Android components. The public create methods go through private createPayment
 * overloads. These stamp the current time into date and into the text transaction id. The create
 * methods then add type-specific fields, such as the debt's name and invoice id, or a deposit
 * description. Static queries load payments by type and flat, count them overall or per flat, or
 * list them all. Every query except findAll also has a SimpleTask variant that returns its result
 * through a callback.
 */
package com.prirolin.android.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.prirolin.android.tasks.abstracts.SimpleTask;

import java.util.List;

import org.parceler.Parcel;

/**
 * Payment model
 */

@SuppressWarnings("unused")
@Parcel public class Payment extends SugarRecord {
    /**
     * Stored in the type column and matched by findByTypeAndFlat. createDebtPayment sets 1, and
     * both createDepositPayment overloads set 2.
     */
    public static final int TYPE_DEBT = 1;
    public static final int TYPE_DEPOSIT = 2;

    private long flatId;

    private long userId;

    private double amount;
    private long date;
    private String descr;
    private String userDescr;
    private int type;
    private String trnTextId;
    private long trnId;
    private long debtId;
    private String receiptId;

    public int getCardPayment() {
        return cardPayment;
    }

    public void setCardPayment(int cardPayment) {
        this.cardPayment = cardPayment;
    }

    private int cardPayment;

    @Ignore private boolean isChecked = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * There is no setter here, so the value comes from a stored row or from unparcelling.
     */
    public long getTrnId() {
        return trnId;
    }

    public String getTrnTextId() {
        return trnTextId;
    }

    public void setTrnTextId(String trnTextId) {
        this.trnTextId = trnTextId;
    }

    public long getFlatId() {
        return flatId;
    }

    public void setFlatId(long flatId) {
        this.flatId = flatId;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDebtId() {
        return debtId;
    }

    public void setDebtId(long debtId) {
        this.debtId = debtId;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    private int fro;

    public int getFro() {
        return fro;
    }

    public void setFro(int fro) {
        this.fro = fro;
    }

    public String getUserDescr() {
        return userDescr;
    }

    public void setUserDescr(String userDescr) {
        this.userDescr = userDescr;
    }

    public static String createTransactionId(long timestamp, long userId, int randomNumber) {
        // Joins the three numbers as decimal text with no separator. For example, timestamp 1700,
        // userId 42 and randomNumber 7 give "1700427".
        return timestamp + "" + userId + "" + randomNumber;
    }

    /**
     * Create payment
     *
     * @param type         Payment type
     * @param flatId       Flat id
     * @param userId       User id
     * @param amount       Amount
     * @param randomNumber Random number
     * @param receiptId    Receipt identifier
     * @param cardPayment вид платежа
     * @return Payment
     */
    private static Payment createPayment(int type, long flatId, long userId, double amount, int randomNumber, String receiptId,int cardPayment) {
        Payment payment = new Payment();
        // Read once, so that date and the transaction id carry the same millisecond value.
        long currTime = System.currentTimeMillis();
        payment.setType(type);
        payment.setFlatId(flatId);
        payment.setUserId(userId);
        payment.setAmount(amount);
        payment.setDate(currTime);
        payment.setTrnTextId(createTransactionId(currTime, userId, randomNumber));
        payment.setReceiptId(receiptId);
        payment.setCardPayment(cardPayment);

        return payment;
    }

    /**
     * Same as the overload above, plus fro. The other overload leaves fro at 0.
     */
    private static Payment createPayment(int type, long flatId, long userId, double amount, int randomNumber, String receiptId, int fro,int cardPayment) {
        Payment payment = new Payment();
        long currTime = System.currentTimeMillis();
        payment.setType(type);
        payment.setFlatId(flatId);
        payment.setUserId(userId);
        payment.setAmount(amount);
        payment.setDate(currTime);
        payment.setTrnTextId(createTransactionId(currTime, userId, randomNumber));
        payment.setReceiptId(receiptId);
        payment.setFro(fro);
        payment.setCardPayment(cardPayment);
        return payment;
    }

    /**
     * Create debt payment
     *
     * @param debt         Debt
     * @param userId       User id
     * @param amount       Amount
     * @param randomNumber Random number
     * @param receiptId    Receipt identifier
     * @return Payment
     */
    public static Payment createDebtPayment(Debt debt, long userId, double amount, int randomNumber, String receiptId) {
        // Debt payments pass 0 as cardPayment and leave fro and userDescr unset. The flat id,
        // descr and debtId are copied from the Debt's flat id, name and invoice id.
        Payment payment = createPayment(TYPE_DEBT, debt.getFlatId(), userId, amount, randomNumber, receiptId,0);
        payment.setDescr(debt.getName());
        payment.setDebtId(debt.getInvoiceID());
        return payment;
    }

    /**
     * Create deposit payment
     *  @param flatId       Flat id
     * @param userId       User id
     * @param amount       Amount
     * @param descr        Transaction description
     * @param randomNumber Random number
     * @param receiptId    Receipt identifier
     * @param cardPayment  Payment kind
     */
    public static Payment createDepositPayment(long flatId, long userId, double amount, String descr, int randomNumber, String receiptId,int cardPayment) {
        // Unlike the overload below, this one leaves fro at 0 and userDescr null.
        Payment payment = createPayment(TYPE_DEPOSIT, flatId, userId, amount, randomNumber, receiptId,cardPayment);
        payment.setDescr(descr);
        return payment;
    }

    public static Payment createDepositPayment(long flatId, long userId, double amount, String descr, int randomNumber, String receiptId, int fro, String userDescr,int cardPayment) {
        // The extended deposit also records fro and userDescr next to descr.
        Payment payment = createPayment(TYPE_DEPOSIT, flatId, userId, amount, randomNumber, receiptId, fro,cardPayment);
        payment.setDescr(descr);
        payment.setUserDescr(userDescr);
        return payment;
    }

    public static List<Payment> findByTypeAndFlat(int type, long flatId) {
        // Sugar ORM maps flatId to the flat_id column, and both values are bound as strings. For
        // example, type 2 and flat 5 select the deposit rows of flat 5.
        return SugarRecord.find(Payment.class, "type = ? AND flat_id = ?", String.valueOf(type), String.valueOf(flatId));
    }

    public static void findByTypeAndFlat(final int type, final long flatId, SimpleTask.SimpleCallback<List<Payment>> callback) {
        new SimpleTask<Void, List<Payment>>(callback) {
            @Override
            protected List<Payment> doInBackground(Void... params) {
                return findByTypeAndFlat(type, flatId);
            }
        }.execute();
    }

    public static boolean hasPayments() {
        // True when the table has at least one row, of any type or flat.
        return SugarRecord.count(Payment.class) > 0;
    }

    public static void hasPayments(SimpleTask.SimpleCallback<Boolean> callback) {
        new SimpleTask<Void, Boolean>(callback) {
            @Override
            protected Boolean doInBackground(Void... params) {
                return hasPayments();
            }
        }.execute();
    }

    public static boolean hasPayments(long flatId) {
        // Per-flat version that counts only rows whose flat_id equals the argument, e.g. "5" for
        // flat 5.
        return SugarRecord.count(Payment.class, "flat_id = ?", new String[]{String.valueOf(flatId)}) > 0;
    }

    public static void hasPayments(final long flatId, SimpleTask.SimpleCallback<Boolean> callback) {
        // flatId is final so the anonymous task can capture it. The Boolean reaches the caller
        // only through the callback.
        new SimpleTask<Void, Boolean>(callback) {
            @Override
            protected Boolean doInBackground(Void... params) {
                return hasPayments(flatId);
            }
        }.execute();
    }

    public static List<Payment> findAll() {
        // Returns every row, unfiltered and in the order the ORM gives, with no callback variant.
        return SugarRecord.listAll(Payment.class);
    }

}
