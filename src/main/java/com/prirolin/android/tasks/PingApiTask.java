/*
 * Tests a server by building a fresh RestClient for the given basicUrl and issuing ping(), without
 * reading any stored URL.
 */
package com.prirolin.android.tasks;

import android.content.Context;

import com.prirolin.android.models.ApiResult;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.tasks.abstracts.ApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;

public class PingApiTask extends ApiTask<BasicApiObject, Void> {

    public PingApiTask(Context context, String basicUrl, SimpleTask.SimpleCallback<ApiResult<Void>> simpleCallback) {
        super(new RestClient(context, basicUrl).getRestService().ping(), simpleCallback);
    }

    @Override
    protected ApiResult<Void> convertResponse(BasicApiObject response) {
        // Only body code 0 is success, reported as 1 with no data; other codes give -1 with the
        // server message or an empty string.
        if (response.getCode() == 0) {
            return new ApiResult<Void>(1, null, null);
        } else {
            return new ApiResult<Void>(-1, response.getMessage() != null ? response.getMessage() : "", null);
        }
    }
}
