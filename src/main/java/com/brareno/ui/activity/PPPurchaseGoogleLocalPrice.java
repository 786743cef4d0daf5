package com.brareno.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.internal.JSONManager;

import java.util.ArrayList;
import java.util.List;

/**
 * google IAB 로컬 가격 (no view): asks Play Billing the local prices of the products of the extra INAPP_ID and
 * reports them to the game (onPriceLocalization / onPriceLocalizationFail).
 */
public class PPPurchaseGoogleLocalPrice extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ArrayList<String> inappIds = getIntent().getStringArrayListExtra("INAPP_ID");
        final BillingClient billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> { })
                .enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupResult) {
                if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    reportAndFinish(billingClient, inappIds, setupResult, new ArrayList<String>(), null);
                    return;
                }

                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String inappId : inappIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inappId)
                            .setProductType(BillingClient.ProductType.INAPP).build());
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (billingResult, productDetailsList) -> {
                            // id, price, id, price, ... (JSONManager.composeDelegateMsg_LocalPrice)
                            ArrayList<String> prices = new ArrayList<>();
                            String currencyCode = null;
                            for (ProductDetails productDetails : productDetailsList) {
                                ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
                                if (offer != null) {
                                    prices.add(productDetails.getProductId());
                                    prices.add(offer.getFormattedPrice());
                                    currencyCode = offer.getPriceCurrencyCode();
                                }
                            }
                            reportAndFinish(billingClient, inappIds, billingResult, prices, currencyCode);
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void reportAndFinish(BillingClient billingClient, ArrayList<String> inappIds, BillingResult billingResult,
            ArrayList<String> prices, String currencyCode) {
        if (prices.isEmpty()) {
            JSONManager.invokeOnLocalPriceFail(TextUtils.join(",", inappIds), new MarketFailException(
                    ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE, Util.newMap("errcode", billingResult.getResponseCode())));
        } else {
            JSONManager.invokeOnLocalPrice(prices, currencyCode);
        }
        billingClient.endConnection();
        finish();
    }
}
