package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.internal.googleplay.Backing;
import com.brareno.ui.internal.googleplay.IabResult;
import com.brareno.ui.internal.googleplay.Inventory;
import com.brareno.ui.internal.googleplay.Purchase;

import java.util.List;

public class PPPurchaseGoogleplayInputActivity extends PPBaseActivity {
    private final String TAG = "pplus_gg_payment";

    private String userPayload;
    private String storeInAppId;
    private Backing mHelper;

    private ProgressBar mProgressBar;

    private String mProductType;

    private final int REQ_PURCHASE = 100;
    private final int REQ_INCOMPLETE = 101;
    
    private final String PRODUCT_SUBS = "SUBSCRIPTION";
	private final String PRODUCT_CUNS = "CONSUMABLE";
	private final String PRODUCT_NONCUNS = "NONCONSUMABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d(TAG, "onCreate");

        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        setWidget();

        initExtraAndGoogleIAP();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PPLog.d(TAG, "onDestroy");
        
    }

    @Override
    public void onBackPressed() {
        return ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            PPLog.e(TAG, "onActivityResult : helper is null.");
            finish();
            return ;
        }

        switch (requestCode) {
            case REQ_PURCHASE:
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }

                break;

            case REQ_INCOMPLETE:
                finish();
                break;

            default:
                break;
        }

        return;
    }

    @Override
    public void finish() {
        super.finish();        
    }



    private void setWidget() {
        FrameLayout frameLayout = new FrameLayout(this);

        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(mProgressBar, params);

        setContentView(frameLayout);
    }

    private void initExtraAndGoogleIAP() {
        Bundle extras = getIntent().getExtras();
        PPImpl temp = (PPImpl)PPImpl.getInstanceIfValid();
        
        if (extras == null || temp == null) {
        	
            finish();
            return ;
        }

        storeInAppId = extras.getString("INAPP_ID");
        userPayload = extras.getString("USER_PAYLOAD");
        
        String tid = temp.generateTransactionID();

        if (storeInAppId == null || storeInAppId.length() == 0) {
            PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId is invalid");
            finish();
            return ;
        }
        
        PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:"+storeInAppId);
        
        mHelper = new Backing(this);
        mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

        mHelper.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

                if (!result.isSuccess()) {
                    PPLog.e(TAG, "startSetup error : " + result);
                    callDelegateAndFinish(createMarketException(result.getResponse()), false);

                    return;
                }

                // Check whether the item is already owned before starting a new purchase.
                mHelper.queryInventoryAsync(false, new Backing.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (!result.isSuccess()) {
                            PPLog.e(TAG, "queryInventoryAsync error : " + result);
                            callDelegateAndFinish(createMarketException(result.getResponse()), false);

                            return ;
                        }

                        Purchase p = inv.getPurchase(storeInAppId);
                        if (p != null) {
                            PPLog.d(TAG, "google purchase info: storeInAppId:"+storeInAppId+", purchase:"+p);
                            if (p.getItemType().equals("inapp")) {
                                callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_NEED_VERIFY), false);
                            } else {
                                callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED), false);
                            }
                            return ;
                        }

                        PPCore.getInstance().getGoogleIAPRequestInfoV3(storeInAppId, tid, userPayload, new ApiCallbackAdapter<GoogleIAPRequest2>() {

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                PPLog.e(TAG, "pp payload error : " + e.toString());
                                JSONManager.invokeOnPurchaseFail(storeInAppId, 0, e);
                                finish();
                            }

                            @Override
                            public void onSuccess(GoogleIAPRequest2 result) {
                                super.onSuccess(result);

                                String payload = result.getDeveloperPayload();
                                PPLog.d(TAG, "payload : " + payload);
                                
                                mProductType = result.getUseType();

                                if ("SUBSCRIPTION_GLOBAL".equals(mProductType)){
                                	mProductType = PRODUCT_SUBS;
                                }
                                
                                if (mProductType == null || TextUtils.isEmpty(mProductType)) {
                                    mProductType = PRODUCT_CUNS;
                                }
                                
                                if (mProductType.equals(PRODUCT_NONCUNS)) {
                                	PPLog.e(TAG, "launchPurchaseFlow error : Do not using NONCONSUMABLE type in Android");
                                	callDelegateAndFinish(createMarketException(-1004), false);
                                	return ;
                                } else {
                                	if (mProductType.equals(PRODUCT_CUNS)) {
                                		mHelper.launchPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId, REQ_PURCHASE, new Backing.OnIabPurchaseFinishedListener() {
	                                        @Override
	                                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	                                            if (!result.isSuccess()) {
	                                                PPLog.e(TAG, "launchPurchaseFlow error : " + result);
	                                                callDelegateAndFinish(createMarketException(result.getResponse()), false);
	                                                return;
	                                            }
	
	                                            PPLog.d(TAG, "launchPurchaseFlow success.");
	                                            verifyPurchaseToServer(purchase, tid);
	                                        }
	                                    }, payload);
                                	} else {
                                		mHelper.launchSubscriptionPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId, REQ_PURCHASE, new Backing.OnIabPurchaseFinishedListener() {
                                			@Override
                                			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                				if (!result.isSuccess()) {
                                					PPLog.e(TAG, "launchSubscriptionPurchaseFlow error : " + result);
                                					callDelegateAndFinish(createMarketException(result.getResponse()), false);
                                					return;
                                				}
                                				
                                				PPLog.d(TAG, "launchSubscriptionPurchaseFlow success.");
                                				verifyPurchaseToServer(purchase, tid);
                                			}
                                		}, payload);
                                	}
                                }

                            }
                        });
                    }
                });
            }
        });

        
    }

    private MarketFailException createMarketException(int responseCode) {
        MarketFailException exceptionCode;
        switch ( responseCode ) {
        case -1004:
  		      	exceptionCode = new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
  		      	break;
  		      
  		    case -1005:
  		      	exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
  		      	break;
  		      	
  		    case 1:
  		      	exceptionCode = new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
  		      	break;
  		      
            case 3:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
                break;

            case 4:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
                break;

            case 5:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
                break;

            case 6:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
                break;

            case 7:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
                break;

            case 8:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
                break;
            
            case 9:
            	exceptionCode = new MarketFailException(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS);
            	break;
            	
            default:
                exceptionCode = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
        }

        return exceptionCode;
    }

    private void callDelegateAndFinish(final MarketFailException mfe, boolean isAlert) {
        if (isAlert) {

            String message;

            if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
                JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
                finish();
                return ;
            } else if ( mfe.resultCode.equals(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS.code) ) {
            	JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
                finish();
                return ;
            } else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
                message = getString(R.string.pp_googleplay_iab_unsupported, mfe.resultCode);
            } else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
                message = getString(R.string.pp_googleplay_iab_not_effectuate);
            } else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)) {
                message = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
            } else {
                message = getString(R.string.pp_googleplay_iab_errcode, mfe.resultCode);
            }
            
            JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
            finish();

            try {
                showDiag(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
                        finish();
                    }
                });
            }
            catch(Exception e){
            	e.printStackTrace();
                PPLog.e("showDiag ERROR!!!");
                JSONManager.invokeOnPurchaseFail(storeInAppId, 0, new MarketFailException(ErrorCode.API_ERR_SHOW_DIAG_FAIL));
                
                finish();
            }

        } else {
            JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
            finish();
        }
    }

    private void showDiag(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(msg).setTitle(R.string.pp_alert).setCancelable(false).setPositiveButton(R.string.pp_confirm, listener).show();
    }

    private void verifyPurchaseToServer(final Purchase purchase, final String tid) {
        String convertedOrder = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature());

        if (convertedOrder.length() == 0) {
            PPLog.e(TAG, "convertToGoogleOrder error.");
            JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
            finish();
            return;
        }	

        //--- Start ELK log
        String thread_name = Long.toString(System.currentTimeMillis());
        PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), 
				Long.toString(PPCore.getInstance().getMemerId()), 
				"billing_sdk_call_verify", 
				thread_name, 
				"GoogleMarket");
        //---
        
        PPCore.getInstance().registerProductOfGooglePlayMarketV3(thread_name, convertedOrder, new ApiCallbackAdapter<List<GoogleIAPResult>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                
                //--- Start ELK log
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), 
    					Long.toString(PPCore.getInstance().getMemerId()), 
				"billing_sdk_callback_fail_verify", 
					thread_name, 
						"GoogleMarket");
                //---
                
                PPLog.d(TAG, "pp registerMarketV3 error : " + e.toString());
                JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), e);
                finish();
            }

            @Override
            public void onSuccess(List<GoogleIAPResult> _result) {
                super.onSuccess(_result);
              //--- Start ELK log
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId),
                						Long.toString(PPCore.getInstance().getMemerId()), 
                						"billing_sdk_callback_success_verify", 
                						thread_name, 
                						"GoogleMarket");
                //---
                for (GoogleIAPResult result : _result) {
                    if (result.getIsEffected()) {
                        PPLog.d(TAG, "pp registerMarketV3 result: already item effectuate! product_id:"+result.getProductId());
                    } else if (result.getResult()) {
                    	// Save the Google Play store purchase token
                    	GoogleplayUtil.purchaseTokenMap.put(result.getPayId(), result.getGooglePurchaseToken());
                        JSONManager.invokeOnPurchase(result.getProductId(), result.getOrderId(),  result.getProductType(), result.getPayId(), result.getDeveloperPayload(), result.getUserPayload(), result.getPurchaseToken(), result.getTime(), result.getSubs_auto_renewing_yn(), result.getSubs_start_datetime(), result.getSubs_expire_datetime(), false);
                    } else {
                        PPLog.d(TAG, "pp registerMarketV3 result error");
                        JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
                    }
                }

                finish();
            }
        });
    }

}
