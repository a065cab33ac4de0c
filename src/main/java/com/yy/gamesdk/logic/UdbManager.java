/*
 * Sends login, register and password-recovery calls to the login service as JSON requests on the
 * shared Netroid queue. All of them go through request, which builds the body and turns the reply
 * into a Bundle for a UdbListener. A reply counts as success only with status 200 and a data
 * object; otherwise the listener gets the status and an error bundle holding the server message.
 * The class is a lazy singleton whose game id is set separately, and it keeps the pay token from
 * the latest reply that carried one.
 */
package com.yy.gamesdk.logic;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.gamesdk.net.Netroid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 登录服务（UDB）：登录、注册、找回密码
 * 应答为 {"status":200,"data":{...}}，失败时为 {"status":错误码,"message":原因}
 */
public class UdbManager {
    private static final String TAG = "UdbManager";
    /**
     * %s is filled with the action name: login, regist or retrieve.
     */
    private static final String UDB_URL = "http://udb.sdk-login.example/udb/%s.do";
    private static final String PAY_TOKEN = "payToken";

    private static UdbManager sUdbManager = null;

    /**
     * Sent as gameId in every body. If setGameId was never called it is null, and JSONObject.put
     * with a null value leaves the key out.
     */
    private String mGameId;
    /**
     * Overwritten by each successful reply whose data has a payToken; otherwise the previous token
     * stays.
     */
    private String mPayToken;

    public interface UdbListener {
        void onResult(int errorCode, Bundle info);

        void onCancel();
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static UdbManager getInstance() {
        if (sUdbManager == null) {
            sUdbManager = new UdbManager();
        }
        return sUdbManager;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    /**
     * 最近一次登录得到的充值token
     */
    public String getPayToken() {
        return mPayToken;
    }

    public void login(String username, String password, UdbListener listener) {
        request("login", listener, "user", username, "password", password);
    }

    public void loginWithSessionKey(String username, String sessionKey, UdbListener listener) {
        request("login", listener, "user", username, "sessionKey", sessionKey);
    }

    public void loginWithTicket(String username, byte[] ticket, UdbListener listener) {
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        request("login", listener, "user", username, "ticket", Base64.encodeToString(ticket, Base64.NO_WRAP));
    }

    /**
     * 用手机号注册，密码由短信下发
     */
    public void regist(String phone, UdbListener listener) {
        request("regist", listener, "user", phone);
    }

    /**
     * 重置密码，新密码由短信下发
     */
    public void retrievePwd(String account, UdbListener listener) {
        request("retrieve", listener, "user", account);
    }

    private void request(String action, final UdbListener listener, String... keyValues) {
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", mGameId);
            // Reads the arguments in pairs; the i + 1 < length test ignores a trailing key that
            // has no value. For example, (user, u, password, p) puts user=u and password=p.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // JSONException here comes from put, such as a null key; the listener is told at once
            // and nothing is sent.
            listener.onResult(-1, error(-1, e.getMessage()));
            return;
        }

        Listener<JSONObject> lsn = new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                int status = response.optInt("status");
                JSONObject data = response.optJSONObject("data");
                // For example, {"status":403,"message":"m"} reaches the listener as code 403 with
                // errDetail "m".
                if (status != 200 || data == null) {
                    listener.onResult(status, error(status, response.optString("message")));
                    return;
                }
                if (data.has(PAY_TOKEN)) {
                    // remove both returns the token and takes it out of data, so it is kept here
                    // and never reaches the listener.
                    mPayToken = (String) data.remove(PAY_TOKEN);
                }
                Bundle info = new Bundle();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = data.opt(key);
                    // Numbers become longs, so a double is truncated. Everything else, including
                    // nested objects and JSON null, is stored as its string form.
                    if (value instanceof Number) {
                        info.putLong(key, ((Number) value).longValue());
                    } else {
                        info.putString(key, String.valueOf(value));
                    }
                }
                // Success reports 0, not 200, which is why callers test errorCode against 0.
                listener.onResult(0, info);
            }

            @Override
            public void onError(NetroidError error) {
                Log.e(TAG, "udb request error: " + error.getMessage());
                // Network or parse failures report -1, the same code used when the body could not
                // be built.
                listener.onResult(-1, error(-1, error.getMessage()));
            }
        };
        Netroid.addRequest(new JsonObjectRequest(String.format(UDB_URL, action), body, lsn));
    }

    private static Bundle error(int errCode, String errDetail) {
        Bundle info = new Bundle();
        info.putInt("errCode", errCode);
        info.putString("errDetail", errDetail);
        return info;
    }
}
