/*
 * Shows one row per flat with its name, a phone number when long enough, the summed debt with the
 * currency, and a red title when the flat's skip flag is set. Each holder wires the row buttons:
 * printing a reminder, opening the reminder print fragment, and toggling the skip flag through
 * updateFlatMiss. updateFlatMiss sends the change to the server and puts the value back on
 * failure. A tap on the row opens the flat's debt screen. The list is held by reference, so
 * changes to it by the caller show after a notify call.
 */
package com.prirolin.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.FlatDebtsActivity;
import com.prirolin.android.actvities.abstracts.AApiActivity;
import com.prirolin.android.fragments.DebtsReminderPrintFragment;
import com.prirolin.android.models.ApiResult;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.tasks.LogMessageTask;
import com.prirolin.android.tasks.UpdateFlatMissTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.Button;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;

public class DebtsAdapter extends RecyclerView.Adapter {
    public static final String BASIC_TAG = DebtsAdapter.class.getName();

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Flat> mFlats;
    private String mDebtStr;
    private DecimalFormat mFormater;
    private String currency;

    /**
     * A null list is allowed; getItemCount then reports zero rows.
     */
    public DebtsAdapter(Context context, List<Flat> flats, String currencyStr) {
        mContext = context;
        mFlats = flats;
        mInflater = LayoutInflater.from(mContext);
        // Label read once here and placed before the amount in every row.
        mDebtStr = mContext.getString(R.string.tv_debt);
        mFormater = new DecimalFormat("#.##");
        currency = currencyStr;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_debt, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String TAG = Util.stringsToPath(BASIC_TAG, "onBindViewHolder");
        Holder hldr = (Holder) holder;
        Flat flat = getItem(position);

        List<Debt> debts = flat.getDebts();

        hldr.tvTitle.setText(flat.getAdapterName());
        // The number is shown only when it has more than 7 characters. "1234567" is hidden,
        // "12345678" is shown. INVISIBLE keeps the line's space, so row heights stay equal.
        if (flat.getFlatHomephone() != null && flat.getFlatHomephone().length() > 7) {
            hldr.tvSubtitle.setText(flat.getFlatHomephone());
            hldr.tvSubtitle.setVisibility(View.VISIBLE);
        } else {
            hldr.tvSubtitle.setVisibility(View.INVISIBLE);
        }

        // A null or empty debt list leaves the total at 0.0. For debts 10.5 and 2.0 it becomes
        // 12.5.
        double debtsAmount = 0.0;
        if(Util.isListNotEmpty(debts)){
            for (Debt debt : debts){
                debtsAmount += debt.getDebt();
            }
        }
        // The currency is appended after the dot-formatted amount, e.g. label, ": ", amount,
        // space, currency.
        hldr.tvMsg.setText(String.format("%s: %s "+ currency, mDebtStr, Util.getDotFormattedNumber(debtsAmount)));

        // Both branches must set a colour: holders are recycled, so a red title from another flat
        // would otherwise stay.
        if(flat.getFlatSkipCachKasier() > 0){
            hldr.tvTitle.setBackgroundColor(Color.RED);
        }else{
            hldr.tvTitle.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return mFlats != null ? mFlats.size() : 0;
    }

    /**
     * No bounds check; an index outside the list, or a null list, throws.
     */
    public Flat getItem(int position) {
        return mFlats.get(position);
    }

    /**
     * Inner, non-static class so the listeners can reach mContext, getItem and updateFlatMiss of
     * the adapter.
     */
    class Holder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_debt_title) TextView tvTitle;
        @Bind(R.id.tv_item_debt_subtitle) TextView tvSubtitle;
        @Bind(R.id.tv_item_debt_msg) TextView tvMsg;
        @Bind(R.id.btn_item_debt_reminder) Button btnReminder;
        @Bind(R.id.btn_item_debt_pdf_reminder) Button btnPdfReminder;
        @Bind(R.id.btn_item_miss_flat) Button btnMissFlat;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The user is read once per holder, and the listeners below keep this instance. A
            // connection mode changed later is not seen by holders already created.
            final User mUser = AppPreferences.getUser(mContext);
            // When the context is not an Activity, the PDF button is neither wired nor hidden.
            if (mContext instanceof Activity) {
                // Connection mode above 0 shows the PDF button opening the print fragment for the
                // flat at the holder's current position; otherwise the button is removed from
                // layout.
                if(mUser.getSettings().getConnectionMode() > 0) {
                    btnPdfReminder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).getFragmentManager().beginTransaction()
                                        .add(DebtsReminderPrintFragment.getInstance(getItem(getAdapterPosition()).getId()),
                                                DebtsReminderPrintFragment.BASIC_TAG).commit();
                            }
                        }
                    });
                }else{
                    btnPdfReminder.setVisibility(View.GONE);
                }
            }

            // Looks up the flat at click time through getAdapterPosition, so a recycled holder
            // acts on the row it now shows.
            btnMissFlat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mContext instanceof Activity){
                        updateFlatMiss(getItem(getAdapterPosition()));
                    }
                }
            });

            // With connection mode above 0 the reminder is printed here directly. With mode 0 or
            // below it opens the same print fragment as the PDF button instead.
            btnReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        if(mUser.getSettings().getConnectionMode() > 0){
                            try{
                                // The flat is loaded again by id instead of using the list item; a
                                // null result ends with the failure notification and nothing is
                                // printed.
                                Flat flat = Flat.findById(getItem(getAdapterPosition()).getId(),true);
                                if(flat == null){
                                    Util.showNotification(mContext, mContext.getString(R.string.toast_failed_printing));
                                }else{
                                    POI mSelectedPoi = POI.findById(flat.getPoiId());
                                    PrinterManager.printReminder(mUser.getSettings(), mSelectedPoi, flat, flat.getDebts());

                                    // The print is logged only when the context can provide a REST
                                    // service and a connection is present. Printing itself does
                                    // not depend on either.
                                    if(mContext instanceof AApiActivity && Util.hasConnection(mContext)){
                                        DecimalFormat mFormatter = new DecimalFormat("#.##");
                                        Double totalDebt = 0.0;

                                        for(Debt debt : flat.getDebts()){
                                            totalDebt += debt.getDebt();
                                        }

                                        // Record is operator id, flat id and total, joined by
                                        // underscores. Operator 5, flat 12 and debts 10.0 and 2.0
                                        // give "5_12_12", since "#.##" drops trailing zeros; 12.75
                                        // would stay "12.75".
                                        final String msgLog = mUser.getSettings().getOperatorId() + "_"+  flat.getFlatId() + "_" + mFormatter.format(totalDebt);

                                        // Fixed text "printReminder" as the first argument and the
                                        // built record as the second; the callbacks are empty, so
                                        // the outcome is ignored.
                                        Call<BasicApiObject> call = ((AApiActivity)mContext).getRestService().log("printReminder", msgLog);
                                        new LogMessageTask(call, new SimpleTask.SimpleCallback<ApiResult<Void>>() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onComplete(ApiResult<Void> res) {

                                            }

                                            @Override
                                            public void setResult(boolean isSuccess) {

                                            }
                                        }).execute();
                                    }
                                }
                            }catch (Exception e){
                                // Any failure while loading, printing or sending the log lands
                                // here and shows the same message as a missing flat.
                                LogUtil.logException(BASIC_TAG,e);
                                Util.showNotification(mContext, mContext.getString(R.string.toast_failed_printing));
                            }
                        }else{
                            ((Activity) mContext).getFragmentManager().beginTransaction()
                                    .add(DebtsReminderPrintFragment.getInstance(getItem(getAdapterPosition()).getId()),
                                            DebtsReminderPrintFragment.BASIC_TAG).commit();
                        }
                    }

                }
            });

            // Opens the debt screen of the flat at the holder's current position, by that flat's
            // id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(FlatDebtsActivity.getIntent(mContext,
                            getItem(getAdapterPosition()).getId()));
                }

            });
        }
    }

    /**
     * Flips the skip flag locally first: any value above 0 becomes 0, and 0 or below becomes 1. It
     * then sends the change with the stored user's token, using a new REST client built from the
     * stored base URL. The row is not redrawn until the server answers.
     */
    public void updateFlatMiss(final Flat flat){
        int newValue = 0;
        if(flat.getFlatSkipCachKasier() > 0){
            newValue = 0;
        }else{
            newValue = 1;
        }
        flat.setFlatSkipCachKasier(newValue);

        User mUser = AppPreferences.getUser(mContext);
        String mToken = mUser.getToken();

        RestService mRestService = new RestClient(mContext, AppPreferences.getBasicUrl(mContext)).getRestService();

        // The callback needs a final copy of the value to know what to undo.
        final int finalNewValue = newValue;
        new UpdateFlatMissTask(mRestService, flat.getFlatId(), mToken, new SimpleTask.SimpleCallback<ApiResult<BasicApiObject>>() {
            @Override
            public void setResult(boolean isSuccess) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ApiResult<BasicApiObject> res) {
                // A refused request puts the old value back. The row of this flat is then redrawn,
                // wherever its holder is now.
                if(res == null || !res.isSuccess()){
                    // Undoing writes 1 or 0, not the exact old value. A flat that had 3 is set to
                    // 0, and after a refusal becomes 1.
                    flat.setFlatSkipCachKasier(finalNewValue > 0 ? 0 : 1);
                }
                notifyItemChanged(mFlats.indexOf(flat));
            }
        }).execute();
    }
}
