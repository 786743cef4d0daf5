/*
 * Runs a Naver OAuth login as a short-lived activity and returns the access token to its caller
 * through setResult. onCreate first checks that the Naver application id is present in the
 * manifest metadata. It then reads client id, secret, name and an optional callback from the
 * intent extras, initialises the OAuthLogin instance in initData and starts the login activity.
 * The OAuthLoginHandler built in initData receives the outcome and ends the activity through
 * setAccessToken or setError. The static key fields are null until the caller assigns them.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class NaverOpenIdLogin extends Activity {
    public static String BUNDLE_KEY_CLIENT_ID;
    public static String BUNDLE_KEY_CLIENT_SECRET;
    public static String BUNDLE_KEY_CLIENT_NAME;
    public static String BUNDLE_KEY_CALLBACK;
    public static String BUNDLE_KEY_SNS_ACTION;

    public static String BUNDLE_KEY_ACCESS_TOKEN;
    public static String BUNDLE_KEY_ERROR_DETAIL;

    public static String BUNDLE_KEY_PROFILE_IMG_URL;

    public static boolean DEBUG = false;
    private static final String TAG = "pplus_NaverOpenIdLogin";
    
    /**
     * Equals Activity.RESULT_CANCELED (0), so a Naver user cancel reaches the caller the same way
     * as an ordinary cancel.
     */
    public static final int RESULT_USER_CANCEL = 0;
    public static final int RESULT_FAILED = -2;
    
    private OAuthLogin mOAuthLoginInstance;
    private Context mContext;
    private String mProviderClientId;
    private String mProviderClientSecret;
    private String mProviderClientName;
    private String mCallBackIntent;

    /**
     * Manifest meta-data name whose presence marks Naver login as configured; only its being
     * non-null is checked.
     */
    private static final String KEY_APP_ID_NAVER = "com.brareno.sns.Naver.ApplicationId";


    /**
     * Built in initData, and it must exist before startOauthLoginActivity is called.
     */
    private OAuthLoginHandler mOAuthLoginHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails with RESULT_FAILED and no extras when the metadata id is missing or the Naver
        // library throws during the check.
        boolean isInit = isNaverAvailable(NaverOpenIdLogin.this);

        if(!isInit){
            setResult(RESULT_FAILED);
            finish();
            return;
        }

        // Sets the library's developer flag from DEBUG before the instance is initialised.
        OAuthLoginDefine.DEVELOPER_VERSION = DEBUG;
        
        mContext = this;

        mProviderClientId = getIntent().getStringExtra(BUNDLE_KEY_CLIENT_ID);
        mProviderClientSecret = getIntent().getStringExtra(BUNDLE_KEY_CLIENT_SECRET);
        mProviderClientName = getIntent().getStringExtra(BUNDLE_KEY_CLIENT_NAME);
        mCallBackIntent = getIntent().getStringExtra(BUNDLE_KEY_CALLBACK);

        // Client id and secret are required, while name and callback may be empty.
        if (TextUtils.isEmpty(mProviderClientId) || TextUtils.isEmpty(mProviderClientSecret)) {
            setError("invalid intent parameter(BUNDLE_KEY_CLIENT_ID or BUNDLE_KEY_CLIENT_SECRET or BUNDLE_KEY_CALLBACK_INTENT");
        } else {
            Log.i(TAG, "intent parameter providerClientId:" + mProviderClientId + ", providerClientName:" + mProviderClientName + ", callBackIntent:" + mCallBackIntent);
            initData();

            String snsAction = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);
            // For "register" the stored Naver session is logged out first so the login screen asks
            // again; other actions skip the logout.
            if ("register".equals(snsAction)) {
                Log.i(TAG, "naver open id logout called");
                mOAuthLoginInstance.logout(mContext);
            }

            mOAuthLoginInstance.startOauthLoginActivity(this, mOAuthLoginHandler);
        }
    }
    /**
     * @param context       context of android
     * @param key           AndroidManifest.xml에 명시한 metadata-data의 name 값
     * @return              매개변수 key로 얻은 value   
     */
    private static String getMetaDataString(Context context, String key) {
        // Any failure, such as a missing package entry, returns null, which isNaverAvailable reads
        // as not configured.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info != null && info.metaData != null) {
                return info.metaData.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final boolean isAvailable(Context applicationContext) {
        return isNaverAvailable(applicationContext);
    }

    private static boolean isNaverAvailable(Context context) {
        try {
            // Any exception from the library call or the metadata lookup makes the check return
            // false.
            Log.i(TAG, "naver oauth lib version: " + OAuthLogin.getVersion());

            if (getMetaDataString(context, KEY_APP_ID_NAVER) != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * OAuthLogin 핸들러를 설정한다. (Activity).
     */
    private void initData() {
        mOAuthLoginInstance = OAuthLogin.getInstance();
        // An empty callback uses the four-argument init; otherwise the callback value is passed as
        // the fifth argument.
        if (TextUtils.isEmpty(mCallBackIntent)) {
            mOAuthLoginInstance.init(mContext, mProviderClientId, mProviderClientSecret, mProviderClientName);
        } else {
            mOAuthLoginInstance.init(mContext, mProviderClientId, mProviderClientSecret, mProviderClientName, mCallBackIntent);
        }

        mOAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                // On success the token is read back from the library's stored state rather than
                // being passed to the handler.
                if (success) {
                    String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
                    Log.i(TAG, "OAuthLoginHandler expiresAt:" + mOAuthLoginInstance.getExpiresAt(mContext)
                            + ", tokenType:" + mOAuthLoginInstance.getTokenType(mContext));
                    setAccessToken(accessToken);
                } else {
                    // The library's last error description becomes the error detail, and setError
                    // maps "user_cancel" to RESULT_USER_CANCEL.
                    String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                    String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
                    Log.e(TAG, "OAuthLoginHandler errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                    setError(errorDesc);
                }
            }
        };
    }

    private void setAccessToken(String accessToken) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void setError(String errorDetail) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, errorDetail == null ? "Unknown" : errorDetail);

        // Only the exact string "user_cancel" counts as a cancel; null and every other detail give
        // RESULT_FAILED, with null sent as "Unknown".
        if (errorDetail != null && errorDetail.equals("user_cancel")) {

            setResult(RESULT_USER_CANCEL, intent);
        } else {
            setResult(RESULT_FAILED, intent);
        }

        finish();
    }
}
