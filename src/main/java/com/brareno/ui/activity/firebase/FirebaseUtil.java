/*
 * Static helpers around the Firebase Auth session. FirebaseSignOut reports an error when no user
 * is signed in. Otherwise it signs out of Firebase locally, then asks the backend to log out, and
 * clears the local data cache only when the backend succeeds. getCurrenUserId returns the current
 * uid, or an empty string.
 */
package com.brareno.ui.activity.firebase;

import com.google.firebase.auth.FirebaseAuth;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.JSONManager;

/**
 * Helper methods for the current Firebase Auth session.
 */
public class FirebaseUtil {

    public static final String KEY_FIREBASE = "FIREBASE";
    public static final String KEY_GUEST = "GUEST";
    public static boolean judge;

    /**
     * The no-user case returns an error built from 300 and the ERROR_USER_NOT_FOUND code and name,
     * and does not call signOut. In the other case the Firebase session ends before the backend
     * call, so it is already gone whatever the backend answers.
     */
    public static void FirebaseSignOut (final PPCallback callback){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        PPLog.e("Firebase facebook sign out call");
        //Invalid call
        if(mAuth.getCurrentUser() == null){
            //currentuser is not valid
            PPLog.e("UnAvailable SignOut!!");

            String errorMsg = JSONManager.makeErrorMessage(
                    300,
                    FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"),
                    FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString());

            //UnAvailable Call Error
            callback.onError(errorMsg);
        }
        else{

            //SignOut
            mAuth.signOut();

            //Interworking with auth system
            PPCore.getInstance().logoutWithFirebaseAuth(new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(Throwable throwable) {
                    // A backend failure goes to JSONManager.invokeOnLogoutFail; the callback
                    // passed to FirebaseSignOut is not called on this path.
                    JSONManager.invokeOnLogoutFail(throwable);
                }

                @Override
                public void onSuccess(final Boolean in_judge) {
                    //PP token clear
                    PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", null);
                    PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
                    PPDataCacheManager.clear();

                    // Success is reported as code 0 with value "true"; the Boolean from the
                    // backend is not checked.
                    String resultMessage = JSONManager.composeDelegateMsgWithValue(0, "true");

                    //Invoke Callback
                    callback.onSuccess(resultMessage);
                }
            });
        }
    }

    /**
     * Reads getCurrentUser() each time; the result is empty when nobody is signed in.
     */
    public static String getCurrenUserId (){
        String userId = "";
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        //empty when no user is signed in
        if(mAuth.getCurrentUser() != null){
            userId = mAuth.getCurrentUser().getUid();
        }
        return userId;
    }

}
