/* Stand-in for the Netroid HTTP library (not served by any registry): a request's result callback. */
package com.duowan.mobile.netroid;

public interface Listener<T> {
    void onSuccess(T response);

    void onError(NetroidError error);
}
