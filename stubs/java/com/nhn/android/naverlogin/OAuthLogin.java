// Stand-in for Naver login's com.nhn.android.naverlogin.OAuthLogin: signs in the device's one Naver user
// (an id derived from the app's package) with the bearer token "<client id>.<user id>", valid for an hour.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.util.UUID;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private String accessToken;
    private long expiresAt;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName, String callbackIntent) {
        init(context, clientId, clientSecret, clientName);
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        String userId = UUID.nameUUIDFromBytes(("naver:" + activity.getPackageName()).getBytes()).toString();
        accessToken = clientId + "." + userId;
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        new Handler(Looper.getMainLooper()).post(() -> handler.run(true));
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return "bearer";
    }

    /** The stand-in's login does not fail. */
    public OAuthErrorCode getLastErrorCode(Context context) {
        return OAuthErrorCode.NONE;
    }

    public String getLastErrorDesc(Context context) {
        return null;
    }
}
