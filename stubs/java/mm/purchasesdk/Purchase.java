/* Stand-in for the carrier billing SDK mm.purchasesdk (not served by any registry). It takes no money:
 * every order answers unpaid, unless a test itself calls setPaidForTest(true). */
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
    private static final String TAG = "Purchase";
    /** Order results: paid, and not paid (the stand-in bills nothing). */
    public static final int ORDER_OK = 102;
    public static final int NOT_PAID = 401;
    public static final int INIT_OK = 100;

    private static Purchase sPurchase = null;
    private static boolean sPaidForTest = false;
    private String mAppId;

    public static synchronized Purchase getInstance() {
        if (sPurchase == null) {
            sPurchase = new Purchase();
        }
        return sPurchase;
    }

    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public static String getReason(int code) {
        return code == NOT_PAID ? "billing stand-in: not paid" : "code " + code;
    }

    public void setAppInfo(String appId, String appKey) {
        mAppId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    public void order(Context context, String payCode, int count, String extData, boolean showUi,
                      OnPurchaseListener listener) {
        int code = sPaidForTest ? ORDER_OK : NOT_PAID;
        Log.i(TAG, "order " + payCode + " x" + count + " of app " + mAppId + " (" + extData + "): " + getReason(code));
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", payCode);
        listener.onBillingFinish(code, result);
    }
}
