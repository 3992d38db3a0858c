// Stand-in for Google Play Billing, which is not served here: told of each purchase flow's end.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
