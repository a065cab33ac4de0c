/*
 * Carrier-billing payment channel. init reads a manifest switch, loads appId, appKey and an
 * optional game-zone list from the game JSON, and initializes Purchase only when all are present.
 * The JavaScript bridge from getPayInterface posts each pay call onto mHandler, which calls
 * payWithData and then Purchase.order. The billing callback turns the final code into 0 or -1 for
 * PayBase.onPayResult. Separately, addUrlBulderParam tags the web pay URL when the credentials
 * exist and the current zone passes the filter.
 */
package com.yy.gamesdk.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayIAP extends PayBase {
    /**
     * Stays null unless init completes. payWithData checks it and shows a toast instead of
     * ordering.
     */
    Purchase mPurchase;
    private static final String IAP_SWITCH = "iap";
    private static final String IAP_ABILITY_URL = "http://mobilegame.example/client/gameDetail.do";
    private static final String IAP_NODE = "iap";
    private static final String IAP_APPID = "appId";
    private static final String IAP_APPKEY = "appKey";
    private static final String IAP_GAMEZONE = "gameZone";
    private String mAppid;
    private String mAppKey;
    /**
     * A null value means no zone restriction, and filterGameZone then accepts any zone.
     */
    private String[] mGameZoneFilter;
    /**
     * Created in init and bound to the calling thread's Looper, so init must run on a thread that
     * has one. Android calls JavascriptInterface methods on a background thread, so posting to
     * this handler moves orders back to init's thread. getPayInterface depends on init having set
     * it.
     */
    private Handler mHandler;

    private static PayIAP sIAP = null;


    OnPurchaseListener mPurchaseListener = new OnPurchaseListener() {

        public void onAfterApply() {
        }

        public void onAfterDownload() {
        }

        public void onBeforeApply() {
        }

        public void onBeforeDownload() {
        }

        // Codes 102 and 104 are reported as success (0). Every other code shows a toast with
        // Purchase.getReason and reports -1.
        public void onBillingFinish(int code, HashMap arg1) {
            if (code == 102 || code == 104) {
                PayIAP.this.onPayResult(0);
            } else {
                String toast = "订购失败.请使用其他支付方式(" + Purchase.getReason(code) + ")";
                Toast.makeText(util.getGlobalApplicationContext(), toast,
                        2000).show();
                PayIAP.this.onPayResult(-1);
            }
        }

        public void onInitFinish(int code) {
        }

        public void onQueryFinish(int code, HashMap arg1) {
        }

        public void onUnsubscribeFinish(int code) {
        }
    };

    @Override
    public boolean init(Context contex) {
        // Bundle.getBoolean returns false for a missing key, and a null bundle also leaves the
        // switch off.
        Bundle metaData = util.getMetaDataValue();
        mHandler = new Handler();
        boolean IAPSwitch = false;
        if (metaData != null) {
            IAPSwitch = metaData.getBoolean(IAP_SWITCH);
        }

        // The switch, a non-empty appId and a non-empty appKey are all required. Otherwise init
        // returns false, and PayManager leaves this channel out of its list.
        if(IAPSwitch) {
            parseIAPInfo();
            if (null != mAppid && mAppid.length() > 0) {
                if (null != mAppKey && mAppKey.length() > 0) {
                    mPurchase = Purchase.getInstance();
                    mPurchase.setAppInfo(mAppid, mAppKey);
                    mPurchase.init(contex, mPurchaseListener);
                    return true;
                }
            }
        }

        return false;
    }



    /**
     * The org.json getters throw JSONException for a missing key, and the catch keeps whatever was
     * assigned before the throw. For example, if gameZone is absent, appId and appKey are already
     * set and mGameZoneFilter stays null, which means no zone restriction.
     */
    private void parseIAPInfo() {
        JSONObject jsonInfo = GameInfoManager.getInstance().getGameJsonInfo();
        if(jsonInfo == null){
            return;
        }

        try {
            JSONObject jsonIap = jsonInfo.getJSONObject(IAP_NODE);
            if( jsonIap != null){
                mAppid = jsonIap.getString(IAP_APPID);
                mAppKey = jsonIap.getString(IAP_APPKEY);

                JSONArray jsonGameZones = jsonIap.getJSONArray(IAP_GAMEZONE);
                if(jsonGameZones != null && jsonGameZones.length() > 0){
                    mGameZoneFilter = new String[jsonGameZones.length()];
                    for (int i = 0; i < jsonGameZones.length(); i++) {
                        String gameZone = jsonGameZones.getString(i);
                        mGameZoneFilter[i] = gameZone;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when either credential is empty, true when there is no filter, and otherwise
     * true only on an exact match. For example, with filter ["s1","s2"], zone "s2" gives true and
     * zone "s3" gives false. A null zone never matches.
     */
    private boolean filterGameZone() {
        boolean bOK = false;
        if (mAppid == null || mAppid.length() <= 0) {
            return false;
        }
        if (mAppKey == null || mAppKey.length() <= 0) {
            return false;
        }
        String server = GameInfoManager.getInstance().getAppInfo().getGameZone();
        if (mGameZoneFilter != null) {
            //filt with server
            for (int i = 0; i < mGameZoneFilter.length; i++) {
                if (mGameZoneFilter[i] != null && mGameZoneFilter[i].equals(server)) {
                    bOK = true;
                    break;
                }
            }
        } else {
            //no filter, so return true when appid and appkey is OK
            bOK = true;
        }

        return bOK;
    }

    /**
     * Synchronized so that concurrent orders enter Purchase.order one at a time. Each order is
     * placed with a quantity of 1.
     */
    synchronized public void payWithData(final Context context, String payCode, String extData) {
        if (mPurchase != null) {
            mPurchase.order(context, payCode, 1, extData,
                    true, mPurchaseListener);
        } else {
            Toast.makeText(context, "收费充值功能已关闭，请使用其他方式进行充值",
                    2000).show();
        }
    }

    @Override
    public void addUrlBulderParam(UrlBuilder urlBulder) {
        if (filterGameZone()) {
            urlBulder.add("source", "yidong");
        }
    }

    @Override
    public PayInterface getPayInterface(Context context) {
        final Context contextOut = context;
        // PayManager.registPayment exposes this to page script under "gamecenter.IAP". Each pay
        // call only queues work and returns at once.
        PayInterface payment = new PayInterface() {
            @Override
            @JavascriptInterface
            public void pay(final String paycode, final String extData) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        payWithData(contextOut, paycode, extData);
                    }
                });
            }
        };

        return payment;
    }

    @Override
    public String getName() {
        // PayManager uses this name both for getPayment lookups and for the JavaScript interface
        // name.
        return "IAP";
    }


}
