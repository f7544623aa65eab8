package com.priteRia.rest;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Retrofit callback that retries on failure
 *
 * @param <T> Response type
 */
public abstract class RetryCallback<T> implements Callback<T> {

    /**
     * retryCount indexes this list after it is incremented, so the first retry waits 5000 ms and
     * the second 15000 ms.
     */
    private static final List<Integer> retryDelaysMs = Arrays.asList(0, 5000, 15000);

    private static final String logTag = RetryCallback.class.getSimpleName();
    private int retryCount = 0;

    /**
     * Retrofit calls onFailure for network or conversion errors, not for HTTP error codes, so only
     * those are retried; the counter lives on the callback, so each request needs its own
     * instance.
     */
    @Override
    public void onFailure(final Call<T> call, Throwable t) {
        // Trace: failures one and two see 0 and 1 and schedule retries, while the third sees 2 and
        // stops.
        if (retryCount++ < 2) {
            Log.d(logTag, "Retrying... (" + retryCount + " out of 2)");

            // The Handler binds to the Looper of the thread running onFailure.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryCall(call);
                }
            }, retryDelaysMs.get(retryCount));
        }
    }

    private void retryCall(Call<T> call) {
        // A Retrofit Call runs only once, so a clone is enqueued with this same callback to keep
        // the count.
        call.clone().enqueue(this);
    }

}
