/*
 * Builds the payment page URL and opens it in the YYGPayWeb activity. The URL is made from the pay
 * token, the app id and whichever PayInfo fields are set, and PayManager's registered channels may
 * add more parameters to it. A one-shot broadcast receiver then records the outcome as a report
 * event. SetDebug must be called before pay for the test base URL to be used, and PayManager.init
 * must already have run because pay reads its channel list.
 */
package com.yy.gamesdk.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.yy.gamesdk.PayInfo;
import com.yy.gamesdk.act.YYGPayWeb;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;
import com.yy.sdk.report.entity.ExtraInfo;

public class Pay {
    private static final String TAG = "PAY";
    public static final String PAY_URL = "pay_url";
    private static final String SDK_PAY_URL = "https://gpay.example/wap/index_v2.do";
    private static final String SDK_PAY_URL_TEST = "https://gpay-dev.example/wap/index.do";
    private static final String PAY_RESULT = "pay_result";

    private static final String IAP_NODE = "iap";
    private static final String IAP_APPID = "appId";
    private static final String IAP_APPKEY = "appKey";
    private static final String IAP_GAMEZONE = "gameZone";

    /**
     * Chooses the base URL in pay: true selects the test endpoint and false, the default, selects
     * the production one.
     */
    private boolean mIsDebug = false;

    public void SetDebug(boolean bDebug){
        mIsDebug = bDebug;
    }

    /**
     * Without a pay token, pay logs an error and returns: no web view opens and no report event
     * starts. Optional string fields are added only when non-null, and numbers only when non-zero.
     * For example, a product count of 0 leaves itemNum out, and an amount of 6.0 adds amount as
     * "6.0" through String.valueOf.
     */
    public void pay(PayInfo info) {
        String paytoken = UdbManager.getInstance().getPayToken();
        if (paytoken == null) {
            Log.e(TAG, "paytoken为空");
            return;
        }
        UrlBuilder urlBulder = null;
        if(mIsDebug){
            urlBulder = new UrlBuilder(SDK_PAY_URL_TEST);
        }else{
            urlBulder = new UrlBuilder(SDK_PAY_URL);
        }
        urlBulder.add("token", paytoken);
        urlBulder.add("gameId", GameInfoManager.getInstance().getAppInfo().getAppId());
        if (info.getServerId() != null) {
            urlBulder.add("serverId", info.getServerId());
        }
        if (info.getRoleId() != null) {
            urlBulder.add("roleId", info.getRoleId());
        }

        if (info.getRoleName() != null) {
            urlBulder.add("nickname", info.getRoleName());
        }
        if (info.getProductId() != null) {
            urlBulder.add("itemId", info.getProductId());
        }
        if (info.getProductName() != null) {
            urlBulder.add("itemName", info.getProductName());
        }
        if (info.getProductCount() != 0) {
            urlBulder.add("itemNum", info.getProductCount());
        }
        if (info.getAmount() != 0.0) {
            urlBulder.add("amount", String.valueOf(info.getAmount()));
        }
        if (info.getExtData() != null) {
            urlBulder.add("cparam", info.getExtData());
        }
        if (info.getPrice() != 0.0) {
            urlBulder.add("price", String.valueOf(info.getPrice()));
        }

        // Each channel that PayManager.init accepted may add its own parameters here, before Build
        // freezes the URL.
        PayManager.getInstance().addUrlBuilderParam(urlBulder);

        String payUrl = urlBulder.Build();
        shoPaywWebView(payUrl);
    }

    /**
     * The activity is started from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed. The timed ".../success" event begins before any result
     * exists. The receiver either ends that event or logs a separate ".../cancel" event.
     */
    private void shoPaywWebView(final String url) {
        Intent intent = new Intent(util.getGlobalApplicationContext(), YYGPayWeb.class);
        intent.putExtra(PAY_URL, url);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        util.getGlobalApplicationContext().startActivity(intent);

        Report.onEventBegin(util.getGlobalApplicationContext(), PAY_RESULT + "/success");

        IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.pay.response");
        BroadcastReceiver paymentResponseNotify = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on its first delivery, so each shoPaywWebView
                // call handles exactly one response broadcast.
                context.unregisterReceiver(this);//you can unregister this receiver when you have already received this notify
                if ("com.duowan.mobile.gamesdk.action.pay.response".equals(intent.getAction())) {
                    // A broadcast with no ErrorCode extra reads as 0, so it is counted as success.
                    int errCode = intent.getIntExtra("ErrorCode", 0);//errCode: 0-success; other value: failure
                    if (errCode == 0) {
                        Report.onEventEnd(util.getGlobalApplicationContext(), PAY_RESULT + "/success", null,
                                new ExtraInfo[0]);
                    } else {
                        Report.onEvent(util.getGlobalApplicationContext(), PAY_RESULT + "/cancel", null,
                                new ExtraInfo[0]);
                    }
                }
            }
        };
        // The receiver is registered on the application context, so it is not tied to the web
        // activity's lifetime. It is removed only when the first matching broadcast arrives.
        util.getGlobalApplicationContext().registerReceiver(paymentResponseNotify, intentFilter);
    }
}
