/*
 * Abstract payment channel driven by PayManager: init decides whether the channel is used, and the
 * other hooks tag the pay URL and expose a JavaScript bridge. Results pass through onPayResult to
 * a single listener.
 */
package com.yy.gamesdk.payment;

import android.content.Context;

import com.yy.gamesdk.utils.UrlBuilder;

public abstract class PayBase {
    private static final String TAG = "PayBase";

    public interface PayListener {
        void onPayResult(int errorCode);
    }

    private PayListener mListener;

    public abstract boolean init(Context contex);

    public abstract String getName();

    public abstract void addUrlBulderParam(UrlBuilder urlBulder);

    public abstract PayInterface getPayInterface(Context context);

    /**
     * If no listener has been set, the result is dropped.
     */
    public void onPayResult(int errorCode) {
        if (mListener != null) {
            mListener.onPayResult(errorCode);
        }
    }

    public void setListener(PayListener listener) {
        mListener = listener;
    }
}
