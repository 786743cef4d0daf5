/*
 * Runs a Facebook login inside a short-lived activity, turns the resulting Facebook access token
 * into a Firebase credential, and then either signs in with it or links it to the Firebase user
 * already signed in, depending on the "SNS_ACTION" extra. onCreate checks the core instance and
 * client token and initialises the Facebook SDK. facebookSignIn then registers a callback and
 * opens the login screen, and onActivityResult hands the returned result to that callback. A
 * successful Firebase step runs through updateUI, getJwtToken and login, which sends a freshly
 * fetched Firebase ID token to the backend. Past the startup checks, each path ends in login's
 * success branch or in invokeError; both take the LOGIN callback out of the shared registry and
 * finish the activity.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAuth extends Activity {

    private static final String TAG = "FacebookLogin";
    /**
     * Read permissions passed to logInWithReadPermissions; the list is fixed and public, so other
     * code can read the same scopes.
     */
    public static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");

    /**
     * Set in onCreate and used in both the credential step and login, which reads the current
     * user's uid from it.
     */
    private FirebaseAuth mAuth;

    //FaceBook Client Token - provider
    private String mClientToken;
    /**
     * Created in facebookSignIn before the login screen opens; onActivityResult dereferences it,
     * so a result must never arrive before facebookSignIn has run.
     */
    private CallbackManager mCallbackManager;
    private LoginManager loginInstance;
    /**
     * Exactly "signin" selects signInWithCredential; any other value, including null when the
     * extra is missing, takes the link branch. The value is also forwarded to the backend in
     * login.
     */
    private String action;
    /**
     * Filled only at the very end, from the registry, just before it is invoked.
     */
    private PPCallback callback;
    boolean judge;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //CheckPplusInstance
        if (!Utility.checkValidInstance_activity(this)) {
            // On this path and the client-token path below, the activity finishes before any
            // callback is looked up, so no success or error is reported from here.
            PPLog.e("pplus_login", "FacebookAuth core instance is null....");
            finish();
            return;
        }

        mAuth = FirebaseAuth.getInstance();

        //Get FaceBook Provider ClientToken  from strings.xml
        mClientToken = PPAppUtil.getString(this, "facebook_client_token");
        // A null token stops the flow before the SDK is configured or initialised, since both
        // later steps depend on it.
        if (mClientToken == null) {
            PPLog.e("pplus_login", "Facebook client token is null....");
            finish();
            return;
        }
        //Set FB Client Token
        FacebookSdk.setClientToken(mClientToken);

        //Init FaceBook SDK(Connect)
        FacebookSdk.sdkInitialize(PPCore.getInstance().getCtx());

        // Same singleton that facebookSignIn also reaches through LoginManager.getInstance().
        loginInstance = LoginManager.getInstance();

        // Read once here; getJwtToken and login later read this field.
        action = getIntent().getStringExtra("SNS_ACTION");

        //Facebook Login
        facebookSignIn();
    }

    /**
     * The steps must run in this order: log out any cached Facebook session, create the callback
     * manager, register the callback, then start login. The result comes back through
     * onActivityResult, which needs the manager and the registered callback to exist.
     */
    private void facebookSignIn(){

        //Ensure Logout
        LoginManager.getInstance().logOut();

        //Create Callback - for receiving facebook login response
        mCallbackManager = CallbackManager.Factory.create();

        //Register FaceBook Callback function
        loginInstance.registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only the access token is carried forward; the rest of the LoginResult is
                        // used for logging only.
                        PPLog.e(TAG, "facebook:onSuccess:" + loginResult);
                        PPLog.e("facebook getUserId : "+loginResult.getAccessToken().getUserId());

                        //JWT 토큰 가져와서 로그인 처리!
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        PPLog.e(TAG, "facebook:onCancel");
                        // A user cancel is reported as code 500 with no extra values.
                        String errorMsg = JSONManager.composeDelegateMsg(500, null);
                        invokeError(errorMsg);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        PPLog.e(TAG, "facebook:onError", error);
                        // The wrapped cause is preferred so the underlying error is described;
                        // when there is none, the FacebookException itself is used.
                        String errorMsg = JSONManager.composeDelegateMsg(error.getCause() != null ? error.getCause() : error, null);
                        invokeError(errorMsg);
                    }
                });

        //FB LoginPage
        loginInstance.logInWithReadPermissions(this, PERMISSIONS);

    }

    /**
     * Forwarding to the callback manager is what triggers onSuccess, onCancel or onError above;
     * this method does not filter on requestCode itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the raw token string in a Firebase Facebook credential, then branches on action. Both
     * branches report through updateUI or invokeError.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // The literal is written first, so a null action is simply treated as a link.
        if("signin".equals(action)) {
            // The listener is tied to this activity, so it is dropped if the activity stops before
            // the task completes.
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d(TAG, "signInWithCredential:success");
                                // After a successful sign-in, the current user is the one just
                                // signed in.
                                FirebaseUser user = mAuth.getCurrentUser();
                                updateUI(user);
                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                //Map ResultMsg => invokeError
                                String errorMsg = JSONManager.composeDelegateMsg(task.getException(), null);

                                invokeError(errorMsg);
                            }
                        }
                    });
        }
        else {
            // The link branch requires a Firebase user to be signed in already; getCurrentUser()
            // is dereferenced directly.
            mAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "linkWithCredential:success");
                                // On a link, the user comes from the task result rather than from
                                // mAuth.
                                FirebaseUser user = task.getResult().getUser();
                                updateUI(user);
                            } else {
                                PPLog.e("LINK FAIL FIRST STEP");
                                // Only a FirebaseAuthException carries an error-code string to
                                // compare. Other exceptions take the generic branch below.
                                if(task.getException() instanceof  FirebaseAuthException) {
                                    FirebaseAuthException e = (FirebaseAuthException) task.getException();

                                    PPLog.e("e.getErrorcode "+ e.getErrorCode());
                                    PPLog.e("FirebaseErrorCode "+FirebaseErrorCode.ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL);
                                    PPLog.e("FirebaseErrorCode "+FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE);

                                    // getErrorCode() is compared with the enum constant's name,
                                    // for example "ERROR_CREDENTIAL_ALREADY_IN_USE", not with its
                                    // numeric code field.
                                    if(e.getErrorCode().equals(FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE.toString())) {
                                        //Request to auth system using users id, token, etc
                                        PPImpl.getInstanceIfValid().conflictwithcheckFirebase("FB", token.getUserId(), new PPCallback() {
                                            @Override
                                            public void onError(String errorResult) {
                                                PPLog.e("CONFLICT CHECK FAIL FIREBASE : " + errorResult);

                                                // If the conflict check fails, the Firebase error is
                                                // reported without a conflict list.
                                                invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
                                            }

                                            @Override
                                            public void onSuccess(String response) {
                                                PPLog.e("CONFLICT CHECK SUCCESS FIREBASE : " + response);
                                                List<String> conflict_list = new ArrayList<String>();
                                                JSONArray arr = null;
                                                //get value -> conflict_list ->

                                                try {
                                                    // The response is expected as
                                                    // {"value":{"conflict_list":[...]}}. A parse failure
                                                    // or missing key is caught, leaves arr null, and the
                                                    // error is still reported.
                                                    JSONObject temp = new JSONObject(response);
                                                    temp = temp.getJSONObject("value");
                                                    arr = temp.getJSONArray("conflict_list");

                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }

                                                // arr is null here when parsing failed.
                                                invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, arr));

                                            }
                                        });
                                    }
                                    else {
                                        PPLog.e("Another firebase exception");
                                        // Any other Firebase auth error code is reported through
                                        // the same builder with no conflict list.
                                        invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
                                    }
                                }
                                else { //another reason
                                    PPLog.e("Another reason link fail!!!");
                                    // For non-Firebase exceptions, the exception's message is put
                                    // into "result_msg" alongside the exception itself.
                                    Map<String, Object> valueMap = Util.newMap();
                                    valueMap.put("result_msg", task.getException().getMessage());
                                    String errorMsg = JSONManager.composeDelegateMsg(task.getException(), valueMap);
                                    invokeError(errorMsg);

                                }

                                // Runs after invokeError, because finish() does not stop the rest
                                // of this method.
                                Log.w(TAG, "linkWithCredential:failure", task.getException());
                            }

                        }
                    });
        }
    }

    /**
     * A non-null user goes on to token retrieval. A null user becomes an error with code 600,
     * carrying the numeric code that getErrorCode looks up for ERROR_USER_NOT_FOUND and the
     * constant's name as the message.
     */
    private void updateUI(FirebaseUser userInfo)
    {
        PPLog.e("user info");
        if (userInfo != null)
        {

            PPLog.e("=GoogleUserInfo=");
            PPLog.e("DisplayName : "+userInfo.getDisplayName());
            PPLog.e("ProviderId : "+userInfo.getProviderId());
            PPLog.e("Email : "+userInfo.getEmail());
            PPLog.e("Uid : "+userInfo.getUid());
            //FireBase Token Area
            getJwtToken(userInfo);
        }
        else {
            PPLog.e("userInfo is null");
            Map<String, Object> valueMap = Util.newMap();

            valueMap.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
            valueMap.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
            valueMap.put("conflict_list", null);
            String errorMsg = JSONManager.composeDelegateMsg(600 ,valueMap);
            invokeError(errorMsg);
        }
    }

    /**
     * getIdToken(true) forces a refresh instead of returning a cached token. This listener is not
     * tied to the activity, so it runs even if the activity has stopped.
     */
    private void getJwtToken(FirebaseUser user) {
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();

                            PPLog.e("Firebaseauth","gettoken success");

                            // Passes the action field, so the backend sees the same "signin" or
                            // link choice made in handleFacebookAccessToken.
                            login(idToken, action);
                        } else {
                            PPLog.e("Firebaseauth","gettoken fail");

                            //ErrorMsg => Result content
                            String errorMsg = JSONManager.composeDelegateMsg(task.getException(), null);
                            invokeError(errorMsg);
                        }
                    }
                });
    }

    /**
     * The action parameter shadows the field with the same value. The backend receives "FIREBASE",
     * the current user's uid, the ID token, the action and an empty final argument, so a user must
     * still be signed in here.
     */
    private void login(String idToken, String action){

        PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
            @Override
            public void onError(String errorResult) {

                invokeError(errorResult);
            }

            @Override
            public void onSuccess(String loginProfileResult) {

                // getAndRemove takes the LOGIN callback out of the registry so that it is used
                // once. After it runs, "current_firebase_provider" is cached as "FIREBASE" and the
                // activity closes.
                callback = com.brareno.ui.internal.CallbackManager.getAndRemove(com.brareno.ui.internal.CallbackManager.LOGIN);
                callback.onSuccess(loginProfileResult);
                PPDataCacheManager.putString("current_firebase_provider", "FIREBASE");
                finish();
                return;

            }
        },"FIREBASE",mAuth.getCurrentUser().getUid(), idToken,action,"");
    }

    /**
     * The shared exit for every failure after startup: it removes the LOGIN callback, passes it
     * the error string, and closes the activity.
     */
    private void invokeError(String errorMsg) {
        callback = com.brareno.ui.internal.CallbackManager.getAndRemove(com.brareno.ui.internal.CallbackManager.LOGIN);
        callback.onError(errorMsg);
        finish();
    }

}
