/*
 * Lets the user record a new problem against the point-of-interest id passed in the launching
 * intent. The logged user's priorities and types fill two spinners. The types spinner gets an
 * extra last "other" entry, which shows a free-text field in place of a listed type. Save builds a
 * PendingProblem, calls save on it, starts UploadProblemService and closes the screen. The
 * progress frame's visibility also serves as a guard against starting a second save.
 */
package com.prirolin.android.actvities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AUserActivity;
import com.prirolin.android.models.PendingProblem;
import com.prirolin.android.models.ProblemPriority;
import com.prirolin.android.models.ProblemType;
import com.prirolin.android.services.UploadProblemService;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.Spinner;

import java.util.List;

public class AddNewProblemActivity extends AUserActivity {

    public static final String EXTRA_POI_ID = "poi_id";

    @Bind(R.id.toolbar_activity_add_problem)
    Toolbar toolbar;
    @Bind(R.id.fl_activity_add_problem)
    FrameLayout pv;
    @Bind(R.id.spinner_activity_add_problem_priority)
    Spinner spinnerPriority;
    @Bind(R.id.spinner_activity_add_problem_type)
    Spinner spinnerType;
    @Bind(R.id.tv_activity_add_problem_custom_type)
    EditText etCustomType;
    @Bind(R.id.tv_activity_add_problem_descr)
    EditText etDescription;

    private List<ProblemPriority> mPriorities;
    private List<ProblemType> mProblemTypes;
    private ProblemPriority mSelectedPriority;
    private ProblemType mSelectedType;
    /**
     * Read from the launching intent, and 0 when the extra is absent or null.
     */
    private Long mPoiId;

    public static final String BASIC_TAG = AddNewProblemActivity.class.getName();

    /**
     * A null poiId is stored as a null extra, which initArgs then reads as 0.
     */
    public static Intent getIntent(Context context, Long poiId) {
        Intent intent = new Intent(context, AddNewProblemActivity.class);
        intent.putExtra(EXTRA_POI_ID, poiId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_problem);
        // Must run before initListeners and setupUi, because both of them use the bound views.
        ButterKnife.bind(this);

        initArgs();
        initListeners();
        setupUi();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save:
                // A visible progress frame means a save is already under way, so the save action
                // is ignored until it is hidden again.
                if (pv.getVisibility() != View.VISIBLE) {
                    save();
                }
                break;
        }
        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void initArgs() {
        mPoiId = getIntent().getLongExtra(EXTRA_POI_ID, 0);
    }

    private void setupUi() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is called only after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        mPriorities = getLoggedUser().getListProblemPriorities();
        // With no priorities, the spinner gets no adapter and mSelectedPriority stays null.
        if (Util.isListNotEmpty(mPriorities)) {
            String[] priorityItems = new String[mPriorities.size()];
            for (int i = 0; i < mPriorities.size(); i++) {
                ProblemPriority priority = mPriorities.get(i);
                priorityItems[i] = priority.getName();
            }
            ArrayAdapter<String> adapterPriorities = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, priorityItems);
            adapterPriorities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPriority.setAdapter(adapterPriorities);
            spinnerPriority.setSelection(0);
        }

        mProblemTypes = getLoggedUser().getListProblemTypes();
        if (Util.isListNotEmpty(mProblemTypes)) {
            // Holds one more slot than there are types. For example, 3 types give an array of 4,
            // and index 3 is the "other" entry.
            String[] typesItems = new String[mProblemTypes.size() + 1];
            for (int i = 0; i < mProblemTypes.size(); i++) {
                ProblemType problemType = mProblemTypes.get(i);
                typesItems[i] = problemType.getName();
            }
            typesItems[typesItems.length - 1] = getString(R.string.tv_activity_add_problem_other);
            ArrayAdapter<String> adapterTypes = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, typesItems);
            adapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerType.setAdapter(adapterTypes);
            spinnerType.setSelection(0);
        }
    }

    private void initListeners() {

        spinnerPriority.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // The adapter was built from mPriorities in the same order, so the spinner
                // position indexes the list directly.
                mSelectedPriority = mPriorities.get(position);
            }
        });

        spinnerType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // A position equal to the list size is the "other" entry. Clearing mSelectedType
                // there makes save take the typed custom text.
                if (position < mProblemTypes.size()) {
                    etCustomType.setVisibility(View.GONE);
                    mSelectedType = mProblemTypes.get(position);
                } else {
                    mSelectedType = null;
                    etCustomType.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showProgress(boolean show) {
        pv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void save() {
        // Shown first, so that further save actions are ignored while this one runs.
        showProgress(true);

        String problemType;
        // mSelectedType is also null when the user has no configured types, or when no selection
        // event has fired yet.
        if (mSelectedType == null) {
            // Without a listed type, the custom text is required. Empty text shows a toast, hides
            // the progress and returns without saving, which leaves the screen open.
            if (etCustomType.getText().length() > 0) {
                problemType = etCustomType.getText().toString();
            } else {
                Util.showLongNotification(this, getString(R.string.toast_problem_type));
                showProgress(false);
                return;
            }
        } else {
            problemType = mSelectedType.getName();
        }

        // Without configured priorities none is selected, and the problem goes without one.
        PendingProblem pendingProblem = new PendingProblem(problemType, etDescription.getText().toString(),
                mSelectedPriority == null ? null : mSelectedPriority.getId(), mPoiId);
        // Runs before the upload service is started.
        pendingProblem.save();

        startService(UploadProblemService.getIntent(this));

        Util.showLongNotification(this, getString(R.string.toast_saved));
        showProgress(false);
        // Reached only after a successful save; the validation failure path keeps the screen open.
        finish();
    }


}
