/*
 * Wraps a Play Billing client for in-app products as a lazily created singleton. start builds the
 * client with this object as its purchase listener and connects. setListener must be called before
 * any callback arrives, since every callback uses the listener. purchase looks up one product and
 * launches the billing flow. New purchases, and owned ones found through resume, both reach
 * onPurchasesUpdated, which consumes accepted purchased items and reports the consume outcome to
 * the listener.
 */
package com.selnelix.sdk.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private static BillingManager instance;
    private BillingClient billingClient;
    private BillingListener listener;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void setListener(Activity activity, BillingListener listener) {
        this.listener = listener;
    }

    public BillingManager start(Activity activity) {
        // The library's builder needs enablePendingPurchases; each call to start replaces any
        // earlier client.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only an OK response code counts as a successful setup.
                listener.onSetupFinished(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.log("Billing service disconnected");
            }
        });
        return this;
    }

    /** Hands purchases that are owned but not yet consumed to the same path as new ones. */
    public void resume(Activity activity) {
        // The method reference fits the query's callback, so owned purchases take the same consume
        // path as new ones.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
    }

    public void purchase(Activity activity, String productId) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // A null list is treated as empty, so details.get(0) below runs only when there is at
            // least one entry; for example, OK with no entries gives success false and no flow.
            List<SkuDetails> details = list == null ? Collections.emptyList() : list;
            boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty();
            listener.onSkuDetailsLoaded(BillingClient.SkuType.INAPP, details, success);
            if (success) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        // With no purchase list the listener is not called; only the response code is logged.
        if (purchases == null) {
            Logger.log("Purchase ended with response code " + result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // The listener sees every purchase. Consumption happens only when it accepts the
            // purchase and the state is PURCHASED, so a pending purchase is left unconsumed.
            if (listener.onPurchaseUpdated(purchase, success) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // Reports the consume outcome with the captured purchase, true only on an OK
                // response.
                billingClient.consumeAsync(params, (consumeResult, token) -> listener.onPurchaseProcessed(BillingClient.SkuType.INAPP,
                        purchase, consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK));
            }
        }
    }
}
