/*
 * Shows one problem, chosen by the id passed in its starting intent. onCreate binds the views,
 * reads the id, sets up the toolbar and then starts an asynchronous load through Problem.findById.
 * The callback first shows a progress view, then either fills the text views and shows the
 * content, or shows a notice and closes the screen. The priority is shown by name when the
 * logged-in user's priority list holds a matching id, and as the raw number when that list is
 * empty.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AUserActivity;
import com.prirolin.android.models.Problem;
import com.prirolin.android.models.ProblemPriority;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.ProgressView;

import java.util.List;

public class ProblemActivity extends AUserActivity {

    public static final String BASIC_TAG = ProblemActivity.class.getName();

    private static final String KEY_PROBLEM_ID = "problem_id";

    /**
     * Modes for show: SHOW_PROGRESS shows only the progress view, and SHOW_RESULT shows only the
     * scrolling content.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_RESULT = 1;

    @Bind(R.id.toolbar_activity_problem)
    Toolbar toolbar;
    @Bind(R.id.pv_activity_problem)
    ProgressView pv;
    @Bind(R.id.sv_activity_problem_content)
    ScrollView svContent;

    @Bind(R.id.tv_activity_problem_title)
    TextView tvTitle;
    @Bind(R.id.tv_activity_problem_created_time)
    TextView tvCreatedTime;
    @Bind(R.id.tv_activity_problem_priority)
    TextView tvPriority;
    @Bind(R.id.tv_activity_problem_descr)
    TextView tvDescr;

    /**
     * Holds -1 when the intent lacks the extra, for example when the activity is not started
     * through getIntent.
     */
    private long mProblemId;
    private Problem mProblem;

    public static Intent getIntent(Context context, long problemId) {
        Intent intent = new Intent(context, ProblemActivity.class);
        intent.putExtra(KEY_PROBLEM_ID, problemId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        // Binding must come before setupUi, which uses toolbar. initExtras must come before
        // loadData, which needs mProblemId.
        ButterKnife.bind(this);
        initExtras();
        setupUi();
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initExtras() {
        mProblemId = getIntent().getLongExtra(KEY_PROBLEM_ID, -1);
    }

    private void setupUi() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Any value other than the two modes hides both views.
     */
    private void show(int show) {
        svContent.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(show == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        Problem.findById(mProblemId, new SimpleTask.SimpleCallback<Problem>() {
            @Override
            public void onStart() {
                show(SHOW_PROGRESS);
            }

            @Override
            public void setResult(boolean result) {
            }

            @Override
            public void onComplete(Problem result) {
                // A null result shows the not-found notification and closes the screen, so
                // setupData only ever runs with a non-null mProblem.
                if (result != null) {
                    mProblem = result;
                    setupData();
                    show(SHOW_RESULT);
                } else {
                    Util.showLongNotification(ProblemActivity.this,
                            getString(R.string.toast_no_problem_found));
                    finish();
                }
            }
        });
    }

    private void setupData() {
        tvTitle.setText(mProblem.getName());
        tvDescr.setText(mProblem.getDescription());
        tvCreatedTime.setText(getString(R.string.tv_activity_problem_created_time,
                mProblem.getCreateTime()));

        List<ProblemPriority> priorities = getLoggedUser().getListProblemPriorities();
        if (Util.isListNotEmpty(priorities)) {
            // The loop does not stop at a match, so with duplicate ids the last one sets the text.
            // If no id matches, tvPriority keeps its current text. Example: priority 3 with
            // entries 1 Low and 3 High shows High in the priority format string.
            for (ProblemPriority p : priorities) {
                if (p.getId().longValue() == mProblem.getPriority()) {
                    tvPriority.setText(getString(R.string.tv_activity_problem_priority,
                            p.getName()));
                }
            }
        } else {
            // With no priority list the number itself is formatted, so priority 3 shows as "3" in
            // the same string.
            tvPriority.setText(getString(R.string.tv_activity_problem_priority,
                    String.valueOf(mProblem.getPriority())));
        }
    }
}
