// Stand-in for Play Billing's com.android.billingclient.api.QueryPurchasesParams.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /** The stand-in store sells in-app products only, so the type does not narrow the query. */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
