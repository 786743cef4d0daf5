/*
 * Shows the welcome screen that leads into login or signup. On create it reads from the core
 * whether anonymous signup is allowed; when it is not, the two buttons and the guide text are
 * relabelled for login and simple signup. Each button finishes this screen, then opens login,
 * starts an anonymous auto login, or opens PPSignup, passing "welcome" as PREV_ACTIVITY. Back asks
 * for confirmation and then ends the process.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPWelcome extends PPWhiteBaseActivity {
	public static final String LOG_TAG = "pplus_temp";
	
	PPWhiteTitle titleView;

	Button loginBtn;
	Button anonyLoginBtn;
	
	final String when = "welcome";
	
	private boolean allowAnonymousSignup = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0); // 에니메이션 효과 삭제

		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		
		// Read once before setWidget and setListener, since both branch on it.
		allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();

		setWidget(); // 위젯들을 연결 및 초기설정 해주는 함수
		setListener(); // 이벤트 리스너 설정 함수
	}

	private void setWidget() {
		setTitle(getString(R.string.pp_welcome_pmang_1));

		loginBtn = (Button) findViewById(R.id.pp_btn_login);
		anonyLoginBtn = (Button) findViewById(R.id.pp_btn_anony_login);
		
		// When anonymous signup is allowed, the layout's own labels stay unchanged.
		if( allowAnonymousSignup == false	){
			loginBtn.setText(R.string.pp_btn_login);
			anonyLoginBtn.setText(R.string.pp_btn_simple_signup);
			TextView description = (TextView) findViewById(R.id.pp_login_welcome_text);
			if(description != null){
				description.setText(R.string.pp_login_guide_welcome_no_anonymous);
			}
		}
	}

	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PPWelcome.this.finish();

				// 로그인 시도한 액티비티
				final Activity callerActivity = LoginControllerDataStore.getLoginCallerActivity();

				Intent i = new Intent(callerActivity, PPLogin.class);
				i.putExtra("PREV_ACTIVITY" , when );
				
				UIHelper.goNextHistory(PPWelcome.this, PPLogin.class, i);
			}
		});
		
		anonyLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PPWelcome.this.finish();

				// 로그인 시도한 액티비티
				final Activity callerActivity = LoginControllerDataStore.getLoginCallerActivity();

				// Anonymous signup allowed: auto login through the UI singleton with the caller
				// activity; otherwise the signup screen opens with this screen as origin.
				if(allowAnonymousSignup){
					((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(callerActivity);
					
				}else{
					Intent i = new Intent(callerActivity, PPSignup.class);
					i.putExtra("PREV_ACTIVITY" , when );
									
					UIHelper.goNextHistory(PPWelcome.this, PPSignup.class , i);
				}
			}
		});
	}

	@Override
	protected void init() {
	}
	
	/**
	 * Sends the task to the background, then kills this process.
	 */
	private void closeApp() {
        moveTaskToBack(true); // 태스크를 백그라운드로 이동
        android.os.Process.killProcess(android.os.Process.myPid());  //현재 작업중인 프로세스 찾아서 강제 종료	
	}
	
	@Override
	public void onBackPressed() {
		UIHelper.makeConfirmDiag(this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int button) {
				// Only the positive button closes the app; other buttons do nothing here.
				if (button == DialogInterface.BUTTON_POSITIVE) {
					closeApp();
				}
			}
		},R.string.pp_exit).show();
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_welcome;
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
