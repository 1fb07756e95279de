/*
 * Shows, for the POI supplied by the host activity, the stored flats that have debts, and
 * refreshes them by starting background services. onAttach takes the host as the POI source.
 * onActivityCreated registers on the default EventBus, wires the swipe and FAB listeners, sets the
 * list layout and loads data. While SynchronizeFlatsDebtsService.isSynchronizing is set, only the
 * spinner is shown. A later SynchronizationEvent of type TYPE_FLATS_DEBTS whose running flag is
 * false triggers the database read. The bus registration lasts until onDestroy.
 */
package com.prirolin.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.adapters.DebtsAdapter;
import com.prirolin.android.eventbus.PoiSelectedEvent;
import com.prirolin.android.eventbus.SynchronizationEvent;
import com.prirolin.android.interfaces.IGotPoi;
import com.prirolin.android.models.Flat;
import com.prirolin.android.models.POI;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.services.SynchronizeFlatsDebtsService;
import com.prirolin.android.services.UploadPaymentsService;
import com.prirolin.android.services.UploadProblemService;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_FLATS_DEBTS;

/**
 * Fragment holding all local stored debts
 */
public class DebtsFragment extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener {

    // region - constants
    public final static String BASIC_TAG = DebtsFragment.class.getName();
    /**
     * Modes passed to show(). Any value other than SHOW_RESULT or SHOW_EMPTY hides both the list
     * and the empty text, leaving only the swipe spinner.
     */
    private final static int SHOW_PROGRESS = 0;
    private final static int SHOW_RESULT = 1;
    private final static int SHOW_EMPTY = 2;
    // endregion

    // region - view
    @Bind(R.id.rv_fragment_debts)
    RecyclerView rv;
    @Bind(R.id.tv_fragment_debts_empty)
    TextView tvEmpty;
    @Bind(R.id.srl_fragment_debts)
    SwipeRefreshLayout srl;
    @Bind(R.id.fab_fragment_debts_refresh)
    FloatingActionButton fabRefresh;
    // endregion

    // region - fields
    private String currencyStr;
    private DebtsAdapter mAdapter;
    private EventBus mBus;
    private IGotPoi mGotPoi;
    /**
     * POI whose flats are listed. refreshData reads its id, so it must already be set by loadData
     * or loadDataFromDb.
     */
    private POI mSelectedPoi;
    private boolean mIsCalledRefresh;
    // endregion

    // region - constructors
    public static DebtsFragment getInstance() {
        return new DebtsFragment();
    }
    // endregion

    // region - lifecycle
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debts, container, false);
        // Fills the @Bind fields through the generated ViewBinder. onActivityCreated runs after
        // this and relies on srl, rv and fabRefresh being non-null.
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
        // Registering on the bus before loadData means a SynchronizationEvent posted after the
        // isSynchronizing check is still received. The listeners and UI setup need the views bound
        // in onCreateView.
        initVariables();
        initListeners();
        setupUi();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against the case where onActivityCreated never ran and no bus was obtained.
        if (mBus != null) {
            mBus.unregister(this);
        }
    }
    // endregion

    // region - init
    private void initVariables() {
        mBus = EventBus.getDefault();
        // A view recreated from the back stack runs this again while still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }
    }

    private void initListeners() {
        srl.setOnRefreshListener(this);
        fabRefresh.setOnClickListener(this);
    }

    private void setupUi() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
    }
    // endregion

    // region - load data
    private void loadData() {
        mSelectedPoi = mGotPoi.getPoi();
        // During a running sync the database is not read. The spinner stays on until the
        // end-of-sync event calls loadDataFromDb.
        if (SynchronizeFlatsDebtsService.isSynchronizing) {
            if (!srl.isRefreshing()) {
                srl.setRefreshing(true);
            }
        } else {
            loadDataFromDb();
        }
    }

    private void loadDataFromDb() {
        // Falls back to the host's POI when this runs before loadData, as from an event. The host
        // must return a non-null POI, because its id is read next.
        if (mSelectedPoi == null) {
            mSelectedPoi = mGotPoi.getPoi();
        }
        // Runs the lookup through SimpleTask callbacks: onStart turns the spinner on and
        // onComplete filters the flats and picks the view to show.
        Flat.findByPoiId(mSelectedPoi.getId(), true, new SimpleTask.SimpleCallback<List<Flat>>() {
            @Override
            public void onStart() {
                if (!srl.isRefreshing()) {
                    srl.setRefreshing(true);
                }
            }

            @Override
            public void onComplete(List<Flat> res) {
                // The views and getActivity are used below, so nothing is touched unless
                // Util.isFragmentOk accepts the fragment's current state.
                if (Util.isFragmentOk(DebtsFragment.this)) {
                    srl.setRefreshing(false);
                    // Keeps only flats whose hasDebts is true. For example, three flats with one
                    // debtor give a one-row list. A null or empty result leaves the list empty, so
                    // the empty text is shown.
                    List<Flat> filtered = new ArrayList<>();
                    if (Util.isListNotEmpty(res)) {

                        for (Flat flat : res) {
                            if (flat.hasDebts()) {
                                filtered.add(flat);
                            }
                        }
                    }
                    if (Util.isListNotEmpty(filtered)) {
                        // Requires a stored user with settings, since both are dereferenced. A new
                        // adapter is built on each load, using the user's current currency.
                        User mUser = AppPreferences.getUser(getActivity());
                        mAdapter = new DebtsAdapter(getActivity(), filtered,
                            mUser.getSettings().getCurrentCurrency());
                        rv.setAdapter(mAdapter);
                        show(SHOW_RESULT);
                    } else {
                        show(SHOW_EMPTY);
                    }
                }
            }

            @Override
            public void setResult(boolean success) {

            }
        });
    }

    private void show(int show) {
        // For example, show(SHOW_EMPTY) makes rv GONE and tvEmpty VISIBLE, and show(SHOW_RESULT)
        // does the reverse.
        rv.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }
    // endregion

    // region - event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PoiSelectedEvent event) {
        // The event's poiId is not used. loadData asks the host for the POI again.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizationEvent event) {
        // equals is called on the type and the running flag is unboxed, so events of this kind
        // need a non-null type and flag.
        if (event.getType().equals(TYPE_FLATS_DEBTS)) {
            if (event.getSynchronizing()) {
                if (!srl.isRefreshing()) {
                    srl.setRefreshing(true);
                }
            } else {
                // The sync has ended and isSuccess is not checked, so the list is reread from the
                // database. That read also stops the spinner.
                loadDataFromDb();
            }
        }
    }
    // endregion

    // region - swipe refresh layout
    @Override
    public void onRefresh() {
        refreshData();
    }
    // endregion

    // region - listeners
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_fragment_debts_refresh:
                // (state + 1) % 2 toggles between 0 and 1 with animation: 0 becomes 1 and 1
                // becomes 0.
                fabRefresh.setLineMorphingState((fabRefresh.getLineMorphingState() + 1) % 2, true);
                refreshData();
                break;
        }
    }
    // endregion

    // region - helpers

    private void refreshData() {
        // Nothing starts once the fragment is no longer usable, because getActivity is needed to
        // start the services.
        if (Util.isFragmentOk(this)) {
            if (!srl.isRefreshing()) {
                srl.setRefreshing(true);
            }
            // Syncs the selected POI's flat debts and uploads payments and problems. The list
            // reloads only when the matching end-of-sync SynchronizationEvent arrives.
            getActivity().startService(SynchronizeFlatsDebtsService.getIntent(getActivity(), mSelectedPoi.getId()));
            getActivity().startService(UploadPaymentsService.getIntent(getActivity()));
            getActivity().startService(UploadProblemService.getIntent(getActivity()));
        }
    }

    /**
     * Null until loadData or loadDataFromDb has run.
     */
    public POI getSelectedPoi() {
        return mSelectedPoi;
    }
    // endregion

}
