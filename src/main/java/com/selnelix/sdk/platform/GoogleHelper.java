/*
 * Handles Google Play billing, Google sign-in and the advertising ID through static state.
 * initGoogle sets all three up. It registers a BillingListener and starts BillingManager, and
 * builds a sign-in client that asks for an ID token and email for the client ID in the
 * "google_client_id" string resource. It also starts a background thread that caches the
 * advertising ID and the limit-ad-tracking flag. signIn and purchase store the caller's callback
 * in a static field. Sign-in results arrive through handleActivityResult with request code 1000,
 * and purchase results through onPurchaseUpdated. getAdvertisingId and isLimitAdTrackingEnabled
 * only read the cache, so they return "" and false until the thread finishes.
 */
package com.selnelix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.selnelix.sdk.util.BillingListener;
import com.selnelix.sdk.util.BillingManager;
import com.selnelix.sdk.util.Logger;
import com.selnelix.sdk.util.ResourceUtil;
import com.selnelix.sdk.result.IResult;
import com.selnelix.sdk.result.LoginInfo;
import com.selnelix.sdk.result.OrderInfo;

import java.io.IOException;
import java.util.List;

public class GoogleHelper {
    private static BillingManager billingHelper;
    private static GoogleSignInClient signInClient;
    private static IResult<OrderInfo> orderCallback;
    private static IResult<LoginInfo> loginCallback;
    /**
     * Stays empty until the background lookup in initGoogle succeeds. DeviceHelper treats empty as
     * unusable.
     */
    private static String advertisingId = "";
    private static Boolean limitAdTracking = false;

    public static void initGoogle(Activity activity) {
        BillingManager manager = BillingManager.getInstance();
        manager.setListener(activity, new BillingListener() {
            @Override
            public void onSetupFinished(boolean success) {
                // Logs a message whatever the value of success.
                Logger.log("\u8c37\u6b4c\u5185\u8d2d\u670d\u52a1\u521d\u59cb\u5316\u5b8c\u6210");
            }

            @Override
            public void onSkuDetailsLoaded(String skuType, List<SkuDetails> list, boolean success) {
                // Logs each loaded product's SKU and price, using one message for in-app items and
                // another for subscriptions.
                if (skuType == BillingClient.SkuType.INAPP) {
                    for (int i = 0; i < list.size(); i++) {
                        Logger.log(String.format("\u5185\u8d2d\u5546\u54c1\u9879%s: %s", list.get(i).getSku(), list.get(i).getPrice()));
                    }
                } else if (skuType == BillingClient.SkuType.SUBS) {
                    for (int i = 0; i < list.size(); i++) {
                        Logger.log(String.format("\u8ba2\u9605\u5546\u54c1\u9879%s: %s", list.get(i).getSku(), list.get(i).getPrice()));
                    }
                }
            }

            @Override
            public boolean onPurchaseProcessed(String skuType, Purchase purchase, boolean success) {
                // Always reports the purchase as handled.
                return true;
            }

            @Override
            public boolean onPurchaseUpdated(Purchase purchase, boolean success) {
                // Only the first product of the purchase is reported.
                String productId = purchase.getProducts().get(0);
                String orderId = purchase.getOrderId();
                String purchaseToken = purchase.getPurchaseToken();
                // Only PURCHASED reaches orderCallback. PENDING is only logged, and other states
                // return silently. Every branch returns true.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (GoogleHelper.orderCallback != null) {
                        GoogleHelper.orderCallback.onSuccess(new OrderInfo(productId, orderId, purchaseToken));
                    }
                    Logger.log("\u8d2d\u4e70\u6210\u529f:" + productId);
                    return true;
                } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                    return true;
                } else {
                    Logger.log("\u5f85\u5904\u7406\u7684\u8ba2\u5355:" + productId);
                    return true;
                }
            }
        });
        // start returns the manager that resumeBilling and purchase use later.
        billingHelper = manager.start(activity);

        // The client ID string is looked up by resource name at runtime, so the host app must
        // define "google_client_id".
        int clientIdResId = ResourceUtil.getStringId(activity.getApplicationContext(), "google_client_id");
        String clientId = ResourceUtil.getString(activity.getApplicationContext(), clientIdResId);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(activity, gso);

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on its own
        // thread. Any failure is only printed and leaves the cached values unchanged.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    if (advertisingIdInfo != null) {
                        GoogleHelper.advertisingId = advertisingIdInfo.getId();
                        Logger.log("gaid: " + GoogleHelper.advertisingId);
                        // The flag only ever changes from false to true here.
                        if (advertisingIdInfo.isLimitAdTrackingEnabled()) {
                            GoogleHelper.limitAdTracking = true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Returns "" rather than null when nothing is cached, so callers can call length() or equals()
     * on the result directly.
     */
    public static String getAdvertisingId(Activity activity) {
        if (TextUtils.isEmpty(advertisingId))
            return "";
        else
            return advertisingId;
    }

    public static Boolean isLimitAdTrackingEnabled(Activity activity) {
        return limitAdTracking;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1000 is the request code used by signIn
        if (requestCode == 1000) {
            try {
                GoogleSignInAccount result = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
                if (loginCallback != null) {
                    String id = result.getId();
                    String idToken = result.getIdToken();
                    String displayName = result.getDisplayName();
                    // The photo URL may be absent, in which case an empty string is used.
                    String uri = result.getPhotoUrl() == null ? "" : result.getPhotoUrl().toString();
                    LoginInfo loginInfo = new LoginInfo(id, idToken, displayName, uri);
                    // The extra field carries the account email.
                    loginInfo.setExtra(result.getEmail());
                    loginCallback.onSuccess(loginInfo);
                }
            } catch (ApiException e) {
                Logger.log("signInResult:failed code=" + e.toString());
                if (loginCallback != null) {
                    loginCallback.onFail("Login failed, " + e.getMessage());
                }
            }
        }
    }

    public static void signIn(Activity activity, IResult<LoginInfo> callback) {
        loginCallback = callback;
        // The request code 1000 must match the check in handleActivityResult, or the result is
        // ignored.
        activity.startActivityForResult(signInClient.getSignInIntent(), 1000);
    }

    /**
     * Does nothing before initGoogle has set billingHelper.
     */
    public static void resumeBilling(Activity activity) {
        if (billingHelper != null) {
            billingHelper.resume(activity);
        }
    }

    public static void purchase(Activity activity, String productId, IResult<OrderInfo> callback) {
        orderCallback = callback;
        // Requires initGoogle to have run first, because billingHelper is dereferenced without a
        // null check.
        billingHelper.purchase(activity, productId);
    }
}
