/*
 * Lists problems with their name, description and creation time, and opens ProblemActivity for the
 * tapped problem. The list is kept as passed, so it decides the rows. Each click looks up the item
 * at the holder's current adapter position.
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
import com.prirolin.android.actvities.ProblemActivity;
import com.prirolin.android.models.Problem;

import java.util.List;

public class ProblemsAdapter extends RecyclerView.Adapter{

    public final static String BASIC_TAG=ProblemsAdapter.class.getName();

    private Context mContext;
    private List<Problem> mProblems;
    private LayoutInflater mInflater;


    public ProblemsAdapter(Context context, List<Problem> problems){
        mContext=context;
        mProblems=problems;
        mInflater=LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.item_problem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        Problem problem=getItem(position);
        holder.tvTitle.setText(problem.getName());
        holder.tvDescr.setText(problem.getDescription());
        // The creation time is the format argument of the tv_activity_problem_created_time string
        // resource, so that resource's placeholder decides how it appears.
        holder.tvCreatedTime.setText(mContext.getString(R.string.tv_activity_problem_created_time, problem.getCreateTime()));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows instead of failing.
        return (mProblems!=null)?mProblems.size():0;
    }

    public Problem getItem(int position){
        return mProblems.get(position);
    }




    class Holder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_problem_title) TextView tvTitle;
        @Bind(R.id.tv_item_problem_created_time) TextView tvCreatedTime;
        @Bind(R.id.tv_item_problem_descr) TextView tvDescr;


        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent comes from ProblemActivity.getIntent with only the context and
                    // the problem's id, and is started on the adapter's context.
                    mContext.startActivity(ProblemActivity.getIntent(mContext, getItem(getAdapterPosition()).getId()));
                }
            });

        }
    }


}
