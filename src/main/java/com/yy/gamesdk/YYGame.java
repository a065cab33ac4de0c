/*
 * Singleton facade that a game calls to start the SDK, show login, pay and shut down, with every
 * outcome reported through a YYGameSDKCallback as an integer code plus data. init first sets up
 * game info, the network queue, the account manager and reporting synchronously. It then fetches
 * game details over HTTP and, after an optional update check, finishes in initExternalSdk, which
 * sets mInit; until then login and pay answer with 10002. Login and pay each start a screen or
 * payment flow and register a one-shot BroadcastReceiver, which turns the result broadcast into
 * the callback and then unregisters itself. exitSDK flushes reporting and answers on the calling
 * thread's Handler.
 */
package com.yy.gamesdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.gamesdk.act.YYGLogin;
import com.yy.gamesdk.callbacks.YYGameSDKCallback;
import com.yy.gamesdk.callbacks.YYGameSDKCallbackNullException;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.net.Netroid;
import com.yy.gamesdk.payment.Pay;
import com.yy.gamesdk.payment.PayManager;
import com.yy.gamesdk.update.UpdateErrorCode;
import com.yy.gamesdk.update.UpdateHelp;
import com.yy.gamesdk.update.UpdateListener;
import com.yy.gamesdk.utils.util;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.service.event.FlushCallback;

import org.json.JSONObject;

/**
 * 封装SDK的所有接口
 * 调用顺序为：
 * 1.调用 {@link YYGame#init} 初始化SDK
 * 2.调用 {@link YYGame#login} 显示登陆界面
 * 3.调用 {@link YYGame#pay} 充值
 */
public class YYGame {
    /**
     * Log tag
     */
    private static final String TAG = "YYGameExt";

    /**
     * 安装后第一次运行标志
     */
    private static final String RUN_TIME = "RunTime";
    /**
     * Created lazily by getInstance, and the synchronized accessor keeps two threads from creating
     * separate instances. As a result, every caller shares the same mInit flag.
     */
    private static YYGame sYYGameExtInstance = null;

    /**
     * Only initExternalSdk sets this, and after that login and pay proceed; nothing in this class
     * resets it, exitSDK included.
     */
    private boolean mInit = false;

    public synchronized static YYGame getInstance() {
        if (sYYGameExtInstance == null) {
            sYYGameExtInstance = new YYGame();
        }
        return sYYGameExtInstance;
    }

    /**
     * Starts asynchronous initialization, and the callback fires later with 0, or with 10003 when
     * the detail request succeeds but returns a null body. A failed request (onError) still
     * completes init with 0, so only a null success body blocks initialization. A null callback
     * throws before any setup happens.
     */
    public void init(final Activity activity, final AppInfo info,
                     final YYGameSDKCallback<String> callback) throws YYGameSDKCallbackNullException {
        if (callback == null) {
            throw new YYGameSDKCallbackNullException();
        }
        // Must run before getGameDetailUrl and addRequest, because GameInfoManager is initialized
        // from info here and Netroid is initialized here too.
        initBaseSdk(activity, info);

        String gameDetailUrl = GameInfoManager.getInstance().getGameDetailUrl();
        Listener lsn = new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject gameJsonInfo) {
                if (gameJsonInfo != null) {
                    GameInfoManager.getInstance().setGameJsonInfo(gameJsonInfo);
                    // With updates enabled, init completes in onUpdateComplete whatever error code
                    // the update reports, so an update problem never blocks initialization.
                    if (info.isNeedUpdate()) {
                        new UpdateHelp(activity, info.getAppId(), new UpdateListener() {

                            @Override
                            public void onUpdateComplete(UpdateErrorCode error, String errorDesc) {
                                initExternalSdk(activity, info, callback);
                            }

                        }).update();
                    } else {
                        initExternalSdk(activity, info, callback);
                    }
                } else {
                    // 游戏信息未取到
                    callback.callback(10003, "no game detail info");
                }
            }

            @Override
            public void onError(NetroidError error) {
                initExternalSdk(activity, info, callback);
            }

        };
        // No request body is sent, and the response reaches lsn through the Netroid queue.
        JsonObjectRequest request = new JsonObjectRequest(gameDetailUrl, null, lsn);
        Netroid.addRequest(request);

    }

    /**
     * Sets up only the parts that need no network, all keyed by the app id from info.
     */
    private void initBaseSdk(final Activity activity, final AppInfo info) {
        GameInfoManager.getInstance().init(info);
        Netroid.init();
        UdbManager.getInstance().setGameId(info.getAppId());
        Report.init(info.getAppId());

    }

    /**
     * Final step of init: it counts launches in shared preferences, reports an install event on
     * the first run, marks the SDK initialized and tells the game, and then initializes payment
     * with the activity.
     */
    private void initExternalSdk(final Activity activity, final AppInfo info,
                                 final YYGameSDKCallback<String> callback) {
        boolean isFirstInstall = false;
        SharedPreferences prefs = util.getSharedPreferences();
        // A stored count of 0, which is also the default when the key is absent, marks the first
        // run since install. For example, a stored 0 sets isFirstInstall and stores 1, while a
        // stored 4 stores 5; either way the stored value ends up as runTime + 1.
        int runTime = prefs.getInt(RUN_TIME, 0);
        if (runTime == 0) {
            isFirstInstall = true;
            prefs.edit().putInt(RUN_TIME, runTime + 1).commit();
        }
        prefs.edit().putInt(RUN_TIME, runTime + 1).commit();

        // [从未使用过本游戏的安装量]
        if (isFirstInstall) {
            Report.onEvent(util.getGlobalApplicationContext(), "install", "安装后第一次运行事件",
                    new ExtraInfo[0]);
        }

        // Set before the callback, so a game that calls login or pay from inside the callback
        // already passes the mInit check.
        mInit = true;
        callback.callback(0, "");

        PayManager.getInstance().init(activity);

    }

    /**
     * Registers the payment result receiver on the application context for the pay response
     * action. The receiver removes itself when its first broadcast arrives.
     */
    private void addPayObserver(BroadcastReceiver observer) {

        final String ACTION_NAME = "com.duowan.mobile.gamesdk.action.pay.response";

        IntentFilter intentFilter = new IntentFilter(ACTION_NAME);
        util.getGlobalApplicationContext().registerReceiver(observer, intentFilter);

    }

    private void removePayObserver(BroadcastReceiver observer) {
        util.getGlobalApplicationContext().unregisterReceiver(observer);

    }

    /**
     * Registers through util.registerPrivateReceiver instead of the application context directly.
     * YYGLogin.onBack sends the matching broadcast restricted to this app's package.
     */
    private void addLoginObserver(BroadcastReceiver observer) {

        final String ACTION_NAME = "com.duowan.mobile.gamesdk.action.login.response";

        IntentFilter intentFilter = new IntentFilter(ACTION_NAME);
        util.registerPrivateReceiver(observer, intentFilter);

    }

    private void removeLoginObserver(BroadcastReceiver observer) {
        util.getGlobalApplicationContext().unregisterReceiver(observer);

    }

    private void addInitObserver(BroadcastReceiver observer) {

        final String ACTION_NAME = "com.duowan.mobile.gamesdk.action.init.response";

        IntentFilter intentFilter = new IntentFilter(ACTION_NAME);
        util.getGlobalApplicationContext().registerReceiver(observer, intentFilter);

    }

    private void removeInitObserver(BroadcastReceiver observer) {
        util.getGlobalApplicationContext().unregisterReceiver(observer);

    }

    /**
     * Stops reporting and flushes pending events. When the flush ends, the callback receives 20001
     * on the thread that called exitSDK, through a Handler bound to that thread's Looper. It must
     * therefore be called from a thread that has a Looper, such as the main thread.
     */
    public void exitSDK(Activity activity, final YYGameSDKCallback<String> callback)
            throws YYGameSDKCallbackNullException {

        if (callback == null) {
            throw new YYGameSDKCallbackNullException();
        }

        Log.i(TAG, "game request to exit sdk");
        final Handler handler = new Handler();
        Report.uninit();

        Report.onEndReport(util.getGlobalApplicationContext(), new FlushCallback() {
            @Override
            public void onFlushEnd() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(20001, "");
                    }
                });
            }
        });
    }

    /**
     * 上传用户所选的服务器号，角色ID和角色名字
     */
    public void enterGameServer(String gameServerId, String roleId, String roleName) {

        // Only the server id is passed on, to GameInfoManager; the role id and name are written to
        // the log and not kept here.
        Log.i(TAG, "enterGameServer: gamesever(" + gameServerId + "), roleId(" + roleId
                + "), roleName(" + roleName + ")");

        // 通知分区
        GameInfoManager.getInstance().notifyGameZone(gameServerId);
    }

    /**
     * 显示登陆界面
     *
     * @param activity 主Activity
     * @param callback 登陆结束后的回调函数
     * @see LoginInfo
     */
    public void login(Activity activity, final YYGameSDKCallback<LoginInfo> callback)
            throws YYGameSDKCallbackNullException {

        if (callback == null) {
            throw new YYGameSDKCallbackNullException();
        }

        GameInfoManager.getInstance().getAppInfo();

        if (callback == null) {
            throw new NullPointerException("Login callback is null");
        }

        // Before init completes, the callback gets 10002 with null data and no login screen opens.
        if (!mInit) {
            callback.callback(10002, null);
            return;
        }

        // The login screen reports back by broadcast when it closes, so each login call registers
        // one receiver to wait for that result.
        openLoginDlg();
        addLoginObserver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregisters first, so this receiver delivers at most one result.
                removeLoginObserver(this);

                // YYGLogin attaches LoginResponse only after a successful login. Closing the
                // screen any other way sends the broadcast without it, which becomes code 10004
                // below.
                Bundle bundle = intent.getBundleExtra("LoginResponse");

                if (bundle != null) {

                    String sid = bundle.getString("sid");
                    String time = bundle.getString("time");
                    // Absent keys read as null for strings and 0 for longs, and each key name
                    // matches what the login screen's result Bundle uses.
                    long yyuid = bundle.getLong("yyuid");
                    String account = bundle.getString("account");
                    long udbid = bundle.getLong("udbuid");
                    String username = bundle.getString("uname");

                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setSid(sid);
                    loginInfo.setTime(time);
                    loginInfo.setYYUid(yyuid);
                    loginInfo.setUdbid(udbid);
                    loginInfo.setUsername(username);
                    loginInfo.setAccount(account);

                    callback.callback(0, loginInfo);
                } else {
                    callback.callback(10004, null);
                }
            }
        });

    }

    /**
     * Started from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required; login's activity argument is not used here.
     */
    private void openLoginDlg() {
        Intent in = new Intent(util.getGlobalApplicationContext(), YYGLogin.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        util.getGlobalApplicationContext().startActivity(in);

    }

    /**
     * 道具和购买相关的信息：道具id、价格、数量、名字等等
     *
     * @param activity 主Activity
     * @param payInfo  充值时需要的道具信息
     * @param callback 购买调用后的回调函数
     * @see PayInfo
     */
    public void pay(Activity activity, PayInfo payInfo, final YYGameSDKCallback<String> callback)
            throws YYGameSDKCallbackNullException {

        if (callback == null) {
            throw new YYGameSDKCallbackNullException();
        }

        // Same guard as login: before init completes, payment is refused with 10002 and no
        // receiver is registered.
        if (!mInit) {
            callback.callback(10002, "please call function init");
            return;
        }

        // Pay gets the debug flag from GameInfoManager before pay(payInfo) starts the purchase.
        Pay pay = new Pay();
        // test-start
        pay.SetDebug(GameInfoManager.getInstance().isDebug());
        // test-end
        pay.pay(payInfo);

        addPayObserver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                removePayObserver(this);

                // A missing ErrorCode extra reads as 0 and counts as success, while any nonzero
                // code is reported as 10006 with empty data.
                int errCode = intent.getIntExtra("ErrorCode", 0);
                if (errCode == 0) {
                    callback.callback(0, "");
                } else {
                    callback.callback(10006, "");
                }
            }
        });
    }
}
