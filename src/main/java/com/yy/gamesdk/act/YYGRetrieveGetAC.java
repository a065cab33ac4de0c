/*
 * Reuses the registration screen for password recovery, changing only the title resource and
 * sending a retrieve request instead of a register request.
 */
package com.yy.gamesdk.act;

import com.yy.gamesdk.logic.UdbManager;

/**
 * 找回密码：登录服务重置密码并用短信下发，然后回到登录界面
 */
public class YYGRetrieveGetAC extends YYGRegistGetAC {

    @Override
    protected String getTitleName() {
        return "yyg_retrieve";
    }

    @Override
    protected void send(String account, UdbManager.UdbListener listener) {
        UdbManager.getInstance().retrievePwd(account, listener);
    }
}
