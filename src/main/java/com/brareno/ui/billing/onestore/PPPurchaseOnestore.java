/*
 * Verifies ONE store purchases with the backend. requestVerify sends a single request, takes the
 * first result and runs verify, which sorts it into cancelled, rejected, already owned or
 * accepted. The two builder methods turn a string map of purchase fields into the request and
 * result models.
 */
package com.brareno.ui.billing.onestore;

import android.content.Context;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPPurchaseException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.core.model.purchase.ProductType;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.Utility;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class PPPurchaseOnestore {

  /**
   * onestore에 검증요청 후 검증성공시에만 registerPgItem을 등록한다.
   */
  public void requestVerify(final Context context, final String token, final IAPRequest iapRequest, final PPCallbackAdapter<IAPResult> callback) {
    PPCore.getInstance().requestOnestoreVerify(token, Collections.singletonList(iapRequest), new ApiCallbackAdapter<List<IAPResult>>() {

      @Override
      public void onSuccess(final List<IAPResult> iapResultList) {
        // Only one request was sent, so only the first result is read; an empty list would throw
        // here.
        final IAPResult nresult = iapResultList.get(0);
        verify(context, nresult, new PPCallbackAdapter<Void>() {

          @Override
          public void onSuccess(Void param) {
            // verify reports success with null, so the result is forwarded only in that case.
            if (param == null)
              callback.onSuccess(nresult);
          }

          @Override
          public void onFail(PPException e) {
            if (e instanceof PPPurchaseException) {
              PPPurchaseException nException = (PPPurchaseException) e;
              // On a verify error, the transaction for this pay id is removed; other purchase
              // errors leave it in place.
              if (PayErrorCode.API_ERR_PAY_VERIFY.code.equals(nException.getResultCode())) {
                Utility.removeTransaction(nresult.getPayId());
              }
            }
            callback.onFail(e);
          }
        });
      }

      @Override
      public void onError(Throwable t) {
        PPLog.e("requestVerify onError : " + t.toString());
        // The throwable is logged but not passed on; the caller's onError receives null.
        callback.onError(null);
      }
    });
  }


  /**
   * 여기에서 verify를 처리하기 위해 부가정보를 확인해서 리턴함.
   */
  public void verify(Context context, IAPResult result, PPCallbackAdapter<Void> callback) {
    // The checks run in order and the first match decides. A cancelled consumable is finished and
    // reported as a cancel before the server's result flag is even read.
    if (ProductType.CONSUMABLE == result.getProductTypeEnum() && result.isCanceled()) {
      PPLog.d("pplus_iap", "registerMarketV3 result: already item cancel, product_id : " + result.getProductId());
      PPImpl.getInstanceIfValid().finishPurchase(result.getOrderId(), result.getPayId());
      callback.onFail(new PPCancelException("Payment cancel"));
      return;
    }

    if (!result.getResult()) {
      PPLog.e("pplus_iap", "registerMarketV3 result error : " + result.toString());
      // A non-zero wrong-member value picks the wrong-member code and carries that value as text.
      // Otherwise a plain verify error is raised, the case in which requestVerify removes the
      // transaction.
      if (result.getWrongMember() != 0) {
        callback.onFail(new PPPurchaseException(PPConfig.PG.ONESTORE, PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, result.getProductTypeEnum(), result.getProductId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.name(), Long.toString(result.getWrongMember())));
      } else {
        callback.onFail(new PPPurchaseException(PPConfig.PG.ONESTORE, PayErrorCode.API_ERR_PAY_VERIFY.code, result.getProductTypeEnum(), result.getProductId(), PayErrorCode.API_ERR_PAY_VERIFY.name()));
      }
      return;
    }
    // A subscription the server reports as already in effect fails as already owned.
    if (ProductType.SUBSCRIPTION == result.getProductTypeEnum() && result.getIsEffected()) {
      PPLog.d("registerMarketV3 result: already item effectuate, product_id : " + result.getProductId());
      callback.onFail(new PPPurchaseException(PPConfig.PG.ONESTORE, PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code, result.getProductTypeEnum(), result.getProductId(), PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.name()));
      return;
    }

    callback.onSuccess(null);
  }

  public IAPRequest getIAPRequest(TreeMap<String, String> product) {
    IAPRequest request = new IAPRequest();
    // A null map yields a request with no fields set.
    if (product != null) {
      request.setInappId(product.get("inapp_id"));
      request.setPayDt(product.get("pay_dt"));
      request.setPayId(product.get("pay_id"));
      request.setPayload(product.get("user_payload"));
      String product_type = product.get("product_type");
      // The comparison is exact and case-sensitive: "CONSUMABLE" or a missing value gives
      // CONSUMABLE, while any other value, such as "consumable" or "SUBSCRIPTION", gives
      // SUBSCRIPTION.
      if (product_type != null && !product_type.equals("CONSUMABLE")) {
        request.setUseType(ProductType.SUBSCRIPTION);
      } else {
        request.setUseType(ProductType.CONSUMABLE);
      }
    }
    return request;
  }

  public IAPResult getIAPResult(TreeMap<String, String> product) {

    IAPResult result = new IAPResult();
    if (product != null) {
      result.setInappId(product.get("inapp_id"));
      result.setOrderId(product.get("tid"));
      result.setProductType(product.get("product_type"));
      result.setPayId(product.get("pay_id"));
      result.setDeveloperPayload(product.get("developer_payload"));
      result.setUserPayload(product.get("user_payload"));
      result.setPurchaseToken(product.get("purchase_token"));
      // A missing or non-numeric current_time makes Long.parseLong throw, so this key must be
      // present.
      result.setTime(Long.parseLong(product.get("current_time")));
    }
    return result;
  }

}
