package com.brareno.ui.sns;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.sns.login.PPSnsOAuth;
import com.google.gson.JsonObject;

/**
 * Connect (no view): links the account of the extra SNS_PROVIDER to the member (PPCore.connectWithSNS), then
 * checks and keeps the link for the auto-login (PPImpl.connectwithcheck); the result goes to the callback parked
 * in SNS_OAUTH.
 */
public class Connect extends PPSnsOAuth {

    @Override
    protected void onAccessToken(String accessToken) {
        PPCore.getInstance().connectWithSNS(new ApiCallbackAdapter<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                PPImpl.getInstanceIfValid().connectwithcheck(new PPCallback() {
                    @Override
                    public void onSuccess(String data) {
                        CallbackManager.getAndRemove(CallbackManager.SNS_OAUTH).onSuccess(data);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // connectwithcheck gives its errors to SNS_OAUTH itself
                    }
                });
                finish();
            }

            @Override
            public void onError(Throwable e) {
                fail(JSONManager.composeDelegateMsg(e, null));
            }
        }, UIHelper.getSDKVersion(), provider, accessToken);
    }
}
