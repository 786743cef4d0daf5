// Stand-in for OneStore IAP's com.skplanet.dodo.IapPlugin and the OneStore payment behind it. A payment ends as
// cancelled by the buyer (result code 9100, unpaid) unless a test has called setPurchase(productId) before it; then it
// ends paid (0000) with a new txid and a receipt holding the payment's ids. The callback is called on the main thread.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IapPlugin {
    /** Products whose next payment the buyer makes. */
    private static final Set<String> paid = new HashSet<>();

    private IapPlugin() {
    }

    /** For tests: the buyer pays in the next payment of the product. */
    public static void setPurchase(String productId) {
        paid.add(productId);
    }

    /** The stand-in answers the same in both modes. */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** Returns the request id. */
    public String sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
        String requestId = UUID.randomUUID().toString();
        Map<String, Object> result = new LinkedHashMap<>();
        if (paid.remove(params.productId)) {
            String txid = UUID.randomUUID().toString();
            Map<String, Object> receipt = new LinkedHashMap<>();
            receipt.put("appid", params.appId);
            receipt.put("product_id", params.productId);
            receipt.put("tid", params.tid);
            receipt.put("bp_info", params.bpInfo);
            receipt.put("txid", txid);
            result.put("code", "0000");
            result.put("message", "success");
            result.put("txid", txid);
            result.put("receipt", new JSONObject(receipt).toString());
        } else {
            result.put("code", "9100");
            result.put("message", "user canceled");
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("identifier", requestId);
        response.put("method", "request_purchase");
        response.put("result", new JSONObject(result));
        final IapResponse iapResponse = new IapResponse(new JSONObject(response).toString());
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(iapResponse));
        return requestId;
    }

    /** The stand-in holds nothing to release. */
    public void exit() {
    }

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String reqId, String errCode, String errMsg);
    }
}
