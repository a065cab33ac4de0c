/*
 * Process-wide singleton that holds the usable payment channels and fans their results out to
 * PayListeners. init creates the lists, keeps only channels whose own init succeeded and sets
 * itself as their listener, so it must run before any other method. Pay calls addUrlBuilderParam
 * while building its URL. registPayment attaches each channel's bridge to a WebView. Channel
 * results are posted to mHandler, and every registered listener is notified on init's thread.
 */
package com.yy.gamesdk.payment;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.yy.gamesdk.utils.UrlBuilder;

import java.util.ArrayList;

public class PayManager implements PayBase.PayListener {
    private static final String TAG = "PayManager";

    private ArrayList<PayBase> mPayImps;
    private ArrayList<PayListener> mPayListeners;
    private Handler mHandler;

    public interface PayListener {
        void onPayResult(int errorCode);
    }

    private static PayManager sPayManager = null;
    /**
     * Lazily creates the single instance. Synchronization stops two first callers from each making
     * one.
     */
    synchronized public static PayManager getInstance() {
        if (sPayManager == null) {
            sPayManager = new PayManager();
        }

        return sPayManager;
    }

    /**
     * Calling init again replaces both lists, so earlier channels and listeners are dropped. The
     * Handler binds to the calling thread's Looper.
     */
    public void init(Context context) {
        mPayImps = new ArrayList<PayBase>();
        PayBase payBase = new PayIAP();
        if (payBase.init(context)) {
            mPayImps.add(payBase);
            payBase.setListener(this);
        }

        mHandler = new Handler();
        mPayListeners = new ArrayList<PayListener>();
    }

    /**
     * A listener already in the list, as judged by equals, is not added a second time.
     */
    public void addListener(PayListener listener) {
        if (!mPayListeners.contains(listener)) {
            mPayListeners.add(listener);
        }
    }

    public void removeListenner(PayListener listener) {
        mPayListeners.remove(listener);
    }

    public void addUrlBuilderParam(UrlBuilder urlBuilder) {
        for (int i = 0; i < mPayImps.size(); i++) {
            PayBase payBase = mPayImps.get(i);
            if (payBase != null ) {
                payBase.addUrlBulderParam(urlBuilder);
            }
        }
    }

    /**
     * Results are delivered on mHandler's thread, not the caller's. The listener list is read when
     * the posted Runnable runs, not when the result arrives.
     */
    public void onPayResult(final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mPayListeners.size(); i++) {
                    PayListener payListener = mPayListeners.get(i);
                    if (payListener != null) {
                        payListener.onPayResult(errorCode);
                    }
                }
            }
        });
    }

    /**
     * Exact, case-sensitive match on getName. Returns null when no match exists, for example "IAP"
     * when the IAP channel failed init.
     */
    public PayBase getPayment(String name) {
        for (int i = 0; i < mPayImps.size(); i++) {
            PayBase payBase = mPayImps.get(i);
            if (payBase != null && payBase.getName().equals(name)) {
                return payBase;
            }
        }
        return null;
    }

    public void registPayment(Context context,WebView webView) {
        for (int i = 0; i < mPayImps.size(); i++) {
            PayBase payBase = mPayImps.get(i);
            if (payBase != null ) {
                PayInterface payInterface = payBase.getPayInterface(context);
                if (payInterface != null) {
                    // Each channel appears to page script under "gamecenter." plus its name, for
                    // example "gamecenter.IAP".
                    webView.addJavascriptInterface(payInterface, "gamecenter." + payBase.getName());
                }
            }
        }
    }
}
