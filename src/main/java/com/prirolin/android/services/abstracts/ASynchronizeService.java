/*
 * Runs one server synchronization per intent, and only when a base URL, a user and a connection
 * are all present. The subclass's call() makes the request. On a 200 response whose body code is
 * 0, extractObject's result goes to synchronizeObjectLocally, then the pending flag for getType()
 * is cleared and onSuccess runs. sendEvent publishes progress by writing the static
 * isSynchronizing field, the per-type preference and a SynchronizationEvent together. Failures go
 * through setError, which marks the type pending and posts an unsuccessful finish.
 */
package com.prirolin.android.services.abstracts;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.prirolin.android.eventbus.SoftLogoutEvent;
import com.prirolin.android.eventbus.SynchronizationEvent;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.retrofit.RestClient;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.retrofit.services.RestService;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;

import retrofit2.Response;

public abstract class ASynchronizeService<V extends BasicApiObject, T> extends IntentService {

    /**
     * Service name from the constructor, used as the prefix of every log tag here.
     */
    private String mName;
    /**
     * True while a synchronization call is running.
     */
    public static boolean isSynchronizing = false;

    public ASynchronizeService(String name) {
        super(name);
        mName = name;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String TAG = Util.stringsToPath(mName, "onHandleIntent");
        LogUtil.log(TAG, "is called");

        // A missing base URL or user only logs: no event is posted and the pending flag keeps its
        // previous value.
        if (AppPreferences.hasBasicUrl(this)) {
            LogUtil.log(TAG, "has basic url");

            if (AppPreferences.hasUser(this)) {
                LogUtil.log(TAG, "has user");

                User user = AppPreferences.getUser(ASynchronizeService.this);

                if (Util.hasConnection(ASynchronizeService.this)) {

                    LogUtil.log(TAG, "has connection");

                    RestService service = new RestClient(ASynchronizeService.this, AppPreferences.getBasicUrl(ASynchronizeService.this))
                            .getRestService();

                    try {
                        // Marks the type as synchronizing before the request, with success still
                        // unknown (null).
                        sendEvent(true, null);
                        Response<V> apiResponse = call(service, user.getToken(), intent);

                        if (apiResponse.code() == HttpURLConnection.HTTP_OK) {
                            V listObject = apiResponse.body();
                            // Only body code 0 counts as success; a 200 response with any other
                            // code falls to the branches below.
                            if (listObject.getCode() == 0) {

                                // BEGIN MODIFY DATA
                                T object = extractObject(listObject);
                                // Any exception from here on, including one from
                                // synchronizeObjectLocally or onSuccess, reaches the catch and
                                // sets the pending flag again. So the flag is cleared only after
                                // local storage returns.
                                synchronizeObjectLocally(object, intent);

                                // reset flag
                                AppPreferences.setPendingSynchronization(ASynchronizeService.this, getType(), false);

                                sendEvent(false, true);
                                onSuccess(intent);
                                // END MODIFY DATA
                            } else if (listObject.getCode() == 999999) {

                                // This branch posts no finishing event, so the synchronizing
                                // preference stays true until onDestroy notices it.
                                LogUtil.log(Log.ERROR, TAG, "Invalid token");

                                AppPreferences.setInvalidToken(ASynchronizeService.this, true);
                                EventBus.getDefault().post(new SoftLogoutEvent());
                            } else {
                                setError(String.format("API response error, code: %s, msg: %s", listObject.getCode(), listObject.getMessage() != null ? listObject.getMessage() : ""));
                            }
                        } else {
                            setError(String.format("Response code: %s, msg: %s", apiResponse.code(), apiResponse.message() != null ? apiResponse.message() : ""));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        setError(String.format("Error: %s", e.getMessage() != null ? e.getMessage() : ""));
                    }
                } else {
                    // Going through setError means a missing connection leaves the type pending
                    // and posts a failed finish.
                    setError("no connection");
                }
            } else {
                LogUtil.log(Log.ERROR, TAG, "no user");
            }
        } else {
            LogUtil.log(Log.ERROR, TAG, "no basic url");
        }
    }

    /**
     * Shared failure path: logs the text, sets the pending flag for getType() so a later run can
     * retry, and posts a finished event with isSuccess false.
     */
    private void setError(String error) {
        String TAG = Util.stringsToPath(mName, "setError");

        LogUtil.log(Log.ERROR, TAG, error);
        AppPreferences.setPendingSynchronization(ASynchronizeService.this, getType(), true);

        sendEvent(false, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // it means that the task is interrupted before end
        if (AppPreferences.isSynchronizing(ASynchronizeService.this, getType())) {
            // Reached only when the preference still says synchronizing, as after the
            // invalid-token branch; the event then carries a null success.
            sendEvent(false, null);
        }
    }

    /**
     * Keeps the static field, the per-type preference and subscribers in step; isSuccess is null
     * while running or when no outcome is known.
     */
    private void sendEvent(Boolean isSynchronizing, Boolean isSuccess) {
        ASynchronizeService.isSynchronizing = isSynchronizing;
        AppPreferences.setIsSynchronizing(ASynchronizeService.this, getType(), isSynchronizing);
        EventBus.getDefault().post(new SynchronizationEvent(getType(), isSynchronizing, isSuccess));
    }

    /**
     * Executes the request synchronously; any exception it throws is reported through setError.
     */
    protected abstract Response<V> call(RestService service, String token, Intent intent) throws Exception;

    protected abstract T extractObject(V response);

    protected abstract void synchronizeObjectLocally(T object, Intent intent);

    protected abstract String getType();

    protected abstract void onSuccess(Intent intent);
}
