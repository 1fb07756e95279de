package com.prirolin.android.tasks.abstracts;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread and reports onStart before it and onComplete with its
 * result after it. The callback may be null.
 */
public abstract class SimpleTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private SimpleCallback<Result> mCallback;

    public SimpleTask(SimpleCallback<Result> callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mCallback != null) {
            mCallback.onComplete(result);
        }
    }

    public interface SimpleCallback<T> {
        void onStart();

        void onComplete(T res);

        void setResult(boolean isSuccess);
    }
}
