/*
 * Sample activity that shows the expected call order: it initializes the SDK on creation, opens
 * login once init reports 0, and after a successful login enters a game server and starts a
 * payment. A button also triggers login by hand. Each callback shows a toast for success or for
 * the specific failure codes 10004 and 10006.
 */
package com.yy.gamesdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.yy.gamesdk.callbacks.YYGameSDKCallback;

public class test extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSdk();

        // test button
        Button clickMe = new Button(this);
        clickMe.setText("登陆");
        clickMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                testLogin();
            }
        });
        setContentView(clickMe);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initSdk() {
        AppInfo info = new AppInfo();
        info.setAppId("YOUR_APP_ID");// appID从provider上自行申请，此值仅作为测试使用
        info.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置登陆界面的展现方向
        // Debug mode shows the app id in the login title and passes the debug flag to Pay.
        info.setDebug(true);// 是否开启debug模式

        // init throws when given a null callback. Here, login runs automatically once init reports
        // 0.
        YYGame.getInstance().init(test.this, info, new YYGameSDKCallback<String>() {

            @Override
            public void callback(int error, String data) {
                if (error == 0) {
                    testLogin();
                }
            }
        });
    }

    void testPay() {
        PayInfo info = new PayInfo();

        info.setServerId("1");
        info.setProductId("bigbaojian");
        info.setAmount(18);
        info.setProductCount(2);
        info.setProductName("物品名字-大宝剑");
        info.setPrice(10);

        YYGame.getInstance().pay(test.this, info, new YYGameSDKCallback<String>() {

            @Override
            public void callback(int error, String data) {
                // pay reports success as 0 with empty but non-null data, so this check passes on
                // success.
                if (error == 0 && data != null) {
                    Toast.makeText(test.this, "充值成功", Toast.LENGTH_LONG).show();
                } else if (error == 10006) {
                    Toast.makeText(test.this, "充值失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 测试登陆
     */
    void testLogin() {
        YYGame.getInstance().login(test.this, new YYGameSDKCallback<LoginInfo>() {

            @Override
            public void callback(int error, LoginInfo data) {
                if (error == 0 && data != null) {

                    Toast.makeText(test.this, "登陸成功，SID：" + data.getSid(), Toast.LENGTH_LONG)
                            .show();

                    // Runs only after a successful login; YYGame forwards only the server id and
                    // logs the role values.
                    YYGame.getInstance().enterGameServer("1", "1000", "林雷");

                    // 测试充值
                    testPay();

                } else if (error == 10004) {
                    Toast.makeText(test.this, "取消了成功", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
