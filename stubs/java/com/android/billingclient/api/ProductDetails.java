// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails: a product's id and, when the stand-in store
// has one, its price.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;
    private final String[] price;

    ProductDetails(String productId, String[] price) {
        this.productId = productId;
        this.price = price;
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

    /** Null when the store has no price for the product. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return price == null ? null : new OneTimePurchaseOfferDetails() {
            @Override
            public String getFormattedPrice() {
                return price[0];
            }

            @Override
            public String getPriceCurrencyCode() {
                return price[1];
            }
        };
    }

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();

        public abstract String getPriceCurrencyCode();
    }
}
