/*
 * Runs a Google Play Games sign-in, turns the returned server auth code into a Firebase
 * credential, and then either signs in with it or links it to the current Firebase user, depending
 * on the "SNS_ACTION" intent extra. onCreate builds the sign-in client and opens the account
 * picker. onActivityResult passes a successful account to firebaseAuthWithGoogle, whose success
 * path goes through updateUI and getJwtToken to login, where the backend receives the Firebase uid
 * and ID token. Once sign-in has started, every path ends by taking the LOGIN callback from
 * CallbackManager, calling onSuccess or onError on it, and finishing the activity. A failed link
 * whose credential is already in use first asks the backend for a conflict list, then reports the
 * error.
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
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PlayGamesAuthProvider;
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

public class GooglePlayAuth extends Activity {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code given to startActivityForResult in signIn; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Shared by both branches of firebaseAuthWithGoogle and by login, which reads the current
     * user's uid from it.
     */
    private FirebaseAuth mAuth;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Holds the LOGIN callback only from the moment it is taken out of CallbackManager until it is
     * invoked.
     */
    private PPCallback pPcallback;
    boolean   judge;
    /**
     * Copied from the intent in onCreate; "signin" selects signInWithCredential, and any other
     * value, including a missing extra, selects linkWithCredential.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the core instance check fails, the activity closes before any sign-in starts, and no
        // callback is invoked.
        if (!Utility.checkValidInstance_activity(this)) {
            PPLog.e("pplus_login",
                    "GoogleAuth core instance is null....");
            finish();
            return;
        }
        // Configure Google Sign In
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(PPAppUtil.getString(PPCore.getInstance().getCtx(),"default_web_client_id"))
                        .requestIdToken(PPAppUtil.getString(PPCore.getInstance().getCtx(),"default_web_client_id"))
                        .requestScopes(new Scope("openid"), new Scope(Scopes.EMAIL), new Scope(Scopes.PROFILE))
                        .build();

        // The server auth code and the ID token are both requested with the same web client id
        // read from string resources; only the server auth code is used later to build the
        // credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();
        action = getIntent().getStringExtra("SNS_ACTION");
        // Sign-in starts only on a fresh launch, so a recreated activity does not open a second
        // picker.
        if (savedInstanceState == null) {
            signIn();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Three outcomes: RESULT_OK parses the account, RESULT_CANCELED reports code 500 with
            // no payload, and any other result code reports 600 with that code under
            // "result_code".
            if(resultCode==RESULT_OK){
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when the sign-in task failed; the exception itself
                // is turned into the error message in the catch.
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    PPLog.e("google getId : "+account.getId());
                    PPLog.e("google getIdToken : "+(account.getIdToken() != null ? "<present>" : "null"));
                    PPLog.e("google getAccount : "+account.getAccount());

                    // The Google account id travels down to login as the SNS user serial and is
                    // also the id sent in a conflict check.
                    firebaseAuthWithGoogle(account.getServerAuthCode(),account.getId() );
                } catch (ApiException e) {
                    // Google Sign In failed, report the error
                    Log.w(TAG, "Google sign in failed", e);
                    String msg = JSONManager.composeDelegateMsg(e, null);
                    invokeError(msg);
                }
            }else if(resultCode==RESULT_CANCELED){
                String msg = JSONManager.composeDelegateMsg(500, null);   // RESULT_CANCEL
                invokeError(msg);
            }else{
                Map<String, Object> convertResult = Util.newMap();
                convertResult.put("result_code", resultCode );
                String msg = JSONManager.composeDelegateMsg(600, convertResult);   // UNKNOWN ERROR
                invokeError(msg);
            }
        }
    }

    private void firebaseAuthWithGoogle(String serverAuthCode, final String id) {
        AuthCredential credential = PlayGamesAuthProvider.getCredential(serverAuthCode);
        // The literal is compared first, so a null action falls through to linking. The link
        // branch expects a Firebase user to be signed in already.
        if("signin".equals(action)){
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d(TAG, "signInWithCredential:success");
                                // After sign-in, the user is read back from mAuth; the link branch
                                // instead takes the user from the task result.
                                FirebaseUser user = mAuth.getCurrentUser();
                                updateUI(user,id);
                            } else {
                                // Sign in failed, report the error
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                String msg = JSONManager.composeDelegateMsg(task.getException(), null);
                                invokeError(msg);
                            }

                        }
                    });
        }else{
            mAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(this,  new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Link success, update UI with the linked user's information
                        Log.d(TAG, "linkWithCredential:success");
                        FirebaseUser user = task.getResult().getUser();
                        updateUI(user,id);
                    } else {

                        PPLog.e("LINK FAIL FIRST STEP");
                        // Only a FirebaseAuthException carries an error code; it is compared with
                        // the string form of ERROR_CREDENTIAL_ALREADY_IN_USE.
                        if (task.getException() instanceof FirebaseAuthException) {
                            FirebaseAuthException e = (FirebaseAuthException)task.getException();
                            PPLog.e("e.getErrorcode "+e.getErrorCode());
                            PPLog.e("FirebaseErrorCode "+ FirebaseErrorCode.ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL);
                            PPLog.e("FirebaseErrorCode "+ FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE);
                            if(e.getErrorCode().equals(FirebaseErrorCode.ERROR_CREDENTIAL_ALREADY_IN_USE.toString())){    //ALREADY_USED FIREBASE CONFLICT
                                // Both outcomes of the conflict check report an error. A
                                // successful check only adds the backend's conflict list to the
                                // message, for provider "PLAYGAME" and this account id.
                                PPImpl.getInstanceIfValid().conflictwithcheckFirebase("PLAYGAME", id, new PPCallback(){
                                    @Override
                                    public void onError(String errorMessage) {
                                        PPLog.e("CONFLICT CHECK FAIL FIREBASE : "+errorMessage );
                                        invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        PPLog.e("CONFLICT CHECK SUCCESS FIREBASE : "+data );
                                        List<JSONObject> list = new ArrayList<JSONObject>();
                                        JSONArray ja = null;
                                        // If data does not parse or lacks value.conflict_list, ja
                                        // stays null, and the message matches the one sent when
                                        // the check fails.
                                        try {
                                            JSONObject innerJO = new JSONObject(data);
                                            ja = innerJO.getJSONObject("value").getJSONArray("conflict_list");
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, ja));
                                    }
                                });

                            }else{
                                PPLog.e("Another firebase exception");
                                invokeError(JSONManager.makeErrorMessageFirebaseEx(task, e, null));
                            }
                        } else{
                            PPLog.e("Another reason link fail!!!");

                            // A non-Firebase failure has no error code, so its message is added as
                            // "result_msg".
                            Map<String, Object> convertResult = Util.newMap();
                            convertResult.put("result_msg", task.getException().getMessage() );
                            String msg = JSONManager.composeDelegateMsg(task.getException(), convertResult);
                            invokeError(msg);
                        }
                        // Runs after the failure has been handled; in the conflict case the
                        // backend check is still pending at this point.
                        Log.w(TAG, "linkWithCredential:failure", task.getException());

                    }
                }
            }) ;
        }


    }

    public void signIn() {
        // Clears the previously chosen account before the sign-in intent is built, so the picker
        // is shown again instead of reusing the last selection.
        mGoogleSignInClient.signOut();

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void updateUI(FirebaseUser user, String snsUserSrl) {
        PPLog.e("user info");
        // A null user is reported under code 600, with the code and name of ERROR_USER_NOT_FOUND
        // and an explicit null conflict list.
        if (user != null) {
            PPLog.e("=GoogleUserInfo=");
            PPLog.e("DisplayName : " + user.getDisplayName());
            PPLog.e("ProviderId : " + user.getProviderId());
            PPLog.e("Uid : " + user.getUid());
            getJwtToken(user,snsUserSrl);


        } else {
            PPLog.e("userInfo is null");
            Map<String, Object> convertResult = Util.newMap();
            convertResult.put("result_code", FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"));
            convertResult.put("result_msg", FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());
            convertResult.put("conflict_list", null);
            String msg = JSONManager.composeDelegateMsg(600, convertResult);   // UNKNOWN ERROR
            invokeError(msg);
        }
    }
    private  void getJwtToken(FirebaseUser mFirebaseUser, final String snsUserSrl)
    {

        // Passing true forces a fresh ID token rather than a cached one. This listener is not tied
        // to the activity, unlike the sign-in and link listeners.
        mFirebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if(task.isSuccessful())
                {

                    String jwtToken = task.getResult().getToken();
                    PPLog.e("Firebaseauth", "gettoken success");
                    // Passes the activity's action field on, so the backend sees the same "signin"
                    // or link choice that chose the Firebase call.
                    login(jwtToken,action,snsUserSrl);
                }else
                {
                    PPLog.e("Firebaseauth", "gettoken fail");
                    String msg = JSONManager.composeDelegateMsg(task.getException(), null);
                    invokeError(msg);
                }
            }
        });

    }
    private void login(String jwtToken, String action, final String snsUserSrl){
        // The backend receives provider "FIREBASE", the current Firebase uid, the fresh ID token,
        // the action and the Google account id.
        PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
            @Override
            public void onError(final String errorMessage) {
                invokeError(errorMessage);
            }

            @Override
            public void onSuccess(final String data) {
                // Success consumes the LOGIN callback and records "FIREBASE" as the current
                // provider in the data cache before closing.
                pPcallback = CallbackManager
                        .getAndRemove(CallbackManager.LOGIN);
                pPcallback.onSuccess(data);
                PPDataCacheManager.putString("current_firebase_provider", "FIREBASE");
                finish();
            }
        }, "FIREBASE", mAuth.getCurrentUser().getUid(), jwtToken, action, snsUserSrl);

    }

    private void invokeError(final String error_message) {
        // getAndRemove takes the callback out of the manager, so a second report from this
        // activity would not find it again.
        pPcallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        pPcallback.onError(error_message);
        finish();
    }

}
