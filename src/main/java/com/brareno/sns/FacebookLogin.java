/*
 * Runs a Facebook sign-in as a short-lived activity and hands the outcome back to its caller
 * through setResult. onCreate picks the path from the action extra. Under "login", a cached token
 * goes straight to a Graph "me" request. Otherwise the session is logged out and the login dialog
 * opens, and its answer is routed through callbackManager from onActivityResult. Each completed
 * path ends in setAccessToken, setError or setError_usercancle, each of which sets the result and
 * finishes the activity. The static bundle-key fields are null until the caller assigns them.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends Activity {
    public static final String TAG = "pplus_FacebookLogin";

    /**
     * Distinct from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FAILED (-2), so the caller can
     * tell a user cancel in the dialog from an error.
     */
    public final static int RESULT_USER_CANCEL = -3;
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    private CallbackManager callbackManager;
    /**
     * Extra keys shared with the caller for the request and result intents; being static and
     * non-final, they stay null until assigned.
     */
    public static String BUNDLE_KEY_ACCESS_TOKEN;
    public static String BUNDLE_KEY_PROFILE_IMG_URL;

    public static String BUNDLE_KEY_SNS_ACTION;
    public static String BUNDLE_KEY_ERROR_DETAIL;


    
    /**
     * Read permissions asked for in the login dialog; the later Graph request itself only asks for
     * id, name and picture.
     */
    public static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");

    public static boolean DEBUG = false;
    
    /**
     * Returned for SDK, Graph or login errors, with the reason in the BUNDLE_KEY_ERROR_DETAIL
     * extra.
     */
    public static final int RESULT_FAILED = -2;

    /**
     * The profile URL extra is added only when both the URL and its key are set, so a failed
     * picture parse still gives RESULT_OK with just the token.
     */
    private void setAccessToken(String accessToken, String profileImgUrl) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);

        if (profileImgUrl != null && BUNDLE_KEY_PROFILE_IMG_URL != null) {
            intent.putExtra(BUNDLE_KEY_PROFILE_IMG_URL, profileImgUrl);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A null detail is sent as "Unknown", so the caller finds a non-null error string.
     */
    private void setError(String errorDetail) {
        if (errorDetail != null) {
            Log.e(TAG, "facebook sdk error:" + errorDetail);
        }

        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, errorDetail == null ? "Unknown" : errorDetail);
        setResult(RESULT_FAILED, intent);

        finish();
    }
    
    /**
     * Same as setError but with RESULT_USER_CANCEL (-3); only the login callback's onCancel uses
     * it.
     */
    private void setError_usercancle(String errorDetail) {
        if (errorDetail != null) {
            Log.e(TAG, "facebook sdk error:" + errorDetail);
        }

        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, errorDetail == null ? "Unknown" : errorDetail);
        setResult(RESULT_USER_CANCEL, intent);

        finish();
    }
    
    public static final boolean isAvailable(Context applicationContext) {
        return isFacebookAvailable(applicationContext);
    }
    
    /**
     * True when the Facebook application id can be read from the app's metadata; any exception
     * while reading it counts as unavailable.
     */
    private static boolean isFacebookAvailable(Context context) {
        try {
            String appId = Utility.getMetadataApplicationId(context);
            if (appId != null) {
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
     * Finishes only when the Graph reply arrives on the callback; the token passed back is the one
     * given here, not one taken from the response.
     */
    private void requestMe(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    setError(response.getError().getErrorMessage());
                    return;
                }
                Log.i(TAG, "facebook graph request success! result:" + object.toString());
                String profileImgUrl = null;
                try {
                    // Expected shape is {"picture":{"data":{"url":...}}}; any missing level throws
                    // JSONException and leaves the URL null.
                    profileImgUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                    Log.i(TAG, "facebook user profile image url:" + profileImgUrl);
                } catch (JSONException e) {
                    Log.e(TAG, "fail to parse facebook jsonobject! message:" + e.getMessage());
                    e.printStackTrace();
                }
                setAccessToken(accessToken.getToken(), profileImgUrl);
            }
        });

        Bundle parameters = new Bundle();
        // Limiting the fields keeps the reply to what is parsed above; picture is needed for the
        // profile URL.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "FacebookLogin onCreate");

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // "register" logs out and then falls through to a fresh login, "login" tries the cached
        // token first, and any other value, including null, goes straight to a fresh login.
        String action = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);

        if ("register".equals(action)) {
            LoginManager.getInstance().logOut();
            Log.i(TAG, "facebook logout called");
        }

        else if ("login".equals(action)) {
            // A cached token skips both the dialog and the callback setup below.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                Log.i(TAG, "facebook get access token success!");
                requestMe(accessToken);
                return;
            }
        }

        // Logging out clears any cached session so the dialog asks the user again; for "register"
        // this repeats the earlier logout.
        LoginManager.getInstance().logOut();
        // Create a callbackManager to handle the login responses.
        callbackManager = CallbackManager.Factory.create();

        // These callbacks fire only after onActivityResult forwards the dialog's result through
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebook login success! loginResult:" + loginResult.toString());

                requestMe(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

                Log.i(TAG, "facebook login cancelled!");
                setError_usercancle("user canceled facebook login!");

            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "facebook login exception! message:" + exception.getMessage());
                setError("facebook login exception!");
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(this, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what triggers the onSuccess, onCancel or onError registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
