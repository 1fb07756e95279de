/*
 * Shows data for a chosen POI in four tabs under a POI spinner. On start it registers on the
 * EventBus. When online it starts the sync and upload services; when offline it reads POIs from
 * the database at once. While online, the database is read once a POI SynchronizationEvent reports
 * that the sync has ended. The spinner is filled from that read and the last chosen POI is
 * restored from AppPreferences. Each new choice is saved, starts a debts sync for it and is posted
 * as a PoiSelectedEvent.
 */
package com.prirolin.android.actvities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.prirolin.android.actvities.abstracts.AUserActivity;
import com.prirolin.android.eventbus.PoiSelectedEvent;
import com.prirolin.android.eventbus.SynchronizationEvent;
import com.prirolin.android.fragments.DebtsFragment;
import com.prirolin.android.fragments.DepositsFragment;
import com.prirolin.android.fragments.InvoicesFragment;
import com.prirolin.android.fragments.ProblemsFragment;
import com.prirolin.android.interfaces.IGotPoi;
import com.prirolin.android.models.POI;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.services.SynchronizeFlatsDebtsService;
import com.prirolin.android.services.SynchronizePOIsService;
import com.prirolin.android.services.UploadPaymentsService;
import com.prirolin.android.services.UploadProblemService;
import com.prirolin.android.tasks.HardLogOutTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;
import com.rey.material.widget.ProgressView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.prirolin.android.constants.RequestCodes.REQUEST_SEARCH_POI;
import static com.prirolin.android.constants.ResultCodes.RESULT_POI_ID;
import static com.prirolin.android.constants.SynchronizationConstants.TYPE_POIS;

public class MainActivity extends AUserActivity implements IGotPoi {
    public static final String BASIC_TAG = MainActivity.class.getName();

    /**
     * Screen states passed to show. Exactly one of the progress view, the result views or the
     * empty text is visible at a time.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_RESULT = 1;
    private static final int SHOW_EMPTY = 2;

    @Bind(R.id.toolbar_activity_main) Toolbar toolbar;
    @Bind(R.id.spinner_activity_main_pois) Spinner spinner;
    @Bind(R.id.tab_l_activity_main) TabLayout tabLayout;
    @Bind(R.id.vp_activity_main) ViewPager viewPager;
    @Bind(R.id.pv_activity_main) ProgressView pv;
    @Bind(R.id.tv_activity_main_empty) TextView tvEmpty;

    private TabsAdapter mAdapter;
    private ArrayAdapter<POI> mPoiAdapter;
    private EventBus mBus;
    private MenuItem mLogoutItem;
    /**
     * POI in use, returned by getPoi; null until setPOIs or a spinner selection sets it.
     */
    private POI mSelectedPoi;

    public static Intent getIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // initVariables registers with the bus before loadData starts any service, so
        // SynchronizationEvent posts made from then on reach onEvent.
        initVariables();
        setupUi();
        initListeners();
        loadData();
        // API levels above 30 need the Bluetooth connect and scan permissions at runtime. 2 is the
        // request code.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_DENIED) {
                // The request is made only when at least one of the two permissions is denied.
                ActivityCompat.requestPermissions(
                        this, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, 2
                );
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Kept so the logout branch and the logout callback can disable and re-enable this item.
        mLogoutItem = menu.findItem(R.id.action_logout);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                // The chosen POI comes back in onActivityResult under REQUEST_SEARCH_POI.
                startActivityForResult(SearchPoiActivity.getIntent(this), REQUEST_SEARCH_POI);
                break;
            case R.id.action_system:
                // The web view needs the POI's object id, so without a selected POI only a notice
                // is shown.
                if(mSelectedPoi != null) {
                    startActivity(SystemWebViewActivity.getIntent(this, mSelectedPoi.getObjectId()));
                } else {
                    Util.showLongNotification(this,  getString(R.string.toast_no_selected_poi));
                }
                break;
            case R.id.action_settings:
                startActivity(SettingsActivity.getIntent(this));
                break;
            case R.id.action_logout:
                // Disabled so repeated taps cannot start a second logout. The callback re-enables
                // it only when logout fails.
                mLogoutItem.setEnabled(false);
                onLogoutClick();
                break;

            default:
                // Items not handled here go to the superclass, and its return value is passed
                // back.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SEARCH_POI && resultCode == RESULT_OK) {
            if(data != null) {
                // A missing extra yields -1. Like any id that no item has, it leaves the spinner
                // selection unchanged.
                Long poiId = data.getLongExtra(RESULT_POI_ID, -1);
                updateSpinnerSelection(poiId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in initVariables, so a destroyed activity receives
        // no more events.
        if(mBus != null) {
            mBus.unregister(this);
        }
    }

    private void initVariables() {
        mBus = EventBus.getDefault();
        mBus.register(this);
    }

    private void setupUi() {
        setSupportActionBar(toolbar);
        tabLayout.setupWithViewPager(viewPager);

        // If a POI sync is already running, the progress state is shown until onEvent reports that
        // it has ended.
        if (AppPreferences.isSynchronizing(this, TYPE_POIS)) {
            show(SHOW_PROGRESS);
        }
    }

    private void initListeners() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for selections made by setSelection in setPOIs and
                // updateSpinnerSelection, so those go through onPoiSelected too.
                onPoiSelected(mPoiAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Online, the database is read only after the POI sync reports it has finished (see onEvent).
     * Offline, the stored POIs are read immediately.
     */
    private void loadData() {
        if (Util.hasConnection(this)) {
            callServices();
        } else {
            loadDataFromDb();
        }

    }

    private void callServices() {
        startService(SynchronizePOIsService.getIntent(this));
        startService(UploadPaymentsService.getIntent(this));
        startService(UploadProblemService.getIntent(this));
    }

    private void loadDataFromDb() {
        POI.findAll(new SimpleTask.SimpleCallback<List<POI>>() {
            @Override
            public void onStart() {
                show(SHOW_PROGRESS);
            }

            @Override
            public void onComplete(List<POI> res) {
                // A null or empty list shows the empty state and leaves the spinner adapter and
                // pager adapter as they were.
                if (Util.isListNotEmpty(res)) {
                    setPOIs(res);

                    // A new TabsAdapter is set on each load, so the pages are rebuilt after every
                    // finished POI sync.
                    mAdapter = new TabsAdapter();
                    viewPager.setAdapter(mAdapter);

                    // shrinking the first three tab titles to a single line
                    TextView tvTab1 = (TextView) ((LinearLayout)
                            ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(0)).getChildAt(1);
                    // The lookup assumes TabLayout's first child is the strip of tab views, and
                    // that each tab view's second child is its title TextView. setTextSize(12) is
                    // in scaled pixels. The fourth tab's title keeps its default style.
                    tvTab1.setMaxLines(1);
                    tvTab1.setTextSize(12);
                    tvTab1.invalidate();

                    TextView tvTab2 = (TextView) ((LinearLayout)
                            ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1)).getChildAt(1);
                    tvTab2.setMaxLines(1);
                    tvTab2.setTextSize(12);
                    tvTab2.invalidate();

                    TextView tvTab3 = (TextView) ((LinearLayout)
                            ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2)).getChildAt(1);
                    tvTab3.setMaxLines(1);
                    tvTab3.setTextSize(12);
                    tvTab3.invalidate();

                    tabLayout.invalidate();

                    show(SHOW_RESULT);
                } else {
                    show(SHOW_EMPTY);
                }
            }

            @Override
            public void setResult(boolean success) {
            }
        });
    }

    private void setPOIs(List<POI> res) {
        // ArrayAdapter shows each POI by its toString in both the spinner and its drop-down.
        mPoiAdapter = new ArrayAdapter<>(this, R.layout.item_actionbar_spinner_item, res);
        mPoiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mPoiAdapter);

        // A stored id above -1 is searched for in the list. On a match, that item is selected and
        // becomes mSelectedPoi; the boxed id is unboxed for the comparison with the long.
        long selectedId = AppPreferences.getSelectedPoiId(this);
        if (selectedId > -1) {
            for (int i = 0; i < res.size(); i++) {
                POI curr = res.get(i);
                if (curr.getId() == selectedId) {
                    spinner.setSelection(i);
                    mSelectedPoi = curr;
                    break;
                }
            }
        }

        // The first POI is used only when nothing is chosen yet. res.get(0) relies on
        // loadDataFromDb passing only a non-empty list.
        if(mSelectedPoi == null) {
            mSelectedPoi = res.get(0);
        }
    }

    /**
     * Example: show(SHOW_EMPTY) hides the spinner, pager, tabs and progress view and shows
     * tvEmpty. The action bar title is shown in every state except SHOW_RESULT.
     */
    private void show(int show) {
        spinner.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(show == SHOW_RESULT ? View.VISIBLE : View.GONE);
        pv.setVisibility(show == SHOW_PROGRESS ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show == SHOW_EMPTY ? View.VISIBLE : View.GONE);

        getSupportActionBar().setDisplayShowTitleEnabled(show != SHOW_RESULT);
    }

    private void onLogoutClick() {
        new HardLogOutTask(this, new SimpleTask.SimpleCallback<Boolean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(Boolean res) {
                // True opens the login screen and finishes this activity. False re-enables the
                // logout item and shows the pending payments notice.
                if (res) {
                    Util.showNotification(MainActivity.this, getString(R.string.toast_success_logout));
                    startActivity(LoginActivity.getIntent(MainActivity.this));
                    finish();
                } else {
                    mLogoutItem.setEnabled(true);
                    Util.showLongNotification(MainActivity.this, getString(R.string.toast_pending_payments));
                }
            }

            @Override
            public void setResult(boolean success) {
            }
        }).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SynchronizationEvent event) {
        // The tag joins the class name and the method name for these log lines.
        String TAG = Util.stringsToPath(BASIC_TAG, "onEvent");

        String type = event.getType();

        LogUtil.log(TAG, String.format("type: %s", type));

        // Only POI sync events matter here: a start shows progress and an end reloads the POIs
        // from the database.
        if(type.equals(TYPE_POIS)) {
            boolean isSynchronizing = event.getSynchronizing();

            LogUtil.log(TAG, String.format("synchronizing: %s", isSynchronizing));

            if(isSynchronizing) {
                show(SHOW_PROGRESS);
            } else {
                loadDataFromDb();
            }
        }
    }

    /**
     * Saving the id lets setPOIs restore this POI on the next load. The debts sync service and the
     * posted PoiSelectedEvent both receive the same id.
     */
    private void onPoiSelected(POI poi) {
        mSelectedPoi = poi;
        AppPreferences.setSelectedPoiId(this, poi.getId());

        startService(SynchronizeFlatsDebtsService.getIntent(this, poi.getId()));

        mBus.post(new PoiSelectedEvent(poi.getId()));
    }

    /**
     * Scans every item and keeps the last index whose id equals poiId, comparing the boxed Long
     * values. If none matches, position stays -1 and the spinner is left alone.
     */
    private void updateSpinnerSelection(Long poiId){
        int position = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((POI) spinner.getAdapter().getItem(i)).getId().equals(poiId)){
                position = i;
            }
        }

        if(position != -1){
            spinner.setSelection(position);
        }
    }

    /**
     * Implements IGotPoi; returns null before any POI list has loaded or been chosen from.
     */
    @Override
    public POI getPoi() {
        return mSelectedPoi;
    }

    /**
     * Four fixed pages built on the platform fragment manager, since the v13
     * FragmentStatePagerAdapter works with android.app.Fragment. Each page comes from its fragment
     * class's getInstance.
     */
    @SuppressWarnings("deprecation")
    class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * These indexes fix the page order for both getItem and getPageTitle, and getCount's 4
         * covers indexes 0 to 3.
         */
        static final int INDEX_DEBTS = 0;
        static final int INDEX_DEPOSITS = 1;
        static final int INDEX_PROBLEMS = 2;
        static final int INDEX_PAYMENTS = 3;

        public TabsAdapter() {
            super(getFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case INDEX_DEBTS:
                    fragment = DebtsFragment.getInstance();
                    break;
                case INDEX_DEPOSITS:
                    fragment = DepositsFragment.getInstance();
                    break;
                case INDEX_PROBLEMS:
                    fragment = ProblemsFragment.getInstance();
                    break;
                case INDEX_PAYMENTS:
                    fragment = InvoicesFragment.getInstance();
                    break;
                default:
                    // Any position outside 0 to 3 throws. ViewPager asks only for positions below
                    // getCount.
                    throw new RuntimeException("Index out of bounds");
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;

            switch (position) {
                case INDEX_DEBTS:
                    title = getString(R.string.title_debts);
                    break;
                case INDEX_DEPOSITS:
                    title = getString(R.string.title_deposits);
                    break;
                case INDEX_PROBLEMS:
                    title = getString(R.string.title_problems);
                    break;
                case INDEX_PAYMENTS:
                    title = getString(R.string.title_payments);
                    break;

                default:
                    throw new RuntimeException("Index out of bounds");
            }

            return title;
        }
    }

}
