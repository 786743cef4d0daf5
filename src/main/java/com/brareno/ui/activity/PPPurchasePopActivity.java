/*
 * Shows a blocking wait dialog while a finished store purchase is registered with the server, then
 * delivers the result through JSONManager. onCreate reads the purchase data from the intent extras
 * and starts the work only when no other instance is held in sPopActivity; finish() dismisses both
 * dialogs and clears that reference. For Google Play, timeouts and request failures are retried
 * every three seconds until another outcome arrives. isDelegateCalled keeps later retries and the
 * quit dialog from reporting again. The user can quit from the dialog, which reports a verify
 * timeout if nothing was reported yet.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPPurchasePopActivity extends Activity {
	
	/**
	 * Set to the newest instance even when that instance skipped the work. It is cleared only in
	 * finish().
	 */
	public static PPPurchasePopActivity sPopActivity = null;
	
	private String signedData = null;
	private String signature = null;
	
	private String storeTransactionId = null;
	private String storeInAppId = null;
	private long storeTime = 0;
	
	private String storeApplicationId = null;
	private String storeTxid = null;
	private String storeReceipt = null;

	/**
	 * Set once an outcome has been sent to JSONManager. Later error callbacks and the quit button
	 * check it, so they report nothing more.
	 */
	private boolean isDelegateCalled = false;
	
	private Bundle extra = null;
	
	private PPConfig.PG pg;
	
	private AlertDialog verifyDialog = null;
	private AlertDialog rQuitDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		extra = getIntent().getExtras();
		// A second instance created while one is active only takes over the static reference and
		// does no work.
		if (null != extra && null == sPopActivity) {
			showDiag();
			
			signedData = extra.getString("purchase_data");
			signature = extra.getString("signature");
			
			storeInAppId = extra.getString("inapp_id");
			storeTransactionId = extra.getString("transaction_id");
			storeTime = extra.getLong("time");
			
			storeApplicationId = extra.getString("application_id");
			storeTxid = extra.getString("txid");
			storeReceipt = extra.getString("receipt");
			
			
			doBackgroundDeliverying();
		}
		sPopActivity = this;
	}

	private void doBackgroundDeliverying() {
		switch (pg) {
		case GOOGLEPLAY:
			PPLog.d("pplus", "call verifyGoogle..");
			// An empty converted order is reported as an unknown failure without calling the
			// server.
			String googleOrder = Utility.convertToGoogleOrder(signedData, signature);
			if (googleOrder.isEmpty()) {
				PPLog.e("pplus", "convertToGoogleOrder error.");
				JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
				finish();
				return;
			}
			PPCore.getInstance().registerProductOfGooglePlayMarketV3("notelk", googleOrder, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
				@Override
				public void onError(Throwable t) {
					super.onError(t);
					if (isDelegateCalled) {
						return;
					}

					// Transient failures schedule another full attempt instead of reporting. Other
					// errors are reported once and close the activity.
					if (t instanceof TimeoutException 
							|| t instanceof RequestFailException) {
						postDeliverying();

					} else {
						PPLog.d("pplus", "registerProductOfGooglePlayMarket onError : "+t.toString());
						JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, t);
						isDelegateCalled = true;
						finish();
					}
				}
				@Override
				public void onSuccess(List<GoogleIAPResult> registGoogle) {
					super.onSuccess(registGoogle);
					// Each returned entry gets its own callback: a purchase for a true result and
					// a verify failure otherwise, so one response can report several items.
					for (GoogleIAPResult pluginRegistData : registGoogle) {
						if (pluginRegistData.getResult()) {
							JSONManager.invokeOnPurchase(pluginRegistData.getProductId(), pluginRegistData.getOrderId(),
									pluginRegistData.getProductType(), pluginRegistData.getPayId(),
									pluginRegistData.getDeveloperPayload(), pluginRegistData.getUserPayload(),
									pluginRegistData.getPurchaseToken(), pluginRegistData.getTime(), 
									pluginRegistData.getSubs_auto_renewing_yn(),
									pluginRegistData.getSubs_start_datetime(),
									pluginRegistData.getSubs_expire_datetime(), false);
						} else {
							PPLog.d("pplus", "pp registerMarketV3 result error");
							JSONManager.invokeOnPurchaseFail(storeInAppId, pluginRegistData.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));

						}
					}
					isDelegateCalled = true;
					finish();
				}
			});

			break;
		// This store has no background work here, so the activity closes at once.
		case ONESTORE:
			if (pg != PPConfig.PG.ONESTORE) {
				throw new Error("not implemented PG: " + pg.toString());
			}

			finish();
			break;
		default:
			break;
		}

	}
	
	private void postDeliverying() {
		// Runs the whole delivery again after 3000 ms on the core handler. There is no retry
		// limit.
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doBackgroundDeliverying();
			}
		}, 3000);
	}
	
	/**
	 * The wait dialog cannot be dismissed by back or outside taps. Its only button leads to the
	 * quit confirmation.
	 */
	private void showDiag() {
		verifyDialog = new AlertDialog.Builder(this)
        .setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showReallyQuitDiag();
			}
        })
        .setTitle(R.string.pp_alert)
        .setMessage(R.string.pp_payment_deliver_alert_wait)
        .setCancelable(false)
        .show();
	}
	
	private void showReallyQuitDiag() {
		rQuitDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.pp_payment_deliver_alert_quit)
		.setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (pg) {
				case GOOGLEPLAY:
				case ONESTORE:
					// Reports a verify timeout only if no outcome was sent yet, then closes
					// whichever of the two stores is set.
					if (!isDelegateCalled) {
						JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT));

						isDelegateCalled = true;
					}
					break;
				default:
					break;
				}
				
				finish();				
			}
		})
		.setNegativeButton(R.string.pp_payment_deliver_alert_retry, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry only reopens the wait dialog. Any background attempt keeps running either
				// way.
				showDiag();
			}
		})
		.setCancelable(false)
		.show();
	}
	
	@Override
	public void finish() {	
		if (null != verifyDialog) {
			verifyDialog.dismiss();
		}

		if (null != rQuitDialog) {
			rQuitDialog.dismiss();
		}

		sPopActivity = null;
		super.finish();
	}

}
