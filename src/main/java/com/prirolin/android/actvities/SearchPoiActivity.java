/*
 * Lets the user pick a point of interest from a filterable list and hands its id back to the
 * calling activity. onCreate creates the adapter first, then hooks the search field to the
 * adapter's filter, sets up the toolbar and the list, and starts loading all POIs. The load
 * callback switches among the list, a progress view and an empty-state text. A tap on a row comes
 * back through onPoiClick, which returns the id as the activity's result.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AUserActivity;
import com.prirolin.android.adapters.PoiAdapter;
import com.prirolin.android.models.POI;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.ui.DividerItemDecoration;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.util.List;

import static com.prirolin.android.constants.ResultCodes.RESULT_POI_ID;

public class SearchPoiActivity extends AUserActivity implements PoiAdapter.PoiClickListener {

    public static final String BASIC_TAG = SearchPoiActivity.class.getName();

    /**
     * Modes for showView; each mode makes exactly one of the three views visible.
     */
    private static final int SHOW_RV = 0;
    private static final int SHOW_PROGRESS = 1;
    private static final int SHOW_EMPTY = 2;

    @Bind(R.id.toolbar_activity_search_poi)
    Toolbar toolbar;
    @Bind(R.id.et_activity_search_poi)
    EditText etSearch;
    @Bind(R.id.rv_activity_search_poi)
    RecyclerView rv;
    @Bind(R.id.pv_activity_search_poi)
    ProgressView pv;
    @Bind(R.id.tv_activity_search_poi_empty)
    TextView tvEmpty;

    private PoiAdapter mAdapter;

    public static Intent getIntent(Context context) {
        return new Intent(context, SearchPoiActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_poi);
        ButterKnife.bind(this);
        // initVariables must run first, because the text listener, setUiSettings and the load
        // callback all use mAdapter.
        initVariables();
        initListeners();
        setupToolbarUi();
        setUiSettings();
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

    private void initVariables() {
        // This activity fills both arguments, as a Context and as the PoiClickListener it
        // implements.
        mAdapter = new PoiAdapter(this, this);
    }

    private void initListeners() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, reruns the adapter's filter with the
                // full current text.
                mAdapter.getFilter().filter(s.toString());
            }
        });
    }

    private void setupToolbarUi() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void setUiSettings() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Gives a vertical list with dividers between rows, matching the layout manager's
        // orientation.
        rv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rv.setAdapter(mAdapter);
    }

    private void loadData() {
        POI.findAll(new SimpleTask.SimpleCallback<List<POI>>() {
            @Override
            public void onStart() {
                showView(SHOW_PROGRESS);
            }

            @Override
            public void setResult(boolean result) {
            }

            @Override
            public void onComplete(List<POI> result) {
                // Otherwise the empty text is shown and the adapter's data is left untouched.
                if (Util.isListNotEmpty(result)) {
                    showView(SHOW_RV);
                    // Old rows are cleared before the new ones are added, so a repeated load does
                    // not duplicate entries.
                    mAdapter.clearData(true);
                    mAdapter.addData(result, true);
                } else {
                    showView(SHOW_EMPTY);
                }
            }
        });
    }

    /**
     * Example: SHOW_EMPTY hides rv and pv and shows tvEmpty.
     */
    private void showView(int view) {
        rv.setVisibility(view == SHOW_RV ? View.VISIBLE : View.GONE);
        pv.setVisibility(view == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(view == SHOW_EMPTY ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPoiClick(POI poi) {
        Intent data = new Intent();
        // The caller reads the chosen POI from RESULT_POI_ID. Leaving by back or up sets no result, so
        // the caller gets RESULT_CANCELED.
        data.putExtra(RESULT_POI_ID, poi.getId());
        setResult(RESULT_OK, data);
        finish();
    }
}
