/*
 * Drives SDK initialization end to end under Robolectric. It covers opening the login screen from
 * a launched activity, storing game details, reporting install once, registering in-app payment
 * when the game info has it, the update dialog for a newer build, rejecting a null callback, and
 * settings read from a properties file on external storage.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.widget.TextView;

import com.yy.gamesdk.act.YYGLogin;
import com.yy.gamesdk.callbacks.YYGameSDKCallbackNullException;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.payment.PayManager;
import com.yy.sdk.report.YYReportAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class InitTest extends SdkTestBase {

    @Test
    public void startInitsAndOpensLogin() {
        // Launching the test activity should lead to YYGLogin being started; the polling waits for
        // that start.
        Robolectric.buildActivity(test.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        assertEquals(YYGLogin.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void initStoresDetailReportsInstallOnceAndInitsIap() {
        AppInfo info = new AppInfo();
        info.setAppId("YOUR_APP_ID");
        info.setNeedUpdate(true); // installed version is the newest: no dialog
        AtomicReference<Integer> result = new AtomicReference<>();
        // init is called directly here and again through the helper below; install must still be
        // reported only once.
        YYGame.getInstance().init(game, info, (error, data) -> result.set(error));
        waitFor(() -> result.get() != null);
        init("YOUR_APP_ID");

        // Code 0 with no dialog, since the installed build is already the newest.
        assertEquals(0, (int) result.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("示例游戏", GameInfoManager.getInstance().getGameName());
        assertEquals(1, Collections.frequency(YYReportAgent.EVENTS, "install"));
        // This game's info has an IAP entry, so a payment is registered under that name.
        assertNotNull(PayManager.getInstance().getPayment("IAP"));
    }

    @Test
    public void newerVersionAsksThenInitGoesOn() {
        AppInfo info = new AppInfo();
        info.setAppId("NEW_VERSION_GAME");
        info.setNeedUpdate(true);
        AtomicReference<Integer> result = new AtomicReference<>();
        YYGame.getInstance().init(game, info, (error, data) -> result.set(error));
        // The dialog appears before the callback, so init waits on the user's choice.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(result.get());

        // Choosing download opens the URL and lets init finish with 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the callback posted to the main looper.
        shadowOf(game.getMainLooper()).idle();
        assertEquals(0, (int) result.get());
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://games.portal.example/download/NEW_VERSION_GAME.apk", download.getDataString());
        assertNull(PayManager.getInstance().getPayment("IAP")); // no iap node
    }

    @Test
    public void unknownGameStillEndsInZero() {
        // An unknown game id still lets the helper's init complete, with no game info stored.
        init("NO_SUCH_GAME");
        assertNull(GameInfoManager.getInstance().getGameJsonInfo());
    }

    @Test(expected = YYGameSDKCallbackNullException.class)
    public void nullCallbackThrows() {
        // The null callback is rejected before any other work.
        YYGame.getInstance().init(game, new AppInfo(), null);
    }

    @Test
    public void settingsFileRunSourceAndOrientation() throws Exception {
        // External storage is marked as mounted so the config file can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "com.yy.yygamesdkExt/config/properties.dat");
        config.getParentFile().mkdirs();
        // Debug=1 turns on debug mode, and the login header then contains "Debug".
        Files.write(config.toPath(), "Debug=1\n".getBytes());
        // An activity started with run_source GAME_CENTER makes init set externalSource in the
        // report settings.
        Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("com.duowan.mobile.run_source", "GAME_CENTER")).setup();

        // Set after init, yet the login screen created below still honours it, because ResActivity
        // reads the orientation in onCreate.
        init("YOUR_APP_ID").setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertTrue(GameInfoManager.getInstance().isDebug());
        assertEquals("GAME_CENTER", YYReportAgent.SETTINGS.get("externalSource"));

        YYGLogin login = Robolectric.buildActivity(YYGLogin.class).setup().get();
        assertTrue(((TextView) login.findViewById(R.id.header_title)).getText().toString().contains("Debug"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
    }
}
