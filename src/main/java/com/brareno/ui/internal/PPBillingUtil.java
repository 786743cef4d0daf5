/*
 * Settles Google Play in-app purchases against the app's server through the Play Billing library.
 * finishPurchase tells the server a pay id is finished and consumes the Play purchase whose order
 * id matches. The two retryUnfinishedTransaction overloads gather every unconsumed in-app
 * purchase, send them in one register request and report each server result back to the caller.
 * Each entry point builds its own BillingClient and chains asynchronous callbacks: connect, query
 * in-app purchases, then act on the list, calling endConnection on most branches where the work
 * stops. Successful registrations store their Play purchase token in the shared purchaseTokenMap,
 * keyed by pay id.
 */
package com.brareno.ui.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so it is used without an instance. Each entry point that gets past
 * the PPCore check builds its own BillingClient, so overlapping calls never share a connection.
 */
public class PPBillingUtil {
    // finish
    private static final String TAG_FINISH = "pplus_gg_finish";
    /**
     * Maps a server pay id to the Google purchase token returned for it. Both retry overloads
     * write to it, and only for results whose getResult() is true and getIsEffected() is false. A
     * repeated pay id overwrites the earlier token. The map is public, so other code may read or
     * change it.
     */
    public static final Map<String, String> purchaseTokenMap = new HashMap<>();

    /**
     * Finishes the purchase on the server and consumes the matching Google Play purchase.
     *
     * @param payId pay id
     */
    public static void finishPurchase(final String purchaseID, final String payId) {
        PPLog.d(TAG_FINISH, "[finishPurchase] purchaseID:"+purchaseID + ",payId:" + payId);

        // Stops before any server or billing work when the core singleton is absent, since its
        // context is needed to build the BillingClient.
        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            return;
        }
        
        // A null payId skips only the server-side finish. The Play consume below runs either way.
        if(payId != null){
            // Both callbacks only log, so the outcome of the server finish neither gates nor
            // changes the consume that follows.
            PPCore.getInstance().finishPurchase(payId,  new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + payId);
                }

                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);
                    PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + payId);
                }
            });
        }

        BillingClient billingClient;

        // Builds a fresh client for this call. Its purchase-update listener only logs because this
        // flow works on existing purchases rather than starting new ones. enablePendingPurchases
        // must be called on the builder before build() in the billing library.
        billingClient =  BillingClient.newBuilder(ppCore.getCtx())
            .setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    //do nothing
                    PPLog.e("PPBillingUtill finishpurchase onPurchasedUpdated");
                }
            })
            .enablePendingPurchases()
            .build();

        // Everything from here on runs in billing callbacks, so finishPurchase returns before any
        // query or consume has happened.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup moves on to the query. Any other response code ends the
                // connection with nothing consumed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    PPLog.e("The BillingClient is ready.");
                    // Queries only INAPP products, so subscriptions are never candidates for
                    // consumption.
                    QueryPurchasesParams params =   QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build();
                    // The list arrives in a later callback and holds the in-app purchases Play
                    // still reports as owned, which for consumable items means not yet consumed.
                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                        List<Purchase> listPurchase) {
                            // Decides by the returned list alone: a null or empty list means there
                            // is nothing to consume, and the connection is closed.
                            if(listPurchase == null){
                                PPLog.e("listPurchase is null");
                                billingClient.endConnection();
                                return ;
                            }

                            if(listPurchase.isEmpty()){
                                PPLog.e("Unconsumed item is none.");
                                billingClient.endConnection();
                                return ;
                            }

                            // consume the purchase whose order id matches
                            for(Purchase purchase : listPurchase){
                                // Matches on the Google order id, so purchaseID must be the Play
                                // order id, not the server pay id. Every purchase with an equal
                                // order id gets its own consume request, and non-matching
                                // purchases are left untouched.
                                if (purchase.getOrderId().equals(purchaseID)) {
                                    // Consumption is addressed by purchase token, and a consumed
                                    // in-app product can be bought again.
                                    ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                            // On success the connection is ended here. A failed
                                            // consume is only logged.
                                            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                                                PPLog.e(TAG_FINISH,"consumeAsync error : " + billingResult);
                                            } else {
                                                PPLog.e(TAG_FINISH,"consumeAsync success. purchase process termination.");
                                                billingClient.endConnection();
                                            }
                                        }
                                    });
                                }

                                // Logged for every purchase in the list, whether or not it
                                // matched.
                                PPLog.d("Diff google purchase order id:" + purchase.getOrderId() +
                                    ", purchase Token:" + purchase.getPurchaseToken());
                            }
                        }
                    });
                } else {
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    billingClient.endConnection();
                }
            }
            // Only logs. No reconnect is attempted here, and no further query runs for this call.
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Log tag for the retry flows' query, register and per-result logs.
     */
    private static final String TAG_RETRY = "pplus_gg_retry";

    /**
     * Reports each registered result individually through the eleven-argument
     * JSONManager.invokeOnRetryPurchase, then signals completion once through
     * Utility.callDelegateOnRetryUnfinishedPurchaseEnd. That end signal is sent on the success
     * path and also on setup failure, query failure, a null or empty list, a JSON error and a
     * server error, so a listener can stop waiting on each of those paths.
     */
    public static void retryUnfinishedTransaction() {

        PPLog.d(TAG_FINISH, "[retryUnfinishedPurchaseTransaction()]");

        final PPCore ppCore = PPCore.getInstance();
        // Even without a core instance the end signal fires, so the caller hears completion.
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        BillingClient billingClient;

        billingClient =  BillingClient.newBuilder(ppCore.getCtx())
            .setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    //do nothing
                    PPLog.e("PPBillingUtill retryUnfinishedPurchase() onPurchasedUpdated");
                }
            })
            .enablePendingPurchases()
            .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup skips the query and goes straight to the end signal and
                // endConnection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    PPLog.e("The BillingClient is ready.");
                    QueryPurchasesParams params =   QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build();
                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                        List<Purchase> listPurchase) {
                            // Here the query's own response code is checked before the list is
                            // read. A failed query reports the end and closes the connection.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PPLog.e(TAG_RETRY,"queryInventoryAsync error : " + billingResult.toString());
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                billingClient.endConnection();
                                return ;
                            }

                            // A null list reports the end and returns without calling
                            // endConnection.
                            if(listPurchase == null){
                                PPLog.e("listPurchase is null");
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                return ;
                            }

                            PPLog.d(TAG_RETRY, "Purchase count : " + listPurchase.size());
                            // An empty list means there is nothing to retry, so no server request
                            // is made.
                            if(listPurchase.isEmpty()){
                                PPLog.e("Unconsumed item is none.");
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                billingClient.endConnection();
                                return ;
                            }

                            // register api call
                            JSONArray accParamsArray = null;
                            // Builds the request payload. Each purchase's original JSON and
                            // signature go to Utility.getAccArrayParamsOne together with the array
                            // returned by the previous call, starting from null. The value left
                            // after the last purchase is the one sent.
                            for(Purchase purchase : listPurchase) {
                                PPLog.d("Diff google purchase order id:" + purchase.getOrderId() +
                                ", purchase Token:" + purchase.getPurchaseToken());
                                accParamsArray = Utility.getAccArrayParamsOne(accParamsArray, purchase.getOriginalJson(), purchase.getSignature());
                            }

                            // Wraps the array under the key "orders", and sends the object's
                            // string form. An exception from put ends the retry with the end
                            // signal and endConnection.
                            JSONObject accParamsObject = new JSONObject();
                            try { accParamsObject.put("orders", accParamsArray);
                            } catch (JSONException e1) {
                                PPLog.e(TAG_RETRY,"JSONException error : " + e1.toString());
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                billingClient.endConnection();
                                return ;
                            }
                            String signedDataV4_new = accParamsObject.toString();
                            // A single server request covers every unconsumed purchase in the
                            // list, so the results list may hold several entries.
                            PPCore.getInstance().registerProductOfGooglePlayMarketV4_NEW("notelk",
                                signedDataV4_new, "",
                                new ApiCallbackAdapter<List<GoogleIAPResult>>() {

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (e instanceof TimeoutException) {

                                        } else if (e instanceof RequestFailException) {

                                        }
                                        // Timeouts, request failures and any other error all end
                                        // the same way: the end signal, then endConnection.
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                        billingClient.endConnection();
                                    }

                                    @Override
                                    public void onSuccess(List<GoogleIAPResult> data) {
                                        super.onSuccess(data);

                                        // Each server result takes one of three paths. Results
                                        // flagged by getIsEffected() are neither stored nor
                                        // reported. Successful results store their Google purchase
                                        // token and are reported with empty error fields. Failed
                                        // results are reported with an error code.
                                        for (GoogleIAPResult result : data) {
                                            PPLog.d(TAG_RETRY, "pp registerMarketV3 result:" + result.toString());
                                            if (result.getIsEffected()) {
                                                //함물 구매인지 여부
                                            } else if (result.getResult()) {
                                                // Saves the Google purchase token so it can be
                                                // looked up later by pay id.
                                                purchaseTokenMap.put(result.getPayId(), result.getGooglePurchaseToken());
                                                // The empty error code and detail passed last
                                                // distinguish this successful report from the
                                                // failure calls below.
                                                JSONManager.invokeOnRetryPurchase(result.getProductId(), result.getOrderId(),
                                                    result.getProductType(), result.getPayId(), null,
                                                    result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false, "", "");
                                            } else {
                                                PPLog.d(TAG_RETRY, "pp registerMarketV3 result error! productId:" + result.getProductId());
                                                // A non-zero wrong-member value selects
                                                // API_ERR_PAY_WRONG_MEMBER and passes the value as
                                                // text; for example 2 is sent as the detail "2".
                                                // Zero falls back to API_ERR_PAY_VERIFY with an
                                                // empty detail.
                                                if (result.getWrongMember() != 0){
                                                    JSONManager.invokeOnRetryPurchase(result.getProductId(), result.getOrderId(),
                                                        result.getProductType(), result.getPayId(), null,
                                                        result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false, PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(result.getWrongMember()));
                                                }
                                                else {
                                                    JSONManager.invokeOnRetryPurchase(result.getProductId(), result.getOrderId(),
                                                        result.getProductType(), result.getPayId(), null,
                                                        result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false, PayErrorCode.API_ERR_PAY_VERIFY.code, "");
                                                }

                                            }
                                        }
                                        // Signalled once, after every result has been reported,
                                        // then the connection is closed. This method issues no
                                        // consume request.
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();

                                        billingClient.endConnection();
                                    }
                                });
                        }
                    });
                } else {
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    billingClient.endConnection();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Follows the same flow as the no-argument overload, but the outcome goes to taskDelegate in
     * one JSONManager.invokeOnRetryPurchase(list, taskDelegate) call. On server success the list
     * holds one purchase-item map per reported result. On any earlier failure or a server error
     * the list is null. For example, if the server returns three results and one is flagged by
     * getIsEffected(), the delegate gets a list of two maps.
     */
    public static void retryUnfinishedTransaction(final PPCallback taskDelegate) {

        PPLog.d(TAG_FINISH, "[retryUnfinishedPurchaseTransaction()]");

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e(TAG_FINISH, "ppCore is null");
            // Without a core instance the delegate still gets a call, with a null list.
            JSONManager.invokeOnRetryPurchase(null, taskDelegate);
            return;
        }

        BillingClient billingClient = BillingClient.newBuilder(ppCore.getCtx())
            .setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    //do nothing
                    PPLog.e("PPBillingUtill retryUnfinishedTransaction onPurchasedUpdated");
                }
            })
            .enablePendingPurchases()
            .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    PPLog.e("The BillingClient is ready.");
                    QueryPurchasesParams params =   QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build();

                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                        List<Purchase> listPurchase) {
                            // A failed query gives the delegate null and closes the connection.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PPLog.e(TAG_RETRY,"queryInventoryAsync error : " + billingResult.toString());
                                JSONManager.invokeOnRetryPurchase(null, taskDelegate);
                                billingClient.endConnection();
                                return ;
                            }

                            // A null list gives the delegate null and returns without calling
                            // endConnection.
                            if(listPurchase == null){
                                PPLog.e("listPurchase is null");
                                JSONManager.invokeOnRetryPurchase(null, taskDelegate);
                                return ;
                            }

                            PPLog.d(TAG_RETRY, "Purchase count : " + listPurchase.size());
                            // No unconsumed purchases also yields null, not an empty list, so the
                            // delegate must treat null as the case where there was no work too.
                            if(listPurchase.isEmpty()){
                                PPLog.e("Unconsumed item is none.");
                                JSONManager.invokeOnRetryPurchase(null, taskDelegate);
                                billingClient.endConnection();
                                return ;
                            }

                            // register api call
                            JSONArray accParamsArray = null;
                            for(Purchase purchase : listPurchase){
                                PPLog.d("Diff google purchase order id:" + purchase.getOrderId() +
                                    ", purchase Token:" + purchase.getPurchaseToken());

                                // The payload is built exactly as in the no-argument overload: the
                                // array returned by each call feeds the next one, starting from
                                // null.
                                accParamsArray = Utility.getAccArrayParamsOne(accParamsArray, purchase.getOriginalJson(), purchase.getSignature());
                            }
                            JSONObject accParamsObject = new JSONObject();
                            // A JSON error ends this retry with null for the delegate and a closed
                            // connection.
                            try { accParamsObject.put("orders", accParamsArray);} catch (JSONException e1) {
                                PPLog.e(TAG_RETRY,"JSONException error : " + e1.toString());
                                JSONManager.invokeOnRetryPurchase(null, taskDelegate);
                                billingClient.endConnection();
                                return ;
                            }
                            String signedDataV4_new = accParamsObject.toString();
                            PPCore.getInstance().registerProductOfGooglePlayMarketV4_NEW("notelk",
                                signedDataV4_new, "",
                                new ApiCallbackAdapter<List<GoogleIAPResult>>() {

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if (e instanceof TimeoutException) {

                                        } else if (e instanceof RequestFailException) {

                                        }
                                        // Any server error gives the delegate the same null it
                                        // receives for an empty inventory.
                                        JSONManager.invokeOnRetryPurchase(null, taskDelegate);
                                        billingClient.endConnection();
                                    }

                                    @Override
                                    public void onSuccess(List<GoogleIAPResult> data) {
                                        super.onSuccess(data);

                                        // Collects one map per reported result, in the server's
                                        // order. The list can be empty when every result is
                                        // flagged by getIsEffected().
                                        List<Map<String, Object>> iapResultList = new ArrayList<Map<String, Object>>();
                                        for (GoogleIAPResult result : data) {
                                            PPLog.d(TAG_RETRY, "pp registerMarketV3 result:" + result.toString());
                                            if (result.getIsEffected()) {
                                                //함물 구매인지 여부

                                            } else if (result.getResult()) {
                                                // Stores the token exactly as the other overload
                                                // does, before the item map is built.
                                                purchaseTokenMap.put(result.getPayId(), result.getGooglePurchaseToken());
                                                iapResultList.add(JSONManager.makePurchaseItem(result.getProductId(), result.getOrderId(),
                                                    result.getProductType(), result.getPayId(), null,
                                                    result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false, "", ""));
                                            } else {
                                                PPLog.d(TAG_RETRY, "pp registerMarketV3 result error! productId:" + result.getProductId());
                                                PPLog.e(String.valueOf(result.getWrongMember()));
                                                // Uses the same error selection as the other
                                                // overload: a non-zero wrong-member value gives
                                                // API_ERR_PAY_WRONG_MEMBER with that value as the
                                                // detail, and zero gives API_ERR_PAY_VERIFY with an
                                                // empty detail.
                                                if (result.getWrongMember() != 0){
                                                    iapResultList.add(JSONManager.makePurchaseItem(result.getProductId(), result.getOrderId(),
                                                        result.getProductType(), result.getPayId(), null,
                                                        result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false, PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(result.getWrongMember())));
                                                }
                                                else {
                                                    iapResultList.add(JSONManager.makePurchaseItem(result.getProductId(), result.getOrderId(),
                                                        result.getProductType(), result.getPayId(), null,
                                                        result.getUserPayload(), result.getPurchaseToken(), result.getTime(), false, PayErrorCode.API_ERR_PAY_VERIFY.code, ""));
                                                }
                                            }
                                        }

                                        // Delivers all items in one call, and endConnection runs
                                        // after the delegate returns.
                                        JSONManager.invokeOnRetryPurchase(iapResultList, taskDelegate);
                                        billingClient.endConnection();
                                    }
                                });
                        }
                    });
                } else {
                    PPLog.e("startSetup error : " + billingResult.getResponseCode());
                    JSONManager.invokeOnRetryPurchase(null, taskDelegate);
                    billingClient.endConnection();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }
}
