/*
 * Issues updateMissFlat for one flat ID with the user token and converts the 200 reply. Body code
 * 0 returns 1 with the BasicApiObject as data for the caller to read; any other code returns -1
 * with its message, or an empty string when that is null.
 */
package com.prirolin.android.tasks;

import com.prirolin.android.models.ApiResult;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.tasks.abstracts.ApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;

public class UpdateFlatMissTask extends ApiTask<BasicApiObject, BasicApiObject> {
    public UpdateFlatMissTask(RestService service, Long flatID, String token, SimpleTask.SimpleCallback<ApiResult<BasicApiObject>> callback) {
        super(service.updateMissFlat(token, flatID), callback);
    }

    @Override
    protected ApiResult<BasicApiObject> convertResponse(BasicApiObject basicApiObject) {
        if (basicApiObject.getCode() == 0) {
            return new ApiResult<BasicApiObject>(1, null, basicApiObject);
        } else {
            return new ApiResult<BasicApiObject>(-1, basicApiObject.getMessage() != null ? basicApiObject.getMessage() : "", null);
        }
    }
}
