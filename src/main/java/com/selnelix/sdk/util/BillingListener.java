package com.selnelix.sdk.util;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingListener {
    void onSetupFinished(boolean success);

    void onSkuDetailsLoaded(String skuType, List<SkuDetails> list, boolean success);

    boolean onPurchaseProcessed(String skuType, Purchase purchase, boolean success);

    /** Returns true when the purchase is accepted and may be consumed. */
    boolean onPurchaseUpdated(Purchase purchase, boolean success);
}
