/*
 * Fixed purchase record of product id, order id and purchase token, which MainActivity copies into
 * the payResult JSON for the hall.
 */
package com.selnelix.sdk.result;

public class OrderInfo {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    public OrderInfo(String productId, String orderId, String purchaseToken) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
