// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails: the stand-in store knows a product by its id only.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return productId;
    }

    public String getDescription() {
        return "";
    }

    public String getProductId() {
        return productId;
    }

    /** The stand-in store holds no prices, so no product has a one-time offer. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();

        public abstract String getPriceCurrencyCode();
    }
}
