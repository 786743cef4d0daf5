/*
 * Activity that confirms an account merge and then performs the merge login. The "signupMergeOK"
 * extra selects a completion mode or a confirm mode; setWidget and setListener branch on the same
 * flag. In completion mode the confirm button only finishes the flow. In confirm mode it logs in
 * with email and password, or with SNS data when "SNS_MERGE" is present. Every successful path
 * ends in ckAdultAndFinishByInvokingDelegate, which opens adult approval or notifies the delegate.
 * A read-only list shows the merged apps held in LoginControllerDataStore.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.ArrayList;

/**
 * 합혁 확인 창 
 */
public class PPMemberMergeConfirm extends PPWhiteBaseActivity {


  // 기존 회원 merge 를 위한 데이터
  String email, passwd;

  // SNS merge 를 위한 데이터
  String userId, snsMerge, accessToken, refreshToken, offline, provider, providerClientId, authCode, accountSrl;

  /**
   * Shown as a prefix of the first guide line.
   */
  String nickName;
  PPWhiteTitle titleView;
  Button closeBtn, confirmBtn;
  RectangleListView appList;
  PPCommonAdapter<PPGameItem> gameAdapter;

  /**
   * When true, cancelling reopens PPLogin instead of going back through history.
   */
  boolean prevIsCaptcha = false; // 캡차 화면에서 넘어오면 true
  /**
   * Completion mode: no close button is created and the back key is ignored.
   */
  boolean signupMergeOK = false; // 회원 가입 및 합혁 성공 케이스


  @Override
  protected int getContentId() {
    return R.layout.pp_white_member_merge_confirm;
  }

  @Override
  protected int getBottomId() {
    return R.layout.pp_white_footer_agree;
  }

  @Override
  protected void init() {


  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 애니메이션 상쇄
    overridePendingTransition(0, 0);

    Intent intent = getIntent();
    email = intent.getStringExtra("EMAIL");
    // The "ETC" extra holds the password used by both the plain login and the SNS SSO login.
    passwd = intent.getStringExtra("ETC");
    nickName = intent.getStringExtra("MEMBER_NAME");
    prevIsCaptcha = intent.getBooleanExtra("BUNDLE_KEY_FROM_CAPTCHA", false);
    authCode = intent.getStringExtra("AUTH_CODE");
    accountSrl = intent.getStringExtra("SNS_ACCOUNT_SRL");

    snsMerge = intent.getStringExtra("SNS_MERGE");
    // The SNS fields are read only for an SNS merge; otherwise they stay null and confirm takes
    // the email and password path.
    if (snsMerge != null) {
      userId = intent.getStringExtra("SNS_USERID");
      provider = intent.getStringExtra("SNS_PROVIDER");
      providerClientId = intent.getStringExtra("SNS_PROVIDER_CLIENT_ID");
      accessToken = intent.getStringExtra("SNS_ACCESTOKEN");
      refreshToken = intent.getStringExtra("SNS_REFRESHTOKEN");
      offline = intent.getStringExtra("SNS_OFFLINE");
    }
    signupMergeOK = intent.getBooleanExtra("signupMergeOK", false);

    setWidget();
    setListener();

  }

  private void setWidget() {
    titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
    confirmBtn = (Button) findViewById(R.id.pp_btn_agree);

    TextView guide1 = (TextView) findViewById(R.id.pp_merge_confirm_guide1);
    guide1.setText(nickName + " " + getString(R.string.pp_merge_confirm_guide1));

    appList = (RectangleListView) findViewById(R.id.pp_member_merge_confirm_apps);

    // closeBtn is assigned only in confirm mode; setListener branches on the same flag, so
    // closeBtn is only wired when it exists.
    if (signupMergeOK) {
      setWidgetOk();
    } else {
      setWidgetConfirm();
    }

    setAppList();

  }

  /**
   * 등록 완료 상태 문자열 표시
   */
  private void setWidgetOk() {
    setTitle(getString(R.string.pp_signup_ok_title));
    confirmBtn.setText(R.string.pp_complete);
  }

  /**
   * 합혁 확인 상태 문자열 표시
   */
  private void setWidgetConfirm() {
    setTitle(getString(R.string.pp_merge_confirm));
    closeBtn = titleView.getRightButton(getString(R.string.pp_close));
    confirmBtn.setText(R.string.pp_merge_confirm);
  }

  private void setListener() {
    // This must match the branch in setWidget, or the close-button listener would be set on a null
    // field.
    if (signupMergeOK) {
      setListenerOk();
    } else {
      setListenerConfirm();
    }

  }

  private void setListenerOk() {
    confirmBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        ckAdultAndFinishByInvokingDelegate();
      }
    });
  }

  private void setListenerConfirm() {
    closeBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onCancel();
      }
    });

    confirmBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (snsMerge != null) {
          mergeToSnsMember();
        } else {
          mergeToPmangMember();
        }
      }
    });
  }

  private void setAppList() {
    // The adapter subclass hides row arrows; together with the settings below, the list is
    // display-only.
    gameAdapter = new PPGameAdapter(getApplicationContext(), R.layout.pp_row_common_list) {
      @Override
      protected boolean showArrow() {
        return false;
      }
    };
    // The list view height follows the item count instead of scrolling inside the layout.
    gameAdapter.setListViewHeightAutoChange(appList);
    appList.setAdapter(gameAdapter);
    appList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    appList.setClickable(false);
    appList.setFocusable(false);
    appList.setSelected(false);

    ArrayList<App> mergedApps = LoginControllerDataStore.getMergedApps();

    BitmapDrawable defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());

    // A null merged-app list leaves the list empty, with no error.
    if (mergedApps != null)
      for (App app : mergedApps) {
        // Every row starts with the same placeholder icon, sized to the middle profile dimension.
        gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle)));
      }
    gameAdapter.notifyDataSetChanged();
  }



  /**
   * 일반 회원 간 합혁.
   */
  private void mergeToPmangMember() {

    PPLog.d("pplus_login", "mergeToPmangMember()...");
    // The pending request returned by login is handed to showLoading; each callback stops the
    // loading indicator before anything else.
    showLoading(PPCore.getInstance().login(true, new ApiCallbackAdapter<Member>() {
      @Override
      public void onSuccess(Member data) {
        stopLoading();

        // Adult Auth
        ckAdultAndFinishByInvokingDelegate();
        finish();

      }

      @Override
      public void onError(Throwable e) {
        stopLoading();
        showErrorDiaglog(e);
      }
    }, email, passwd, UIHelper.getSDKVersion()));
  }

  /**
   * 소셜 회원과의 합혁.
   */
  private void mergeToSnsMember() {

    PPLog.d("pplus_login", "mergeToSnsMember()... " + snsMerge + ", " + authCode);
    // Only two values are handled. "login" authenticates with the auth code and account serial.
    // "dupemail" sends the password plus provider tokens through loginAndSetSSO. Any other value
    // makes the confirm button do nothing.
    if (snsMerge.equals("login")) {

      // 로그인을 한 후 기존 퍼플 회원에 로그인

      showLoading(PPCore.getInstance().loginByAuthCode(new ApiCallbackAdapter<Member>() {
        @Override
        public void onError(Throwable e) {
          stopLoading();
          // The error is cast so its detail message can be shown in an alert; the screen stays
          // open for a retry.
          ApiFailException err = ((ApiFailException) e);
          UIHelper.showAlertDialog(PPMemberMergeConfirm.this, err.getErrorMessageDetail());
        }

        @Override
        public void onSuccess(Member data) {
          stopLoading();
          // 에러메시지 없이 정상 합혁
          ckAdultAndFinishByInvokingDelegate();
          PPMemberMergeConfirm.this.finish();
        }
      }, YN.Y, authCode, accountSrl, UIHelper.getSDKVersion()));

    } else if (snsMerge.equals("dupemail")) {

      // 로그인을 한 후 기존 퍼플 회원에 로그인
      showLoading(PPCore.getInstance().loginAndSetSSO(new ApiCallbackAdapter<Member>() {
        @Override
        public void onError(Throwable e) {
          stopLoading();
          ApiFailException err = ((ApiFailException) e);
          UIHelper.showAlertDialog(PPMemberMergeConfirm.this, err.getErrorMessageDetail());
        }

        @Override
        public void onSuccess(Member data) {
          stopLoading();
          // 에러메시지 없이 정상 합혁
          ckAdultAndFinishByInvokingDelegate();
          PPMemberMergeConfirm.this.finish();
        }
      }, YN.Y, accountSrl, passwd, provider, providerClientId, accessToken, refreshToken, offline, UIHelper.getSDKVersion()));

    }
  }

  /**
   * 선택 취소할 때.
   */
  protected void onCancel() {

    // Finishing first keeps this screen off the back stack. After a captcha, a new PPLogin gets
    // the same PREV_ACTIVITY. A non-SNS merge goes back through history. An SNS merge without a
    // captcha just closes.
    finish();

    if (prevIsCaptcha) {
      Intent intent = new Intent(getApplicationContext(), PPLogin.class);
      intent.putExtra("PREV_ACTIVITY", getIntent().getStringExtra("PREV_ACTIVITY"));
      startActivity(intent);
    }
    else if (snsMerge == null) {
      UIHelper.goBackHistory(this);
    }
  }

  /**
   * Adult Auth 처리 및 finish() 결과 후.
   */
  private void ckAdultAndFinishByInvokingDelegate() {
    // 현재 액티비티 종료
    finish();

    // Adult Auth 설정 필요
    if (PPCore.getInstance().isRequireAdultAuth()) {
      // Started after finish(), so leaving the approval screen does not return here. Otherwise
      // invokeOnLogin reports the successful login to the delegate.
      startActivity(new Intent(this, PPMemberApprove.class));
    } else {
      // 백 선언자 액티비티에 알려줌
      JSONManager.invokeOnLogin();
    }
  }

  public void onBackPressed() {
    // On the completion screen back is ignored, so the flow can only end through the confirm
    // button.
    if (signupMergeOK) {
      // 가입 완료 화면에서는 뒤로 가기를 무시
    } else {
      onCancel();
    }
  }

  @Override
  protected int getFooterId() {
    return 0;
  }
}
