// Stand-in for the store's billing service (in-app purchases), which can't be had here.
// It answers unpaid: no products are bought. Only a test's own call to recordPurchase records a
// purchase; nothing in the app calls it.
package store.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the products bought. Purchases live only in memory, and only tests record them.
 */
public final class BillingService {

    /**
     * One bought product, as the billing service reports it.
     */
    public static final class Purchase {
        public final String sku;
        public final String type;
        public final String purchaseData;

        Purchase(String sku, String type, String purchaseData) {
            this.sku = sku;
            this.type = type;
            this.purchaseData = purchaseData;
        }
    }

    private static final List<Purchase> purchases = new ArrayList<>();

    private BillingService() {
    }

    /**
     * The products bought so far; empty unless a test recorded a purchase.
     */
    public static synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(purchases);
    }

    /**
     * For tests only: records that the product sku was bought.
     */
    public static synchronized void recordPurchase(String sku) {
        purchases.add(new Purchase(sku, "inapp", "{\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}"));
    }

    /**
     * For tests only: forgets every recorded purchase.
     */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }
}
