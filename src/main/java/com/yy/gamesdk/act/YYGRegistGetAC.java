/*
 * Screen with one account field and a send button. A non-empty entry is passed to send, and on
 * success the screen returns to the login screen with the account filled in. getTitleName and send
 * are the hooks a subclass overrides to reuse this layout for another request.
 */
package com.yy.gamesdk.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.utils.util;

/**
 * 手机号注册：登录服务注册该号码并用短信下发密码，然后回到登录界面
 */
public class YYGRegistGetAC extends ResActivity implements View.OnClickListener {

    private EditText accountEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID("yyg_get_ac"));

        ((TextView) findViewById(getViewID("header_title"))).setText(getStringID(getTitleName()));
        findViewById(getViewID("header_back")).setOnClickListener(this);
        findViewById(getViewID("header_rightbtn")).setVisibility(View.GONE);
        findViewById(getViewID("get_ac_btn")).setOnClickListener(this);
        accountEdt = (EditText) findViewById(getViewID("get_ac_account"));
    }

    protected String getTitleName() {
        return "yyg_regist";
    }

    protected void send(String account, UdbManager.UdbListener listener) {
        UdbManager.getInstance().regist(account, listener);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the send button have listeners, so any other click reaching
        // here is a send.
        if (v.getId() == getViewID("header_back")) {
            finish();
            return;
        }

        final String account = accountEdt.getText().toString();
        // Empty input is rejected before any request is made; whitespace-only input still passes.
        if (account.length() == 0) {
            util.toast_short("请输入手机号或账号");
            return;
        }
        send(account, new UdbManager.UdbListener() {
            @Override
            public void onResult(int errorCode, Bundle info) {
                // errDetail is the message UdbManager puts in its error bundle: the server's
                // message, or the exception text.
                if (errorCode != 0) {
                    util.toast_short(info.getString("errDetail"));
                    return;
                }
                util.toast_short("密码已通过短信发送");
                Intent in = new Intent(YYGRegistGetAC.this, YYGLogin.class);
                // The account goes to YYGLogin under UserName. The finish() below removes this
                // screen, so pressing back does not return to it.
                in.putExtra("UserName", account);
                startActivity(in);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
