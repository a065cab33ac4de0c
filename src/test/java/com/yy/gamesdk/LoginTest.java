/*
 * Drives the login screen as a game would, through YYGame.login and the views of YYGLogin. It
 * checks what the game's callback gets, what LoginHelper remembers and what reaches the report
 * agent. Tests that open the screen a second time check what the first login left behind: the user
 * name always, and the password marker only when a session key or a ticket is held.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.PopupWindow;

import com.yy.gamesdk.act.YYGLogin;
import com.yy.gamesdk.logic.LoginHelper;
import com.yy.sdk.report.YYReportAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LoginTest extends SdkTestBase {
    /**
     * Shown in the password field when the screen holds a session key or a shared ticket.
     * Submitted unchanged, it must still log in, so the screen does not send it as a password: the
     * backend compares any password it gets with the account's own.
     */
    private static final String PUPPET = "#defaultPwd#";

    @Test
    public void goodPasswordGivesLoginInfoAndIsRemembered() {
        init("YOUR_APP_ID");
        YYGLogin login = openLogin();
        int loginReceivers = 0; // the game's and the report's, both closed to other apps
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("com.duowan.mobile.gamesdk.action.login.response")) {
                // Each receiver registered for the login-response action must have the
                // RECEIVER_NOT_EXPORTED bit set in its flags.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                loginReceivers++;
            }
        }
        // Exactly two, so a receiver registered a second time for this action also fails the test.
        assertEquals(2, loginReceivers);
        loginWith(login, "alice", "alice123", false);

        assertEquals("alice", loginInfo.get().getUsername());
        // 50001 is the yyuid that the backend's login answer carries for alice.
        assertEquals(50001, loginInfo.get().getYYUid());
        assertFalse(loginInfo.get().getSid().isEmpty());
        assertTrue(login.isFinishing());
        // The logged-in account name is handed to the report agent as its passport, and the agent
        // keeps the last value in SETTINGS.
        assertEquals("alice", YYReportAgent.SETTINGS.get("passport"));

        YYGLogin again = openLogin(); // kept without its session key
        // The remembered name is filled in. Without a saved password the field stays empty, with
        // no marker.
        assertEquals("alice", text(again, R.id.username));
        assertEquals("", text(again, R.id.password));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        init("YOUR_APP_ID");
        YYGLogin login = openLogin();
        // The backend answers 401 with its wrong-password message. The answer reaches the screen
        // only when waitFor idles the main looper.
        submit(login, "alice", "wrong", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码错误"));
        assertFalse(login.isFinishing());
        // A refused login does not call the game back, and the screen stays open for another try.
        assertNull(code.get());
        assertTrue(LoginHelper.getLoginedUserInfos().isEmpty());
    }

    @Test
    public void emptyFieldsAndBack() {
        init("YOUR_APP_ID");
        YYGLogin login = openLogin();
        // Asserted without waiting, so empty fields are refused during the click itself, before
        // any request is answered.
        submit(login, "", "", false);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.header_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10004, (int) code.get());

        openLogin().onBackPressed(); // the system back key
        // openLogin reset code to null, so this 10004 comes from the second screen's back key and
        // not the first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10004, (int) code.get());
    }

    @Test
    public void loginBeforeInitGives10002() {
        YYGame.getInstance().login(game, (error, data) -> code.set(error));
        // Asserted without waitFor, so the 10002 arrives before login returns.
        assertEquals(10002, (int) code.get());
    }

    @Test
    public void savedPasswordLogsInWithSessionKey() {
        init("YOUR_APP_ID");
        loginWith(openLogin(), "bob", "bob123", true);
        assertTrue(LoginHelper.hasSessionKey("bob"));

        YYGLogin again = openLogin();
        assertEquals("bob", text(again, R.id.username));
        assertEquals(PUPPET, text(again, R.id.password));
        // With user null, the screen's own fields are kept. The backend then accepts bob only by
        // the session key it issued at the first login.
        assertEquals("bob", loginWith(again, null, null, true).getUsername());
    }

    @Test
    public void deletingUserInDropDownForgetsIt() {
        init("YOUR_APP_ID");
        loginWith(openLogin(), "carol", "carol123", false);

        YYGLogin again = openLogin();
        again.findViewById(R.id.username_dropdown).performClick();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list.getContentView().findViewById(R.id.img_pop_list_item_forget).performClick();

        assertTrue(LoginHelper.getLoginedUserInfos().isEmpty());
        assertEquals("", text(again, R.id.username));
    }

    @Test
    public void sharedYYTicketLogsIn() throws Exception {
        // Written before init and before the screen opens. The backend Base64-decodes the ticket
        // of a login request and compares it with the account's ticket in its data, so this text
        // must equal carol's ticket there.
        File ticket = new File(Environment.getExternalStorageDirectory(), "com.duowan.mobile/config/yyticket.dat");
        ticket.getParentFile().mkdirs();
        String encoded = Base64.encodeToString("carol-yy-ticket".getBytes(), Base64.NO_WRAP);
        Files.write(ticket.toPath(), ("username=carol\nticket=" + encoded + "\n").getBytes());
        init("YOUR_APP_ID");

        YYGLogin login = openLogin();
        assertEquals("carol", text(login, R.id.username));
        assertEquals(PUPPET, text(login, R.id.password));
        assertEquals("carol", loginWith(login, null, null, false).getUsername());
    }
}
