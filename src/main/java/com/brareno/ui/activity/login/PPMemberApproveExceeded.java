/*
 * Shows the ids from an AuthInfo in a dropdown and logs in with the chosen id and its password.
 * getIntentData unpacks the AuthInfo passed as "merge_auth_info" into the id list, limit flag,
 * limit count and token. The widgets and listeners are then built from those fields, so the call
 * order in onCreate matters. With the limit flag set, the id field is disabled and the signup link
 * does nothing; otherwise signup opens PPSignup with the same AuthInfo. A login result enters the
 * member auth flow, opens the merge confirmation screen or shows an error, and the back key works
 * only when the launching intent enabled it.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPMemberApproveExceeded extends PPWhiteBaseActivity {

	PPWhiteTitle titleView;

	Button prevBtn;

	PPEditDropItem loginId;
	PPEditItem loginPw;
	Button loginBtn;

	TextView guideText;

	LinearLayout btnResetPw;
	TextView tvSignup;

	private String when;
	/**
	 * Stays empty until the login button is pressed; while it is empty, every window focus gain
	 * reopens the id dropdown.
	 */
	private String selectedId = "";

	private String passToken;
	private String[] exceededIds;
	private String exceededIdstr;
	private int exceededCount;
	private boolean isExceeded;
	/**
	 * True only when the "back_key_enable" extra is exactly "true"; it controls both the title's
	 * previous button and whether back does anything.
	 */
	private boolean backKeyEnable;

	// merge
	private AuthInfo mAuthInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		PPLog.d("pplus_approve", "onCreate PPMemberApproveExceeded");

		when = getIntent().getStringExtra("PREV_ACTIVITY");

		getIntentData();
		setWidget();
		setListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The dropdown is shown on focus rather than in onCreate, after the keyboard is hidden so
		// it does not cover the list. Once login stores a non-empty id, regaining focus no longer
		// pops the list.
		if (selectedId.length() == 0) {
			UIHelper.hideKeyboard(getApplicationContext(), loginId.getWindowToken());
			loginId.showDropDown();
		}
	}

	private void getIntentData() {

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}

		// merge
		mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");

		// The list becomes an array that feeds both the ArrayAdapter and the guide count;
		// exceededIdstr is used here only in the log line.
		exceededIds = mAuthInfo.getPmangidList().toArray(new String[]{});
		exceededIdstr = mAuthInfo.getPmangidListStr();
		isExceeded = mAuthInfo.getPmangidLimit();
		exceededCount = mAuthInfo.getLimitCount();
		passToken = mAuthInfo.token();

		String bKeyEnable = intent.getStringExtra("back_key_enable");

		// Any value other than the exact string "true", including a missing extra, disables the
		// back key.
		if (bKeyEnable != null && bKeyEnable.equals("true")) {
			backKeyEnable = true;
		} else {
			backKeyEnable = false;
		}

		PPLog.d("pplus_approve", "exceeded:" + isExceeded + ", IDs:" + exceededIdstr + ", backKey:" + bKeyEnable
				+ ", exceededCount:" + exceededCount);
	}

	private void setWidget() {
		setTitle(getString(R.string.pp_pmang_existid_login));

		if (backKeyEnable == true) {
			// back key 사용 가능
			// 이전버튼 으로 변경 처리
			titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
			prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
		}

		loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
		// With the limit flag set, the id field is disabled and the keyboard hidden; otherwise the
		// field takes typed email-style input.
		if (isExceeded == true) {
			loginId.setDisable();
			hideKeyboard();
		} else {
			loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}

		loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
		loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
		loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick();
				}
				return false;
			}
		});

		loginBtn = (Button) findViewById(R.id.pp_btn_login);

		guideText = (TextView) findViewById(R.id.pp_approve_exceeded_guide1);
		// Replaces the literal "n개" with a count: the first guide uses the number of listed ids,
		// so three ids give "3개", and the second guide uses the limit count from AuthInfo.
		String guide = getString(R.string.pp_approve_exceeded_guide1).replace("n개", exceededIds.length + "개");
		guideText.setText(guide);

		guide = getString(R.string.pp_approve_exceeded_guide1_1).replace("n개", exceededCount + "개");
		((TextView) findViewById(R.id.pp_approve_exceeded_guide1_1)).setText(guide);

		btnResetPw = (LinearLayout) findViewById(R.id.pp_btn_reset_passwd);

		tvSignup = (TextView) findViewById(R.id.pp_signup);
		if (isExceeded == true) {
			tvSignup.setTextAppearance(this, R.style.pp_text_btn_disable);
		}
	}

	private void setListener() {

		// The arrow icon and adapter are set only when there are ids to offer; an empty list
		// leaves the field without suggestions.
		if (exceededIds.length > 0) {
			PPLog.d("pplus_approve", exceededIds.toString());
			loginId.getIconArrow().setVisibility(View.VISIBLE);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pp_dropdown_list, exceededIds);

			loginId.getAutoCompleteTextView().setAdapter(adapter);
		}

		tvSignup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signup works only below the limit. It closes this screen and passes along the
				// AuthInfo and the back-key setting as a "true"/"false" string, the form
				// getIntentData reads back.
				if (isExceeded == false) {
					finish();
					// merge
					Intent intent = new Intent(PPMemberApproveExceeded.this, PPSignup.class);
					intent.putExtra("merge_auth_info", mAuthInfo);
					intent.putExtra("back_key_enable", backKeyEnable ? "true" : "false");
					UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPSignup.class, intent);
				}
			}
		});

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the field's value here stops onWindowFocusChanged from reopening the
				// dropdown, unless the field was empty.
				selectedId = loginId.getEditVal();
				login();
			}
		});
		if (backKeyEnable == true) {
			prevBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void login() {
		if (loginPw.getEdit().length() != 0) {
			processLogin();
		} else {
			UIHelper.showAlertDialog(this, 922);
		}
	}

	public void processLogin() {
		if (isLoading()) {
			return;
		}
		// The request sends whatever id is in the field, whether picked from the list or typed,
		// together with the password.
		showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {
			@Override
			public void onError(Throwable e) {
				stopLoading();
				if (e instanceof ApiFailException) {
					final ApiFailException fail = (ApiFailException) e;
					if (fail.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
						Map<String, Object> params = fail.getErrorParams();
						if (params != null) {
							String urlPage = (String) params.get("url");
							UIHelper.openUrlUseHistory(PPMemberApproveExceeded.this, urlPage);
						}
					} else if (fail.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
						// Same hand-off as on the SNS duplicate screen, except that the merge
						// screen gets the typed id as EMAIL instead of SNS tokens.
						finish();
						LoginControllerDataStore.saveMergedApps((String) fail.errorParams.get("apps"));
						Activity mActivity = LoginControllerDataStore.getLoginCallerActivity();
						Intent intent = new Intent(mActivity, PPMemberMergeConfirm.class);
						intent.putExtra("EMAIL", loginId.getEditVal());
						intent.putExtra("ETC", loginPw.getEditVal());
						intent.putExtra("MEMBER_NAME", fail.errorParams.get("nickname").toString());
						intent.putExtra("PREV_ACTIVITY", when);
						UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPMemberMergeConfirm.class, intent);

					} else {
						UIHelper.showAlertDialog(PPMemberApproveExceeded.this, fail.getErrorMessageDetail());
					}
				} else {
					showErrorDiaglog(e);
				}
			}

			@Override
			public void onSuccess(Member item) {
				stopLoading();
				finish();
				PPLog.d("pplus_approve", "next flow - RequirePolicyFlow");
				UIHelper.loginMemberAuthFlow();
			}
		}, loginId.getEditVal(), loginPw.getEditVal(), UIHelper.getSDKVersion()));
	}

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_login_approve_exceeded;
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
		// Without the back_key_enable extra, back presses are ignored entirely.
		if (backKeyEnable == true) {
			super.onBackPressed();
		}
	}

	/**
	 * Turns a bracketed list string into ids: "[a, b]" becomes {"a", "b"}. An input of "[]" yields
	 * a single empty string, because splitting "" returns one element.
	 */
	private String[] parseExceededIds(String src) {
		src = src.replace("[", "").replace("]", "").replace(", ", ",");

		return src.split(",");
	}
}
