/*
 * Registers a number and retrieves a password through the screens that the login screen's buttons
 * open. It then logs in with the password the backend recorded for sms(). The backend keeps its
 * accounts for the whole JVM, so a registered number stays taken in later tests. Likewise, a
 * retrieve replaces the account's password for the rest of the run.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.yy.gamesdk.act.YYGLogin;
import com.yy.gamesdk.act.YYGRegistGetAC;
import com.yy.gamesdk.act.YYGRetrieveGetAC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistTest extends SdkTestBase {

    /** Opens the screen with the login screen's button, and submits the account there. */
    private YYGRegistGetAC submitFrom(YYGLogin login, int button, Class<? extends YYGRegistGetAC> screenClass,
                                      String account) {
        // The click only starts the screen. Its class is checked from the started intent, and the
        // screen is then built separately, without that intent.
        login.findViewById(button).performClick();
        assertEquals(screenClass.getName(), nextStartedActivity().getComponent().getClassName());
        YYGRegistGetAC screen = Robolectric.buildActivity(screenClass).setup().get();
        ((EditText) screen.findViewById(R.id.get_ac_account)).setText(account);
        screen.findViewById(R.id.get_ac_btn).performClick();
        return screen;
    }

    /** Waits for the screen to go back to the login screen, and hands that its intent. */
    private YYGLogin backToLogin() {
        Intent[] back = new Intent[1];
        waitFor(() -> (back[0] = nextStartedActivity()) != null);
        assertEquals(YYGLogin.class.getName(), back[0].getComponent().getClassName());
        // Hands the intent to the screen openLogin last built, through newIntent, so openLogin
        // must have run first.
        return loginScreen.newIntent(back[0]).get();
    }

    @Test
    public void registeredNumberLogsInWithSmsPassword() {
        init("YOUR_APP_ID");
        // A new number each run, since registrations outlive the test. nanoTime % 100000000 keeps
        // at most eight digits; for example, 12345678 gives 13912345678.
        String phone = "139" + System.nanoTime() % 100000000;
        submitFrom(openLogin(), R.id.header_rightbtn, YYGRegistGetAC.class, phone);
        YYGLogin login = backToLogin();

        assertEquals(phone, text(login, R.id.username));
        assertEquals(phone, loginWith(login, phone, server.sms(phone), false).getUsername());
    }

    @Test
    public void takenNumberOrEmptyFieldIsRefused() {
        init("YOUR_APP_ID");
        YYGLogin login = openLogin();
        YYGRegistGetAC screen = submitFrom(login, R.id.header_rightbtn, YYGRegistGetAC.class, "alice");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该号码已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Clears the last toast, so the next check can't pass on the previous one.
        ShadowToast.reset();
        submitFrom(login, R.id.header_rightbtn, YYGRegistGetAC.class, "");
        assertEquals("请输入手机号或账号", ShadowToast.getTextOfLatestToast());
        // submitFrom already took the screen's own intent, so null means the refused screen
        // started nothing more.
        assertNull(nextStartedActivity());
    }

    @Test
    public void retrieveResetsPassword() {
        init("YOUR_APP_ID");
        submitFrom(openLogin(), R.id.retrieve, YYGRetrieveGetAC.class, "dave");
        YYGLogin login = backToLogin();

        // After the reset, only the password the backend sent by SMS is accepted.
        submit(login, "dave", "dave123", false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码错误"));
        assertEquals("dave", loginWith(login, "dave", server.sms("dave"), false).getUsername());
    }
}
