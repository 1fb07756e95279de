/*
 * Converts a 200 GetNextUNPResponse: body code 0 gives a result built with 1 and the whole
 * response as data, and any other code gives -1 with the server message, or an empty string when
 * that is null.
 */
package com.prirolin.android.tasks;

import com.prirolin.android.models.ApiResult;
import com.prirolin.android.retrofit.models.GetNextUNPResponse;
import com.prirolin.android.tasks.abstracts.ApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;

import retrofit2.Call;

public class GetNextUNPTask extends ApiTask<GetNextUNPResponse, GetNextUNPResponse> {

    public GetNextUNPTask(Call<GetNextUNPResponse> call, SimpleTask.SimpleCallback<ApiResult<GetNextUNPResponse>> callback) {
        super(call, callback);
    }

    @Override
    protected ApiResult<GetNextUNPResponse> convertResponse(GetNextUNPResponse response) {
        if (response.getCode() == 0) {
            return new ApiResult<GetNextUNPResponse>(1, null, response);
        } else {
            return new ApiResult<GetNextUNPResponse>(-1, response.getMessage() != null ? response.getMessage() : "", null);
        }
    }
}
