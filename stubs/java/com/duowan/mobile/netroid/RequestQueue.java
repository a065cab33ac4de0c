/* Stand-in for the Netroid HTTP library (not served by any registry): runs requests on a worker
 * thread and hands their results to the main looper. */
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private ExecutorService mWorker;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void start() {
        mWorker = Executors.newSingleThreadExecutor();
    }

    public void add(final JsonObjectRequest request) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                mMainHandler.post(request.perform());
            }
        });
    }
}
