/*
 * Runs the login call with the uname and encPass values and converts a 200 LoginResponse into an
 * ApiResult of User.
 */
package com.prirolin.android.tasks;

import com.prirolin.android.models.ApiResult;
import com.prirolin.android.models.User;
import com.prirolin.android.retrofit.models.LoginResponse;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.tasks.abstracts.ApiTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;

public class LoginApiTask extends ApiTask<LoginResponse, User> {

    public LoginApiTask(RestService service, String uname, String encPass, SimpleTask.SimpleCallback<ApiResult<User>> callback) {
        super(service.login(uname, encPass), callback);
    }

    @Override
    protected ApiResult<User> convertResponse(LoginResponse response) {
        if (response.getCode() == 0) {
            // The LoginResponse itself is passed as the User data, so it must be assignable to
            // User; on failure the result is -1 with the message or an empty string.
            return new ApiResult<User>(1, null, response);
        } else {
            return new ApiResult<User>(-1, response.getMessage() != null ? response.getMessage() : "", null);
        }
    }
}
