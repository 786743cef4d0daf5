package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * 게임 플레이 로그인 (no view). Extra loginout "login": signs in to Google Play Games and logs in with the account's
 * id (PPCore.loginByGamePlayId_share, extra thread_name); the result goes to the callback parked in LOGIN.
 * "logout": signs out of Google Play Games.
 */
public class GamePlayLogin extends Activity {

    private static final int RC_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignInClient client = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        if ("logout".equals(getIntent().getStringExtra("loginout"))) {
            client.signOut();
            finish();
            return;
        }
        if (savedInstanceState == null) {
            startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            callback().onError(JSONManager.composeDelegateMsg(500, null));
            finish();
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            login(account.getId());
        } catch (ApiException e) {
            callback().onError(JSONManager.composeDelegateMsg(e, null));
        }
        finish();
    }

    private void login(String gamePlayId) {
        PPCore.getInstance().loginByGamePlayId_share(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                callback().onSuccess(JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult()));
                PPImpl.getInstanceIfValid().loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                callback().onError(JSONManager.composeDelegateMsg(e, null));
            }
        }, UIHelper.getSDKVersion(), gamePlayId, null, Utility.isAgreeMobileServiceEula(), Utility.isAgreePrivacyEula(),
                Utility.isAdvertiseTerm(), Utility.isAdvertiseNightTerm(), getIntent().getStringExtra("thread_name"));
    }

    private static PPCallback callback() {
        return CallbackManager.getAndRemove(CallbackManager.LOGIN);
    }
}
