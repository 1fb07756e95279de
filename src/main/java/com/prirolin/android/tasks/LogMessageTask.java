/*
 * Sends a log-message call through ApiTask and reduces the reply to success or failure with no
 * data. Body code 0 gives 1, and any other code gives -1 with the server message or an empty
 * string.
 */
package com.prirolin.android.tasks;

import com.prirolin.android.models.ApiResult;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.tasks.abstracts.ApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;

import retrofit2.Call;

public class LogMessageTask extends ApiTask<BasicApiObject, Void> {
    public LogMessageTask(Call<BasicApiObject> call, SimpleCallback<ApiResult<Void>> callback){
        super(call, callback);
    }

    @Override
    protected ApiResult<Void> convertResponse(BasicApiObject response) {
        if (response.getCode() == 0) {
            return new ApiResult<Void>(1, null, null);
        } else {
            return new ApiResult<Void>(-1, response.getMessage() != null ? response.getMessage() : "", null);
        }
    }
}
