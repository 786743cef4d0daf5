/*
 * Runs a Google sign-in inside a short-lived activity, exchanges the Google ID token for a
 * Firebase credential, and signs in or links according to the "SNS_ACTION" extra. onCreate builds
 * the sign-in client with an ID-token request for "default_web_client_id" and starts signIn only
 * when the activity is newly created. onActivityResult turns the chooser's outcome into an account
 * or an error. The Firebase step, conflict handling, token refresh and backend login then follow
 * the same path as the Facebook activity. Each path after launch ends in the LOGIN callback's
 * onSuccess or in invokeError, both of which finish the activity.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAuth extends Activity {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code attached in signIn; onActivityResult ignores results that carry any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    //FireBase Auth
    private FirebaseAuth mAuth;
    //GoogleSignInClient Object
    private GoogleSignInClient mGoogleSignInClient;
    //Execution action(signin, link)
    private String action;
    /**
     * Taken from the registry only at the end, by login's success branch or by invokeError.
     */
    private PPCallback callback;
    boolean judge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //CheckPplusInstance
        if (!Utility.checkValidInstance_activity(this)) {
            // When the core check fails, the activity closes before any callback is looked up, so
            // nothing is reported to the caller.
            PPLog.e("pplus_login", "GoogleAuth core instance is null....");
            finish();
            return;
        }


        //Get "default_web_client_id" in string.xml ( GOOGLE_ID )
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(PPAppUtil.getString(PPCore.getInstance().getCtx(), "default_web_client_id"))
                .requestEmail()
                .build();

        //GoogleSignInClient Control Init
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        //FireBaseAuth Getting
        mAuth = FirebaseAuth.getInstance();

        // Exactly "signin" selects sign-in; anything else, including null, links. The value is
        // also passed on to the backend.
        action = getIntent().getStringExtra("SNS_ACTION");

        //Request GoogleLogin, unless the screen is made anew while it is shown
        if (savedInstanceState == null) {
            signIn();
        }
    }

    /**
     * Only RC_SIGN_IN is handled. RESULT_OK parses the account, RESULT_CANCELED reports code 500,
     * and any other result code is reported as 600 with the raw value under "result_code". For
     * example, a resultCode of 1 yields 600 with result_code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {

            if(resultCode == Activity.RESULT_OK) {
                // getResult(ApiException.class) rethrows a failed sign-in as ApiException, which
                // the catch below turns into an error message.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    //Google Sign In was Successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // The account id logged here is also the id firebaseAuthWithGoogle later
                    // passes to the conflict check.
                    Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                    PPLog.e("google getId : "+account.getId());
                    PPLog.e("google getAccount : "+account.getAccount());
                    //FireBase SignIn
                    firebaseAuthWithGoogle(account.getIdToken(), account.getId());
                } catch (ApiException e) {
                    // Google Sign In failed, ErrorMaker
                    Log.w(TAG, "Google sign in failed", e);
                    // The ApiException itself is handed to the message builder, with no extra
                    // values.
                    String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    invokeError(errorMsg);
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                String errorMsg = JSONManager.composeDelegateMsg(500, null);
                invokeError(errorMsg);
            }
            else
            {
                Map<String, Object> valueMap = Util.newMap();
                valueMap.put("result_code", resultCode);

                String errorMsg = JSONManager.composeDelegateMsg(600, valueMap);
                invokeError(errorMsg);
            }

        }
    }

    /**
     * The credential is built from the ID token alone, with the access-token argument null. id is
     * kept only for the backend conflict check.
     */
    private void firebaseAuthWithGoogle(String idToken, final String id) {
        //Get GoogleAuthProvider's authcredential Object
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // The literal is written first, so null does not throw. The link branch calls
        // getCurrentUser() directly, so it needs a Firebase user already signed in.
        if("signin".equals(action)) {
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
        else { //link
            //Link FireBase+Google (including link with token)
            mAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "linkWithCredential:success");
                                // On a link, the user comes from the task result, not from mAuth.
                                FirebaseUser user = task.getResult().getUser();
                                updateUI(user);
                            } else {
                                PPLog.e("LINK FAIL FIRST STEP");
                                // Only a FirebaseAuthException has an error-code string; other
                                // exceptions use the generic branch below.
                                if(task.getException() instanceof  FirebaseAuthException) {
                                    FirebaseAuthException e = (FirebaseAuthException) task.getException();

                                    PPLog.e("e.getErrorcode "+ e.getErrorCode());
                                    PPLog.e("FirebaseErrorCode "+FirebaseErrorCode.ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL);
                                    PPLog.e("FirebaseErrorCode "+FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE);

                                    // Compared with the constant's name, not its numeric code. A
                                    // match triggers a backend conflict check with provider
                                    // "GOOGLE" and the Google account id, and both of its outcomes
                                    // still end in invokeError.
                                    if(e.getErrorCode().equals(FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE.toString())) {
                                        //Request to auth system using users id, token, etc
                                        PPImpl.getInstanceIfValid().conflictwithcheckFirebase("GOOGLE", id, new PPCallback() {
                                            @Override
                                            public void onError(String errorResult) {
                                                PPLog.e("CONFLICT CHECK FAIL FIREBASE : " + errorResult);

                                                // On a failed conflict check, the error is built
                                                // without a conflict list.
                                                invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
                                            }

                                            @Override
                                            public void onSuccess(String response) {
                                                PPLog.e("CONFLICT CHECK SUCCESS FIREBASE : " + response);
                                                List<String> conflict_list = new ArrayList<String>();
                                                JSONArray arr = null;
                                                //get value -> conflict_list ->

                                                try {
                                                    // Expects {"value":{"conflict_list":[...]}}. Any
                                                    // parse failure is caught and leaves arr null, so
                                                    // the error below carries no list.
                                                    JSONObject temp = new JSONObject(response);
                                                    temp = temp.getJSONObject("value");
                                                    arr = temp.getJSONArray("conflict_list");

                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }

                                                invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, arr));

                                            }
                                        });
                                    }
                                    else {
                                        PPLog.e("Another firebase exception");
                                        // Other Firebase auth error codes are reported without
                                        // contacting the backend.
                                        invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
                                    }
                                }
                                else { //another reason
                                    PPLog.e("Another reason link fail!!!");
                                    // For non-Firebase exceptions, the message goes into
                                    // "result_msg" next to the exception.
                                    Map<String, Object> valueMap = Util.newMap();
                                    valueMap.put("result_msg", task.getException().getMessage());
                                    String errorMsg = JSONManager.composeDelegateMsg(task.getException(), valueMap);
                                    invokeError(errorMsg);

                                }

                                // Logged after invokeError, since finish() does not return from
                                // this method.
                                Log.w(TAG, "linkWithCredential:failure", task.getException());
                            }

                        }
                    });
        }

    }

    //Signin Function  --> Auth Activity
    public void signIn() {

        //SignOut For Token Reset
        mGoogleSignInClient.signOut();
        //SignInIntent getting
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();

        // The chosen account comes back to onActivityResult under RC_SIGN_IN. signOut is called
        // first so that the last chosen account is cleared before the chooser opens.
        this.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A non-null user leads to a token refresh. A null user is reported as 600 with the code that
     * getErrorCode finds for ERROR_USER_NOT_FOUND and the constant's name as the message.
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
     * Forces a fresh Firebase ID token. The listener is not tied to the activity, so it fires even
     * after the activity has stopped.
     */
    private void getJwtToken(FirebaseUser user) {
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();

                            PPLog.e("Firebaseauth","gettoken success");

                            // Uses the action field, so the backend gets the same choice that
                            // selected sign-in or link.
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
     * The parameter shadows the field. Sends "FIREBASE", the current uid, the token, the action
     * and an empty string, so a Firebase user must still be signed in here.
     */
    private void login(String idToken, String action){

        PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
            @Override
            public void onError(String errorResult) {

                invokeError(errorResult);
            }

            @Override
            public void onSuccess(String loginProfileResult) {

                // The LOGIN callback is removed from the registry, so it fires once; the provider
                // marker is cached only after it has run.
                callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
                callback.onSuccess(loginProfileResult);
                PPDataCacheManager.putString("current_firebase_provider", "FIREBASE");
                finish();
                return;

            }
        },"FIREBASE",mAuth.getCurrentUser().getUid(), idToken,action,"");
    }

    /**
     * Common failure exit: it removes the LOGIN callback, passes it the message, and closes the
     * activity.
     */
    private void invokeError(String errorMsg) {
        callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        callback.onError(errorMsg);
        finish();
    }

}
