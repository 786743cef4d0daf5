/*
 * Shows the game service policy page in a WebView and turns the page's agree link into stored
 * consent plus either the member auth flow or a callback result. onCreate builds the target URL
 * and a POST body that differ by login state. initWebView installs the clients that catch links,
 * JS alerts, load errors and SSL errors, and the retry button reposts the same URL and body. When
 * logged out, agreement and back-press cancellation both resolve the pending CHECK_TERM_AND_POLICY
 * callback, and one SSL prompt answers every handler queued while it is open.
 */
package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

public class PPPublisherPolicy extends PPWhiteBaseActivity {
  WebView mWebView = null;
  /**
   * targetUrl and postData are kept so that a retry repeats the first request exactly.
   */
  private String targetUrl = ""; 
  private byte[] postData = null;
  /**
   * Cleared at the first onPageFinished, so only the initial load dismisses the loading dialog.
   */
  boolean isFirstLoading = true;
  
  // xml widget
  View viewWeb = null;
  View viewUrlFail = null;
  Button agreeBtn;
  Button btnWebRetry;
  
  Dialog jsAlert = null;
  /**
   * Set from the SSL dialog answer while pending handlers are resolved, then reset to false.
   */
  private boolean useHttp = false;
  /**
   * Handlers waiting on the one open SSL prompt; an empty list means no prompt is showing.
   */
  private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
  private String nation_cd = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // nation_cd is optional; when absent it stays null and is left out of the request.
    if(intent.getExtras() != null){
      nation_cd = intent.getExtras().getString("nation_cd");
    }
    
    // When the check fails the activity closes before any view or WebView is set up.
    if (!Utility.checkValidInstance(false)) {
      finish();
      return;
    }

    PPLog.d("pplus_login", " PublisherEula onCreate");

    setWidget();
    setListener();
    
    // Logged in, the credentials travel in the POST body to the base URL; logged out, the appId
    // goes in the path, the flags go in the query string, and the body carries only nation_cd.
    if (PPCore.getInstance().isLoggedIn()) {
      targetUrl = makeURL();
      
      StringBuffer postDataBuf = new StringBuffer();
      postDataBuf.append("udid=" + PPCore.getInstance().getUdid());
      postDataBuf.append("&access_token=" +  PPCore.getInstance().getAccessToken());
      postDataBuf.append("&result_scheme_ver=2&platform_cd=ANDROID");
      try{
      // release_ymd is the second space-separated token of the version string; the catch keeps the
      // body usable if the string has no space, which would make index 1 throw.
      String ver= "1.8 240605";
      postDataBuf.append("&release_ymd="+ver.split(" ")[1]);
      }catch(Exception e){}
      if(nation_cd != null){
        postDataBuf.append("&nation_cd="+nation_cd);
      }
      try {
        // If encoding fails, postData stays null and the page is posted with no body.
        postData = postDataBuf.toString().getBytes("utf-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      PPLog.d("pplus_login", "publisher policy (game service policy) : " +  targetUrl);
      mWebView.postUrl(targetUrl, postData);
      // The loading dialog appears after 100 ms and is removed by the first onPageFinished.
      mWebView.postDelayed(new Runnable() {
        @Override
        public void run() {
          showDialog(DIAG_LOADING);
        }
      }, 100);
    } else {
      targetUrl = makeURL() + "/" + PPCore.getInstance().getConfig().appId  + "?result_scheme_ver=2&platform_cd=ANDROID";
      String ver= "1.8 240605";
      targetUrl += "&release_ymd="+ver.split(" ")[1];
      
      // The body starts with "&" when nation_cd is set; otherwise it is empty and zero bytes are
      // posted.
      StringBuffer postDataBuf = new StringBuffer();
      if(nation_cd != null){
        postDataBuf.append("&nation_cd="+nation_cd);
      }
      try {
        postData = postDataBuf.toString().getBytes("utf-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      PPLog.d("pplus_login", "publisher policy (game service policy) : " +  targetUrl +  ", post data : " + postDataBuf);
      mWebView.postUrl(targetUrl, postData);
    }
  }

  
  private void setWidget() {
    setNoPadding();
    titleView.setVisibility(View.GONE);
    setContentLayoutFullParent();
    
    // web view
    viewWeb = findViewById(R.id.pp_web_layout);
    viewUrlFail = findViewById(R.id.pp_web_fail_layout);
    initWebView();
    btnWebRetry =  (Button) findViewById(R.id.pp_web_retry_btn);
  }

  private void setListener() {
    btnWebRetry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webViewChangeHome();
      }
    });
  }
  
  private void initWebView() {
    mWebView = new WebView(this);
    // The WebView is built in code and added to pp_web_layout, the same container that
    // webViewChangeError hides.
    LinearLayout layout = (LinearLayout) findViewById(R.id.pp_web_layout);
    layout.addView(mWebView);

    mWebView.setBackgroundColor(Color.rgb(40, 40, 40));
    mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Caching is off, so every load, including a retry, fetches the page again.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setBuiltInZoomControls(false);
    settings.setSaveFormData(false);
    settings.setSavePassword(false);
    settings.setSupportZoom(false);
    
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        jsAlert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this, message, false, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            result.confirm();
          }
        }, R.string.pp_confirm);
        jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            result.cancel();
          }
        });
        try {
          jsAlert.show();
        } catch (Exception e) {
        }
        return true;
      }
      
      @Override
      public void onConsoleMessage(String message, int lineNumber, String sourceID) {
      }
    });
    
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PPLog.d("pplus_login", "catch url : " + url);
        // Only a URL with the agree marker closes the screen; every other URL opens in the
        // internal browser, and returning true keeps this WebView on the policy page.
        if (url.contains("brareno://closeview?link=agree")) {
          Utility.setAgreePolicyMobilePrivacy(true);
          Utility.saveLocalPushAllow(true);
          
          // agree Ad or not
          boolean agreeDay = url.contains("isDay=Y");
          // Ad choices are stored only when the URL carries isNight; for
          // "...agree&isDay=Y&isNight=N" day is true and night false, and a missing isDay counts
          // as false.
          if (url.contains("isNight")) {
            boolean agreeNight = url.contains("isNight=Y");

            if (PPCore.getInstance().isLoggedIn()) {
              PPImpl.getInstanceIfValid().setAdvertisePolicy(agreeDay, agreeNight);
            } else {
              // The agreement time is stored in seconds.
              Utility.setAgreeAdvertise(agreeDay, agreeNight, System.currentTimeMillis() / 1000);
              UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), agreeDay, agreeNight);
            }
          }
          
          // getAndRemove hands the callback out once, so a second agree link would find null and
          // send nothing.
          if (PPCore.getInstance().isLoggedIn()) {
            UIHelper.loginMemberAuthFlow();
          } else {
            setResult(RESULT_OK);
            PPCallback callback = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
            if (callback != null) {
              callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
            }
          }
          finish();
          return true;
        }
        UIHelper.openUrlWithInternalBrowser(PPPublisherPolicy.this, url);
        return true;
      }
      
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }
      
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (isFirstLoading) {
          removeDialog(DIAG_LOADING);
          isFirstLoading = false;
        }
      }
      
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        PPLog.d("pplus_login", "[onReceivedError] : " + String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl));
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any load error swaps in the failure layout, whose retry button calls webViewChangeHome.
        webViewChangeError();
      }
      
      /**
       * Asks the user once; pending handlers proceed or cancel by the answer,
       * and a later SSL error asks again.
       */
      @Override
      public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");

        if (PPPublisherPolicy.this.useHttp) {
          handler.proceed();
        } else {
          // The first error stores its handler and opens the popup; later errors only queue. The
          // positive button proceeds every queued handler, and any other answer cancels them all.
          if (sslErrorHandlerList.isEmpty()) {
            sslErrorHandlerList.add(handler);

            Utility.clearWebView(view);
            Utility.showSSLErrorPopup(PPPublisherPolicy.this, error, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                useHttp = (which == DialogInterface.BUTTON_POSITIVE);

                for (SslErrorHandler handler : sslErrorHandlerList) {
                  if (useHttp) {
                    handler.proceed();
                  } else {
                    handler.cancel();
                  }
                }
                sslErrorHandlerList.clear();
                useHttp = false;
              }
            });
          } else {
            sslErrorHandlerList.add(handler);
          }
          return;
        }
      }
    });
  }
  
  private void webViewChangeError() {
    viewWeb.setVisibility(View.GONE);
    viewUrlFail.setVisibility(View.VISIBLE);
  }
  
  private void webViewChangeHome() { 
    viewWeb.setVisibility(View.VISIBLE);
    viewUrlFail.setVisibility(View.GONE);
    // Reposts the saved URL and body, so a retry keeps the same login-state request.
    mWebView.postUrl(targetUrl, postData);
  }
  
  private String makeURL() {
    RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
    // DEV uses HTTP with an explicit port; every other host uses HTTPS with no port.
    String url = (apiHost == RequestProcessor.ApiHost.DEV ? RequestScheme.HTTP : RequestScheme.HTTPS).name() + "://" + apiHost.host.toString();
    if (apiHost == RequestProcessor.ApiHost.DEV) {
      url += ":" + apiHost.port;
    }
    PPLog.e(url + apiHost.urlPrefix + "/eula/6/game");
 
    String eulaUrl = url + apiHost.urlPrefix + "/eula/6/game";
    PPLog.d("TermAndPolicy Url:" + eulaUrl);
    // With isDsa set, QA and REAL are replaced by fixed full URLs, while DEV keeps the built one.
    if(PPCore.getInstance().getConfig().optionalConfig.isDsa){
      if(apiHost == RequestProcessor.ApiHost.QA){
        eulaUrl="https://qa-global.neonapi.com/api/eula/6/game";
      }
      if(apiHost == RequestProcessor.ApiHost.REAL){
        eulaUrl="https://global.neonapi.com/api/eula/6/game";
      }
    }
    return eulaUrl;
  }
  
  @Override
  protected int getContentId() {
    return R.layout.pp_diag_publisher_policy;
  }
  
  @Override
  protected int getFooterId() {
    return 0;
  }
  
  @Override
  protected int getBottomId() {
    return 0;
  }
  
  @Override
  public void onBackPressed() {
    // When logged in, back press does nothing, since the super method is never called.
    if (!PPCore.getInstance().isLoggedIn()) {
      UIHelper.makeConfirmDiag(PPPublisherPolicy.this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Confirming exit finishes with RESULT_CANCELED and fails the pending callback with code
          // 500 and "false".
          if (which == DialogInterface.BUTTON_POSITIVE) {
            setResult(RESULT_CANCELED);
            finish();
            PPCallback callback = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
            if (callback != null) {
              callback.onError(JSONManager.composeDelegateMsgWithValue(500, "false"));
            }
          }
        }
      }, R.string.pp_exit).show();
    }
  }
  

  @Override
  protected void init() {
    setWebViewLayout();    
  }

}
