/*
 * Holds one process-wide request queue. init creates and starts it only once, and addRequest
 * relies on init having run, since the queue is null until then.
 */
package com.yy.gamesdk.net;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

/**
 * 应用的网络请求队列
 */
public class Netroid {
    private static RequestQueue sRequestQueue = null;

    public synchronized static void init() {
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue();
            sRequestQueue.start();
        }
    }

    public static void addRequest(JsonObjectRequest request) {
        sRequestQueue.add(request);
    }
}
