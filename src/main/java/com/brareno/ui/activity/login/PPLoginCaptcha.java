/*
 * Captcha login screen reached after repeated wrong passwords: it fetches a captcha image for the
 * email passed in the intent, collects the id, password and captcha text, and sends a captcha
 * login request through the core singleton. On success it closes and continues into the post-login
 * member flow. A merge requirement opens the merge confirmation, and a restricted account restarts
 * the plain login screen and opens the restriction URL. Other failures show a message and fetch a
 * new captcha image. The PREV_ACTIVITY value received on entry is forwarded to the merge screen.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPLoginCaptcha extends PPWhiteBaseActivity {

    TextView guideCaptcha;
    Button loginBtn, prevBtn, retryBtn;

    PPEditItem captchaString, loginId, loginPw;
    ImageView ivCaptcha;

    String captchaEmail;
    String captchaImgUrl; // full URL

    private String when;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the activity transition animation for this screen.
        overridePendingTransition(0, 0);

        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        // The screen closes at once unless the static PPImpl.loginAPICalled flag is set.
        if (!PPImpl.loginAPICalled) {
            finish();
            return;
        }

        if (getIntent() != null) {
            captchaEmail = getIntent().getStringExtra("BUNDLE_KEY_CAPTCHA_EMAIL");
        }
        // Unlike the plain login screen, when gets no default here, so a missing extra is
        // forwarded as null.
        when = getIntent().getStringExtra("PREV_ACTIVITY");
        setWidget();
        setListener();
    }

    @Override
    protected void init() {

    }

    private void setWidget() {

        setTitle(getString(R.string.pp_captchar_title));

        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

        guideCaptcha = (TextView) findViewById(R.id.pp_login_captcha_guide);
        // The guide string is parsed as HTML so its markup is rendered in the text view.
        guideCaptcha.setText(Html.fromHtml(getString(R.string.pp_login_guide_captcha)));

        // login 설정
        loginBtn = (Button) findViewById(R.id.pp_btn_login);
        retryBtn = (Button) findViewById(R.id.pp_btn_captcha_refresh);

        loginId = (PPEditItem) findViewById(R.id.pp_login_email);
        loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    loginBtn.performClick();
                }
                return false;
            }
        });
        captchaString = (PPEditItem) findViewById(R.id.pp_captcha_string);

        ivCaptcha = (ImageView) findViewById(R.id.pp_image_captchar); // image regist
        RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        captchaImgUrl = (apiHost == RequestProcessor.ApiHost.DEV ? "http://" : "https://") + apiHost.host
                + (apiHost == RequestProcessor.ApiHost.DEV ? ":" + apiHost.port : "")
                + apiHost.urlPrefix + "/accounts/captcha?email=" + Uri.encode(captchaEmail);

        // image update
        updateCaptcharImage();
    }

    private void setListener() {
        retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateCaptcharImage();
            }
        });

        prevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                login();
            }
        });
    }

    private void updateCaptcharImage() {
        // get image from url
        ImageGetter.getImage(new ImageCallbackAdapter() {
            @Override
            public void onLoad(Bitmap bitmap) {
                ivCaptcha.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Throwable t) {
                // A failed fetch is logged and passed on to the adapter's default handling; the
                // image view is not changed here.
                PPLog.d("pplus_login", "update_captcha_img_error : " + t);
                super.onError(t);
            }
        }, captchaImgUrl, false);
    }

    private void login() {

        // Checks the captcha text first, then the id, then the password, focusing the first empty
        // one and showing its alert code; e.g. everything filled except the password gives 922.
        // The request is sent only when all three are filled.
        int showError = 0;

        if (captchaString.getEdit().length() != 0 && loginId.getEdit().length() != 0 && loginPw.getEdit().length() != 0) {

        } else if (captchaString.getEdit().length() == 0) {
            captchaString.requestFocus();
            showError = 932;
        } else if (loginId.getEdit().length() == 0) {
            loginId.requestFocus();
            showError = 923;
        } else if (loginPw.getEdit().length() == 0) {
            loginPw.requestFocus();
            showError = 922;
        }

        if (showError != 0) {
            UIHelper.showAlertDialog(PPLoginCaptcha.this, showError);
        } else {
            processLogin();
        }
    }

    public void processLogin() {
        // Taps are ignored while a request is still loading.
        if (isLoading()) {
            return;
        }
        // Sends the id, password and typed captcha text; showLoading receives the call's return
        // value, and each callback path stops loading first.
        showLoading(PPCore.getInstance().captchaLogin(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member member) {
                stopLoading();
                finish();
                UIHelper.loginMemberAuthFlow();
            }

            @Override
            public void onError(Throwable e) {
                stopLoading();
                if (e instanceof ApiFailException) {
                    ApiFailException fc = (ApiFailException) e;
                    // Merge required: this matches the plain login screen, with
                    // BUNDLE_KEY_FROM_CAPTCHA set to true in the merge intent as well.
                    if (fc.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                        finish();

                        LoginControllerDataStore.saveMergedApps((String) fc.errorParams.get("apps"));

                        Activity act = LoginControllerDataStore.getLoginCallerActivity(); // from caller info
                        Intent i = new Intent(act, PPMemberMergeConfirm.class);
                        i.putExtra("EMAIL", loginId.getEditVal());
                        i.putExtra("ETC", loginPw.getEditVal());
                        i.putExtra("MEMBER_NAME", fc.errorParams.get("nickname").toString());
                        i.putExtra("BUNDLE_KEY_FROM_CAPTCHA", true);
                        i.putExtra("PREV_ACTIVITY", when);

                        UIHelper.goNextHistory(PPLoginCaptcha.this, PPMemberMergeConfirm.class, i);
                    } else if (fc.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                        // Restricted account with parameters: this screen closes, the plain login
                        // screen starts as a new task from the core context with only those
                        // auto-login and cancel-callback extras that are present, and the
                        // restriction URL opens. With null parameters nothing happens and this
                        // screen stays open.
                        Map<String, Object> errorParams = fc.getErrorParams();
                        if (errorParams != null) {
                            finish();

                            Activity act = LoginControllerDataStore.getLoginCallerActivity(); // from caller info
                            Intent i = new Intent(act, PPLogin.class);

                            if (getIntent() != null && getIntent().getStringExtra("show_auto_login_btn") != null) {
                                i.putExtra("show_auto_login_btn", getIntent().getStringExtra("show_auto_login_btn"));
                            }
                            if (getIntent() != null && getIntent().getStringExtra("auto_login_error_str") != null) {
                                i.putExtra("auto_login_error_str", getIntent().getStringExtra("auto_login_error_str"));
                            }
                            if (getIntent() != null && getIntent().getStringExtra("must_login_user_cancel_callback") != null) {
                                i.putExtra("must_login_user_cancel_callback", getIntent().getStringExtra("must_login_user_cancel_callback"));
                            }

                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PPCore.getInstance().getCtx().startActivity(i);

                            String url = (String) errorParams.get("url");
                            UIHelper.openUrl(PPLoginCaptcha.this, url);
                        }
                    } else {
                        // Any other failure shows a message and reloads the captcha image before
                        // the user retries.
                        UIHelper.showAlertDialog(PPLoginCaptcha.this, fc.getErrorMessageDetail());
                        updateCaptcharImage();
                    }
                } else {
                    showErrorDiaglog(e);
                    updateCaptcharImage();
                }
            }
        }, loginId.getEditVal(), loginPw.getEditVal(), captchaString.getEdit().getText().toString(), UIHelper.getSDKVersion()));
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_login_captcha;
    }

    @Override
    public void onBackPressed() {
        // Closes and goes back through the history helper; unlike the plain login screen it never
        // reports a cancellation.
        finish();
        UIHelper.goBackHistory(this);
    }

	@Override
	protected int getBottomId() {
		return 0;
	}

    @Override
    protected int getFooterId() {
        return 0;
    }
}
