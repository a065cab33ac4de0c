/* Stand-in for the carrier billing SDK mm.purchasesdk (not served by any registry): its results. */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap arg1);
}
