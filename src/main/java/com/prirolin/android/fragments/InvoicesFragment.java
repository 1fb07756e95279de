/*
 * Lists every invoice stored in the database, with a list, a progress view and an empty-state text
 * as alternative screens. onAttach keeps the host activity and asks it for the logged user.
 * onCreateView inflates and binds the views. onActivityCreated registers on the default event bus,
 * sets a linear layout and starts the first load. A flats-debts sync event shows progress while
 * the sync runs and reloads the invoices when it ends. onDestroy undoes the bus registration.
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
import com.prirolin.android.actvities.abstracts.AUserActivity;
import com.prirolin.android.adapters.InvoicesAdapter;
import com.prirolin.android.eventbus.SynchronizationEvent;
import com.prirolin.android.models.Invoice;
import com.prirolin.android.models.User;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.ProgressView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_FLATS_DEBTS;

public class InvoicesFragment extends Fragment {

    /**
     * Modes for show(); each mode makes exactly one of the three views visible.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_RESULT = 1;
    private static final int SHOW_EMPTY = 2;

    public static final String BASIC_TAG = InvoicesFragment.class.getName();

    @Bind(R.id.pv_fragment_invoices)
    ProgressView pv;
    @Bind(R.id.rv_fragment_invoices)
    RecyclerView rv;
    @Bind(R.id.tv_fragment_invoices_empty)
    TextView tvEmpty;

    private EventBus mBus;
    private Activity userActivity;
    private InvoicesAdapter mAdapter;
    private User mUser;

    public static InvoicesFragment getInstance() {
        return new InvoicesFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        userActivity = activity;
        // The host must extend AUserActivity, or this cast throws during attach.
        mUser = ((AUserActivity) userActivity).getLoggedUser();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoices, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bus is set up here rather than earlier because the sync events it delivers call
        // show(), which needs the views bound in onCreateView.
        mBus = EventBus.getDefault();
        // A view recreated from the back stack runs this again while still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }
        setupUi();
        // No check for a running sync is made here, so the first read starts at once even during a
        // sync.
        loadDataFromDb();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mBus is null if the fragment is destroyed before onActivityCreated ran.
        if (mBus != null) {
            mBus.unregister(this);
        }
    }

    private void setupUi() {
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
    }

    private void loadDataFromDb() {
        Invoice.findAll(new SimpleTask.SimpleCallback<List<Invoice>>() {
            @Override
            public void onStart() {
                show(SHOW_PROGRESS);
            }

            @Override
            public void onComplete(List<Invoice> res) {
                // The result is dropped unless Util.isFragmentOk accepts the fragment, so a
                // callback that arrives late does not touch the views.
                if (!Util.isFragmentOk(InvoicesFragment.this)) return;

                // Each non-empty result replaces the adapter. An empty result only shows the empty
                // text.
                if (Util.isListNotEmpty(res)) {
                    mAdapter = new InvoicesAdapter(getActivity(), res);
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
     * For example, show(SHOW_PROGRESS) makes pv VISIBLE and sets rv and tvEmpty to GONE.
     */
    private void show(int show) {
        rv.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(show == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizationEvent event) {
        // Only flats-debts sync events trigger a change here, even though the list shows invoices.
        if (event.getType().equals(TYPE_FLATS_DEBTS)) {
            if (event.getSynchronizing()) {
                show(SHOW_PROGRESS);
            } else {
                loadDataFromDb();
            }
        }
    }
}
