package com.calmeto.mops.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Minimal AsyncTask: doInBackground runs on its own worker thread; onPreExecute runs on the
 * calling thread; onProgressUpdate, onPostExecute and onCancelled run on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private volatile boolean mFinished;
    private volatile Thread mWorker;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!mCancelled.get()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        }, "AsyncTask");
        mWorker.start();
        return this;
    }

    /**
     * Marks the task cancelled, so onCancelled replaces onPostExecute. Returns false if it already
     * finished or was already cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mFinished || !mCancelled.compareAndSet(false, true)) {
            return false;
        }
        Thread worker = mWorker;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    private void finish(Result result) {
        mFinished = true;
        if (mCancelled.get()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }
}
