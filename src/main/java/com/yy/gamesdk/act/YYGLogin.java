/*
 * Login screen that collects a user name and password, chooses one of three login routes and
 * reports the outcome to YYGame by broadcast when it closes. On opening, it fills the fields from
 * intent extras, from a stored ticket or from the last saved account. When stored credentials can
 * be reused, it shows a marker password instead of a typed one. login() sends the request through
 * LoginHelper and udbListener handles the result: on success it stores the returned Bundle and
 * closes the screen, on failure it shows a toast. onBack is the single exit path; it finishes the
 * activity and broadcasts the login response action to this app's package, attaching the
 * LoginResponse Bundle only after a successful login.
 */
package com.yy.gamesdk.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.LoginHelper;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.utils.util;
import com.yy.gamesdk.view.EditTextDel;
import com.yy.sdk.report.entity.ExtraInfo;

import java.util.ArrayList;

/**
 * Layouts, views and strings are looked up by name through the inherited getLayoutID, getViewID
 * and getStringID.
 */
public class YYGLogin extends ResActivity implements View.OnClickListener {

    /**
     * Log的tag
     */
    public static final String TAG = "YYGLogin";

    /**
     * 登陆结果本地上报标志
     */
    private static final String LOGIN_RESULT = "login_result";

    /**
     * Put in the password field when a stored ticket or session key can be used. login() compares
     * the field with it to choose the ticket or session route instead of sending it as a password.
     */
    private static final String puppetPwd = "#defaultPwd#";

    private EditText userNameEdt;
    private EditTextDel pwdEdt;
    private CheckBox savePwd;
    private ImageButton dropDownIBtn;
    private ImageButton backBtn;
    private Button rightBtn;
    private Button loginBtn;
    private TextView retrievePwd;

    /**
     * Created on first use by showUserList and then reused, so its showing state carries over
     * between clicks.
     */
    private PopupWindow dl = null;

    private String defaultUserName;
    private String defaultPwd;

    /**
     * Filled only in the last fallback branch of initViews. It stays null when the screen opens
     * with a user name, and the drop-down then shows nothing.
     */
    ArrayList<LoginHelper.LoginedUserInfo> userInfoList;

    /**
     * Set together with loginInfo by udbListener on success, and onBack attaches loginInfo to the
     * broadcast only while this is true.
     */
    boolean loginReady = false;
    Bundle loginInfo = null;

    /**
     * Set by initYYTicket only when LoginHelper returns both a ticket and its user name. login()
     * then takes the ticket route for that user while the marker password is left unchanged.
     */
    boolean isYYUser = false;

    byte[] yyTicket = null;
    String yyTicketUser = null;
    private AlertDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras from the starting intent take priority over a ticket or saved account in
        // initViews.
        defaultUserName = getIntent().getStringExtra("UserName");
        defaultPwd = getIntent().getStringExtra("PassWord");

        initViews();

        final String ID_LOGIN_SUCCESS = "login_result/success";
        // Starts a timed reporting event, which udbListener ends under the same key, LOGIN_RESULT
        // + "/success", on success.
        Report.onEventBegin(this, ID_LOGIN_SUCCESS);

        Handler handler = new Handler();
        // Posted so the ticket lookup runs after onCreate returns. When a ticket exists, its user
        // name and the marker replace whatever initViews filled in.
        handler.post(new Runnable() {

            @Override
            public void run() {
                initYYTicket();
            }
        });

    }

    private void initYYTicket() {

        LoginHelper.YYTicketInfo ticketInfo = LoginHelper.getYYTicketInfo();

        if (ticketInfo != null) {

            yyTicket = ticketInfo.yyticket;
            yyTicketUser = ticketInfo.username;

        }

        // Both values are needed; a ticket without a user name leaves the fields as initViews set
        // them.
        if (yyTicket != null && yyTicketUser != null) {
            isYYUser = true;
            fillUserInfo(yyTicketUser, puppetPwd);
        }

    }

    /**
     * 初始化View
     */
    void initViews() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(getLayoutID("yyg_login"), null);
        setContentView(root);

        TextView title = (TextView) findViewById(getViewID("header_title"));

        if (GameInfoManager.getInstance().isDebug()) {
            String appId = GameInfoManager.getInstance().getAppInfo().getAppId();
            title.setText("YY登录-Debug(" + appId + ")");
        } else {
            title.setText(getStringID("yyg_login"));
        }

        backBtn = (ImageButton) findViewById(getViewID("header_back"));
        backBtn.setOnClickListener(this);

        rightBtn = (Button) findViewById(getViewID("header_rightbtn"));
        rightBtn.setText(getResources().getString(getStringID("yyg_regist")));
        rightBtn.setOnClickListener(this);

        loginBtn = (Button) findViewById(getViewID("loginbtn"));
        loginBtn.setOnClickListener(this);

        savePwd = (CheckBox) findViewById(getViewID("savepwd"));

        retrievePwd = (TextView) findViewById(getViewID("retrieve"));
        retrievePwd.setOnClickListener(this);

        userNameEdt = (EditText) findViewById(getViewID("username"));
        pwdEdt = (EditTextDel) findViewById(getViewID("password"));
        dropDownIBtn = (ImageButton) findViewById(getViewID("username_dropdown"));
        dropDownIBtn.setOnClickListener(this);

        // Fill order is: a non-empty UserName extra, then a ticket user, then the last entry of
        // the saved accounts. For example, with saved accounts [a, b] the fields get b, with the
        // marker password if b has a session key and an empty one otherwise.
        if (defaultUserName != null && defaultUserName.length() > 0) {
            userNameEdt.setText(defaultUserName);
            if (defaultPwd != null && defaultPwd.length() > 0) {
                pwdEdt.setText(defaultPwd);
            } else {
                pwdEdt.setText("");
            }
        } else if (isYYUser) {
            fillUserInfo(yyTicketUser, puppetPwd);
        } else {
            userInfoList = LoginHelper.getLoginedUserInfos();
            if (userInfoList != null && userInfoList.size() > 0) {

                LoginHelper.LoginedUserInfo lastInfo = userInfoList.get(userInfoList.size() - 1);

                if (LoginHelper.hasSessionKey(lastInfo.username)) {
                    fillUserInfo(lastInfo.username, puppetPwd);
                } else {
                    fillUserInfo(lastInfo.username, "");
                }

            }
        }

    }

    private void fillUserInfo(String username, String password) {
        userNameEdt.setText(username);
        pwdEdt.setText(password);
    }

    @Override
    public void onNewIntent(Intent intent) { // 非常重要，在指定启动模式Activity被再次调用时执行
        super.onNewIntent(intent);

        defaultUserName = intent.getStringExtra("UserName");

        if (defaultUserName != null && defaultUserName.length() > 0) {
            userNameEdt.setText(defaultUserName);
            pwdEdt.setText("");
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == backBtn.getId()) {
            onBack();
        } else if (v.getId() == rightBtn.getId()) { // 注册
            regist();
        } else if (v.getId() == loginBtn.getId()) { // 登入
            login();
        } else if (v.getId() == dropDownIBtn.getId()) { // 下拉用户列表
            showUserList();
        } else if (v.getId() == retrievePwd.getId()) { // 找回密码
            forgetPwd();
        }

    }

    @Override
    public void onBackPressed() { // 系统返回键同样要通知游戏
        onBack();
    }

    private void onBack() {

        finish();

        Intent intent = new Intent();
        intent.setAction("com.duowan.mobile.gamesdk.action.login.response");
        // Limited to this package, and YYGame's receiver for this action turns it into the login
        // callback. It gives code 10004 when no Bundle is attached.
        intent.setPackage(util.getGlobalApplicationContext().getPackageName());

        if (loginReady) {
            intent.putExtra("LoginResponse", loginInfo);
        }

        util.getGlobalApplicationContext().sendBroadcast(intent);
    }

    /**
     * Shared result handler for all three login routes, and it dismisses the progress dialog first
     * in every case.
     */
    UdbManager.UdbListener udbListener = new UdbManager.UdbListener() {

        @Override
        public void onResult(int errorCode, Bundle info) {
            if (progress_dialog != null) {
                progress_dialog.dismiss();
            }
            if (errorCode == 0) {
                String sid = info.getString("sid");
                Log.i(TAG, "登陆成功，SID为" + sid);

                Intent intent = new Intent();
                intent.putExtras(info);
                // setResult matters only to a caller that started this screen for a result; YYGame
                // gets the outcome through onBack's broadcast instead.
                setResult(RESULT_OK, intent);

                Report.onEventEnd(YYGLogin.this, LOGIN_RESULT + '/' + "success", null, new ExtraInfo[0]);
                loginReady = true;
                loginInfo = info;

                // Closing on success sends the broadcast with loginInfo. On failure the screen
                // stays open so the user can retry.
                onBack();
            } else {
                int errCode = info.getInt("errCode");
                String errMessage = info.getString("errDetail");

                Log.i(TAG, "登陆失败，原因为" + errMessage);
                util.toast_short("登陆失败, 原因为" + errMessage + ",错误码为" + String.valueOf(errCode));

                // Failure events are keyed per error code; for example, errCode 5 reports
                // login_result/faild/5.
                String ID_LOGIN_FAIL = LOGIN_RESULT + '/' + "faild";
                Report.onEvent(YYGLogin.this, ID_LOGIN_FAIL + "/" + String.valueOf(errCode), null,
                        new ExtraInfo[0]);
                Intent intent = new Intent();
                intent.putExtras(info);
                setResult(RESULT_CANCELED, intent);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Returns 0 on every path, so the value carries no status. An empty user name or password
     * shows a toast and focuses that field without starting a request.
     */
    private int login() {

        String uname = userNameEdt.getText().toString();
        if (uname.length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            userNameEdt.requestFocus();
            return 0;
        }
        final String pwd = pwdEdt.getText().toString();
        if (pwd.length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            pwdEdt.requestFocus();
            return 0;
        }

        // Wraps udbListener for the ticket and session routes and clears the marker password on
        // failure. A retry then needs a typed password and takes the plain login route.
        UdbManager.UdbListener autoPwdListener = new UdbManager.UdbListener() {
            @Override
            public void onResult(int errorCode, Bundle info) {
                udbListener.onResult(errorCode, info);
                if (errorCode != 0) {
                    pwdEdt.setText("");
                }
            }

            @Override
            public void onCancel() {
            }
        };

        progress_dialog = util.showProgressDlg(this, "正在登陆...", false);

        // The route is chosen in this order: the ticket route when the ticket user is entered with
        // the marker, then the session route when the user has a session key and the marker is
        // entered, otherwise a normal password login. The savePwd state is passed to each route.
        if (isYYUser && uname.equals(yyTicketUser) && pwd.equals(puppetPwd)) {
            LoginHelper.loginWithTicket(this, yyTicketUser, yyTicket, savePwd.isChecked(),
                    autoPwdListener);
        } else if (LoginHelper.hasSessionKey(uname) && pwd.equals(puppetPwd)) {
            LoginHelper.loginWithLastInfo(this, uname, savePwd.isChecked(), autoPwdListener);
        } else {
            LoginHelper.login(this, uname, pwd, savePwd.isChecked(), udbListener);
        }
        return 0;
    }

    /**
     * 找回密码
     */
    private void forgetPwd() {

        Intent in = new Intent(this, YYGRetrieveGetAC.class);
        startActivity(in);
        Report.onEvent(this, "click/forgetPwd", null, new ExtraInfo[0]);

    }

    /**
     * 注册用户
     */
    private void regist() {

        Intent in = new Intent(this, YYGRegistGetAC.class);
        startActivity(in);
        Report.onEvent(this, "click/regist", null, new ExtraInfo[0]);
    }

    /**
     * 显示用户列表
     */
    private void showUserList() {

        if (dl == null) {
            dl = new PopupWindow(this);
        }

        // A second click while the list is open only closes it.
        if (dl.isShowing()) { // 点击两次会隐藏列表
            dl.dismiss();
            return;
        }

        if (userInfoList == null || userInfoList.size() == 0) {
            return;
        }

        // Inserting each name at index 0 reverses the order, so the last saved account appears
        // first; for example, [a, b, c] shows c, b, a.
        ArrayList<String> userList = new ArrayList<String>();
        for (LoginHelper.LoginedUserInfo info : userInfoList) {
            userList.add(0, info.username);
        }

        LinearLayout ll = (LinearLayout) findViewById(getViewID("username_layout"));

        dl.setContentView(getUserListView(userList));
        // Matches the popup's width to the user name row it drops down from.
        dl.setWidth(ll.getWidth());
        dl.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dl.setBackgroundDrawable(null);
        dl.setOutsideTouchable(true);
        dl.showAsDropDown(ll);
    }

    private View getUserListView(ArrayList<String> userList) {

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listDlg = li.inflate(getLayoutID("yyg_pop_list"), null);
        LinearLayout ll = (LinearLayout) listDlg.findViewById(getViewID("lv_pop_list"));

        for (String strUser : userList) {

            View listItem = li.inflate(getLayoutID("yyg_pop_list_item"), null);
            // 用户名
            TextView text = (TextView) listItem.findViewById(getViewID("tv_pop_list_item_uname"));
            text.setText(strUser);
            // The row's tag holds the user name for userSelectListener. The delete icon's tag
            // holds a UserViewItem, so delItemListener can remove this row from ll.
            listItem.setTag(strUser);
            listItem.setOnClickListener(userSelectListener);
            // 删除按钮
            ImageView del = (ImageView) listItem.findViewById(getViewID("img_pop_list_item_forget"));
            del.setTag(new UserViewItem(strUser, listItem, ll));
            del.setOnClickListener(delItemListener);
            ll.addView(listItem);
        }

        return listDlg;
    }

    View.OnClickListener userSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String userName = (String) v.getTag();

            for (LoginHelper.LoginedUserInfo info : userInfoList) {

                if (userName.equals(info.username)) {
                    // A non-empty session key fills in the marker, so login() takes the session
                    // route; otherwise the password is left empty for the user to type.
                    fillUserInfo(info.username, info.sessionKey.length() > 0 ? puppetPwd : "");
                    break;
                }
            }

            dl.dismiss();
        }
    };

    View.OnClickListener delItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            UserViewItem userInfo = (UserViewItem) v.getTag();
            Log.i(TAG, "del user name is " + userInfo.name);

            // Removes the row from the popup, then deletes the saved entry and the in-memory
            // entry. The break right after userInfoList.remove stops iteration over the changed
            // list.
            userInfo.container.removeView(userInfo.item);

            for (LoginHelper.LoginedUserInfo info : userInfoList) {
                if (userInfo.name.equals(info.username)) {

                    LoginHelper.removeLoginedInfo(userInfo.name);
                    userInfoList.remove(info);
                    // Clears the fields if they show the deleted account, and closes the popup
                    // once no accounts remain.
                    if (userInfo.name.equals(userNameEdt.getText().toString())) {
                        userNameEdt.setText("");
                        pwdEdt.setText("");
                    }

                    if (userInfoList.size() == 0) {
                        dl.dismiss();
                    }

                    break;
                }
            }

        }
    };

    /**
     * Links a user name to its row view and the container holding it, for use by the delete
     * handler.
     */
    private class UserViewItem {
        public String name;
        public View item;
        public LinearLayout container;

        public UserViewItem(String n, View view, LinearLayout l) {
            name = n;
            item = view;
            container = l;
        }
    }

}
