/*
 * Executes a prepared Retrofit call synchronously in doInBackground and passes only HTTP 200
 * bodies to the subclass's convertResponse. Every other outcome becomes an ApiResult with -1 and
 * no data.
 */
package com.prirolin.android.tasks.abstracts;

import com.prirolin.android.models.ApiResult;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base class for Api tasks: executes the call and converts a 200 response body into an ApiResult.
 */
public abstract class ApiTask<V, T> extends SimpleTask<Void, ApiResult<T>> {

    private Call<V> mCall;

    public ApiTask(Call<V> call, SimpleCallback<ApiResult<T>> simpleCallback) {
        super(simpleCallback);
        mCall = call;
    }

    @Override
    protected ApiResult<T> doInBackground(Void... params) {
        ApiResult<T> apiResult;
        try {
            Response<V> resp = mCall.execute();
            if (resp.code() == HttpURLConnection.HTTP_OK) {
                apiResult = convertResponse(resp.body());
            } else {
                // Non-200 responses never reach convertResponse; the HTTP status message becomes
                // the result text.
                apiResult = new ApiResult<T>(-1, resp.message() != null ? resp.message() : "", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught here, and it yields an empty message, so callers cannot
            // tell it apart from a blank server message.
            apiResult = new ApiResult<T>(-1, "", null);
        }
        return apiResult;
    }

    protected abstract ApiResult<T> convertResponse(V response);
}
