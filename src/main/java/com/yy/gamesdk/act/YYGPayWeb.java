/*
 * Shows the payment page in a WebView. onCreate registers the page with PayManager and listens for
 * its result, and the outcome reaches the game as one broadcast: either the code from onPayResult,
 * or -1 if the screen closes first.
 */
package com.yy.gamesdk.act;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.gamesdk.payment.Pay;
import com.yy.gamesdk.payment.PayManager;
import com.yy.gamesdk.utils.util;

/**
 * 充值页面：加载充值URL，注册支付JS接口；支付结果或关闭页面都通过pay.response广播给游戏
 */
public class YYGPayWeb extends ResActivity implements PayManager.PayListener {

    /**
     * Blocks a second broadcast: onPayResult sends, then finish() leads to onDestroy, which would
     * otherwise send -1 as well.
     */
    private boolean mResultSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Done before loadUrl, so the page is registered from its very first load.
        PayManager.getInstance().registPayment(this, webView);
        PayManager.getInstance().addListener(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Pay.PAY_URL));
    }

    @Override
    public void onPayResult(int errorCode) {
        sendPayResponse(errorCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        PayManager.getInstance().removeListenner(this);
        sendPayResponse(-1); // 未得到支付结果就关闭了页面
        super.onDestroy();
    }

    private void sendPayResponse(int errorCode) {
        if (mResultSent) {
            return;
        }
        mResultSent = true;
        Intent intent = new Intent("com.duowan.mobile.gamesdk.action.pay.response");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(util.getGlobalApplicationContext().getPackageName());
        intent.putExtra("ErrorCode", errorCode);
        util.getGlobalApplicationContext().sendBroadcast(intent);
    }
}
