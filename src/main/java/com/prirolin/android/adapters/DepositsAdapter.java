/*
 * Lists flats as rows showing only each flat's name. A tap on a row opens the deposit screen for
 * that flat's id. The list is held by reference, not copied.
 */
package com.prirolin.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.FlatDepositActivity;
import com.prirolin.android.models.Flat;
import com.prirolin.android.utils.Util;

import java.util.List;

public class DepositsAdapter extends RecyclerView.Adapter {
    public static final String BASIC_TAG = DepositsAdapter.class.getName();

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Flat> mFlats;

    /**
     * A null list is accepted and yields zero rows in getItemCount.
     */
    public DepositsAdapter(Context context, List<Flat> flats){
        mContext = context;
        mFlats = flats;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_deposit, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String TAG = Util.stringsToPath(BASIC_TAG, "onBindViewHolder");
        Holder hldr = (Holder)holder;
        Flat flat = getItem(position);

        hldr.tvTitle.setText(flat.getAdapterName());
    }

    @Override
    public int getItemCount() {
        return mFlats != null ? mFlats.size() : 0;
    }

    /**
     * No bounds check, so an out-of-range position or a null list throws.
     */
    public Flat getItem(int position){
        return mFlats.get(position);
    }

    /**
     * Inner class so its listener can use the adapter's context and getItem.
     */
    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_item_deposit_title) TextView tvTitle;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The flat is resolved at click time from getAdapterPosition, so a recycled holder
            // opens the flat it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(FlatDepositActivity.getIntent(mContext,
                            getItem(getAdapterPosition()).getId()));
                }
            });
        }
    }
}
