/*
 * Lists a flat's debts as rows in which the user picks which debts to pay and how much of each.
 * The constructor builds one Payment per debt, so mPayments and mDebts stay index-aligned and
 * every position lookup reads both lists. Row edits flow back into that shared payment list: the
 * amount field writes a capped amount and the checkbox writes the checked flag. Each change calls
 * Callback.onAmountUpdated, so the owner can reread getTotalAmount or getPayments.
 */
package com.prirolin.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.Payment;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FlatDebtsAdapter extends RecyclerView.Adapter{

    public final static String BASIC_TAG=FlatDebtsAdapter.class.getName();

    private Context mContext;
    private Flat mFlat;
    private long mUserId;
    private List<Debt> mDebts;
    private List<Payment> mPayments;
    private LayoutInflater mInflater;
    private String mDebtStr;
    private DecimalFormat mFormatter;
    private Callback mCallback;
    private String currencyStr;



    public FlatDebtsAdapter(Context context, Flat flat,long userId, String receiptId,String currency, Callback callback){
        mContext=context;
        mFlat=flat;
        mUserId=userId;
        mDebts=mFlat.getDebts();
        mInflater=LayoutInflater.from(mContext);
        mDebtStr=mContext.getString(R.string.tv_debt);
        mFormatter=new DecimalFormat("#.##");
        mCallback=callback;
        currencyStr=currency;
        mPayments=new ArrayList<>();

        //creating a payment for each debt, numbered from a random start
        if(Util.isListNotEmpty(mDebts)){
            int MINIMUM_NUMBER=1000;
            int MAXIMUM_NUMBER=9000;
            // Math.random() is in [0,1), so the start number falls in 1000..8999; a draw of 0.5
            // gives 0.5*8000+1000 = 5000. Debt i then gets start+i, so three debts get 5000, 5001
            // and 5002.
            int number=(int)(Math.random() * (MAXIMUM_NUMBER - MINIMUM_NUMBER)) + MINIMUM_NUMBER;
            for(int i=0, l=mDebts.size(); i<l; i++){
                Debt debt=mDebts.get(i);
                // Passes the full debt as the payment amount, and the same receipt id for every
                // payment.
                mPayments.add(Payment.createDebtPayment(debt,mUserId,debt.getDebt(),number+i,receiptId));
            }
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_flat_debt, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        Debt debt = getDebt(position);
        Payment payment = getPayment(position);


        holder.tvTitle.setText(debt.getName());
        String totalAmount = String.format("%s: %s " + currencyStr, mDebtStr, Util.getDotFormattedNumber(debt.getDebt()));
        // The second figure appears only for EUR and when the stored user setting is above zero.
        // The debt is multiplied by 1.95583 and rounded half-up to two places, so a debt of 10
        // gives 19.5583 and shows 19.56 after the slash.
        if (currencyStr.equals("EUR") && AppPreferences.getUser(mContext).getSettings().getShowDualCurrency() > 0) {
            BigDecimal bd = BigDecimal.valueOf(debt.getDebt() * 1.95583);
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            totalAmount = totalAmount + " / " + bd.doubleValue() + " лв";
        }

        holder.tvMsg.setText(totalAmount);
        // Setting the text here also fires the row's TextWatcher, which parses it back into the
        // same payment.
        holder.etAmount.setText(Util.getDotFormattedNumber(payment.getAmount()));
        // The state comes from the payment, not from whatever the recycled view showed before.
        holder.cbSelected.setCheckedImmediately(payment.isChecked());

    }

    @Override
    public int getItemCount() {
        return (mDebts!=null)?mDebts.size():0;
    }

    public Debt getDebt(int position){
        return mDebts.get(position);
    }

    public Payment getPayment(int position){
        return mPayments.get(position);
    }

    public List<Payment> getPayments(){
        return mPayments;
    }


    /**
     * Calculate total payments amount
     *
     */
    public double getTotalAmount(){
        // Only checked payments count: payments of 20 (checked), 5 (unchecked) and 7.5 (checked)
        // give 27.5. When isListNotEmpty is false the result is 0.
        double amount=0.0;
        if(Util.isListNotEmpty(mPayments)){
            for(Payment payment:mPayments){
                if(payment.isChecked()) {
                    amount = amount + payment.getAmount();
                }
            }
        }
        return amount;
    }



    class Holder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_flat_debt_title) TextView tvTitle;
        @Bind(R.id.tv_item_flat_debt_msg) TextView tvMsg;
        @Bind(R.id.et_item_flat_debt_amount) EditText etAmount;
        @Bind(R.id.cb_item_flat_debt_selected) CheckBox cbSelected;


        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change looks up the payment and the debt at this holder's current
                    // adapter position, so one holder serves whichever row it is bound to.
                    Payment payment = getPayment(getAdapterPosition());
                    double amount = 0;
                    // When the plain parse fails, it retries on the text passed through
                    // Util.formatEnteredNumber; if both fail, the amount stays 0.
                    try {
                        amount = Double.parseDouble(etAmount.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        //retry with the entered number normalized
                        try {
                            amount = Double.parseDouble(Util.formatEnteredNumber(etAmount.getText().toString()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    double debtAmount = getDebt(getAdapterPosition()).getDebt();
                    //amount can't be more than debt
                    if (amount > debtAmount) {
                        amount = debtAmount;
                        etAmount.setText(Util.getDotFormattedNumber(amount));
                        Util.showNotification(mContext, mContext.getString(R.string.toast_payment_cant_be_bigger_than_debt));
                    }
                    // The payment is updated and the callback fired on every text change, not only
                    // once editing ends.
                    payment.setAmount(amount);
                    if (mCallback != null) {
                        mCallback.onAmountUpdated();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the checkbox's own state on the payment, then lets the owner
                    // recompute totals.
                    getPayment(getAdapterPosition()).setChecked(cbSelected.isChecked());
                    if (mCallback != null) {
                        mCallback.onAmountUpdated();
                    }
                }
            });

        }
    }


    /**
     * Fired for checkbox changes as well as amount edits.
     */
    public interface Callback{

        /**
         * On any changes of payment amount
         *
         */
        void onAmountUpdated();
    }

}
