/*
 * Shows points of interest as a filterable list of name and object id, reporting taps through
 * PoiClickListener. mData is what the rows show, and addData, removeItem, clearData and filter
 * results change it. mOrigItems is the source the filter searches. If updateOrigItems was never
 * called, the first filter run makes mOrigItems the very list mData refers to at that moment.
 */
package com.prirolin.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.models.POI;
import com.prirolin.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

    public final static String BASIC_TAG=PoiAdapter.class.getName();

    private Context mContext;
    private PoiClickListener mCallback;
    private List<POI> mData;
    private List<POI> mOrigItems;

    public PoiAdapter(Context context, PoiClickListener callback){
        mContext=context;
        mCallback=callback;
        mData=new ArrayList<>();
    }


    /**
     * Reports only the new range: with 10 rows and 5 added, notifyItemRangeInserted(10, 5). If
     * that notice throws IndexOutOfBoundsException, the adapter falls back to a full refresh.
     */
    public void addData(List<POI> data, boolean notify){
        int startCount=mData.size();
        mData.addAll(data);
        if(notify) {
            try {
                notifyItemRangeInserted(startCount, data.size());
            } catch (IndexOutOfBoundsException e) {
                notifyDataSetChanged();
                e.printStackTrace();
            }
        }
    }


    /**
     * Empties the current mData in place, so a caller holding the list from getData sees it
     * emptied too.
     */
    public void clearData(boolean notify){
        mData.clear();
        if(notify) {
            notifyDataSetChanged();
        }
    }


    /**
     * The position must be valid for mData, or remove throws before any notice is sent.
     */
    public void removeItem(int position, boolean notify){
        mData.remove(position);
        if(notify) {
            try {
                notifyItemRemoved(position);
            } catch (IndexOutOfBoundsException e) {
                notifyDataSetChanged();
                e.printStackTrace();
            }
        }
    }



    /**
     * Rows shown don't change until the next filter run.
     */
    public void updateOrigItems(List<POI> updatedPois){
        mOrigItems=updatedPois;
    }


    public List<POI> getOrigItems(){
        return mOrigItems;
    }


    public List<POI> getData(){
        return mData;
    }





    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PoiHolder(LayoutInflater.from(mContext).inflate(R.layout.item_poi, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        POI item=mData.get(position);
        PoiHolder viewHolder=(PoiHolder)holder;
        viewHolder.tvContent.setText(String.format("%s %s", item.getName(), String.valueOf(item.getObjectId())));
    }


    @Override
    public Filter getFilter() {
        return new Filter() {


            //Invoked in a worker thread to filter the data according to the constraint
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults oReturn = new Filter.FilterResults();
                List<POI> results=new ArrayList<POI>();
                // Later runs keep searching this same source even after mData is replaced by
                // results.
                if(mOrigItems==null) {
                    mOrigItems = mData;
                }

                // A null constraint returns no items. An item matches when its name contains the
                // constraint ignoring case, or when its object id equals the constraint exactly:
                // "42" matches id 42 but not 142, and "main" matches the name "Main St".
                if(constraint!=null){
                    if(Util.isListNotEmpty(mOrigItems)){
                        for(POI item : mOrigItems){
                            if(item.getName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                    (String.valueOf(item.getObjectId()).toLowerCase().equals(constraint.toString()))){
                                results.add(item);
                            }
                        }
                    }
                }
                oReturn.values=results;
                return oReturn;
            }



            //Invoked in the UI thread to publish the filtering results in the user interface
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Later addData or removeItem calls act on these filtered rows.
                mData = (ArrayList<POI>) results.values;
                notifyDataSetChanged();
            }
        };
    }



    public POI getItem(int position){
        return mData.get(position);
    }




    public class PoiHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @Bind(R.id.tv_item_poi_content) TextView tvContent;

        public PoiHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the item at the holder's current position in the shown list, which after
            // filtering is the filtered item.
            if (mCallback != null) {
                mCallback.onPoiClick(mData.get(getAdapterPosition()));
            }
        }
    }




    public interface PoiClickListener{
        void onPoiClick(POI poi);
    }


}
