/*
 * Runs the email and password signup screen. It first asks the core for app info, and only builds
 * the widgets, the terms link and the listeners once that succeeds, so the view fields stay null
 * until then. Typing in the email field checks its format and, when it passes, asks the server
 * whether the address is taken; typing in the password field checks its format the same way, and
 * warnings appear in per-field layouts. The agree button re-checks both fields and the terms
 * checkbox, then calls register with RegisterCallback, which either opens the member merge
 * confirmation or marks policies agreed and continues the member auth flow.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;

public class PPSignup extends PPWhiteBaseActivity {	
	PPEditDropItem email;
	PPEditItem pass;
	TextView emailWarn, passWarn;
	Button agreeBtn;

	/**
	 * Set once app info arrives: false when the publisher equals INT ignoring case (for example
	 * "int" or "INT"), true for any other publisher.
	 */
	private boolean isGMS = true;

	/**
	 * Holds the PREV_ACTIVITY extra of the launching intent and is forwarded unchanged as
	 * PREV_ACTIVITY to the merge confirmation screen.
	 */
	private String when;

	PPWhiteTitle titleView;
	Button prevBtn;
	LinearLayout emailWarnLayout, passWarnLayout;

	CheckBox checkEulaPmang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.d("pplus_login", "onCreate PPSignup");

		// Stops before any layout or network work when the instance check fails.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		when = getIntent().getStringExtra("PREV_ACTIVITY");

		// The layout is built inside this callback, so no widget exists until app info arrives; on
		// error a network toast is shown and the screen closes without ever building its widgets.
		PPCore.getInstance().getAppInfo(new ApiCallbackAdapter<App>() {

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "get app info fail... quit signup");

				Toast.makeText(PPCore.getInstance().getCtx(),
						R.string.pp_error_network_diag, Toast.LENGTH_SHORT)
						.show();
				finish();
			}

			@Override
			public void onSuccess(App app) {
				PPLog.d("pplus_login", "get app info success " + app.getPublisher());

				if (app.getPublisher().equalsIgnoreCase("INT")) {
					isGMS = false;
				} else {
					isGMS = true;
				}

				setLayout();
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PPLog.d("pplus_login", "onWindowFocusChanged");
		
		// Focus can arrive before the app info callback has run setWidget, so the email field may
		// still be unset here; it is looked up directly so the drop-down can still be opened.
		if(email == null) {
			PPLog.d("pplus_login", "email is null??? ");
			email = (PPEditDropItem) findViewById(R.id.pp_signup_email);
		}
		email.showDropDown();
	}
	
	/**
	 * Order matters: setWidget assigns the view fields that setEulaHyperLink and setListener then
	 * use.
	 */
	private void setLayout() {
		setWidget();
		setEulaHyperLink(this);
		setListener();
	}

	private void setWidget() {
		setTitle(Utility.getResourceSafely(this.getResources(), R.string.pp_pmang_signup));
		titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

		email = (PPEditDropItem) findViewById(R.id.pp_signup_email);
		email.getEdit().setInputType(	InputType.TYPE_CLASS_TEXT |  
		InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		pass = (PPEditItem) findViewById(R.id.pp_signup_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod()); // 비밀번호 *표시
		pass.getEdit().setInputType(	InputType.TYPE_CLASS_TEXT |
		InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

		emailWarn = (TextView) findViewById(R.id.pp_signup_email_warn);
		passWarn = (TextView) findViewById(R.id.pp_signup_pass_warn);
		
		agreeBtn = (Button) findViewById(R.id.pp_btn_agree);
		checkEulaPmang = ((CheckBox) findViewById(R.id.pp_checkbox_pmang_eula));

		emailWarnLayout = (LinearLayout) findViewById(R.id.pp_signup_email_warn_layout);
		passWarnLayout = (LinearLayout) findViewById(R.id.pp_signup_pass_warn_layout);

		// 보이기 상태변수에 의해 상태에 따라 조절되기때문에 조절이전 상태를 초기화한다.
		emailWarnLayout.setVisibility(TextView.GONE);
		passWarnLayout.setVisibility(TextView.GONE);
	}
	
	private void setEulaHyperLink(Activity act) {
	    // A final copy is kept so the anonymous click listener can capture the activity.
	    final Activity _act = act;
	    TextView eulaPmang = (TextView)_act.findViewById(R.id.pp_eula_pmang);
	    
	    // The label is wrapped in underline tags and parsed as HTML so it reads as a link; tapping
	    // it opens the terms page through UIHelper with the label and URL resources.
	    eulaPmang.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(_act.getResources(), R.string.pp_eula_pmang))));
        eulaPmang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UIHelper.showEula(_act, new EulaLinkItem(R.string.pp_eula_pmang, R.string.pp_eula_url));
            }
        });	    
	}

	/**
	 * Layout ids handed to the base activity: the signup form as content, the agree footer as
	 * bottom, and 0 for the footer.
	 */
	@Override
	protected int getContentId() {
		return R.layout.pp_white_signup;
	}

	@Override
	protected int getBottomId() {
		return R.layout.pp_white_footer_agree;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	
	private void setListener() {
		// The non-space filter keeps spaces out of the email as it is typed.
		email.getEdit().setFilters(new InputFilter[] {new NonSpaceInputFilter()});
		// This subclass routes the watcher's empty duplicate-check hook to the activity's
		// checkDuplicate, always passing EMAIL whatever mode it receives.
		email.getEdit().addTextChangedListener(new EmailTextWatcher(emailWarnLayout, emailWarn){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
			}
			
			@Override
			public void checkDuplicate(String value, MemberAttribute mode) {
				PPSignup.this.checkDuplicate(value, MemberAttribute.EMAIL);
			}
		});
		email.selectedNextFocus(pass);

		// One listener serves as both text watcher, for the format warning, and editor action
		// listener, where done or enter presses the agree button.
		PasswordListener passListener = new PasswordListener(passWarnLayout, passWarn, agreeBtn);
		pass.getEdit().addTextChangedListener(passListener);

		pass.getEdit().setOnEditorActionListener(passListener);

		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden using the password field's window token before going
				// back.
				UIHelper.hideKeyboard(PPSignup.this, pass.getWindowToken());
				onBackPressed();
			}
		});

		agreeBtn.setOnClickListener(new AgreeBtnListener());
	}

	@Override
	protected void init() {
	}

	@Override
	public void onBackPressed() {
		// The screen finishes first, then UIHelper navigates back; the title's previous button
		// also ends up here.
		finish();
		UIHelper.goBackHistory(PPSignup.this);
	}

	/**
	 * 이메일 중복검사
	 */
	private void checkDuplicate(String value, final MemberAttribute mode) {

		// Handles the server duplicate check. An API failure with a mapped message shows it under
		// the email; a request failure or timeout hides the email warning; any other error shows
		// the layout with whatever text it already holds. On success only AVAILABLE hides the
		// warning, and other results leave the layout as it is.
		ApiCallbackAdapter<MemberAttirbuteDupCheckResult> apiCallback = 
				new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {
			@Override
			public void onError(Throwable e) {
				if(e instanceof ApiFailException) {
					ApiFailException ape = (ApiFailException)e;
					String warning = Utility.getLoginErrorString(PPSignup.this, ape);
					
					if(warning != null){
						if(mode == MemberAttribute.EMAIL) {
							emailWarnLayout.setVisibility(LinearLayout.VISIBLE); 
							emailWarn.setText(warning);
						}
					}
				} else {
					if ((e instanceof RequestFailException) || (e instanceof com.brareno.core.exception.TimeoutException)) { // 인터넷 연결이 없는경우
						emailWarnLayout.setVisibility(LinearLayout.GONE);
					} else {
						emailWarnLayout.setVisibility(LinearLayout.VISIBLE);
					}
				}
			}

			@Override
			public void onSuccess(
					MemberAttirbuteDupCheckResult checkDuplicateResult) {
				switch(mode){
				case EMAIL:
					if (checkDuplicateResult == MemberAttirbuteDupCheckResult.AVAILABLE) {
						emailWarnLayout.setVisibility(LinearLayout.GONE);
						break;
					}
				}
			}
		};

		PPCore.getInstance().checkDuplicate(apiCallback , mode, value.toString());

	}

	// email, passwrod 유효성 검사
	private boolean checkValidity(MemberAttribute type, String editText, LinearLayout layout,
			TextView warn, final int resid) {

		// Fails when the format check fails or when the field's warning layout is already visible,
		// so a duplicate message from the server keeps a well-formed email invalid. The text is
		// replaced with resid only when the layout was hidden, which keeps an existing server
		// message. The layout argument is only read; visibility is set on the field's own layout
		// chosen by type.
		if (!MemberValidator.isValidMemberAttrFormat(type, editText) || layout.getVisibility() == TextView.VISIBLE) {
			if( layout.getVisibility() != TextView.VISIBLE )  {
				warn.setText(resid); // 유효성 검사 실패시 경고
			}
			
			if(type == MemberAttribute.EMAIL){
				emailWarnLayout.setVisibility(LinearLayout.VISIBLE);
			} else if(type == MemberAttribute.PASSWORD){
				passWarnLayout.setVisibility(LinearLayout.VISIBLE);
			}
			
			return false;
		} else {
			return true;
		}
	}

	protected boolean checkEditTextField() {
		// When either field is empty, focus goes to the empty one, or to the email when both are
		// empty, and false is returned; true is returned only when both hold text.
		if (email.getEdit().length() == 0 || pass.getEdit().length() == 0) {
			if (email.getEdit().length() != 0) {
				pass.requestFocus();
			} else if (pass.getEdit().length() != 0) {
				email.requestFocus();
			} else {
				email.requestFocus();
			}
			return false;
		}
		return true;
	}

	/**
	 * Each outcome stops the loading indicator started by the agree button; errors also re-enable
	 * the button that was disabled before register.
	 */
	private final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {
		@Override
		public void onAlreadyRunning() {
			PPSignup.this.stopLoading();
		}

		@Override
		public void onError(Throwable e) {
			PPSignup.this.stopLoading();
			agreeBtn.setEnabled(true);

			if (e instanceof ApiFailException) {
				ApiFailException ape = (ApiFailException) e;

				// Merge required: this screen closes, the apps list from the error params is
				// stored, and the merge confirmation opens, built on the stored caller activity,
				// with the email, the password as ETC, the nickname and the origin.
				if (ape.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
					PPSignup.this.finish();
					LoginControllerDataStore.saveMergedApps((String)ape.errorParams.get("apps"));
					final Activity callerActivity = LoginControllerDataStore.getLoginCallerActivity(); // 로그인 시도한 액티비티

					Intent intent = new Intent(callerActivity, PPMemberMergeConfirm.class);
					intent.putExtra("EMAIL", email.getEditVal());
					intent.putExtra("ETC", pass.getEditVal());
					intent.putExtra("MEMBER_NAME", ape.errorParams.get("nickname").toString());
					intent.putExtra("PREV_ACTIVITY" , when );
					
					UIHelper.goNextHistory(PPSignup.this, PPMemberMergeConfirm.class, intent);

				} else {
					// 그 외 에러
					String loginError = Utility.getLoginErrorString(getApplicationContext(),
							ape);
					// A mapped message is shown in an alert; when there is none, the generic error
					// dialog is used.
					if (loginError != null) {
						UIHelper.showAlertDialog(PPSignup.this, loginError);
					} else {
						showErrorDiaglog(e);
					}
				}
			} else {
				showErrorDiaglog(e);
			}
		}

		@Override
		public void onSuccess(RegisterResult result) {
			PPSignup.this.stopLoading();
			
			// Records the mobile privacy agreement and closes this screen before the next step is
			// chosen.
			Utility.setAgreePolicyMobilePrivacy(true);
			PPSignup.this.finish();

			PPLog.d("pplus_login",
			"member register success!!!, adult_auth:"+PPCore.getInstance().isRequireAdultAuth());

			final Activity callerActivity = LoginControllerDataStore.getLoginCallerActivity(); // 로그인
			// 시도한
			// 액티비티
			ArrayList<App> mergedApps = result.getApps();

			// A non-null apps list means linked apps: they are stored and the merge confirmation
			// starts from the caller activity with signupMergeOK true and the email as
			// MEMBER_NAME. Otherwise all policies are marked agreed and the device as used, and
			// the member auth flow continues.
			if (mergedApps != null) {
				LoginControllerDataStore.saveMergedApps(mergedApps);

				PPLog.d("pplus_login", "result apps : " + mergedApps.toString());

				// 앱 연동이 있는 경우 추가 앱 연동 팝업 안내후 성공
				PPLog.d("pplus_login", "goto MemberMerge...");

				Intent i = new Intent(callerActivity, PPMemberMergeConfirm.class);
				i.putExtra("signupMergeOK", true);
				i.putExtra("MEMBER_NAME", email.getEditVal());
				i.putExtra("PREV_ACTIVITY" , when );
				callerActivity.startActivity(i);
				
			} else {		
				PPLog.d("pplus_login",
				"set local properties - all policy agree & used device...");
				Utility.setAgreeAllPolicy(true);
				Utility.setDeviceUsed(true);
				UIHelper.loginMemberAuthFlow();
			}
		}
	}

	/**
	 * Being static, it only reaches the views passed to its constructor.
	 */
	static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
		LinearLayout passWarnLayout;
		TextView passWarn;
		Button apprvBtn;

		public PasswordListener(LinearLayout passWarnLayout, TextView passWarn, Button approvBtn) {
			this.passWarnLayout = passWarnLayout;
			this.passWarn = passWarn;
			this.apprvBtn = approvBtn;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String check = s.toString();
			// Each edit re-validates the whole text; on failure the fixed wrong-password message
			// is shown.
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, check)) {
				passWarnLayout.setVisibility(LinearLayout.GONE);
			} else {
				passWarnLayout.setVisibility(LinearLayout.VISIBLE);
				passWarn.setText(R.string.pp_pmang_signup_pass_wrong);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The done action, or any event carrying the enter key code, clicks the agree button;
			// returning false leaves the event unconsumed.
			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				apprvBtn.performClick();
			}

			return false;
		}
	}

	/**
	 * The base duplicate-check hook does nothing; the activity's subclass gives it behaviour.
	 */
	static class EmailTextWatcher implements TextWatcher {
		LinearLayout emailWarnLayout;
		TextView emailWarn;

		public EmailTextWatcher(LinearLayout emailWarnLayout, TextView emailWarn) {
			this.emailWarnLayout = emailWarnLayout;
			this.emailWarn = emailWarn;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String check = s.toString();

			// A valid format hides the warning and starts a duplicate check on every edit, so
			// typing while the text stays a valid address sends one server request per change.
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, check)) {
				emailWarnLayout.setVisibility(LinearLayout.GONE);
				checkDuplicate(s.toString(), MemberAttribute.EMAIL);
			} else {
				emailWarnLayout.setVisibility(LinearLayout.VISIBLE);
				emailWarn.setText(R.string.pp_signup_email_wrong);
			}
		}

		public void checkDuplicate(String value, MemberAttribute mode) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}


	private final class AgreeBtnListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			
			// Taps are ignored while a register call is loading.
			if (isLoading()) return;

			// Both checks run as separate statements, so both fields show their warnings at once
			// instead of stopping at the first failure.
			boolean isValidEmail = checkValidity(MemberAttribute.EMAIL, email.getEditVal(),
					emailWarnLayout, emailWarn, R.string.pp_signup_email_wrong);
			boolean isValidPass = checkValidity(MemberAttribute.PASSWORD, pass.getEditVal(), passWarnLayout,
					passWarn, R.string.pp_pmang_signup_pass_wrong);
		
			if (isValidEmail && isValidPass) {
				// An unchecked terms box shows an alert and returns before the button is disabled.
				if(!checkEulaPmang.isChecked()){
					UIHelper.showAlertDialog(PPSignup.this, 941);
					return;
				}
				
				// Stays disabled until RegisterCallback re-enables it on error.
				agreeBtn.setEnabled(false);
				boolean marketing = Utility.isAgreeMobileServiceEula();
				boolean pmangEula = checkEulaPmang.isChecked();
				boolean privacy = Utility.isAgreePrivacyEula();
				
				// Only the terms flag comes from the checkbox; the marketing and privacy flags
				// come from stored utility state. Register's return value is handed to
				// showLoading.
				showLoading(PPCore.getInstance().register(new RegisterCallback(),
						email.getEditVal(), "", pass.getEditVal(), true, marketing, pmangEula, privacy));
			} else {
				// On invalid input, focus moves to an empty field if there is one.
				checkEditTextField();
			}
		}
	}
}
