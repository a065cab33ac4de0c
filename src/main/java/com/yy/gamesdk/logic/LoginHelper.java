/*
 * Wraps each UdbManager login call with remember, which on success strips the session key from the
 * reply and records the user in a JSON list in shared preferences before passing the reply on. The
 * list runs from oldest to newest. saveLoginedInfo rewrites it on each save by copying every other
 * user and appending the current one, so each user appears at most once. getSessionKey and
 * hasSessionKey read the same list for a quick re-login, and getYYTicketInfo reads credentials
 * shared through a file on external storage.
 */
package com.yy.gamesdk.logic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.yy.gamesdk.utils.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 登录，并记住登录过的用户（按登录先后，最后一个为最近登录），勾选记住密码时保存其session key
 */
public class LoginHelper {
    /**
     * Preference key holding a JSON array of {username, sessionKey} objects; a missing key reads
     * as an empty array.
     */
    private static final String LOGINED_USERS = "LoginedUsers";
    private static final String USERNAME = "username";
    private static final String SESSION_KEY = "sessionKey";

    /**
     * YY客户端共享登录票据的文件（外部存储上），内容为 username=用户名、ticket=Base64编码的票据
     */
    private static final String YY_TICKET_FILE = "com.duowan.mobile/config/yyticket.dat";

    public static class LoginedUserInfo {
        public String username;
        public String sessionKey;
    }

    public static class YYTicketInfo {
        public byte[] yyticket;
        public String username;
    }

    public static void login(Activity activity, String username, String password, boolean savePwd,
                             UdbManager.UdbListener listener) {
        UdbManager.getInstance().login(username, password, remember(username, savePwd, listener));
    }

    public static void loginWithLastInfo(Activity activity, String username, boolean savePwd,
                                         UdbManager.UdbListener listener) {
        // Logs in again with the stored session key; a user with none stored sends an empty
        // string.
        UdbManager.getInstance().loginWithSessionKey(username, getSessionKey(username),
                remember(username, savePwd, listener));
    }

    public static void loginWithTicket(Activity activity, String username, byte[] ticket, boolean savePwd,
                                       UdbManager.UdbListener listener) {
        UdbManager.getInstance().loginWithTicket(username, ticket, remember(username, savePwd, listener));
    }

    public static boolean hasSessionKey(String username) {
        // True only when a non-empty key is stored. Users saved without remembering the password
        // have an empty key, and unknown users also give false.
        return getSessionKey(username).length() > 0;
    }

    private static String getSessionKey(String username) {
        // Reads the whole list from preferences on every call. The first matching name wins, and
        // saveLoginedInfo keeps names unique.
        for (LoginedUserInfo info : getLoginedUserInfos()) {
            if (info.username.equals(username)) {
                return info.sessionKey;
            }
        }
        return "";
    }

    public static ArrayList<LoginedUserInfo> getLoginedUserInfos() {
        ArrayList<LoginedUserInfo> infos = new ArrayList<LoginedUserInfo>();
        try {
            // A malformed entry or a missing field stops parsing, and the users read so far are
            // returned. An unparsable array gives an empty list.
            JSONArray users = new JSONArray(util.getSharedPreferences().getString(LOGINED_USERS, "[]"));
            for (int i = 0; i < users.length(); i++) {
                LoginedUserInfo info = new LoginedUserInfo();
                info.username = users.getJSONObject(i).getString(USERNAME);
                info.sessionKey = users.getJSONObject(i).getString(SESSION_KEY);
                infos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static void removeLoginedInfo(String username) {
        // Passing null makes saveLoginedInfo drop the user instead of appending it.
        saveLoginedInfo(username, null);
    }

    /**
     * 读取YY客户端共享的用户和票据，没有时返回null
     */
    public static YYTicketInfo getYYTicketInfo() {
        File file = new File(Environment.getExternalStorageDirectory(), YY_TICKET_FILE);
        Properties properties = file.exists() ? util.loadConfig(file.getPath()) : null;
        // Returns null when the file is absent, when loadConfig cannot read it, or when either key
        // is missing.
        if (properties == null || properties.getProperty("username") == null
                || properties.getProperty("ticket") == null) {
            return null;
        }
        YYTicketInfo info = new YYTicketInfo();
        info.username = properties.getProperty("username");
        // The ticket is stored as Base64 text and decoded to raw bytes here;
        // UdbManager.loginWithTicket encodes it again with NO_WRAP for the request.
        info.yyticket = Base64.decode(properties.getProperty("ticket"), Base64.DEFAULT);
        return info;
    }

    private static UdbManager.UdbListener remember(final String username, final boolean savePwd,
                                                   final UdbManager.UdbListener listener) {
        // The wrapper runs before the caller's listener, so the stored list is already updated
        // when the caller sees the result; cancels pass straight through.
        return new UdbManager.UdbListener() {
            @Override
            public void onResult(int errorCode, Bundle info) {
                if (errorCode == 0) {
                    String sessionKey = info.getString(SESSION_KEY);
                    // Removed so the caller's bundle never carries the session key; the key lives
                    // only in preferences.
                    info.remove(SESSION_KEY);
                    // Example: savePwd true with key "k" stores "k". savePwd false, or no key in
                    // the reply, stores "", so the user is listed but hasSessionKey is false.
                    saveLoginedInfo(username, savePwd && sessionKey != null ? sessionKey : "");
                }
                listener.onResult(errorCode, info);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }

    /**
     * 把用户移到列表末尾（sessionKey为null时删除该用户）
     */
    private static void saveLoginedInfo(String username, String sessionKey) {
        // Built from scratch: every other user in their old order, then this user. For example,
        // [a, b, c] saving b gives [a, c, b], and removing b gives [a, c].
        JSONArray users = new JSONArray();
        try {
            for (LoginedUserInfo info : getLoginedUserInfos()) {
                if (!info.username.equals(username)) {
                    users.put(new JSONObject().put(USERNAME, info.username).put(SESSION_KEY, info.sessionKey));
                }
            }
            if (sessionKey != null) {
                users.put(new JSONObject().put(USERNAME, username).put(SESSION_KEY, sessionKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = util.getSharedPreferences().edit();
        // commit writes synchronously, so the next getLoginedUserInfos already sees the new list.
        editor.putString(LOGINED_USERS, users.toString()).commit();
    }
}
