/*
 * Pays after a login through YYGame.pay and drives the YYGPayWeb page it opens: the URL the page
 * loads, the gamecenter.IAP object it gives its JavaScript, and the code the game gets back. pay()
 * resets payResult before each order, so every assertion reads only that order's callback. Closing
 * the page without a result gives 10006. An IAP order goes through Purchase, whose answer decides
 * between 10006 and 0.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yy.gamesdk.act.YYGPayWeb;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.payment.Pay;
import com.yy.gamesdk.payment.PayInterface;
import com.yy.sdk.report.YYReportAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import mm.purchasesdk.Purchase;

public class PayTest extends SdkTestBase {
    /**
     * One slot the pay lambda can write to; null means no callback yet.
     */
    private final Integer[] payResult = new Integer[1];

    /** Pays as the game does and shows the page it opens. */
    private ActivityController<YYGPayWeb> pay() {
        PayInfo info = new PayInfo();
        info.setServerId("1");
        info.setProductId("bigbaojian");
        info.setProductName("大宝剑");
        info.setProductCount(2);
        info.setAmount(18);
        payResult[0] = null;
        YYGame.getInstance().pay(game, info, (error, data) -> payResult[0] = error);
        return Robolectric.buildActivity(YYGPayWeb.class, nextStartedActivity()).setup();
    }

    private static ShadowWebView webOf(ActivityController<YYGPayWeb> page) {
        // Relies on the page's WebView being the first child of its content frame; any other view
        // there fails the cast.
        ViewGroup content = page.get().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0));
    }

    @Test
    public void payOpensPageOnUrlWithTokenAndItem() {
        init("YOUR_APP_ID");
        loginWith(openLogin(), "alice", "alice123", false);
        ActivityController<YYGPayWeb> page = pay();

        Uri url = Uri.parse(page.get().getIntent().getStringExtra(Pay.PAY_URL));
        assertEquals(url.toString(), webOf(page).getLastLoadedUrl());
        assertEquals("gpay.example", url.getHost());
        // The token must equal the pay token that UdbManager holds after alice's login.
        assertEquals(UdbManager.getInstance().getPayToken(), url.getQueryParameter("token"));
        assertEquals("YOUR_APP_ID", url.getQueryParameter("gameId"));
        assertEquals("大宝剑", url.getQueryParameter("itemName"));
        assertEquals("2", url.getQueryParameter("itemNum"));
        assertNull(url.getQueryParameter("source")); // no zone: IAP does not serve it

        page.pause().stop().destroy(); // closed without a result
        // Counts as a cancel: the game gets 10006 and the report agent gets a pay_result/cancel
        // event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10006, (int) payResult[0]);
        assertTrue(YYReportAgent.EVENTS.contains("pay_result/cancel"));
    }

    @Test
    public void iapFromThePageIsUnpaidUnlessBillingPays() throws Exception {
        AppInfo info = init("YOUR_APP_ID");
        YYGame.getInstance().enterGameServer("1", "1000", "role");
        // The backend maps the game's partner server to a zone. The SDK sets that zone on the
        // AppInfo only once the answer reaches the main looper, hence waitFor.
        waitFor(() -> "s1".equals(info.getGameZone()));
        loginWith(openLogin(), "alice", "alice123", false);

        ActivityController<YYGPayWeb> page = pay();
        assertEquals("yidong", Uri.parse(webOf(page).getLastLoadedUrl()).getQueryParameter("source"));
        PayInterface iap = (PayInterface) webOf(page).getJavascriptInterface("gamecenter.IAP");
        assertTrue(iap.getClass().getMethod("pay", String.class, String.class)
                .isAnnotationPresent(JavascriptInterface.class)); // else the page can't call it
        // Purchase answers NOT_PAID unless setPaidForTest(true) was called, so the game gets 10006
        // and the page closes.
        iap.pay("30000888800101", "order-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10006, (int) payResult[0]);
        assertTrue(page.get().isFinishing());

        // The flag is static and startProcess does not reset it, so the finally block puts it back
        // for later tests.
        Purchase.setPaidForTest(true);
        try {
            ((PayInterface) webOf(pay()).getJavascriptInterface("gamecenter.IAP")).pay("30000888800101", "order-2");
            shadowOf(Looper.getMainLooper()).idle();
            // ORDER_OK reaches the game as 0.
            assertEquals(0, (int) payResult[0]);
        } finally {
            Purchase.setPaidForTest(false);
        }
    }

    @Test
    public void payBeforeInitGives10002() {
        YYGame.getInstance().pay(game, new PayInfo(), (error, data) -> payResult[0] = error);
        // Asserted without waitFor, so the 10002 arrives before pay returns, even for an empty
        // PayInfo.
        assertEquals(10002, (int) payResult[0]);
    }
}
