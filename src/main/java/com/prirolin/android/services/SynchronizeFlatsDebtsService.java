/*
 * Replaces the locally stored flats and their debts for one POI with the server's current list.
 * getIntent puts the POI id into the intent. call() and synchronizeObjectLocally both read it back
 * from that same intent, so both use the same id. The base class supplies the token and
 * RestService. This class turns the id-keyed map into a list, then deletes the old rows and saves
 * the new ones. UploadPaymentsService starts it after deleting uploaded payments, to refresh the
 * debts.
 */
package com.prirolin.android.services;

import android.content.Context;
import android.content.Intent;

import com.orm.SugarTransactionHelper;
import com.prirolin.android.models.Debt;
import com.prirolin.android.models.Flat;
import com.prirolin.android.retrofit.models.FlatsDebtsResponse;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.services.abstracts.ASynchronizeService;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_FLATS_DEBTS;

public class SynchronizeFlatsDebtsService
        extends ASynchronizeService<FlatsDebtsResponse, List<Flat>> {

    private static final String KEY_POI_ID = "poi_id";

    public static final String BASIC_TAG = SynchronizeFlatsDebtsService.class.getName();

    public SynchronizeFlatsDebtsService() {
        super(BASIC_TAG);
    }

    /**
     * Only intents built here carry the POI id; without the extra, getPoiId falls back to -1.
     */
    public static Intent getIntent(Context context, long poiId) {
        final Intent intent = new Intent(context, SynchronizeFlatsDebtsService.class);
        intent.putExtra(KEY_POI_ID, poiId);
        return intent;
    }

    @Override
    protected String getType() {
        return TYPE_FLATS_DEBTS;
    }

    @Override
    protected Response<FlatsDebtsResponse> call(RestService restService, String token,
                                                Intent intent) throws Exception {
        return restService.getFlatsDebts(token, getPoiId(intent)).execute();
    }

    @Override
    protected List<Flat> extractObject(FlatsDebtsResponse response) {
        final Map<Long, Flat> flatMap = response.getFlatMap();
        // A null or empty map becomes an empty list, so local sync still runs its deletes and
        // leaves this POI with no flats or debts.
        final List<Flat> result = flatMap != null && !flatMap.isEmpty() ?
                new ArrayList<>(flatMap.values()) : new ArrayList<Flat>();
        return result;
    }

    @Override
    protected void synchronizeObjectLocally(final List<Flat> flats, Intent intent) {
        final String TAG = Util.stringsToPath(BASIC_TAG, "synchronizeObjectLocally");
        final long poiId = getPoiId(intent);
        LogUtil.log(TAG, String.format("poiId: %s", poiId));
        // Debts go first, then flats, and both run before the transaction, outside it; an error
        // while saving leaves the POI partly or fully empty until the next sync.
        Debt.deleteByPoi(poiId);
        Flat.deleteByPoiId(poiId);
        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                for (Flat flat : flats) {
                    flat.update();
                    flat.setPoiId(poiId);
                    // The flat is saved before its debts, so that flat.getId() holds the id Sugar
                    // assigned and each debt can point to it.
                    flat.save();
                    final List<Debt> debts = flat.getDebts();
                    if (Util.isListNotEmpty(debts)) {
                        LogUtil.log(TAG, "there are debts");
                        for (Debt debt : debts) {
                            debt.setFlatId(flat.getId());
                            debt.save();
                        }
                    } else {
                        LogUtil.log(TAG, "no debts");
                    }
                }
            }
        });
    }

    @Override
    protected void onSuccess(Intent intent) {

    }

    private long getPoiId(Intent intent) {
        return intent.getLongExtra(KEY_POI_ID, -1);
    }

}
