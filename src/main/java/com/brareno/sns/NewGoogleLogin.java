/*
 * Runs Google Sign-In as a short-lived activity and returns the user's ID token to its caller
 * through setResult. onCreate checks Play services and builds a client that asks for an ID token
 * for the server client id plus the email. Then it either signs out first ("register") or opens
 * the sign-in screen directly. The answer arrives in onActivityResult, which passes a successful
 * result to handleSignInResult. The sign-in branches end in setAccessToken, setError, or
 * RESULT_CANCELED when the user backs out.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brareno.ui.PPAppUtil;

public class NewGoogleLogin extends Activity {

    private GoogleSignInClient mGoogleSignInClient;

    public static final String TAG = "pplus_GoogleLogin";

    public static String BUNDLE_KEY_ACCESS_TOKEN;

    public static String BUNDLE_KEY_ERROR_DETAIL;

    public static String BUNDLE_KEY_SNS_ACTION;

    public static String BUNDLE_KEY_PROFILE_IMG_URL;

    public static boolean DEBUG = false;

    private final static int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    /**
     * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0); results with this code from setError
     * carry BUNDLE_KEY_ERROR_DETAIL.
     */
    public final static int RESULT_FAILED = -2;
    public final static int RESULT_USER_CANCEL = -3;

    /**
     * Request code matched in onActivityResult for both sign-in launches, the direct one and the
     * one after sign-out.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int RC_SIGN_IN = 1;
    private GoogleApiClient mGoogleApiClient;
    private AsyncTask<Void, Void, String> mTask;
    private ConnectionResult mConnectionResult;
    private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";


    /**
     * True only when Play services reports SUCCESS; missing, outdated or disabled services and any
     * exception give false.
     */
    public static final boolean isAvailable(Context applicationContext) {

        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        try {
            if(instance.isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS){
                return true;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        boolean isInit = mGoogleApiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        // Without Play services the activity fails at once with RESULT_FAILED and no extras.
        if(!isInit){
            setResult(RESULT_FAILED);
            finish();
            return;
        }


        // requestIdToken makes the account carry an ID token for the server client id read through
        // PPAppUtil; without it getIdToken returns null and handleSignInResult reports an error.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)

                .requestIdToken(PPAppUtil.getString(getApplicationContext() ,"android_server_client_id"))
                .requestEmail()
                .build();

        // The client is built before the saved-state check, so it exists when a recreated activity
        // handles the sign-in result.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        if (savedInstanceState != null) {
            return; // made anew while the sign-in is shown: its answer comes to this screen
        }

        String action = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);

        // For "register" the sign-in screen opens only after sign-out completes, so the account
        // chooser appears again.
        if ("register".equals(action)) {
            signOut();

        }else{

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if(DEBUG){
            Log.v(TAG, "onActivityResult:" + requestCode + ", " + resultCode);

        }

        // Only the sign-in request code is handled; other codes return without setting a result.
        if(requestCode == REQUEST_CODE_SIGN_IN){

            if (resultCode == RESULT_OK) {


                // Extracts either the account or an ApiException from the returned intent.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);

                return;
            }else if(resultCode == RESULT_CANCELED){

                // A back-out reaches the caller as RESULT_CANCELED with no extras.
                setResult(RESULT_CANCELED);
                finish();
                return;

            }

            // Any other result code is a failure with an empty detail string, which setError
            // passes through unchanged.
            setError("");
            return;

        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed, and its status code becomes the error
            // detail.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String idToken = account.getIdToken();

            // A null token means no ID token was issued, and it is reported with the "Unknown"
            // detail.
            if(idToken != null){
                Log.e("Google id_token: ", "received");
                setAccessToken(idToken);

            }else {
                Log.e("Google Access_token ", "none");
                setError(null);

            }


        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            e.printStackTrace();
            setError("signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setAccessToken(String accessToken) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void setError(String errorDetail) {
        Intent intent = new Intent();
        // Null becomes "Unknown", but an empty string is kept as it is.
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, errorDetail == null ? "Unknown" : errorDetail);
        setResult(RESULT_FAILED, intent);
        finish();
    }

    private void signOut() {
        // The completion listener reopens the sign-in screen whether sign-out succeeded or failed.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);


                    }
                });
    }



}
