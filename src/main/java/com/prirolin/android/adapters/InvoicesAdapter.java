/*
 * Shows a list of invoices, each row with its receipt number, title and a print button. The list
 * is held as passed in, so its size and order decide the rows. Pressing print picks a route from
 * the stored user's connection mode. Above zero, it prints the invoice's HTML directly through
 * PrinterManager; otherwise it opens InvoicePrintFragment for that invoice.
 */
package com.prirolin.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.fragments.InvoicePrintFragment;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.Button;

import java.util.List;

public class InvoicesAdapter extends RecyclerView.Adapter{

    public final static String BASIC_TAG=InvoicesAdapter.class.getName();

    private Context mContext;
    private List<Invoice> mInvoices;
    private LayoutInflater mInflater;


    public InvoicesAdapter(Context context, List<Invoice> invoices){
        mContext=context;
        mInvoices=invoices;
        mInflater=LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching to the parent, because RecyclerView adds them
        // itself.
        return new Holder(mInflater.inflate(R.layout.item_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        Invoice invoice=getItem(position);
        holder.tvTitle.setText(String.format("\u2116: %s", invoice.getReceiptId()));
        holder.tvMsg.setText(invoice.getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return (mInvoices!=null)?mInvoices.size():0;
    }

    public Invoice getItem(int position){
        return mInvoices.get(position);
    }




    class Holder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_invoice_title) TextView tvTitle;
        @Bind(R.id.tv_item_invoice_msg) TextView tvMsg;
        @Bind(R.id.btn_item_invoice_print) Button btnPrint;


        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole handler requires an Activity context, which the fragment route
                    // needs for its FragmentManager. With any other context the click does
                    // nothing.
                    if(mContext instanceof Activity) {
                        User mUser = AppPreferences.getUser(mContext);
                        if (mUser.getSettings().getConnectionMode() > 0) {
                            // The invoice is reloaded by id rather than taken from the list item,
                            // and its HTML is what gets printed. A missing record, or any
                            // exception during lookup or printing, ends in the failed-printing
                            // notice, and an exception is also logged.
                            Long invoiceID = getItem(getAdapterPosition()).getId();
                            try {
                                Invoice invoice = Invoice.findById(invoiceID);
                                if (invoice == null) {
                                    Util.showNotification(mContext, mContext.getString(R.string.toast_failed_printing));
                                } else {
                                    PrinterManager.printInvoice(invoice.getHtml());
                                }
                            } catch (Exception e) {
                                LogUtil.logException(BASIC_TAG, e);
                                Util.showNotification(mContext, mContext.getString(R.string.toast_failed_printing));
                            }
                        } else {
                            ((Activity) mContext).getFragmentManager().beginTransaction()
                                    .add(InvoicePrintFragment.getInstance(getItem(getAdapterPosition()).getId()), InvoicePrintFragment.BASIC_TAG).commit();
                        }
                    }
                }
            });

        }
    }


}
