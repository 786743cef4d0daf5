/*
 * Login screen activity: it reads which screen opened it, builds the id and password fields with a
 * dropdown of previously used ids, checks that both fields are filled, and sends a login request
 * through the core singleton. The login callback either closes the screen and continues into the
 * post-login member flow, or routes by result code to the captcha screen, a restriction page, the
 * account merge confirmation, a dormant-account dialog or a generic alert. The `when` value chosen
 * in onCreate is forwarded as PREV_ACTIVITY to each screen this one opens. Back press returns
 * through the history helper and may report a cancellation.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;
import java.util.Map;

public class PPLogin extends PPWhiteBaseActivity {

    PPWhiteTitle titleView;
    Button loginBtn, prevBtn;
    PPEditDropItem loginId;
    PPEditItem loginPw;

    /**
     * Set in onCreate when the screen was opened from welcome or merge; it decides whether the
     * title's previous button is created and whether back press may report a cancellation.
     */
    private boolean prevWelcome = false;

    TextView tvFindId, tvFindPw, tvSignUp;

    /**
     * Entry-point label forwarded as PREV_ACTIVITY: welcome or merge when that extra was given,
     * otherwise login.
     */
    private String when;

    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the instance check fails the activity closes before reading extras or building
        // widgets, so none of the view fields are assigned.
        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        when = getIntent().getStringExtra("PREV_ACTIVITY");
        // Example: an extra of "merge" keeps when as merge and sets prevWelcome; a null extra or
        // any other string turns when into "login" and leaves prevWelcome false.
        if (when != null && (when.equals("welcome") || when.equals("merge"))) {
            prevWelcome = true;
        } else {
            when = "login";
        }
        PPLog.d("pplus_login", "PPLogin intent when:" + when + ", prevWelcome:" + prevWelcome);

        // Order matters: setListener uses the views assigned in setWidget, and setLastLoginId
        // fills the dropdown of the id field found there.
        setWidget();
        setListener();
        setLastLoginId(); // auto-complete
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Looks the id field up again if it is still unset, as after an early return from
        // onCreate; the dropdown is shown on every focus change, loss included.
        if (loginId == null) {
            loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
        }
        loginId.showDropDown();
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_login;
    }

	@Override
	protected int getBottomId() {
		return 0;
	}

    @Override
    protected int getFooterId() {
        return 0;
    }

    private void setWidget() {

        setTitle(getString(R.string.pp_pmang_login));

        // The previous button exists only for the welcome or merge entry; otherwise prevBtn stays
        // null, and setListener checks the same flag before using it.
        if (prevWelcome) {
            titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
            prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
        }

        // login
        loginBtn = (Button) findViewById(R.id.pp_btn_login);

        loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
        loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        // The text is masked by the transformation method set above, while this input type turns
        // off suggestions.
        loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The font is set after the input type so the password field uses the shared default font.
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME done action or an Enter key press goes through the login button, so the
                // field check runs too; returning false lets the editor's default handling
                // continue.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        tvFindId = (TextView) findViewById(R.id.pp_find_id);
        tvFindPw = (TextView) findViewById(R.id.pp_find_pw);
        tvSignUp = (TextView) findViewById(R.id.pp_signup);

    }

    @Override
    public void onBackPressed() {
        // Closes this screen first, then the history helper returns to the screen that was showing
        // when the login started.
        finish();

        // 공통로직
        // login을 취소하고 Login이 진행되던 Activity로 돌아온다
        UIHelper.goBackHistory(this);

        // A cancellation is reported only outside the welcome/merge entry and only when the extra
        // is exactly "true"; a missing extra or any other value reports nothing.
        if (!prevWelcome) {
            if (getIntent() != null) {
                String cancel_callback = getIntent().getStringExtra("must_login_user_cancel_callback");
                PPLog.d("pplus_login", "cancel_callback : " + cancel_callback);
                if (cancel_callback != null && cancel_callback.equals("true")) {
                    JSONManager.invokeOnLoginFailByCancel();
                }
            }
        }
    }

    private void setListener() {

        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when both fields are non-empty.
                if (checkEditTextField()) {
                    processLogin();
                }
            }
        });

        loginId.selectedNextFocus(loginPw);

        if (prevWelcome) {
            prevBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        tvFindId.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page URL is the resource string with from and device-language query
                // parameters, opened through the history helper.
                String url = getApplicationContext().getString(R.string.pp_find_id_url) + "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();
                UIHelper.openUrlUseHistory(PPLogin.this, url);
            }
        });

        tvFindPw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getApplicationContext().getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();
                UIHelper.openUrlUseHistory(PPLogin.this, url);
            }
        });

        tvSignUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes first, and the signup intent is built on the activity that
                // started the login flow; when is forwarded so signup gets the same entry point.
                finish();

                Activity act = LoginControllerDataStore.getLoginCallerActivity(); // from caller info

                Intent i = new Intent(act, PPSignup.class);
                i.putExtra("PREV_ACTIVITY", when);

                UIHelper.goNextHistory(PPLogin.this, PPSignup.class, i);
            }
        });
    }

    private void setLastLoginId() {
        // The dropdown adapter and arrow icon are set only when at least one saved id exists; with
        // null or an empty list the field stays a plain input.
        ArrayList<String> historyIDs = PPCore.getInstance().getLastLoginIds();

        if (historyIDs != null && historyIDs.size() > 0) {
            PPLog.d("pplus_login", "PPLogin historyIDs : " + historyIDs.toString());
            loginId.getIconArrow().setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pp_dropdown_list, historyIDs);
            loginId.getAutoCompleteTextView().setAdapter(adapter);
        }
    }

    protected void processLogin() {
        // Taps are ignored while a request is still loading, so only one login call is sent at a
        // time.
        if (isLoading()) {
            return;
        }
        // showLoading receives the value returned by the login call; every callback path stops
        // loading before it closes the screen or routes elsewhere.
        showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member member) {
                stopLoading();
                finish();
                PPLog.d("pplus_login", "login onSuccess... next flow - RequirePolicyFlow");
                UIHelper.loginMemberAuthFlow();
            }

            @Override
            public void onError(Throwable e) {
                stopLoading();
                if (e instanceof ApiFailException) {
                    ApiFailException fc = (ApiFailException) e;
                    // Too many wrong passwords: this screen closes and the captcha screen opens
                    // with the typed id under BUNDLE_KEY_CAPTCHA_EMAIL, which that screen uses to
                    // build its image URL.
                    if (fc.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
                        finish();

                        Activity act = LoginControllerDataStore.getLoginCallerActivity(); // from caller info
                        Intent i = new Intent(act, PPLoginCaptcha.class);
                        i.putExtra("BUNDLE_KEY_CAPTCHA_EMAIL", loginId.getEdit().getText().toString());
                        i.putExtra("PREV_ACTIVITY", when);

                        UIHelper.goNextHistory(PPLogin.this, PPLoginCaptcha.class, i);
                    } else if (fc.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                        // Restricted account: the URL from the error parameters is opened while
                        // this screen stays open; with null parameters nothing happens.
                        Map<String, Object> errorParams = fc.getErrorParams();
                        if (errorParams != null) {
                            String url = (String) errorParams.get("url");
                            UIHelper.openUrlUseHistory(PPLogin.this, url);
                        }
                    } else if (fc.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                        finish();

                        // The apps list is stored before the merge confirmation opens; the typed
                        // id, password and the server's nickname go in the intent extras.
                        LoginControllerDataStore.saveMergedApps((String) fc.errorParams.get("apps")); // register info

                        Activity act = LoginControllerDataStore.getLoginCallerActivity(); // from caller info
                        Intent i = new Intent(act, PPMemberMergeConfirm.class);
                        i.putExtra("EMAIL", loginId.getEditVal());
                        i.putExtra("ETC", loginPw.getEditVal());
                        i.putExtra("MEMBER_NAME", fc.errorParams.get("nickname").toString());
                        i.putExtra("PREV_ACTIVITY", when);

                        UIHelper.goNextHistory(PPLogin.this, PPMemberMergeConfirm.class, i);
                    } else if (fc.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
                        PPLog.d("pplus_login", "sleep account");

                        // Dormant account: a confirm dialog shows the server's detail message and,
                        // on confirm, dismisses itself and opens a fixed web page through the
                        // history helper.
                        Dialog dialog = UIHelper.makeConfirmDiag(PPLogin.this, fc.getErrorMessageDetail(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String url = "https://m.pmang.com/?view=user_login&hash=pmangHome";
                                UIHelper.openUrlUseHistory(PPLogin.this, url);
                            }
                        }, R.string.pp_confirm);
                        // An exception thrown while showing the dialog is caught and discarded.
                        try {
                            dialog.show();
                        } catch (Exception e2) {

                        }
                    } else {
                        // Any other API failure code shows the server's detail message; errors
                        // that are not API failures go to the base class error dialog.
                        UIHelper.showAlertDialog(PPLogin.this, fc.getErrorMessageDetail());
                    }
                } else {
                    showErrorDiaglog(e);
                }
            }

        }, loginId.getEditVal(), loginPw.getEditVal(), UIHelper.getSDKVersion()));
    }

    protected boolean checkEditTextField() {
        // Returns true only when both fields are non-empty; otherwise it focuses the field that
        // needs input and shows the alert for that case. Example: id typed and password empty
        // gives 922 with focus on the password; both empty gives 924 with focus on the id.
        int showError = 0;

        if (loginId.getEdit().length() != 0 && loginPw.getEdit().length() != 0) {

        } else if (loginId.getEdit().length() != 0) {
            showError = 922;
            loginPw.requestFocus();
        } else if (loginPw.getEdit().length() != 0) {
            showError = 923;
            loginId.requestFocus();
        } else {
            showError = 924;
            loginId.requestFocus();
        }

        if (showError != 0) {
            UIHelper.showAlertDialog(PPLogin.this, showError);
        }

        if (showError == 0) {
            return true;
        } else {
            return false;
        }
    }

}
