/*
 * Sets each test up so that no SDK state carries over. It makes sure the backend is running and is
 * the HTTP proxy, clears the SDK's singletons and the report agent's records, and builds a plain
 * Activity as the calling game. The helpers make the calls a game makes and keep the login
 * callback's code and LoginInfo in fields. Network answers are posted to the main looper from a
 * worker thread, so the helpers use waitFor, which idles that looper until a condition holds.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.yy.gamesdk.act.YYGLogin;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.sdk.report.YYReportAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the stand-in backend, and each test like a new process of the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * One server for the whole JVM, so its accounts, session keys and SMS passwords outlive each
     * test.
     */
    protected BackendServer server;
    protected Activity game;

    @Before
    public void startProcess() throws Exception {
        server = BackendServer.start();
        // Nulls every field typed as the class itself, so no instance from the previous test stays
        // held there. set(null, ...) needs these fields to be static and not final, or it throws.
        for (Class<?> singleton : new Class<?>[]{YYGame.class, GameInfoManager.class}) {
            for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // These are static, so they are emptied here to hold only this test's reports.
        YYReportAgent.SETTINGS.clear();
        YYReportAgent.EVENTS.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (network answers come from a worker thread). */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds. Each pass idles the main looper, checks the condition, then
        // sleeps 10 ms for the worker thread. The looper is idled once even if the condition
        // already holds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Inits the SDK for the game as a game does, and waits for its callback. */
    protected AppInfo init(String appId) {
        AppInfo info = new AppInfo();
        info.setAppId(appId);
        final AtomicReference<Integer> result = new AtomicReference<>();
        YYGame.getInstance().init(game, info, (error, data) -> result.set(error));
        waitFor(() -> result.get() != null);
        // A failed init stops the test here.
        assertEquals(0, (int) result.get());
        return info;
    }

    /**
     * Removes and returns the next started intent, or null when none is left.
     */
    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected final AtomicReference<Integer> code = new AtomicReference<>();
    protected final AtomicReference<LoginInfo> loginInfo = new AtomicReference<>();
    protected ActivityController<YYGLogin> loginScreen;

    /** Calls YYGame.login and shows the login screen it opens. */
    protected YYGLogin openLogin() {
        // Cleared first, so a code left from an earlier screen can't end loginWith's wait.
        code.set(null);
        YYGame.getInstance().login(game, (error, data) -> {
            code.set(error);
            loginInfo.set(data);
        });
        // Built from the intent that login started. Idling then runs whatever its setup posted
        // before any field is read.
        loginScreen = Robolectric.buildActivity(YYGLogin.class, nextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return loginScreen.get();
    }

    protected void submit(YYGLogin login, String user, String password, boolean savePwd) {
        // A null user leaves both fields as the screen filled them, and the password argument is
        // ignored.
        if (user != null) {
            ((EditText) login.findViewById(R.id.username)).setText(user);
            ((EditText) login.findViewById(R.id.password)).setText(password);
        }
        ((CheckBox) login.findViewById(R.id.savepwd)).setChecked(savePwd);
        login.findViewById(R.id.loginbtn).performClick();
    }

    /** Submits on the login screen and waits for the game's login callback, which must be a success. */
    protected LoginInfo loginWith(YYGLogin login, String user, String password, boolean savePwd) {
        submit(login, user, password, savePwd);
        waitFor(() -> code.get() != null);
        // A refused login never sets code, so it ends in waitFor's timeout rather than at this
        // assertion.
        assertEquals(0, (int) code.get());
        return loginInfo.get();
    }

    protected static String text(YYGLogin login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
