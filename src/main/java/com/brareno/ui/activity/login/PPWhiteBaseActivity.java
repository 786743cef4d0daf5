/*
 * Builds a shared frame for login-style screens. onCreate first runs the subclass's init(), where
 * it may call setWebViewLayout to swap the layout and drop the lower areas. It then sets the
 * content view, inflates the subclass's content, bottom and footer layouts into fixed containers
 * and applies the global font to each. A loading dialog is tied to an AsyncTask so that cancelling
 * the dialog cancels the task. gotoError sends failures back to the game when the token has
 * expired, and to an error screen otherwise.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * PP Base 액티비티.
 */
public abstract class PPWhiteBaseActivity extends PPBaseActivity {

  /**
   * Passed to setContentView; only setWebViewLayout replaces the default, and only when it is
   * called inside init().
   */
  protected int layoutId;

  protected LinearLayout baseLayout;

  /**
   * 타이틀
   */
  protected PPWhiteTitle titleView;

  /**
   * 컨텐츠
   */
  protected LinearLayout contentLayout;

  /**
   * 하단 빈 영역. 좌측, 우측 와인달기용
   */
  protected LinearLayout bottomLayout;

  /**
   * 하단 푸터
   */
  protected LinearLayout footerLayout;

  /**
   * 웹인지 여부
   */
  boolean isWebView = false;

  /**
   * onCreateDialog ignores the id it is given, so this id always yields the loading dialog.
   */
  protected final int DIAG_LOADING = 914;

  AsyncTask<?, Integer, ?> loadingTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.overridePendingTransition(0, 0);
    // Sets up the shared resource helper once, with the application context, in case this is the
    // first screen created.
    if (ResourceUtil.getResource() == null) {
      ResourceUtil.init(getApplicationContext());
    }

    layoutId = R.layout.pp_white_base_screen;
    // init() must run before setContentView because it can change layoutId and isWebView. If it
    // throws, the error screen is started but layout building still continues.
    try {
      init();
    } catch (Throwable e) {
      gotoError(e);
    }

    setContentView(layoutId);
    baseLayout = (LinearLayout) this.findViewById(R.id.pp_base_layout);

    // 타이틀
    titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);

    // 폰트
    Utility.setGlobalFont(titleView);

    contentLayout = (LinearLayout) findViewById(R.id.pp_white_content_body);
    // The content layout is attached as a child of the content container, so that container must
    // exist in whichever base layout was chosen.
    LayoutInflater.from(this.getApplicationContext()).inflate(getContentId(), contentLayout);

    // 폰트
    Utility.setGlobalFont(contentLayout);

    // The web-view layout has no bottom or footer areas, so bottomLayout and footerLayout stay
    // null in that mode and every later use checks isWebView first.
    if (!isWebView) {
      bottomLayout = (LinearLayout) findViewById(R.id.pp_white_content_bottom);
      int bottomLayoutId = getBottomId();
      // A non-positive id means the subclass has no view here; the container stays empty but still
      // gets the font pass.
      if (bottomLayoutId > 0) {
        LayoutInflater.from(this.getApplicationContext()).inflate(bottomLayoutId, bottomLayout);
      }

      // 폰트
      Utility.setGlobalFont(bottomLayout);

      footerLayout = (LinearLayout) findViewById(R.id.pp_white_content_footer);
      int footerLayoutId = getFooterId();
      if (footerLayoutId > 0) {
        LayoutInflater.from(this.getApplicationContext()).inflate(footerLayoutId, footerLayout);
      }

      // 폰트
      Utility.setGlobalFont(footerLayout);

      // 화면 터치 시 키보드 제거
      baseLayout.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
          UIHelper.hideKeyboard(PPWhiteBaseActivity.this.getApplicationContext(), baseLayout.getWindowToken());
          // Returning false lets the touch continue to child views after the keyboard is hidden.
          return false;
        }
      });
    }
  }

  /**
   * Called before any view exists, so it must not touch titleView or the containers.
   */
  protected abstract void init();

  /**
   * content id 받아오기
   */
  protected abstract int getContentId();

  /**
   * 푸터 id 받아오기
   */
  protected abstract int getFooterId();

  /**
   * 좌우여백용 빈 뷰 id 받아오기
   */
  protected abstract int getBottomId();

  /**
   * 종료하면서 게임화면으로 이동
   */
  protected void exit(Activity act) {
    UIHelper.exitToGame(act);
  }

  /**
   * request nick name finish 시에 처리
   */
  @Override
  protected void onActivityResult(int requestCodeOfLoginRequest, int resultCodeOfLoginRequest, Intent data) {
    // Result code 1123899 from a child screen is passed to this screen's caller and closes this
    // screen too, so a stack of these screens unwinds at once. Any other result goes to the
    // default handling.
    if (resultCodeOfLoginRequest == 1123899) {
      setResult(1123899);// PP 종료
      finish();
    } else {
      super.onActivityResult(requestCodeOfLoginRequest, resultCodeOfLoginRequest, data);
    }
  }

  /**
   * 타이틀 수동변경을 위함
   */
  protected void setTitle(String title) {
    titleView.setText(title);
  }

  /**
   * 컨텐츠 여백 없애야될때
   */
  protected void setNoPadding() {
    contentLayout.setPadding(0, 0, 0, 0);
    if (!isWebView) {
      bottomLayout.setPadding(0, 0, 0, 0);
      footerLayout.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * 컨텐츠 여백 지정
   */
  protected void setBasePadding(int left, int top, int right, int bottom) {
    contentLayout.setPadding(left, top, right, bottom);
    if (!isWebView) {
      bottomLayout.setPadding(left, top, right, bottom);
      footerLayout.setPadding(left, top, right, bottom);
    }
  }

  /**
   * 키보드 사라지게
   */
  protected void hideKeyboard() {
    UIHelper.hideKeyboard(this.getApplicationContext(), contentLayout.getWindowToken());
  }

  /**
   * 컨탠츠 뷰를 꽉차게 함.
   */
  protected void setContentLayoutFullParent() {
    // Replaces the container's layout params outright with match-parent on both axes, so any
    // weight or margins set in XML are lost.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);

    contentLayout.setLayoutParams(lp);
  }

  /**
   * 웹뷰 용 레이아웃으로 교체
   */
  protected void setWebViewLayout() {
    layoutId = R.layout.pp_white_base_web_screen;
    isWebView = true;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  /**
   * 로딩 중인지 여부 리턴
   *
   * @return 로딩중 여부
   */
  protected synchronized boolean isLoading() {
    // True while a task is registered and not FINISHED. A cancel from the dialog clears the field,
    // so it reads false afterwards.
    return loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED;
  }

  protected void showLoading(AsyncTask<?, Integer, ?> task) {
    // The task is stored before the dialog appears so that the dialog's cancel listener can reach
    // it.
    this.loadingTask = task;
    showDialog(DIAG_LOADING);
  }

  public void stopLoading() {
    dismissDialogSafe(DIAG_LOADING);
  }

  /**
   * Dialog 제거
   */
  protected void dismissDialogSafe(int id) {
    try {
      // dismissDialog throws for an id that was never shown; the catch turns that into a log
      // entry.
      dismissDialog(id);
    } catch (Throwable t) {
      PPLog.e("pplus", "dismissDialog exception:", t);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = new Dialog(this, R.style.pp_dialog_full_loading_2);
    dialog.setContentView(R.layout.pp_diag_loading);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog interrupts the task and drops the reference, so isLoading then
        // returns false.
        if (loadingTask != null) {
          loadingTask.cancel(true);
          loadingTask = null;
        }
      }
    });
    return dialog;
  }

  /**
   * 사용자 에러 팝업 공통 메세지
   */
  protected void showErrorDiaglog(Throwable t) {
    PPLog.d("pplus", "showErrorDiaglog");
    UIHelper.showAlertDialog(this, t);
  }

  /**
   * 에러 페이지로 이동
   */
  public void gotoError(Throwable t) {
    PPLog.w("pplus", "error in activity!", t);
    if (t instanceof TokenExpiredException) {
      UIHelper.exitToGame(this);
      return;
    }
    Intent i = new Intent(this, PPError.class);
    if (t != null) {
      // The error screen gets the exception's class name, or the unknown type when the throwable
      // is null.
      i.putExtra("ERROR_TYPE", t.getClass().getName());
    } else {
      i.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);
    }
    i.putExtra("view_kind", 0);
    // Reuses an existing error screen instead of stacking a new one, and shows no transition.
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(i, 1123888);
  }
}
