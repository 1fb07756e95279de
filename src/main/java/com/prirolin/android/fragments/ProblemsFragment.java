/*
 * Shows the problems recorded for the POI that the host activity supplies through IGotPoi.
 * onActivityCreated registers with the default EventBus, sets up the list and the add button, then
 * loads data. When online, it only starts SynchronizeProblemsService for the POI, and the list is
 * read from the database once a problems-type SynchronizationEvent reports that syncing has
 * stopped. When offline, it reads the database directly. A PoiSelectedEvent repeats the whole load
 * for the host's current POI.
 */
package com.prirolin.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.AddNewProblemActivity;
import com.prirolin.android.adapters.ProblemsAdapter;
import com.prirolin.android.eventbus.PoiSelectedEvent;
import com.prirolin.android.eventbus.SynchronizationEvent;
import com.prirolin.android.interfaces.IGotPoi;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.Problem;
import com.prirolin.android.services.SynchronizeProblemsService;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.ProgressView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_PROBLEMS;

public class ProblemsFragment extends Fragment {

    public static final String BASIC_TAG = ProblemsFragment.class.getName();

    // states
    private static final int SHOW_RESULT = 1;
    /**
     * Through show, exactly one of the list, the progress view or the empty text is visible in
     * each state.
     */
    private static final int SHOW_EMPTY = 2;
    private static final int SHOW_PROGRESS = 0;
    /**
     * These fields are assigned by ProblemsFragment$$ViewBinder during ButterKnife.bind in
     * onCreateView.
     */
    @Bind(R.id.rv_fragment_problems)
    RecyclerView rv;
    @Bind(R.id.pv_fragment_problems)
    ProgressView pv;
    @Bind(R.id.tv_fragment_problems_empty)
    TextView tvEmpty;
    @Bind(R.id.fab_fragment_problems_add)
    FloatingActionButton fabAddProblem;
    private ProblemsAdapter mAdapter;

    private POI mSelectedPoi;

    private EventBus mBus;

    private IGotPoi mGotPoi;

    public static ProblemsFragment getInstance() {
        return new ProblemsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_problems, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement IGotPoi.
        mGotPoi = (IGotPoi) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initVariables();
        setupUi();
        loadData();
    }

    /**
     * The bus registration lasts from the first onActivityCreated until onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBus != null) {
            mBus.unregister(this);
        }
    }

    private void initVariables() {
        mBus = EventBus.getDefault();
        // A view recreated from the back stack runs this again while still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }
    }

    private void setupUi() {
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        fabAddProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mSelectedPoi as last set by loadData, so a click before any load would have
                // no POI to read.
                startActivity(AddNewProblemActivity.getIntent(getActivity(), mSelectedPoi.getId()));
            }
        });
    }

    private void loadData() {
        // The POI is read from the host on every load, which lets a PoiSelectedEvent switch the
        // list to another POI.
        mSelectedPoi = mGotPoi.getPoi();
        final Activity activity = getActivity();

        // On the online branch, nothing is shown here; the list waits for the service's
        // SynchronizationEvent.
        if (Util.hasConnection(activity)) {
            activity.startService(SynchronizeProblemsService.getIntent(activity, mSelectedPoi.getId()));
        } else {
            loadDataFromDb();
        }
    }

    private void loadDataFromDb() {
        Problem.findByPoiId(mSelectedPoi.getId(), new SimpleTask.SimpleCallback<List<Problem>>() {
            @Override
            public void setResult(boolean result) {
                // do nothing
            }

            @Override
            public void onStart() {
                show(SHOW_PROGRESS);
            }

            @Override
            public void onComplete(List<Problem> problems) {
                // The query finishes later, so the fragment's state is checked before views are
                // touched.
                if (Util.isFragmentOk(ProblemsFragment.this)) {
                    if (Util.isListNotEmpty(problems)) {
                        mAdapter = new ProblemsAdapter(getActivity(), problems);
                        rv.setAdapter(mAdapter);
                        show(SHOW_RESULT);
                    } else {
                        show(SHOW_EMPTY);
                    }
                }
            }
        });
    }

    /**
     * Passing any value other than the three state constants hides all three views.
     */
    private void show(int show) {
        rv.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(show == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where loadData's view work must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PoiSelectedEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizationEvent event) {
        // Only problems-type events are handled. While syncing is in progress the spinner shows,
        // and when it ends the fresh database rows are loaded.
        if (event.getType().equals(TYPE_PROBLEMS)) {
            if (event.getSynchronizing()) {
                show(SHOW_PROGRESS);
            } else {
                loadDataFromDb();
            }
        }
    }
}
