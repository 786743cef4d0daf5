/*
 * A plain public-field model of a payment response, with a nested result holding status,
 * transaction, receipt and a product list.
 */
package com.brareno.ui.billing.onestore;

import java.util.List;

public class PaymentResponse {

  public String api_version;
  public String identifier;

  public Result result;

  public String method;

  public static class Result {
    public List<Product> product;
    public String txid;
    public String receipt;

    public String code;
    public String message;
    public int count;
  }

  public static class Product {

    public String id;
    public double price;
    public String name;
    public String kind;

  }
}
