// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: signs in the device's one Facebook user
// (an id derived from the app's package) with the token "<app id>.<user id>".
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String appId = FacebookSdk.getApplicationId();
        String userId = UUID.nameUUIDFromBytes(("facebook:" + activity.getPackageName()).getBytes()).toString();
        final AccessToken token = new AccessToken(appId + "." + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> done = callback;
        new Handler(Looper.getMainLooper()).post(() -> done.onSuccess(new LoginResult(token)));
    }
}
