/*
 * Clears the database and preferences in the background, but only when no payments are stored. The
 * Boolean handed on is false when payments block the clearing and true after clearing.
 */
package com.prirolin.android.tasks;

import android.content.Context;

import com.prirolin.android.models.Payment;
import com.prirolin.android.tasks.abstracts.SimpleTask;
import com.prirolin.android.utils.Util;

public class HardLogOutTask extends SimpleTask<Void, Boolean> {

    private Context mContext;

    public HardLogOutTask(Context context, SimpleCallback<Boolean> callback) {
        super(callback);
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (Payment.hasPayments()) {
            return false;
        } else {
            Util.clearDbAndPrefs(mContext);
            return true;
        }
    }
}
