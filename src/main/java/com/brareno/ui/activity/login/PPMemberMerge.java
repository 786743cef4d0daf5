/*
 * Activity that asks the user, in the middle of an account merge, either to log in to an existing
 * member or to sign up as a new one. onCreate checks the instance and intent, then reads the
 * AuthInfo from the "merge_auth_info" extra. It records the caller activity and the current member
 * id in LoginControllerDataStore. The login button picks the next screen from that AuthInfo.
 * onActivityResult compares the stored member id with the current login to decide whether the
 * merge succeeded. An adult-approval result instead triggers a fresh AuthInfo fetch and the same
 * routing.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

/**
 * 사용자에게 퍼플 회원 선택을 요구. (로그인 or 새 가입)
 */
public class PPMemberMerge extends PPWhiteBaseActivity {
  public static final String LOG_TAG = "pplus_temp";

  // when 요청 구분
  final String when = "merge";

  /**
   * Request code shared by the login, signup and exceeded screens, so all three results go through
   * the same member-id comparison in onActivityResult.
   */
  private static int ACTIVITY_POPUP_LOGIN = 123;
  /**
   * Request code for the adult-approval screen; its result re-fetches AuthInfo instead of
   * comparing member ids.
   */
  private static int ACTIVITY_POPUP_MEMBER_APPROVE = 125;


  PPWhiteTitle titleView;
  Button loginBtn;
  Button anonyLoginBtn;
  Button closeBtn;

  private boolean allowAnonymousSignup = false;
  /**
   * Set only when PREV_ACTIVITY is "apicall"; it makes onBackPressed report a cancelled login
   * through JSONManager.
   */
  private boolean backToGame = false;

  /**
   * Read from the intent in onCreate; processLogin dereferences it, so the launching intent must
   * carry "merge_auth_info" for the login button to work.
   */
  private AuthInfo mAuthInfo = null;

  private int requestCode = 0;

  @Override
  protected int getContentId() {
    return R.layout.pp_white_welcome;
  }

  @Override
  protected void init() {

  }

  @Override
  protected int getBottomId() {
    return 0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Returning here skips setWidget and setListener, so no buttons are wired on a finished
    // activity.
    if (!Utility.checkValidInstance(true)) {
      finish();
      return;
    }
    if (getIntent() == null) { // 만약 data 가 없으면 stop
      finish();
      return;
    }

    allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();

    mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");
    requestCode = ACTIVITY_POPUP_LOGIN;

    // 이전 액티비티 정보가 있으면 호출자 액티비티를 저장, API 호출에서 왔으면 게임으로 복귀
    String prevActivity = getIntent().getStringExtra("PREV_ACTIVITY");
    if (prevActivity != null) {
      if (prevActivity.equals("apicall")) {
        backToGame = true;
      }

      // The caller is saved for any PREV_ACTIVITY value, not just "apicall".
      LoginControllerDataStore.saveLoginCallerActivity(this);
    }

    // 로그인 결과와 비교하기 위해 현재 아이디를 저장
    LoginControllerDataStore.setMemberSettingBeforeMemberId(PPCore.getInstance().getLoginMember().getMemberId());

    setWidget();
    setListener();

  }

  private void setWidget() {
    // 타이틀 문자열 설정
    setTitle(getString(R.string.pp_welcome_pmang_1));
    loginBtn = (Button) findViewById(R.id.pp_btn_login); // 기존 퍼플회원 로그인
    anonyLoginBtn = (Button) findViewById(R.id.pp_btn_anony_login); // 신규 회원 가입

    // 합병바 문자열 처리
    setTitle(getString(R.string.pp_welcome_pmang_merge));

    loginBtn.setText(R.string.pp_btn_login_no_signup);
    anonyLoginBtn.setText(R.string.pp_btn_simple_signup);

    TextView guide_1st = (TextView) findViewById(R.id.pp_login_welcome_text);
    if (guide_1st != null) {
      guide_1st.setText(R.string.pp_login_guide_welcome_merge);
    }

    // 버튼 설정
    titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
    // The close button belongs to the title view, not the layout buttons, and is routed through
    // onBackPressed.
    closeBtn = titleView.getRightButton(getString(R.string.pp_close));
  }

  /**
   * Checks are ordered: adult auth wins first, then an empty id list string opens the plain login,
   * else the exceeded screen. Example: requireAdultAuth false and list "" opens PPLogin with the
   * "merge" marker and the AuthInfo.
   */
  private void processLogin() {

    // Pmangid 로그인
    if (mAuthInfo.getRequireAdultAuth()) { // 성인 인증이 필요한 상태

      Intent intent = new Intent(this, PPMemberApprove.class);
      intent.putExtra("state", "pmangid");

      startActivityForResult(intent, ACTIVITY_POPUP_MEMBER_APPROVE);

    } else if (mAuthInfo.getPmangidListStr().length() == 0) { // 다른 퍼플 회원 정보가 없음

      Intent intent = new Intent(this, PPLogin.class);
      intent.putExtra("PREV_ACTIVITY", when); // 로그인창 요청 구분
      intent.putExtra("merge_auth_info", mAuthInfo);

      startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);

    } else { // 기가입자 초과

      Intent intent = new Intent(this, PPMemberApproveExceeded.class);
      intent.putExtra("back_key_enable", "true");
      intent.putExtra("merge_auth_info", mAuthInfo);

      startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
    }

  }

  /**
   * Uses ACTIVITY_POPUP_LOGIN, so a signup is judged by the same member-id check as a login.
   */
  private void processSignup() {
     Intent intent = new Intent(this, PPSignup.class);
     intent.putExtra("PREV_ACTIVITY", when); // 회원 가입 요청
     startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
     
  }

  private void setListener() {
    loginBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        processLogin();
      }
    });

    anonyLoginBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        processSignup();
      }
    });

    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  private void closeApp() {
    // 앱 종료
    moveTaskToBack(true);
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * The activity finishes first, then the game is told of the cancel only when it came from an API
   * call.
   */
  public void onBackPressed() {
    // 현재 액티비티 종료
    finish();

    // 백 선언자 액티비티에 알려줌
    if (backToGame == true) {
      JSONManager.invokeOnLoginFailByCancel();
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);

    if (requestCode == ACTIVITY_POPUP_LOGIN) {
      // 로그인 단계에서는 로그인 여부를 확인
      boolean isChanged = false;
      long prevMemberId = LoginControllerDataStore.getMemberSettingBeforeMemberId(); // 이전 member id
      long memberId = PPCore.getInstance().getLoginMember().getMemberId(); // 현재 member id
      PPLog.d("pplus", "before:" + prevMemberId + ",current:" + memberId + ", anonymous:"
          + PPCore.getInstance().getLoginMember().getAnonymousYn().toString());
      // Example: stored id 100 and current id 200 sets isChanged; stored and current both 100 with
      // anonymous Y leaves it false.
      if (prevMemberId != memberId) { // 다른 아이디로 변경됨
        isChanged = true;
      }
      // A non-anonymous login counts as success even when the member id did not change.
      if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N)
        isChanged = true;
      // With no change, the activity stays open and sets no result, so the user can choose again.
      if (isChanged) {
        setResult(android.app.Activity.RESULT_OK);
        finish();
      }
    } else if (requestCode == ACTIVITY_POPUP_MEMBER_APPROVE) { // 연령제한 설정 이동에따른 결과, 역시 결과값을 받아와서 바로 처리

      PPLog.d("pplus", "data is " + data);
      if (data != null) {
        PPLog.d("pplus", "member approve result : "
            + data.getBooleanExtra("member_approve_result", false));
        PPLog.d("pplus", "result receive data : " + data.getStringExtra("pmangId"));

        // The fetched AuthInfo replaces mAuthInfo only for this routing. The branches mirror
        // processLogin without the adult step.
        PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
          @Override
          public void onError(Throwable e) {
            PPLog.d("pplus", "require auth info onError : " + e);
            showErrorDiaglog(e);

          }

          @Override
          public void onSuccess(AuthInfo data) {
            PPLog.d("pplus", "require auth info onSuccess : " + data.toString());

            // Still requiring adult auth is only logged; no screen opens and this activity stays.
            if (data.getRequireAdultAuth()) {
              // 이미 요청했는데 또...
              PPLog.d("pplus", "already requireAdultAuth... abnormal error...");

            } else if (data.getPmangidListStr().length() == 0) { // 다른 퍼플 회원 정보가 없음

              Intent intent = new Intent(PPMemberMerge.this, PPLogin.class);
              intent.putExtra("PREV_ACTIVITY", when); // 로그인창 요청 구분
              intent.putExtra("merge_auth_info", data);

              // The follow-up screens use ACTIVITY_POPUP_LOGIN, so their results return to the
              // member-id check above.
              startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);
            } else { // 기가입자 초과

              Intent intent = new Intent(PPMemberMerge.this, PPMemberApproveExceeded.class);
              intent.putExtra("back_key_enable", "true");
              intent.putExtra("merge_auth_info", data);

              startActivityForResult(intent, ACTIVITY_POPUP_LOGIN);

            }

          }
        });


      } else { // null 일때는 유저가 취소한 케이스일 수 있음
        PPLog.d("pplus", "data is null... user cancel???");
        PPLog.d("pplus", "MemberApprove user cancel");
        // A null result is treated as a cancel; the activity closes without setting a result.
        finish();
      }
    } else { // 등록되지 않은 콜백 요청 처리
      // Request codes other than the two above are passed to the base class.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected int getFooterId() {
    return 0;
  }
}
