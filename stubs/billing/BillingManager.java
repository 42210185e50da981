// Stand-in for the app's Play Billing manager: no store runs here, so it answers unpaid
// (not VIP, no products, no purchase) and a purchase flow cannot start.
package billing;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingManager {

    public interface BillingCallback {
        void onBillingUpdated();
    }

    private static BillingManager instance;
    private static boolean vip = false;
    private BillingCallback callback;

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    /** For tests only: stands in for a purchase the store would report. */
    public static void setVipForTest(boolean isVip) {
        vip = isVip;
        if (instance != null && instance.callback != null)
            instance.callback.onBillingUpdated();
    }

    public void initialize(String publicKey, ArrayList<String> subscriptionIds, ArrayList<String> oneTimeIds, BillingCallback callback) {
        this.callback = callback;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isLifetimeVip() {
        return false;
    }

    public Purchase getActivePurchase() {
        return null;
    }

    public Date getSubscriptionExpiryDate() {
        return null;
    }

    public List<SkuDetails> getAvailableProducts() {
        return new ArrayList<>();
    }

    public SkuDetails getMonthlySubscription() {
        return null;
    }

    public SkuDetails getYearlySubscription() {
        return null;
    }

    public SkuDetails getLifetimeProduct() {
        return null;
    }

    public boolean isPurchased(SkuDetails sku) {
        return false;
    }

    public void launchPurchaseFlow(SkuDetails sku) {
        Log.d("BillingManager", "No store here: cannot start the purchase flow for " + sku.getSku());
    }
}
