/*
 * Signs the user in anonymously with Firebase as soon as the activity is created, fetches a fresh
 * ID token for that user, and sends it to the backend login with provider "GUEST". The outcome
 * goes to the LOGIN callback taken from CallbackManager, and then the activity finishes; on
 * success "GUEST" is cached as the current provider. There is no account picker, no activity
 * result and no linking, and the SNS user serial sent is an empty string.
 */
package com.brareno.ui.activity.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;

import java.util.Map;

public class GuestAuth extends Activity  {

    private static final String TAG = "AnonymousAuth";

    private FirebaseAuth mAuth;

    private PPCallback pPcallback;
    boolean   judge;
    /**
     * Read from the "SNS_ACTION" extra and only forwarded to the backend; it does not choose a
     * different Firebase call here.
     */
    private String action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        action = getIntent().getStringExtra("SNS_ACTION");
        // Called on every onCreate, with no saved-state check, so a recreated activity starts
        // anonymous sign-in again.
        signInAnonymously();
    }

    private void signInAnonymously() {
        mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInAnonymously:success");
                            // The user is read back from mAuth after success rather than from the
                            // task result.
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // Sign in failed, report the error
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                            String msg = JSONManager.composeDelegateMsg(task.getException(), null);
                            invokeError(msg);
                        }

                    }
                });
    }



    private void updateUI(FirebaseUser user) {
        PPLog.e("user info");
        // A null user is reported under code 600, with the code and name of ERROR_USER_NOT_FOUND
        // and a null conflict list.
        if (user != null) {
            PPLog.e("=GoogleUserInfo=");
            PPLog.e("DisplayName : " + user.getDisplayName());
            PPLog.e("ProviderId : " + user.getProviderId());
            PPLog.e("Email : " +user.getEmail());
            PPLog.e("Uid : " + user.getUid());
            getJwtToken(user);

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

    private  void getJwtToken(FirebaseUser mFirebaseUser)
    {
        // true forces Firebase to issue a new ID token rather than return a cached one.
        mFirebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if(task.isSuccessful())
                {

                    String jwtToken = task.getResult().getToken();
                    PPLog.e("Firebaseauth", "gettoken success");

                    login(jwtToken,action);
                }else
                {
                    PPLog.e("Firebaseauth", "gettoken fail");
                    String msg = JSONManager.composeDelegateMsg(task.getException(), null);
                    invokeError(msg);
                }
            }
        });

    }
    private void login(String jwtToken, String action){
        // The backend receives provider "GUEST", the anonymous uid, the token, the action and an
        // empty SNS user serial.
        PPImpl.getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
            @Override
            public void onError(final String errorMessage) {
                invokeError(errorMessage);
            }

            @Override
            public void onSuccess(final String data) {
                pPcallback = CallbackManager
                        .getAndRemove(CallbackManager.LOGIN);
                pPcallback.onSuccess(data);
                PPDataCacheManager.putString("current_firebase_provider", "GUEST");
                finish();
            }
        }, "GUEST", mAuth.getCurrentUser().getUid(), jwtToken, action, "");

    }

    private void invokeError(final String error_message) {
        // Takes the LOGIN callback out of CallbackManager, reports the error on it and closes the
        // activity, ending the flow.
        pPcallback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        pPcallback.onError(error_message);
        finish();
    }

}
