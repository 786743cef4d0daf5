// Stand-in for the old in-app billing helper's Purchase (Google's helper), part of the Backing stand-in: a new
// purchase of one product, with its order in the JSON form the store hands out; the stand-in store has no signing
// key, so the signature is empty.
package com.brareno.ui.internal.googleplay;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Purchase {
    private final String itemType;
    final String sku;
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String token = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    private final String originalJson;

    Purchase(String itemType, String packageName, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("packageName", packageName);
        order.put("productId", sku);
        order.put("purchaseTime", purchaseTime);
        order.put("purchaseState", 0);
        order.put("developerPayload", developerPayload);
        order.put("purchaseToken", token);
        originalJson = new JSONObject(order).toString();
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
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
