// Stand-in for Play Billing's com.android.billingclient.api.Purchase: a new purchase of one product, with its order
// in the JSON form the store hands out; the stand-in store has no signing key, so the signature is empty.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Purchase {
    private final String productId;
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    private final String originalJson;

    Purchase(String packageName, String productId) {
        this.productId = productId;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("packageName", packageName);
        order.put("productId", productId);
        order.put("purchaseTime", purchaseTime);
        order.put("purchaseState", 0);
        order.put("purchaseToken", purchaseToken);
        originalJson = new JSONObject(order).toString();
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        skus.add(productId);
        return skus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }
}
