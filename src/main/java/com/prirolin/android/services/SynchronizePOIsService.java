/*
 * Replaces every stored POI with the list the server returns. call() fetches with the token alone,
 * and no intent extras are used. extractObject hands the response's list through unchanged.
 * synchronizeObjectLocally then wipes the table and saves each entry inside one Sugar transaction.
 */
package com.prirolin.android.services;

import android.content.Context;
import android.content.Intent;

import com.orm.SugarTransactionHelper;
import com.prirolin.android.models.POI;
import com.prirolin.android.retrofit.models.POIsResponse;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.services.abstracts.ASynchronizeService;
import com.prirolin.android.utils.Util;

import java.util.List;

import retrofit2.Response;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_POIS;

public class SynchronizePOIsService
        extends ASynchronizeService<POIsResponse, List<POI>> {

    public static final String BASIC_TAG = SynchronizePOIsService.class.getName();

    public SynchronizePOIsService() {
        super(BASIC_TAG);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, SynchronizePOIsService.class);
    }

    @Override
    protected String getType() {
        return TYPE_POIS;
    }

    @Override
    protected Response<POIsResponse> call(RestService restService, String token,
                                          Intent intent) throws Exception {
        return restService.getPOIs(token).execute();
    }

    @Override
    protected List<POI> extractObject(POIsResponse response) {
        return response.getPois();
    }

    @Override
    protected void synchronizeObjectLocally(final List<POI> pois, Intent intent) {
        // The wipe runs whether or not the list has entries, so an empty server answer leaves no
        // POIs locally.
        POI.deleteAll();
        if (Util.isListNotEmpty(pois)) {
            SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                @Override
                public void manipulateInTransaction() {
                    for (POI poi : pois) {
                        // updateId() runs before save() on each POI, so whatever it sets on the
                        // object is in place when the row is written.
                        poi.updateId();
                        poi.save();
                    }
                }
            });
        }
    }

    @Override
    protected void onSuccess(Intent intent) {

    }

}
