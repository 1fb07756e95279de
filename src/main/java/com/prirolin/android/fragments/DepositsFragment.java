/*
 * Shows the flats of the point of interest supplied by the host activity, with a list, a progress
 * view and an empty-state text as three alternative screens. When the activity is created, it
 * registers on the default event bus, gives the list a linear layout and starts a load. If the
 * flats-debts sync is running, the load only shows progress; otherwise it reads the flats from the
 * database asynchronously. A later POI selection reloads. A flats-debts sync event switches to
 * progress while the sync runs and reloads when it ends. onDestroy undoes the bus registration.
 */
package com.prirolin.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.adapters.DepositsAdapter;
import com.prirolin.android.eventbus.PoiSelectedEvent;
import com.prirolin.android.eventbus.SynchronizationEvent;
import com.prirolin.android.interfaces.IGotPoi;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.POI;
import com.prirolin.android.services.SynchronizeFlatsDebtsService;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.ProgressView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_FLATS_DEBTS;

public class DepositsFragment extends Fragment {

    /**
     * Modes passed to show(); each mode makes exactly one of the three views visible.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_RESULT = 1;
    private static final int SHOW_EMPTY = 2;

    public static final String BASIC_TAG = DepositsFragment.class.getName();

    @Bind(R.id.pv_fragment_deposits)
    ProgressView pv;
    @Bind(R.id.rv_fragment_deposits)
    RecyclerView rv;
    @Bind(R.id.tv_fragment_deposits_empty)
    TextView tvEmpty;

    private EventBus mBus;
    private DepositsAdapter mAdapter;
    private POI mSelectedPoi;
    /**
     * Host activity, set in onAttach; it is asked for the current POI on each load.
     */
    private IGotPoi mGotPoi;

    public static DepositsFragment getInstance() {
        return new DepositsFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposits, container, false);
        ButterKnife.bind(this, view);
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement IGotPoi, or this cast throws ClassCastException during attach.
        mGotPoi = (IGotPoi) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: onCreateView has already bound rv for setupUi, and loadData needs mGotPoi
        // from onAttach.
        initVariables();
        setupUi();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mBus is still null if the fragment is destroyed before onActivityCreated ran.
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
    }

    private void loadData() {
        // The POI is read again on every load, so a PoiSelectedEvent picks up the new selection.
        mSelectedPoi = mGotPoi.getPoi();

        // The database is not read during a sync. The SynchronizationEvent that ends the sync
        // calls loadDataFromDb instead.
        if (SynchronizeFlatsDebtsService.isSynchronizing) {
            show(SHOW_PROGRESS);
        } else {
            loadDataFromDb();
        }
    }

    private void loadDataFromDb() {
        Flat.findByPoiId(mSelectedPoi.getId(), false, new SimpleTask.SimpleCallback<List<Flat>>() {
            @Override
            public void onStart() {
                show(SHOW_PROGRESS);
            }

            @Override
            public void onComplete(List<Flat> res) {
                // The result is dropped unless Util.isFragmentOk accepts the fragment, so a
                // callback that arrives late leaves the views alone.
                if (!Util.isFragmentOk(DepositsFragment.this)) return;

                // Each successful load builds a fresh adapter. When the list is empty, only the
                // empty text shows, and any earlier adapter stays on the hidden list.
                if (Util.isListNotEmpty(res)) {
                    mAdapter = new DepositsAdapter(getActivity(), res);
                    rv.setAdapter(mAdapter);

                    show(SHOW_RESULT);
                } else {
                    show(SHOW_EMPTY);
                }
            }

            @Override
            public void setResult(boolean result) {

            }
        });
    }

    /**
     * For example, show(SHOW_EMPTY) makes tvEmpty VISIBLE and sets rv and pv to GONE. A value
     * outside the three modes hides all three views.
     */
    private void show(int show) {
        rv.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(show == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PoiSelectedEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizationEvent event) {
        // Only flats-debts sync events are handled; events of any other type are ignored.
        if (event.getType().equals(TYPE_FLATS_DEBTS)) {
            if (event.getSynchronizing()) {
                show(SHOW_PROGRESS);
            } else {
                loadDataFromDb();
            }
        }
    }

    /**
     * Returns the POI from the most recent loadData, or null before the first load.
     */
    public POI getSelectedPoi() {
        return mSelectedPoi;
    }
}
