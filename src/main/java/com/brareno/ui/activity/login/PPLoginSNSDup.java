/*
 * Collects the password for an existing member whose email matches an SNS sign-in, then logs in
 * with that password plus the SNS tokens from the launching intent. onCreate reads the intent
 * extras first, because the widgets show the user id and a guide text built from the provider. The
 * listeners are wired last. The login button, or Done/Enter on the password field, runs login,
 * which checks that a password was typed and then calls processLogin. Its callback either finishes
 * into the member auth flow, hands the same SNS extras to the merge confirmation screen, or shows
 * an error.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPLoginSNSDup extends PPWhiteBaseActivity {

	PPWhiteTitle titleView;
	/**
	 * Set from the "login_mode" extra, defaulting to false when the extra is absent.
	 */
	boolean sso_mode = false;

	Button prevBtn;
	Button loginBtn;

	TextView guideText2;
	TextView loginId;
	PPEditItem loginPw;

	TextView tvFindPw;

	/**
	 * Copied from the launching intent's extras in getIntentData; the SNS values go to
	 * loginAndSetSSO and are forwarded unchanged to the merge screen.
	 */
	private String type;
	private String when;
	private String accountSrl;
	private String userId;
	private String provider;
	private String providerClientId;
	private String accessToken;
	private String refreshToken;
	private String offline;

	/**
	 * Placeholder word that changeGuideText replaces in guide strings; it is passed to replaceAll,
	 * so it is read as a regular expression, which for these plain letters matches the word as
	 * written.
	 */
	final String PTOKEN = "provider";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getIntentData();
		setWidget();
		setListener();
	}

	private void setWidget() {
		setTitle(getString(R.string.pp_pmang_login));
		titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);

		// 이전버튼 으로 변경 처리
		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

		loginBtn = (Button) findViewById(R.id.pp_btn_login);

		guideText2 = (TextView) findViewById(R.id.pp_sns_duplication_guide2);
		// Depends on provider already being set, which is why getIntentData must run before
		// setWidget.
		guideText2.setText(changeGuideText(this.provider, getString(R.string.pp_sns_duplication_guide2)));
		loginId = (TextView) findViewById(R.id.pp_login_email);
		loginId.setText(userId);
		loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
		// Masking comes from the transformation method, while the no-suggestions flag asks the
		// keyboard not to offer completions for the password.
		loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
		loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or a hardware Enter reuses the login button's handler; returning false
				// still lets the default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick();
				}
				return false;
			}
		});

		tvFindPw = (TextView) findViewById(R.id.pp_find_pw);
	}

	private void setListener() {
		tvFindPw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The reset page address is a string resource followed by a from=ppsdk marker and
				// the device language as lang.
				String url = getApplicationContext().getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang="
						+ PPDeviceUtil.getDeviceLanguage();
				UIHelper.openUrlUseHistory(PPLoginSNSDup.this, url);
			}
		});

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Swaps every "provider" in guideStr for the Facebook display name when provider equals
	 * SnsService.facebook's name, and for the Google name for any other value.
	 */
	private String changeGuideText(String provider, String guideStr) {

		if (provider.equals(SnsService.facebook.name())) {
			guideStr = guideStr.replaceAll(PTOKEN, getString(R.string.pp_sns_provider_fb));
		} else {
			guideStr = guideStr.replaceAll(PTOKEN, getString(R.string.pp_sns_provider_google));
		}

		return guideStr;
	}

	private void getIntentData() {

		Intent intent = getIntent();

		sso_mode = intent.getBooleanExtra("login_mode", false);

		type = intent.getStringExtra("SNS_LOGIN_TYPE");
		when = intent.getStringExtra("PREV_ACTIVITY");

		accountSrl = intent.getStringExtra("SNS_ACCOUNT_SRL");
		userId = intent.getStringExtra("SNS_USERID");
		provider = intent.getStringExtra("SNS_PROVIDER");
		providerClientId = intent.getStringExtra("SNS_PROVIDER_CLIENT_ID");
		accessToken = intent.getStringExtra("SNS_ACCESTOKEN");
		refreshToken = intent.getStringExtra("SNS_REFRESHTOKEN");
		offline = intent.getStringExtra("SNS_OFFLINE");

		// A missing or empty provider extra falls back to Facebook, so changeGuideText and the
		// login call get a non-null provider.
		if (provider == null || provider.length() == 0) {
			provider = com.brareno.core.model.SnsService.facebook.name();
		}
	}

	private void login() {
		// An empty password shows the alert with id 922 and sends nothing to the server.
		if (loginPw.getEdit().length() != 0) {
			processLogin();
		} else {
			UIHelper.showAlertDialog(this, 922);
		}
	}

	public void processLogin() {
		// Repeat taps are ignored while a request is running; showLoading receives whatever
		// loginAndSetSSO returns.
		if (isLoading()) {
			return;
		}
		showLoading(PPCore.getInstance().loginAndSetSSO(new ApiCallbackAdapter<Member>() {
			@Override
			public void onError(final Throwable e) {
				stopLoading();
				if (e instanceof ApiFailException) {
					final ApiFailException fail = (ApiFailException) e;
					// For a restricted abuse account, opens the page given in the error's "url"
					// parameter, and only when parameters were sent.
					if (fail.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
						Map<String, Object> params = fail.getErrorParams();
						if (params != null) {
							String urlPage = (String) params.get("url");
							UIHelper.openUrlUseHistory(PPLoginSNSDup.this, urlPage);
						}

					} else if (fail.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
						PPLog.d("pplus_login", "Duplicate Email - Receive Merge Exception");

						// This screen closes before the merge screen opens. The intent is built
						// from the login caller activity kept by LoginControllerDataStore, not
						// from this one, and it carries the SNS extras, the typed password as ETC
						// and the server's nickname.
						finish();

						LoginControllerDataStore.saveMergedApps((String) fail.errorParams.get("apps"));
						Activity mActivity = LoginControllerDataStore.getLoginCallerActivity();
						Intent intent = new Intent(mActivity, PPMemberMergeConfirm.class);
						intent.putExtra("SNS_MERGE", "dupemail");
						intent.putExtra("SNS_ACCOUNT_SRL", accountSrl);
						intent.putExtra("SNS_USERID", userId);
						intent.putExtra("SNS_PROVIDER", provider);
						intent.putExtra("SNS_PROVIDER_CLIENT_ID", providerClientId);
						intent.putExtra("SNS_ACCESTOKEN", accessToken);
						intent.putExtra("SNS_REFRESHTOKEN", refreshToken);
						intent.putExtra("SNS_OFFLINE", offline);
						intent.putExtra("ETC", loginPw.getEditVal());
						intent.putExtra("MEMBER_NAME", fail.errorParams.get("nickname").toString());
						intent.putExtra("PREV_ACTIVITY", when);
						UIHelper.goNextHistory(PPLoginSNSDup.this, PPMemberMergeConfirm.class, intent);

					} else {
						UIHelper.showAlertDialog(PPLoginSNSDup.this, fail.getErrorMessageDetail());
					}
				} else {
					showErrorDiaglog(e);
				}
			}

			@Override
			public void onSuccess(Member item) {
				stopLoading();
				finish();
				UIHelper.loginMemberAuthFlow();
				// The success dialog follows the start of the auth flow, with the provider name
				// substituted into the success message.
				UIHelper.showAlertDialog(PPLoginSNSDup.this, changeGuideText(provider, getString(R.string.pp_sns_oauth_success)));

			}
		}, YN.N, accountSrl, loginPw.getEditVal(), provider, providerClientId, accessToken, refreshToken, offline,
				UIHelper.getSDKVersion()));
	}

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_login_sns_dup;
	}

	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	public void onBackPressed() {
		// finish runs first in every case. A "merge" origin only closes. "welcome" reopens
		// PPWelcome, and any other value reopens PPLogin, with must_login_user_cancel_callback set
		// to "true".
		finish();

		if (when.equals("merge")) {
			return;
		} else {
			try {
				Intent intent;

				Class<?> cls;
				if (when.equals("welcome")) {
					cls = Class.forName("com.brareno.ui.activity.login.PPWelcome");
				} else {
					cls = Class.forName("com.brareno.ui.activity.login.PPLogin");
				}
				intent = new Intent(this, cls);
				intent.putExtra("must_login_user_cancel_callback", "true");
				startActivity(intent);

			} catch (ClassNotFoundException e) {
				PPLog.e("pplus_login", " error : " + e + "\n" + e.getStackTrace());
				// When the class lookup fails, the cancel is reported through JSONManager's
				// login-fail-by-cancel callback instead.
				JSONManager.invokeOnLoginFailByCancel();
			}
		}
	}
}
