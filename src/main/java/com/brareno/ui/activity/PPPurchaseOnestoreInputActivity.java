/*
 * Runs one in-app purchase through the store billing plugin and reports the outcome to the SDK.
 * onCreate checks the SDK instance and reads the application id and intent extras. It then
 * re-verifies any pending inventory entry for the same item and closes as a duplicate if that
 * succeeds. Otherwise it fetches a server payload, payment() opens the plugin's payment screen,
 * and a "0000" response is verified by the server and then by PPPurchaseOnestore. A transaction
 * record keyed by payId is saved before paying, updated after server verification and removed on
 * cancel. Each path ends in finish(), which turns error and currentResultCode into the result
 * callback.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.onestore.PPPurchaseOnestore;
import com.brareno.ui.billing.onestore.PaymentResponse;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.List;
import java.util.TreeMap;

public class PPPurchaseOnestoreInputActivity extends PPBaseActivity {
	/**
	 * Result code set when a pending purchase of the same item was re-verified. finish() then runs
	 * neither the fail callback nor the post-purchase verify, since the duplicate branch has
	 * already called verifyStoreAfterPurchase.
	 */
	public static final int RESULT_DUPLICATE = 20047;

	/**
	 * Static so it spans activity instances. It is set when a payment screen is opened and cleared
	 * only in finish(), so a second payment() call while one is open returns without sending a
	 * request.
	 */
	private static boolean purchasePopuped = false;

	/**
	 * Failure to report. finish() passes it to invokeOnPurchaseFail when currentResultCode is 0,
	 * and logs it remotely only when it carries error params. It can still be null there, for
	 * example after the payload request's onError.
	 */
	MarketFailException error;

	Activity mActivity;
	PPPurchaseOnestore purchase;

	private String applicationId;

	String storeInAppId;
	String userPayload;
	String productType;
	/**
	 * Pay id from the server payload. It keys the saved transaction record that finish() reads for
	 * the error log and that the success and cancel paths update or remove.
	 */
	String payId;

	private IapPlugin iapPlugin;
	String tid;

	Gson gson;

	/**
	 * 0 means no success yet, so finish() reports a failure. -1 means the purchase passed both
	 * verifications. RESULT_DUPLICATE means a pending purchase was completed instead.
	 */
	int currentResultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checked before any field is set. On failure, finish() sees the same invalid instance and
		// skips all callbacks.
		if (!Utility.checkValidInstance(true)) {
			this.error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_INVAILD_PPSDK,
					Util.newMap("description", "invalid state"));
			finish();
			return;
		}

		mActivity = this;
		gson = new Gson();
		purchase = new PPPurchaseOnestore();

		// Generated once per activity and sent both in the payload request and in the saved
		// transaction record.
		tid = ((PPImpl) PPImpl.getInstanceIfValid()).generateTransactionID();

		// purchaseInitialize must run before checkDuplicate, which needs applicationId and
		// storeInAppId.
		if (!purchaseInitialize()) {
			this.error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_APP_SETTING_ERROR,
					Util.newMap("description", "onestore application id is not set"));
			finish();
			return;
		}

		UIHelper.doRotateScreenIncludingSensorLandscape(this);

		checkDuplicate(mActivity, storeInAppId, new PPCallbackAdapter<IAPResult>() {

			@Override
			public void onSuccess(IAPResult data) {
				// A non-null result means a pending inventory purchase of this item was
				// re-verified, so no new payment is started.
				if (data != null) {
					PPLog.e("ITEM DO NOT Purchase. Duplicate ..  " + data.getPayId() );	
					Utility.verifyStoreAfterPurchase(data);
					currentResultCode = RESULT_DUPLICATE;
					finish();
					return;
				}

				// load inapp item
				PPCore.getInstance().requestOnestoreIapPayload(storeInAppId,
						userPayload, tid, new ApiCallbackAdapter<IAPRequest>() {
							@Override
							public void onSuccess(final IAPRequest data) {
								payment(data, new PPCallbackAdapter<IAPRequest>() {

									@Override
									public void onSuccess(IAPRequest _data) {
										purchase.requestVerify(mActivity, applicationId, _data,
												new PPCallbackAdapter<IAPResult>() {

													@Override
													public void onSuccess(IAPResult result) {
														PPLog.d("requestVerify Done.");
														finish();
													}

													@Override
													public void onFail(PPException exception) {
														// Only a cancel drops the saved transaction for this
														// pay id, but every failure here is reported as a
														// user cancel.
														if (exception instanceof PPCancelException) {
															Utility.removeTransaction(data.getPayId());
														}
														error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
														finish();
													}

												});
									}
								});
							}

							@Override
							public void onError(Throwable throwable) {
								super.onError(throwable);
								finish();
							}
						});
			}
		});

	}

	/**
	 * Resolves the callback with the verified result when a pending purchase of inAppId exists and
	 * its re-verify succeeds. In every other case it resolves with null, so the caller treats null
	 * as the signal to start a new purchase.
	 */
	private void checkDuplicate(final Activity activity, final String inAppId, final PPCallbackAdapter<IAPResult> callback) {
		queryInventory(inAppId, new PPCallbackAdapter<IAPRequest>() {

			@Override
			public void onSuccess(IAPRequest iapRequest) {
				// No inventory entry exists for this item.
				if (iapRequest == null) {
					callback.onSuccess(null);
				} else {
					final String invenPayId = iapRequest.getPayId();
					purchase.requestVerify(activity, applicationId, iapRequest,
							new PPCallbackAdapter<IAPResult>(callback) {
								@Override
								public void onFail(PPException exception) {
									if (exception instanceof PPCancelException) {
										Utility.removeTransaction(invenPayId);
									}
									super.onSuccess(null);
								}

								@Override
								public void onError(IAPResult data) {
									super.onSuccess(null);
								}
							});
				}
			}
		});
	}

	/**
	 * Scans the inventory list in order and hands on the first entry whose "inapp_id" matches,
	 * converted by PPPurchaseOnestore into an IAPRequest. It passes null if none match or the list
	 * is empty.
	 */
	protected void queryInventory(final String inAppId, final PPCallbackAdapter<IAPRequest> callback) {
		Utility.queryInventory(new PPCallbackAdapter<List<TreeMap<String, String>>>() {

			@Override
			public void onSuccess(List<TreeMap<String, String>> inventoryList) {
				for (TreeMap<String, String> inventory : inventoryList) {
					if (inventory.get("inapp_id").equals(inAppId)) {
						IAPRequest iapRequest = purchase.getIAPRequest(inventory);
						callback.onSuccess(iapRequest);
						return;
					}
				}
				callback.onSuccess(null);
			}
		});
	}

	private void payment(final IAPRequest iapRequest, final PPCallbackAdapter<IAPRequest> pr) {
		// Plugin mode follows the configured API server: "release" for REAL, "development" for any
		// other value.
		iapPlugin = IapPlugin.getPlugin(
				this,
				PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL ? "release"
						: "development");

		if (purchasePopuped) {
			return;
		} else {
			purchasePopuped = true;
		}

		// Saved to the field so the response callback and finish() use the same key.
		payId = iapRequest.getPayId();

		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("application_id", applicationId);
		data.put("inapp_id", storeInAppId);
		data.put("tid", tid);
		data.put("product_type", productType);
		data.put("user_payload", userPayload);
		data.put("pay_id", payId);
		data.put("pay_dt", iapRequest.getPayDt());
		data.put("current_time", String.valueOf(System.currentTimeMillis()));

		// The record is stored before the request is sent, so finish() can attach it to the error
		// log even if the plugin never answers with data.
		TreeMap<String, String> transaction = Utility.generateTransaction(data);
		Utility.saveTransaction(payId, transaction);

		// The server pay id is passed as the plugin's tid and the server payload as bpInfo, which
		// ties the plugin response back to this transaction.
		PaymentParams paymentParams = new PaymentParams.Builder(applicationId, storeInAppId).addTid(
				iapRequest.getPayId()).addBpInfo(iapRequest.getPayload()).build();

		String trxId = iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse iapResponse) {

				// The plugin is released before the response is parsed, whatever the outcome.
				iapPlugin.exit();

				if (iapResponse != null && iapResponse.getContentLength() > 0) {

					final String returnData = iapResponse.getContentToString();
					PPLog.i("sendPaymentRequest() returned: " + returnData);
					final PaymentResponse pResponse = gson.fromJson(returnData, PaymentResponse.class);

					// Code "9100" is handled as a user cancel and drops the saved transaction. Any
					// other code except "0000" is a payment failure that keeps the record and
					// reports the code and message.
					if (pResponse.result.code.equals("9100")) {
						Utility.removeTransaction(payId);
						error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
						finish();
						return;
					} else if (!pResponse.result.code.equals("0000")) {
						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_RESULT_FAIL, Util.newMap("description",
								"sendPaymentRequest() payment fail", "errcode", pResponse.result.code, "errmsg", pResponse.result.message));
						finish();
						return;
					}

					if (true == pResponse.result.code.equals("0000")) {

						// Checked again because this callback runs after the external payment
						// screen returns, and the SDK instance may no longer be valid by then.
						if (!Utility.checkValidInstance(true)) {
							error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_INVAILD_PPSDK, Util.newMap("description",
									"invalid ppsdk instance"));
							finish();
							return;
						}

						final String txid = pResponse.result.txid;
						final String receipt = pResponse.result.receipt;

						PPCore.getInstance().requestOnestoreVerifyAfterPayment(applicationId, iapRequest, txid, receipt,
								new ApiCallbackAdapter<IAPResult>() {

									@Override
									public void onError(Throwable t) {
										PPLog.d("pplus_iap", "verifyStore onError: " + t.toString());
										if (t instanceof RequestFailException) {
										} else if (t instanceof TimeoutException) {
										}
										error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR, Util
												.newMap("description", "verifyStore onError: " + t.toString()));
										finish();
									}

									@Override
									public void onSuccess(final IAPResult iapResult) {
										PPLog.d("requestOnestoreVerifyAfterPayment onSuccess");

										PPLog.e("Pay ID Check : payId      >>"+payId );	
										PPLog.e("Pay ID Check : iapRequest >>"+ iapRequest.getPayId());	
										PPLog.e("Pay ID Check : iAPResult  >>"+ iapResult.getPayId());

										// The record saved before payment is reloaded and extended
										// with the developer payload, purchase token, txid and
										// receipt. It is then stored back under the same pay id.
										TreeMap<String, String> map = Utility.getTransactionMap(iapRequest.getPayId());
										map.put("developer_payload", iapResult.getDeveloperPayload());
										map.put("purchase_token", iapResult.getPurchaseToken());
										map.put("txid", txid);
										map.put("receipt", receipt);

										TreeMap<String, String> transaction = Utility.generateTransaction(map);
										Utility.saveTransaction(iapRequest.getPayId(), transaction);
										
										purchase.verify(mActivity, iapResult, new PPCallbackAdapter<Void>() {

											@Override
											public void onSuccess(Void data) {
												PPLog.d("verify onSuccess");
												// -1 makes finish() call
												// verifyStoreAfterPurchase(payId) instead of the
												// fail callback.
												currentResultCode = -1;
												finish();
											}

											@Override
											public void onFail(PPException exception) {
												error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_PRODUCT_VERIFY_ERROR,
														Util.newMap("description", "purchase verifyStore onError: " + exception.toString()));
												finish();
											}

										});

									}
								});

					} 
				} else if (true) {
					// Reached when the response is null or has no content.
					error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_RESPONSE_NULL, Util.newMap("description",
							"[UseType:" + iapRequest.getUseType() + "][InappId:" + iapRequest.getInappId() + "] onResponse() data is null"));
					PPLog.w("onResponse() data is null");
					finish();
				}
			}

			@Override
			public void onError(String apiVersion, String errorCode, String errorString) {
				error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ERROR, Util.newMap("description", "sendPaymentRequest() called onError()", "errcode", errorCode, "errmsg", errorString, 
						"bpInfo", iapRequest.getPayload()));
				finish();
			}

		}, paymentParams);

		// An empty transaction id means the request was not sent, so no response callback is
		// expected and the activity closes here.
		if (TextUtils.isEmpty(trxId)) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL, Util.newMap("description","sendPaymentRequest() failed"));
			finish();
		}
	}

	/**
	 * Returns false only when the init map has no "android_onestore_application_id"; the intent
	 * extras are read only after that check passes. A missing USER_PAYLOAD becomes an empty
	 * string, so later maps never hold null for it.
	 */
	protected boolean purchaseInitialize() {
		this.applicationId = (String) ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap()
				.get("android_onestore_application_id");

		if (this.applicationId == null) {
			Toast.makeText(this, "Onestore application id is not set", Toast.LENGTH_LONG).show();
			return false;
		}
		Intent intent = getIntent();

		this.storeInAppId = intent.getStringExtra("INAPP_ID");
		this.userPayload = intent.getStringExtra("USER_PAYLOAD");
		this.productType = intent.getStringExtra("PRODUCT_TYPE");

		if (this.userPayload == null) {
			this.userPayload = "";
		}

		return true;
	}

	@Override
	public void finish() {
		// With no valid SDK instance, the activity just closes without reporting anything or
		// clearing purchasePopuped.
		if (!Utility.checkValidInstance(true)) {
			super.finish();
			return;
		}

		if (this.currentResultCode == 0) {
			if (error != null && error.getErrorParams() != null) {
				PPLog.e(this.error.resultMsg + "(" + this.error.resultCode + ") : " + this.gson.toJson(this.error.getErrorParams()));

				String eventName = "ONESTORE_PAYMENT_ERROR";
				// Failures from the plugin's onError are logged under a separate event name from
				// all other payment errors.
				if (ErrorCode.API_ERR_PAY_ONESTORE_ERROR.code.equals(this.error.resultCode)) {
					eventName = "ONESTORE_PAYMENT_REQUEST_ERROR";
				}

				TreeMap<String, String> map = Utility.getTransactionMap(this.payId);
				PPCore.getInstance().executeGraylog(5, eventName, map.toString(),
						Util.newMap("SDKVERSION", UIHelper.getSDKVersion(), "ERROR", this.error.resultMsg + "("
								+ this.error.resultCode + ")", "ERROR_PARAMS", this.error.getErrorParams()));
			}

			JSONManager.invokeOnPurchaseFail(this.storeInAppId, System.currentTimeMillis(), this.error);
		} else if (this.currentResultCode == -1 ){
			Utility.verifyStoreAfterPurchase(payId);
		}

		// Cleared here so the next purchase activity can open a payment screen.
		PPPurchaseOnestoreInputActivity.purchasePopuped = false;

		super.finish();
	}

}
