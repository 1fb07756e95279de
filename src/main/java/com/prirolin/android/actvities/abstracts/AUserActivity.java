/*
 * Adds a logged-in user on top of the API base screen. super.onCreate first runs the base's own
 * update (URL and client), then this class loads the user from preferences; later resumes repeat
 * both in the same order. Without a stored user the screen notifies and finishes. A
 * SoftLogoutEvent closes the screen and opens login, and logMessageToServer sends a log call
 * through the base's REST service with its result ignored.
 */
package com.prirolin.android.actvities.abstracts;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirolin.android.R;
import com.prirolin.android.actvities.LoginActivity;
import com.prirolin.android.eventbus.SoftLogoutEvent;
import com.prirolin.android.models.ApiResult;
import com.prirolin.android.models.User;
import com.prirolin.android.preferences.AppPreferences;
import com.prirolin.android.printer.PrinterManager;
import com.prirolin.android.retrofit.models.BasicApiObject;
import com.prirolin.android.tasks.LogMessageTask;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.LogUtil;
import com.prirolin.android.utils.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public abstract class AUserActivity extends AApiActivity {
    public static final String BASIC_TAG = AUserActivity.class.getName();

    private User mUser;

    /**
     * Kept separate from the base class's private flag of the same name; each class skips only its
     * own first resume.
     */
    private boolean mFirstTime = true;

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        update();
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstTime) {
            mFirstTime = false;
        } else {
            update();
        }
    }

    /**
     * Private, so it does not replace the base's update; both methods run, base first. If the base
     * already called finish for a missing URL, this still runs and may finish again.
     */
    private void update() {
        final String TAG = Util.stringsToPath(BASIC_TAG, "update");
        if (AppPreferences.hasUser(this)) {
            mUser = AppPreferences.getUser(this);
            LogUtil.log(TAG, "token loaded");
        } else {
            Util.showLongNotification(this, getString(R.string.toast_no_logged_user));
            finish();
        }
    }

    public User getLoggedUser() {
        return mUser;
    }

    /**
     * Runs on the main thread when a SoftLogoutEvent is delivered. The screen is finished before
     * the login screen is started from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull SoftLogoutEvent event) {
        finish();
        startActivity(LoginActivity.getIntent(this));
    }

    /**
     * If no base URL was stored, getRestService returns null and the resulting exception is caught
     * and logged rather than thrown. The task's callbacks are all empty, so success or failure is
     * never reported back.
     */
    public void logMessageToServer(final String message, String level){
        try {
            Call<BasicApiObject> call = getRestService().log(message, level);
            new LogMessageTask(call, new SimpleTask.SimpleCallback<ApiResult<Void>>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(ApiResult<Void> res) {

                }

                @Override
                public void setResult(boolean isSuccess) {

                }
            }).execute();
        }catch (Exception e){
            LogUtil.logException(PrinterManager.TAG_LOG,e);
        }
    }
}
