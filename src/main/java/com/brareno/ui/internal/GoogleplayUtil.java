/*
 * Resolves leftover Google Play purchases for the SDK in two directions. finishPurchase tells the
 * server through PPCore that a pay id is done. It then sets up a fresh Backing helper, queries
 * owned items and consumes the first in-app purchase that matches the given order id or the token
 * stored for that pay id. The retryUnfinishedTransaction overloads query all owned purchases, send
 * their original JSON and signatures to registerProductOfGooglePlayMarketV3, and report the ones
 * the server accepted. Those overloads store the server's Google purchase token per pay id in
 * purchaseTokenMap, which finishPurchase later reads and removes, so a retry followed by
 * finishPurchase can match a purchase by token even when its order id differs.
 */
package com.brareno.ui.internal;

import android.text.TextUtils;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.internal.googleplay.Backing;
import com.brareno.ui.internal.googleplay.IabResult;
import com.brareno.ui.internal.googleplay.Inventory;
import com.brareno.ui.internal.googleplay.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleplayUtil {

    /**
     * Log tags: TAG_RETRY is used by both retry overloads, TAG_FINISH by finishPurchase.
     */
    private final static String TAG_RETRY = "pplus_gg_retry";
    private final static String TAG_FINISH = "pplus_gg_finish";

    /**
     * Static and shared across all calls: maps a pay id to the Google purchase token the server
     * returned for it. It is written on accepted retry results and read and removed in
     * finishPurchase; nothing in this class clears it otherwise, so entries for pay ids that are
     * never finished stay for the life of the process.
     */
    public final static Map<String, String> purchaseTokenMap = new HashMap<String, String>();

    /**
     * The server notification and the store consumption run independently: the finishPurchase
     * request is sent without waiting for its reply and store setup starts at once, so either can
     * finish first and a failure in one does not stop the other. A null payId skips the server
     * call, but the consume step still runs and can match on purchaseId.
     */
    public static void finishPurchase(final String purchaseId, final String payId) {

        PPLog.d(TAG_FINISH, "[finishPurchase] purchaseId:" + purchaseId + ",payId:" + payId);

        final PPCore ppCore = PPCore.getInstance();
        // Without a core there is no Context for the helper, so nothing is attempted, not even the
        // server call.
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }

        if (payId != null) {
            // Both callbacks only log; the server's answer has no effect on the consumption below.
            PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(Throwable error) {
                    super.onError(error);

                    PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + payId);
                }

                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);

                    PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + payId);
                }
            });
        }

        // A new helper is made per call; setup, query and consume all run on this instance in
        // nested callbacks, so each step starts only after the previous one reports.
        final Backing mHelperUtil = new Backing(ppCore.getCtx());
        PPLog.d(TAG_FINISH, "IabHelper :::::::::: " + mHelperUtil);
        mHelperUtil.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG_FINISH, "startSetup onIabSetupFinished : " + result);

                // On failed setup the purchase stays unconsumed and no caller is told; only the
                // log records it.
                if (!result.isSuccess()) {
                    PPLog.e(TAG_FINISH, "startSetup error : " + result);
                    return;
                }

                // Only getAllPurchases of the returned inventory is used here.
                mHelperUtil.queryInventoryAsync(false, new Backing.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (!result.isSuccess()) {
                            PPLog.e(TAG_FINISH, "queryInventoryAsync error : " + result);

                            return;
                        }

                        PPLog.d(TAG_FINISH, "queryInventoryAsync size : " + inventory.getAllPurchases().size());

                        boolean find = false;

                        for (Purchase p : inventory.getAllPurchases()) {

                            // Only in-app items are consumed; other types are skipped even when
                            // their order id matches.
                            if (!p.getItemType().equals("inapp")) {
                                continue;
                            }

                            // The token saved by an earlier retry for this pay id lets a purchase
                            // match even when its order id is not purchaseId.
                            String token = purchaseTokenMap.get(payId);

                            // Example: purchaseId "A" with stored token "t1"; a purchase with
                            // order id "B" and token "t1" matches by token, while one with order
                            // id "A" matches whatever its token. A missing or empty token turns
                            // the token test off.
                            if (p.getOrderId().equals(purchaseId) || (!TextUtils.isEmpty(token) && token.equals(p.getToken()))) {
                                find = true;

                                // Removed before the consume result arrives, so after a failed
                                // consume a later finishPurchase for the same pay id can only
                                // match by order id.
                                purchaseTokenMap.remove(payId);

                                mHelperUtil.consumeAsync(p, new Backing.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        if (!result.isSuccess()) {
                                            PPLog.d(TAG_FINISH, "consumeAsync error : " + result);
                                            return;
                                        }

                                        PPLog.d(TAG_FINISH, "consumeAsync success. purchase process termination.");
                                    }
                                });

                                // Stops at the first match, so at most one purchase is consumed
                                // per call.
                                break;
                            }
                        }

                        // A miss is only logged; the caller gets no signal.
                        if (!find) {
                            PPLog.d(TAG_FINISH, "queryInventoryAsync not find.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports each accepted purchase through JSONManager.invokeOnRetryPurchase, and every return
     * path here ends with exactly one Utility.callDelegateOnRetryUnfinishedPurchaseEnd call,
     * failures included, so the delegate can rely on receiving the end signal.
     */
    public static void retryUnfinishedTransaction() {

        PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        // Same setup and query chain as finishPurchase, but every failure branch also sends the
        // end signal.
        final Backing mHelperUtil = new Backing(ppCore.getCtx());
        mHelperUtil.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG_RETRY, "startSetup onIabSetupFinished : " + result);

                if (!result.isSuccess()) {
                    PPLog.e(TAG_RETRY, "startSetup error : " + result);
                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    return;
                }

                mHelperUtil.queryInventoryAsync(false, new Backing.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (!result.isSuccess()) {
                            PPLog.e(TAG_RETRY, "queryInventoryAsync error : " + result);

                            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();

                            return;
                        }

                        // Unlike finishPurchase, all item types are sent to the server, not only
                        // "inapp".
                        List<Purchase> purchaseList = inventory.getAllPurchases();

                        PPLog.d(TAG_RETRY, "Purchase count : " + purchaseList.size());

                        // An empty list returns early, so the loop below runs at least once.
                        if (purchaseList.isEmpty()) {
                            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            return;
                        }

                        // Starts null; each Utility.getAccArrayParamsOne call receives the array
                        // built so far and its return replaces it, so three purchases mean three
                        // calls folded into one value.
                        JSONArray orders = null;

                        for (Purchase p : purchaseList) {

                            PPLog.d("google purchase order id:" + p.getOrderId() + ", item type:" + p.getItemType());

                            orders = Utility.getAccArrayParamsOne(orders, p.getOriginalJson(), p.getSignature());
                        }

                        JSONObject params = new JSONObject();

                        try {
                            // If orders is still null here, org.json's put removes the key instead
                            // of storing null, so the request would carry no orders field.
                            params.put("orders", orders);
                        }
                        catch (JSONException e1) {
                            PPLog.e(TAG_RETRY, "JSONException error : " + e1.toString());
                            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            return;
                        }

                        String json = params.toString();

                        // The string and the JSON text go to the core unchanged; the result list
                        // is handled in the callbacks.
                        PPCore.getInstance().registerProductOfGooglePlayMarketV3("notelk", json, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);

                                if (error instanceof TimeoutException) {

                                } else if (error instanceof RequestFailException) {

                                } else {

                                }

                                // Every error type ends the same way, with the end signal and no
                                // items reported.
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            }

                            @Override
                            public void onSuccess(List<GoogleIAPResult> results) {
                                super.onSuccess(results);

                                for (GoogleIAPResult r : results) {

                                    PPLog.d(TAG_RETRY, "pp registerMarketV3 result:" + r.toString());

                                    // Example: for results A with isEffected true, B with
                                    // isEffected false and result true, and C with isEffected
                                    // false and result false, A is skipped silently, B has its
                                    // token stored and is reported, and C is only logged.
                                    if (!r.getIsEffected()) {
                                        if (r.getResult()) {

                                            // Stored before the report, so the token is already in
                                            // the map if the report leads straight to
                                            // finishPurchase for this pay id.
                                            purchaseTokenMap.put(r.getPayId(), r.getGooglePurchaseToken());

                                            JSONManager.invokeOnRetryPurchase(r.getProductId(), r.getOrderId(), r.getProductType(),
                                                    r.getPayId(), r.getDeveloperPayload(), r.getUserPayload(), r.getPurchaseToken(), r.getTime(), false, "", "");
                                        } else {
                                            PPLog.d(TAG_RETRY, "pp registerMarketV3 result error! productId:" + r.getProductId());
                                        }
                                    }
                                }

                                // Sent after all results are handled, even when none qualified.
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same flow as the no-argument overload, but results reach callback in one call: null on every
     * failure path and also when no purchases are owned, so those two cases look alike to the
     * caller; otherwise a list that is empty when the server accepted none.
     */
    public static void retryUnfinishedTransaction(final PPCallback callback) {

        PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
            // null marks that no result list was built.
            JSONManager.invokeOnRetryPurchase(null, callback);
            return;
        }

        final Backing mHelperUtil = new Backing(ppCore.getCtx());
        mHelperUtil.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG_RETRY, "startSetup onIabSetupFinished : " + result);

                if (!result.isSuccess()) {
                    PPLog.e(TAG_RETRY, "startSetup error : " + result);
                    JSONManager.invokeOnRetryPurchase(null, callback);
                    return;
                }

                mHelperUtil.queryInventoryAsync(false, new Backing.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (!result.isSuccess()) {
                            PPLog.e(TAG_RETRY, "queryInventoryAsync error : " + result);

                            JSONManager.invokeOnRetryPurchase(null, callback);

                            return;
                        }

                        List<Purchase> purchaseList = inventory.getAllPurchases();

                        PPLog.d(TAG_RETRY, "Purchase count : " + purchaseList.size());

                        if (purchaseList.isEmpty()) {
                            JSONManager.invokeOnRetryPurchase(null, callback);
                            return;
                        }

                        JSONArray orders = null;

                        for (Purchase p : purchaseList) {

                            PPLog.d("google purchase order id:" + p.getOrderId() + ", item type:" + p.getItemType());

                            orders = Utility.getAccArrayParamsOne(orders, p.getOriginalJson(), p.getSignature());
                        }

                        JSONObject params = new JSONObject();

                        try {
                            params.put("orders", orders);
                        }
                        catch (JSONException e1) {
                            PPLog.e(TAG_RETRY, "JSONException error : " + e1.toString());
                            JSONManager.invokeOnRetryPurchase(null, callback);
                            return;
                        }

                        String json = params.toString();

                        PPCore.getInstance().registerProductOfGooglePlayMarketV3("notelk", json, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);

                                if (error instanceof TimeoutException) {

                                } else if (error instanceof RequestFailException) {

                                } else {

                                }

                                JSONManager.invokeOnRetryPurchase(null, callback);
                            }

                            @Override
                            public void onSuccess(List<GoogleIAPResult> results) {
                                super.onSuccess(results);

                                // Filled by the same filter as the other overload; it stays empty,
                                // not null, when no result qualifies.
                                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

                                for (GoogleIAPResult r : results) {

                                    PPLog.d(TAG_RETRY, "pp registerMarketV3 result:" + r.toString());

                                    if (!r.getIsEffected()) {
                                        if (r.getResult()) {

                                            purchaseTokenMap.put(r.getPayId(), r.getGooglePurchaseToken());

                                            // makePurchaseItem takes the same arguments the other
                                            // overload passes to invokeOnRetryPurchase, so both
                                            // paths report the same fields.
                                            Map<String, Object> m = JSONManager.makePurchaseItem(r.getProductId(), r.getOrderId(), r.getProductType(),
                                                r.getPayId(), r.getDeveloperPayload(), r.getUserPayload(), r.getPurchaseToken(), r.getTime(), false, "", "");

                                            list.add(m);
                                        } else {

                                            PPLog.d(TAG_RETRY, "pp registerMarketV3 result error! productId:" + r.getProductId());
                                        }
                                    }
                                }

                                // One call with the whole list, made only after the loop has
                                // handled every result.
                                JSONManager.invokeOnRetryPurchase(list, callback);
                            }
                        });
                    }
                });
            }
        });
    }
}
