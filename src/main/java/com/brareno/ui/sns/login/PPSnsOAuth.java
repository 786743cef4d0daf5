package com.brareno.ui.sns.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.Util;
import com.brareno.sns.FacebookLogin;
import com.brareno.sns.NaverOpenIdLogin;
import com.brareno.sns.NewGoogleLogin;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;

/**
 * SNS 로그인 (no view): gets an access token from the login screen of the extra SNS_PROVIDER (facebook, google,
 * naver), then logs in with it (PPImpl.loginBySNS); the result goes to the callback parked in SNS_OAUTH.
 */
public class PPSnsOAuth extends Activity {

    private static final String KEY_SNS_ACTION = "SNS_ACTION";
    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_ERROR_DETAIL = "ERROR_DETAIL";

    static {
        FacebookLogin.BUNDLE_KEY_SNS_ACTION = NewGoogleLogin.BUNDLE_KEY_SNS_ACTION = NaverOpenIdLogin.BUNDLE_KEY_SNS_ACTION = KEY_SNS_ACTION;
        FacebookLogin.BUNDLE_KEY_ACCESS_TOKEN = NewGoogleLogin.BUNDLE_KEY_ACCESS_TOKEN = NaverOpenIdLogin.BUNDLE_KEY_ACCESS_TOKEN = KEY_ACCESS_TOKEN;
        FacebookLogin.BUNDLE_KEY_ERROR_DETAIL = NewGoogleLogin.BUNDLE_KEY_ERROR_DETAIL = NaverOpenIdLogin.BUNDLE_KEY_ERROR_DETAIL = KEY_ERROR_DETAIL;
        // Naver's client id, secret and name are the app's manifest meta-data of these names
        NaverOpenIdLogin.BUNDLE_KEY_CLIENT_ID = "com.brareno.sns.Naver.ApplicationId";
        NaverOpenIdLogin.BUNDLE_KEY_CLIENT_SECRET = "com.brareno.sns.Naver.ApplicationSecret";
        NaverOpenIdLogin.BUNDLE_KEY_CLIENT_NAME = "com.brareno.sns.Naver.ApplicationName";
    }

    protected String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        provider = getIntent().getStringExtra("SNS_PROVIDER");
        Class<?> login = "facebook".equals(provider) ? FacebookLogin.class
                : "google".equals(provider) ? NewGoogleLogin.class
                : "naver".equals(provider) ? NaverOpenIdLogin.class : null;
        if (login == null) {
            fail(JSONManager.composeDelegateMsg(600, Util.newMap("result_msg", "unknown provider: " + provider)));
            return;
        }
        Intent intent = new Intent(this, login).putExtra(KEY_SNS_ACTION, getIntent().getStringExtra("SNS_ACTION"));
        try {
            intent.putExtras(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (savedInstanceState == null) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            onAccessToken(data.getStringExtra(KEY_ACCESS_TOKEN));
        } else if (resultCode == RESULT_CANCELED || resultCode == FacebookLogin.RESULT_USER_CANCEL) {
            fail(JSONManager.composeDelegateMsg(500, null));
        } else {
            fail(JSONManager.composeDelegateMsg(600,
                    Util.newMap("result_msg", data == null ? null : data.getStringExtra(KEY_ERROR_DETAIL))));
        }
    }

    /**
     * The provider's login succeeded.
     */
    protected void onAccessToken(String accessToken) {
        PPImpl.getInstanceIfValid().loginBySNS(this, provider, accessToken, CallbackManager.getAndRemove(CallbackManager.SNS_OAUTH));
        finish();
    }

    protected void fail(String errorMessage) {
        PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SNS_OAUTH);
        if (callback != null) {
            callback.onError(errorMessage);
        }
        finish();
    }
}
