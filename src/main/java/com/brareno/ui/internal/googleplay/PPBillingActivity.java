/*
 * Runs one Google Play in-app purchase behind a centered progress spinner and reports the outcome
 * through JSONManager before the activity finishes. onCreate creates the shared BillingData and
 * setGooglePlayBilling fills it from the intent extras, then connects a BillingClient. After setup
 * it checks for an unconsumed purchase of the same product, asks the server for a developer
 * payload and pay id, and then getBillingSku launches the Play billing flow. The result comes back
 * to onPurchasesUpdated, which sends each purchase of the requested product to
 * verifyPurchaseToServer for server registration. billingData and billingClient are shared by all
 * these callbacks.
 */
package com.brareno.ui.internal.googleplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.PPBillingUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.internal.googleplay.vo.BillingData;

import java.util.ArrayList;
import java.util.List;

public class PPBillingActivity extends PPBaseActivity implements PurchasesUpdatedListener {

    /**
     * Log tag used by some of the PPLog calls; others log without a tag.
     */
    private final String TAG = "pplus_gg_payment";

    /**
     * Built in setGooglePlayBilling only after the extras and product id pass their checks; if the
     * activity finishes earlier it stays null.
     */
    private BillingClient billingClient;
    private ProgressBar mProgressBar;
    /**
     * Per-attempt purchase state, filled in stages: product id and user payload from extras, tid
     * from PPImpl, then developer payload and pay id from the server reply.
     */
    BillingData billingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPLog.d(TAG, "onCreate");

        // Finishing here happens before billingData exists, so no failure callback is sent for an
        // invalid instance.
        if ( !Utility.checkValidInstance_activity(this) ) {
            finish();
            return;
        }

        // The item list starts empty; setGooglePlayBilling adds the single requested id and
        // getBillingSku reads only element 0.
        billingData = new BillingData();
        billingData.setItemList(new ArrayList<String>());
        setWidget();

        // init with extra
        setGooglePlayBilling(this, billingData.getItemList());
    }

    /**
     * Google Play을 설정해주기 위해 불러오는 함수입니다.
     */
    public void setGooglePlayBilling(Activity context, List listItemId) {
        // Requires both the launching intent's extras and a valid PPImpl instance; if either is
        // missing the activity finishes without reporting a failure.
        Bundle bundle = getIntent().getExtras();
        final PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();

        if ( bundle == null || pp == null ) {
            finish();
            return;
        }

        billingData.setUserPayload(bundle.getString("USER_PAYLOAD"));
        billingData.setStoreInAppId(bundle.getString("INAPP_ID"));
        // The id is appended before it is validated, so the list can hold null or an empty string
        // until the check below ends the flow.
        listItemId.add(billingData.getStoreInAppId());

        // One transaction id per attempt; it goes to the server with the payload request and again
        // when the purchase is verified.
        billingData.setTid(pp.generateTransactionID());

        // A null or empty product id ends the flow quietly, with no invokeOnPurchaseFail call.
        if ( billingData.getStoreInAppId() == null || billingData.getStoreInAppId().length() == 0 ) {
            PPLog.d(TAG, "[initExtraAndBilling] storeInAppId is invalid");
            finish();
            return;
        } else {
            PPLog.d(TAG, "[initExtraAndBilling] storeInAppId:" + billingData.getStoreInAppId());
        }

        // Registering this activity as the listener routes every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup continues; any other code is mapped through
                // createMarketException and reported as a failure.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The flow stops here if an unconsumed purchase of the same product exists.
                    // checkUnconsumed reports that failure itself, so onError below only closes
                    // the connection and finishes.
                    checkUnconsumed(new PPCallback() {
                        @Override
                        public void onSuccess(String message) {
                            // The developer payload and pay id must be stored before the billing
                            // flow starts, because verifyPurchaseToServer later reads both from
                            // billingData.
                            final ApiCallbackAdapter<GoogleIAPRequest2> pluApiCallback = new ApiCallbackAdapter<GoogleIAPRequest2>() {
                                @Override
                                public void onSuccess(GoogleIAPRequest2 googleIAPRequest2) {
                                    super.onSuccess(googleIAPRequest2);
                                    billingData.setDeveloperPayload(googleIAPRequest2.getDeveloperPayload());
                                    billingData.setPayid(googleIAPRequest2.getPayId());
                                    getBillingSku(context, listItemId);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    PPLog.e(TAG, "pp payload error : " + e.toString());
                                    JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, e);
                                    billingClient.endConnection();
                                    finish();
                                }
                            };
                            // Sends the requested id, this attempt's tid and the caller's user
                            // payload; the reply arrives in pluApiCallback.
                            PPCore.getInstance().getGoogleIAPRequestInfoV3(billingData.getStoreInAppId(), billingData.getTid(), billingData.getUserPayload(), pluApiCallback);

                            // The BillingClient is ready. You can query purchases here.
                            PPLog.e("The BillingClient is ready.");
                        }

                        @Override
                        public void onError(String message) {
                            billingClient.endConnection();
                            finish();
                        }
                    });
                } else {
                    PPLog.e(TAG, "startSetup error : " + billingResult.getResponseCode());
                    // Passes false, so the failure is reported with purchase time 0 and the
                    // activity finishes without a dialog.
                    callDelegateAndFinish(createMarketException(billingResult.getResponseCode()), false);
                    billingClient.endConnection();
                }
            }

            // Only logs; nothing here restarts the connection, so any request still pending is not
            // resent.
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Queries owned INAPP purchases. callback.onSuccess runs when the list is null, empty or has
     * no match. If any purchase's first product id equals the requested id, it reports
     * API_ERR_PAY_NEED_VERIFY, finishes, and calls onError. Example: owned purchases for "a" and
     * "b" with "b" requested end the flow at the second purchase.
     */
    public void checkUnconsumed(final PPCallback callback){
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> listPurchase) {
                if(listPurchase == null){
                    PPLog.e("listPurchase is null.");
                    callback.onSuccess("");
                    return;
                }
                if (!listPurchase.isEmpty()) {
                    for (Purchase purchase : listPurchase) {
                        // Only the first product id of each purchase is compared.
                        String unConsumedInAppID = purchase.getSkus().get(0);
                        if (unConsumedInAppID.equals(billingData.getStoreInAppId())) {
                            PPLog.d("Equal google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                            callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_NEED_VERIFY), false);
                            callback.onError("");
                            return;
                        } else {
                            PPLog.d("Diff google purchase order id:" + purchase.getOrderId() + ", purchase Token:" + purchase.getPurchaseToken());
                        }
                    }
                    callback.onSuccess("");
                } else {
                    PPLog.e("Unconsumed item is none.");
                    callback.onSuccess("");
                }
            }
        });
    }

    /**
     * Queries details for listItemIds element 0 only, as an INAPP product, and launches one
     * billing flow for each ProductDetails returned.
     */
    public void getBillingSku(Activity context, List listItemIds) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(listItemIds.get(0).toString())
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {

                        PPLog.e("Query SkuDetail is done");
                        // A null result is treated as BILLING_UNAVAILABLE, which
                        // createMarketException maps to API_ERR_PAY_GOOGLE_NOT_SUPPORTED.
                        if (billingResult == null) {
                            PPLog.e("BillingResult is null");
                            billingClient.endConnection();
                            callDelegateAndFinish(createMarketException(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), false);
                            return;
                        }
                        // The flow is launched only for OK with a non-empty list; an error code or
                        // an empty list becomes ITEM_UNAVAILABLE, mapped to
                        // API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() != 0) {
                            for (ProductDetails productDetails : skuDetailsList) {
                                // The values logged as name and price are the product's title and
                                // description text.
                                String product_id = productDetails.getName();
                                String price = productDetails.getDescription();
                                PPLog.e("skuName : " + product_id + " price : " + price);
                                BillingFlowParams.ProductDetailsParams productDetailsParams =
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build();
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        new ArrayList<>();
                                productDetailsParamsList.add(productDetailsParams);

                                // Set the parameters for the BillingFlowParams
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // The launch result is only logged; the purchase outcome arrives
                                // later through onPurchasesUpdated.
                                BillingResult launchResult = billingClient.launchBillingFlow(context, billingFlowParams);
                                PPLog.e("ResponseCode : " + launchResult);
                            }
                        } else {
                            PPLog.e("there is no SkuDetail about this item");
                            billingClient.endConnection();
                            callDelegateAndFinish(createMarketException(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), false);
                        }
                    }
                });
    }

    /**
     * On OK, purchases whose first product id matches the requested id go to handlePurchase;
     * others are only logged. Any exception in the loop, including the NullPointerException from a
     * null purchases list, is reported as a failure with time 0, and the activity finishes.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            try {
                for (Purchase purchase : purchases) {
                    String google_product_id = purchase.getSkus().get(0);
                    String game_product_id = billingData.getStoreInAppId();
                    if (google_product_id.equals(game_product_id)) {
                        handlePurchase(purchase);
                    } else {
                        PPLog.e("onPurchasesUpdated Different product_id, request_id: " + billingData.getStoreInAppId() + " receipt_id: " + purchase.getSkus());
                    }
                }
            } catch (Exception ex) {
                PPLog.e("onPurchasesUpdated try/catch exception");
                JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, ex);
                billingClient.endConnection();
                finish();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            PPLog.e("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            billingClient.endConnection();
            // User cancel uses -1005, which maps to API_ERR_PAY_USER_CANCEL. The library's own
            // USER_CANCELED code would map to API_ERR_USING_NONCONSUMABLE instead.
            callDelegateAndFinish(createMarketException(-1005), false);
        } else {
            PPLog.e("onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            billingClient.endConnection();
            // 0 has no case in createMarketException, so every other response code is reported as
            // API_ERR_PAY_GOOGLE_UNKNOWN.
            callDelegateAndFinish(createMarketException(0), false);
        }
    }

    private void handlePurchase(Purchase purchase) {
        PPLog.e("Got a verified purchase: " + purchase);
        // Sends the purchase with this attempt's tid.
        verifyPurchaseToServer(purchase, billingData.getTid());
    }

    /**
     * Google Play에서 구매에 성공했을 때, 해당 내용을 서버에 전달하고 파라매터를 인게임에 전달하는데 필요한 함수입니다.
     */
    private void verifyPurchaseToServer(final Purchase purchase, final String tid) {
        // make googleorder string
        String googleOrder = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature(), billingData.getDeveloperPayload());
        // An empty order string ends the flow before any server call and reports API_ERR_UNKNOWN
        // with the purchase's time.
        if (googleOrder.length() == 0) {
            PPLog.e(TAG, "convertToGoogleOrder error.");
            JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), purchase.getPurchaseTime() , new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
            billingClient.endConnection();
            finish();
            return;
        }

        // A millisecond timestamp ties the call, success and failure events together with the
        // register request.
        final String thread_name = Long.toString(System.currentTimeMillis());
        // Logs the verify call event before the request is sent.
        PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "billing_sdk_call_verify", thread_name, "GoogleMarket");
        // register market
        final ApiCallbackAdapter<List<GoogleIAPResult>> callback = new ApiCallbackAdapter<List<GoogleIAPResult>>() {
            @Override
            public void onSuccess(List<GoogleIAPResult> iapResultList) {
                super.onSuccess(iapResultList);
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "billing_sdk_callback_success_verify", thread_name, "GoogleMarket");
                // For each server result: an already effected item is only logged and gets no
                // callback. A successful one stores its Google token in the static
                // purchaseTokenMap under its pay id and is reported through invokeOnPurchase. Any
                // other is reported as API_ERR_PAY_VERIFY. The connection is then closed and the
                // activity finished, whatever the individual results.
                for (GoogleIAPResult result : iapResultList) {
                    if (result.getIsEffected()) {
                        PPLog.d(TAG, "pp registerMarketV3 result: already item effectuate! product_id:" + result.getProductId());
                    } else {
                        if (result.getResult()) {
                            PPBillingUtil.purchaseTokenMap.put(result.getPayId(), result.getGooglePurchaseToken());
                            JSONManager.invokeOnPurchase(result.getProductId(), result.getOrderId(), result.getProductType(), result.getPayId(), null, result.getUserPayload(), result.getPurchaseToken(),
                                    result.getTime(), result.getSubs_auto_renewing_yn(), result.getSubs_start_datetime(), result.getSubs_expire_datetime(), false);
                        } else {
                            PPLog.d(TAG, "pp registerMarketV3 result error");
                            JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), purchase.getPurchaseTime() ,new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
                        }
                    }
                }
                billingClient.endConnection();
                finish();
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "billing_sdk_callback_fail_verify", thread_name, "GoogleMarket");
                PPLog.d(TAG, "pp registerMarketV3 error : " + error.toString());
                // The server error itself is passed on, stamped with the purchase time.
                JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), purchase.getPurchaseTime() ,error);
                billingClient.endConnection();
                finish();
            }
        };


        // Uses the pay id received from getGoogleIAPRequestInfoV3 and the same thread_name as the
        // logged events.
        PPCore.getInstance().registerProductOfGooglePlayMarketV4_NEW(thread_name, googleOrder, billingData.getPayid(), callback);
    }

    /**
     * Builds the whole UI in code: a frame holding one centered progress bar, shown while billing
     * runs.
     */
    private void setWidget(){
        FrameLayout layout = new FrameLayout(this);

        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.addView(mProgressBar, lp);

        setContentView(layout);
    }

    /**
     * Maps billing and internal codes to SDK error codes. For example, -1004 and USER_CANCELED
     * both give API_ERR_USING_NONCONSUMABLE, -1005 gives API_ERR_PAY_USER_CANCEL, and any
     * unmatched code gives API_ERR_PAY_GOOGLE_UNKNOWN.
     */
    private MarketFailException createMarketException(int resultCode) {
        switch (resultCode) {
            case -1004:
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
            case BillingClient.BillingResponseCode.ERROR:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
            case -1005:
                return new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
            case 9:
                return new MarketFailException(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS); // duplicated async process
            default:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
        }
    }

    /**
     * Every call in this class passes false, so only the final branch runs: report the failure
     * with time 0 and finish. With true, cancel and duplicate-process errors are reported at once.
     * Other errors are reported only after the dialog's confirm button is pressed.
     */
    private void callDelegateAndFinish(final MarketFailException e, boolean isShowDialog) {
        if (isShowDialog) {
            if (e.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
                JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, e);
                finish();
            } else if (e.resultCode.equals(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS.code)) {
                JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, e);
                finish();
            } else {
                // The message depends on the code: unsupported and generic messages include the
                // code, while the need-verify and already-owned messages do not.
                String errMsg = e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code) ? this.getString(R.string.pp_googleplay_iab_unsupported, e.resultCode)
                        : e.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code) ? this.getString(R.string.pp_googleplay_iab_not_effectuate)
                        : e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code) ? this.getString(R.string.pp_googleplay_iab_already_owned_subs_item)
                        : this.getString(R.string.pp_googleplay_iab_errcode, e.resultCode);
                try {
                    //Show message box from error code and callback invokeOnPurchaseFail
                    this.showDiag(errMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, e);
                            finish();
                        }
                    });
                } catch (Exception error) {
                    error.printStackTrace();
                    PPLog.e("showDiag ERROR!!!");
                    JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, new MarketFailException(ErrorCode.API_ERR_SHOW_DIAG_FAIL)); // FAIL showDiag
                    finish();
                }
            }
        } else {
            JSONManager.invokeOnPurchaseFail(billingData.getStoreInAppId(), 0, e);
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled, so the flow continues only through the confirm button's
     * listener.
     */
    private void showDiag(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setTitle(R.string.pp_alert).setCancelable(false).setPositiveButton(R.string.pp_confirm, onClickListener).show();
    }

}
