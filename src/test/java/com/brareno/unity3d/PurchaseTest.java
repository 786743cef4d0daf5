package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google Play as Unity uses it: local prices; a purchase unpaid fails, paid is verified by the server and finished;
 * none starts when the member's pay limit is used up.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends UnityTestHost {

	@Test
	public void purchaseNeedsALoginAndPaymentThenIsVerifiedAndFinished() throws Exception {
		assertFalse(facade.purchase("gem100"));

		facade.loginByGuest("rk1");
		received("rk1", "onLogin");

		BillingClient.setPrice("gem100", "\u20a91,200", "KRW");
		facade.getPriceLocalization(new String[] {"gem100"});
		String prices = received("main", "onPriceLocalization");
		assertTrue(prices, prices.contains("\u20a91,200") && prices.contains("KRW"));

		facade.purchase("gem100");
		JSONObject unpaid = new JSONObject(received("main", "onPurchaseFail"));
		assertEquals(400, unpaid.getInt("response_code"));

		BillingClient.setPurchase("gem100");
		facade.purchase("gem100");
		JSONObject paid = new JSONObject(received("main", "onPurchase")).getJSONObject("value");
		assertEquals("gem100", paid.getString("store_product_id"));

		// until the game finishes it, the purchase stays unfinished: a retry finds it
		facade.retryUnfinishedPurchase("rk2");
		assertEquals(1, new JSONObject(received("rk2", "onRetryUnfinishedPurchase")).getJSONArray("value").length());
		facade.finishPurchase(paid.getString("transaction_id"), paid.getString("pay_id"));
		for (int i = 0; i < 50; i++) {
			step();
			Thread.sleep(20);
		}
		facade.retryUnfinishedPurchase("rk3");
		assertEquals(0, new JSONObject(received("rk3", "onRetryUnfinishedPurchase")).getJSONArray("value").length());
	}

	@Test
	public void aUsedUpPayLimitStopsThePurchaseBeforeTheStore() throws Exception {
		facade.loginByGuest("rk1");
		long member = new JSONObject(received("rk1", "onLogin")).getJSONObject("value").getJSONObject("member")
				.getLong("member_id");
		server.setPayLimit(member, 1200);
		server.setPrice("gem100", 1200);
		BillingClient.setPurchase("gem100");
		facade.purchase("gem100");
		JSONObject paid = new JSONObject(received("main", "onPurchase")).getJSONObject("value");
		facade.finishPurchase(paid.getString("transaction_id"), paid.getString("pay_id"));
		for (int i = 0; i < 50; i++) {
			step();
			Thread.sleep(20);
		}

		facade.purchase("gem100");
		JSONObject limit = new JSONObject(received("main", "onPurchaseFail")).getJSONObject("value")
				.getJSONObject("error_params");
		assertEquals(1200, limit.getLong("pay_limit"));
		assertEquals(0, limit.getLong("pay_remaining_amount"));
		// the store's screen opened for the first purchase only
		assertEquals(1, unityLog().split("start com.brareno.ui.internal.googleplay.PPBillingActivity").length - 1);
	}
}
