package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.googleplay.PPBillingActivity;

/**
 * 결제 시작 (no view): checks the member's pay limit (the purchase fails when nothing remains of it), then hands the
 * purchase (the extras INAPP_ID, USER_PAYLOAD) to the screen of the market set in the config.
 */
public class PPPurchaseActivity extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String inappId = getIntent().getStringExtra("INAPP_ID");
        boolean firstPay = getIntent().getBooleanExtra("FIRST_PAY_YN", false);
        String ci = getIntent().getStringExtra("ci");

        ApiCallbackAdapter<PayLimitResult> callback = new ApiCallbackAdapter<PayLimitResult>() {
            @Override
            public void onSuccess(PayLimitResult result) {
                if (result.getPayLimit() > 0 && result.getPayRemainingAmount() <= 0) {
                    JSONManager.invokeOnPurchaseFailPayLimit(inappId, 0, result.getPayLimit(), result.getPayRemainingAmount(),
                            new MarketFailException(ErrorCode.API_ERR_PAY_LIMIT_EXCEEDED));
                    finish();
                    return;
                }
                Class<?> market = PPCore.getInstance().getConfig().optionalConfig.pg == PPConfig.PG.ONESTORE
                        ? PPPurchaseOnestoreInputActivity.class : PPBillingActivity.class;
                startActivity(new Intent(PPPurchaseActivity.this, market).putExtras(getIntent()));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnPurchaseFail(inappId, 0, e);
                finish();
            }
        };

        if (ci == null) {
            PPCore.getInstance().getPayLimit(callback, inappId, firstPay);
        } else {
            PPCore.getInstance().getPayLimitCi(callback, inappId, firstPay, ci, getIntent().getStringExtra("ci_issue_date"));
        }
    }
}
