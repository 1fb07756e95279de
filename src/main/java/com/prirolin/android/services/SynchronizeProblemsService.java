/*
 * Refreshes the stored problems of one POI from the server. The POI id travels in the intent extra
 * set by getIntent. The server call and the local rewrite both read it from there. Old rows for
 * that POI are deleted. The returned problems are then saved with the POI id stamped on them,
 * inside one transaction. UploadProblemService starts it after deleting uploaded problems, so the
 * list shows the server's copies.
 */
package com.prirolin.android.services;

import android.content.Context;
import android.content.Intent;

import com.orm.SugarTransactionHelper;
import com.prirolin.android.models.Problem;
import com.prirolin.android.retrofit.models.ProblemsResponse;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.services.abstracts.ASynchronizeService;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static com.prirolin.android.constants.SynchronizationConstants.TYPE_PROBLEMS;

public class SynchronizeProblemsService
        extends ASynchronizeService<ProblemsResponse, List<Problem>> {

    private static final String KEY_POI_ID = "poi_id";

    public static final String BASIC_TAG = SynchronizeProblemsService.class.getName();

    public SynchronizeProblemsService() {
        super(BASIC_TAG);
    }

    /**
     * Intents built without this method have no POI id, and getPoiId then yields -1.
     */
    public static Intent getIntent(Context context, long poiId) {
        final Intent intent = new Intent(context, SynchronizeProblemsService.class);
        intent.putExtra(KEY_POI_ID, poiId);
        return intent;
    }

    @Override
    protected String getType() {
        return TYPE_PROBLEMS;
    }

    @Override
    protected Response<ProblemsResponse> call(RestService restService, String token,
                                              Intent intent) throws Exception {
        return restService.getProblems(token, getPoiId(intent)).execute();
    }

    @Override
    protected List<Problem> extractObject(ProblemsResponse response) {
        final List<Problem> problems = response.getProblems();
        // A null list is replaced by an empty one, so local sync deletes this POI's problems and
        // saves nothing.
        final List<Problem> result = problems == null ? new ArrayList<Problem>() : problems;
        return result;
    }

    @Override
    protected void synchronizeObjectLocally(final List<Problem> problems, Intent intent) {
        final String TAG = Util.stringsToPath(BASIC_TAG, "synchronizeObjectLocally");
        final long poiId = getPoiId(intent);
        LogUtil.log(TAG, String.format("poiId: %s", poiId));
        // The delete runs outside the transaction and before the empty check; for example, an
        // empty list of 0 problems still clears every stored problem of this POI.
        Problem.deleteByPoi(poiId);
        if (Util.isListNotEmpty(problems)) {
            SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                @Override
                public void manipulateInTransaction() {
                    for (Problem problem : problems) {
                        // The POI id is taken from the intent, not the server response, so each
                        // saved row matches the id later used by deleteByPoi.
                        problem.setPoiId(poiId);
                        problem.save();
                    }
                }
            });
        }
    }

    @Override
    protected void onSuccess(Intent intent) {

    }

    private long getPoiId(Intent intent) {
        return intent.getLongExtra(KEY_POI_ID, -1);
    }

}
