// Stand-in for the old in-app billing helper Backing (Google's IabHelper under another name) and the Play store behind
// it. A purchase flow ends as cancelled by the buyer (unpaid) unless a test has called setPurchase(sku) before it;
// then it ends paid, and the purchase stays in the inventory until it is consumed. Listeners are called on the main
// thread; no store activity is started, so handleActivityResult has nothing to handle.
package com.brareno.ui.internal.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Backing {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /** Products whose next purchase flow the buyer pays for. */
    private static final Set<String> paid = new HashSet<>();
    /** Purchases made and not consumed yet, by product id. */
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());

    public Backing(Context context) {
    }

    /** For tests: the buyer pays in the next purchase flow of the product. */
    public static void setPurchase(String sku) {
        paid.add(sku);
    }

    /** The stand-in writes no log of its own. */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        main.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch("inapp", act, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch("subs", act, sku, listener, extraData);
    }

    private void launch(String itemType, Activity act, String sku, final OnIabPurchaseFinishedListener listener, String extraData) {
        if (paid.remove(sku)) {
            final Purchase purchase = new Purchase(itemType, act.getPackageName(), sku, extraData);
            owned.put(sku, purchase);
            main.post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase));
        } else {
            main.post(() -> listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = owned.remove(purchase.sku) != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.sku)
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.sku);
        main.post(() -> listener.onConsumeFinished(purchase, result));
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
