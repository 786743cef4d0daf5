package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchases beside Google Play's own flow: OneStore as the game's market, and a Play Store promotion redeemed
 * outside the game, which the game hears of through registerpromotion.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends UnityTestHost {

	@Test
	public void oneStorePurchaseIsPaidAndVerified() throws Exception {
		facade.setProperties("{\"android_target_market\":\"onestore\",\"android_onestore_application_id\":\"OA0042\"}");
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		IapPlugin.setPurchase("gem100");
		facade.purchase("gem100");
		JSONObject paid = new JSONObject(received("main", "onPurchase")).getJSONObject("value");
		assertEquals("gem100", paid.getString("store_product_id"));
	}

	@Test
	public void redeemedPromotionListsTheUnfinishedPurchase() throws Exception {
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		BillingClient.setPurchase("gem100");
		facade.purchase("gem100");
		received("main", "onPurchase");
		facade.registerpromotion();
		game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		JSONArray unfinished = new JSONObject(received("main", "onPromotion")).getJSONArray("value");
		assertEquals("gem100", unfinished.getJSONObject(0).getString("store_product_id"));
	}
}
