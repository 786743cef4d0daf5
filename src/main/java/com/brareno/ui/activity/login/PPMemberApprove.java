/*
 * Runs an identity and adult verification page in a WebView and turns the page's final navigation
 * into a result for the SDK. onCreate reads the "state" extra into one of four mode flags, builds
 * the server URL and form body, and posts them. It also starts an SMS receiver and a one-second
 * polling timer that together copy a six-digit code into one page. shouldOverrideUrlLoading parses
 * each result URL's query and then finishes with an activity result, a JSON callback, a
 * login-success delegate or a follow-up screen. onBackPressed applies the same modes when the user
 * leaves early, and onDestroy stops the timer and the receiver.
 */
package com.brareno.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Member Approve Activity를 위한 View를 가리킨다.
 *
 */
public class PPMemberApprove extends PPWhiteBaseActivity {
    /**
     * Created in initWebView and added to pp_web_layout, so it stays null until setWidget has run.
     */
    WebView mWebView = null;
    private String phoneNumber;
    /**
     * Built once by makeURL and reused by webViewChangeHome, so a retry posts to the same address.
     */
    private String targetUrl = "";
    /**
     * UTF-8 bytes of the form body built in onCreate. It stays null if encoding throws, and the
     * same bytes are posted again on retry.
     */
    private byte[] postData = null;
    /**
     * Cleared by the first onPageFinished so the loading dialog is removed once and not on later
     * pages.
     */
    boolean isFirstLoading = true;

    /**
     * Becomes false only when a logged-in member has anonymous flag N. In the default back flow it
     * chooses between the login screen and the welcome screen.
     */
    boolean isAnonymousUser = true;

    /**
     * Each flag is true only when "state" matches its word, ignoring case. Because state holds one
     * value, at most one flag is true. With no extras, or any other value such as "reg", all four
     * stay false and the default branches run.
     */
    boolean isPurchase = false;
    boolean isCheckAuth = false;
    boolean isIndependent = false;
    boolean isCertificate = false;
    /**
     * Set when the intent merely contains the "isMust" key, whatever its value. It only changes
     * the back dialog in the cert mode.
     */
    boolean isMust = false;
    private String state = "";
    /**
     * URL of the last finished page. onBackPressed checks it to block going back from the step6
     * page.
     */
    private String currentUrl = "";

    View viewWeb = null;
    View viewUrlFail = null;

    Dialog jsAlert = null;

    /**
     * Static, so a code survives across instances. The receiver writes it, and the timer reads it
     * and resets it to empty after injecting it.
     */
    private static String receivedSMS = "";
    private BroadcastReceiver smsBroadcastReceiver = null;
    /**
     * The same action string is used to register the receiver and to filter its intents.
     */
    private String PHONE_AUTH_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * 3.0(Honeycomb) 미만이면 isFroyo가 true, 이상이면 false
     */
    int VERSION_CODES_HONEYCOMB = 11;
    /**
     * Computed once in onCreate. When true, the prev button is never shown and back does nothing
     * while the WebView has history.
     */
    boolean isFroyo = false;

    PPWhiteTitle titleView;
    Button prevBtn;

    /**
     * Set true only inside the SSL popup's click handler while queued handlers are proceeded, then
     * reset to false. Every later SSL error therefore prompts again.
     */
    private boolean useHttp = false;
    /**
     * Handlers waiting for the user's SSL answer. The first error shows the popup, and errors
     * arriving before the answer are only queued here.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d("pplus_approve", "PPMemberApprove class onCreate...");

        // SDK 사용이 불가능한 상태인 경우? 종료한다.
        if (Utility.checkValidInstance(true) == false) {
            finish();
            return;
        }

        // API level 11 is the threshold, so isFroyo is true only below it.
        if (Build.VERSION.SDK_INT < VERSION_CODES_HONEYCOMB) {
            isFroyo = true;
        }

        // When there are no extras, state stays "" and every mode flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("state")) {
                state = bundle.getString("state");
            } else {
                state = "reg";
            }

            // For example "PAY" or "pay" sets isPurchase, while "reg" or an unknown word leaves
            // all four flags false.
            isPurchase = state.equalsIgnoreCase("pay");
            isCheckAuth = state.equalsIgnoreCase("pmangid");
            isIndependent = state.equalsIgnoreCase("custom");
            isCertificate = state.equalsIgnoreCase("cert");

            if (bundle.containsKey("isMust")) {
                isMust = true;
            }
        }

        Member member = PPCore.getInstance().getLoginMember();
        if (member != null && member.getAnonymousYn() == YN.N) {
            isAnonymousUser = false;
        }

        PPLog.d("pplus_approve", " init Purchase:" + isPurchase + ", isAnonymousUser:" + isAnonymousUser + ", isCheckAuth:" + isCheckAuth + ", isIndependent:" + isIndependent + ", isCertificate:" + isCertificate);

        // The if-body is empty on purpose. The activity continues only in purchase mode or after
        // the login API was called, and otherwise finishes before registering anything.
        if (isPurchase || PPImpl.loginAPICalled) {
        } else {
            finish();
            return;
        }

        // The receiver is registered on the application context, so onDestroy unregisters it from
        // that same context.
        if (smsBroadcastReceiver == null) {
            smsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null && intent.getAction().equals(PHONE_AUTH_SMS_RECEIVER)) {
                        Bundle bundle = intent.getExtras();
                        // Every PDU is turned into a message, but only the first message body is
                        // searched for the code.
                        Object[] objs = (Object[]) bundle.get("pdus");
                        SmsMessage[] messages = new SmsMessage[objs.length];

                        for (int i = 0, size = objs.length; i < size; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) objs[i]);
                        }

                        String strSMS = messages[0].getMessageBody().toString();
                        PPLog.d("pplus_approve", "sms receive message : " + strSMS);

                        // 메시지에서 검색 문자열 뒤의 인증번호 6자리 획득
                        try
                        {
                            // The code is taken as the six characters that follow this fixed
                            // search string. For example, if the string is found at index 5 and is
                            // L characters long, the code spans indexes 5+L to 5+L+5.
                            String searchString = "\ubcf8\uc778\uc778\uc99d\ubc88\ud638\ub294 ";
                            int foundIndex = strSMS.indexOf(searchString);
                            int startIndex = foundIndex + searchString.length();
                            int realAuthNumLength = 6;
                            if (-1 != foundIndex)
                            {
                                // If fewer than six characters follow the match, substring throws.
                                // The catch then only logs, and any earlier stored code is kept.
                                receivedSMS = strSMS.substring(startIndex, startIndex + realAuthNumLength);
                            }
                        }
                        catch (Exception e)
                        {
                            PPLog.d("pplus_approve", "smsBroadcastReceiver Exception : " + e.toString());
                        }
                    }
                }
            };
            this.getApplicationContext().registerReceiver(smsBroadcastReceiver, new IntentFilter(PHONE_AUTH_SMS_RECEIVER));
        }

        // setWidget must run first because it creates mWebView and prevBtn. setListener needs
        // prevBtn, and postUrl needs the WebView.
        setWidget();
        setListener();

        // Used by onPageFinished to prefill the phone number on the step3 page.
        phoneNumber = PPCore.getInstance().getPhoneNumber();

        targetUrl = makeURL();

        // Builds a body such as "access_token=T&when=pay&result_scheme_ver=2". Values are appended
        // without encoding here; the stored cert info was already URL-encoded when it was saved in
        // shouldOverrideUrlLoading.
        StringBuffer sb = new StringBuffer();

        sb.append("access_token=" + PPCore.getInstance().getAccessToken());
        sb.append("&when=" + state);
        sb.append("&result_scheme_ver=2");

        if (Utility.getMemberApproveCertInfo() != null && !Utility.getMemberApproveCertInfo().isEmpty()) {
            PPLog.d("pplus_approve", "MemberApproveCertInfo : " + Utility.getMemberApproveCertInfo());
            sb.append("&crypt_cert=" + Utility.getMemberApproveCertInfo());
        }

        try {
            postData = sb.toString().getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        PPLog.d("pplus_approve", targetUrl + ", post data : " + sb);
        // Sends the body as a POST, so the token does not travel in the URL.
        mWebView.postUrl(targetUrl, postData);

        /* SMS 받았을때, javascript 를 통해서 웹으로 넘기기 위해, 아래 스케쥴러를 돌린다.*/
        timer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                String url = mWebView.getUrl();

                // Injects only on the step4 page and only when a code is waiting. Clearing
                // receivedSMS afterwards keeps the same code from being filled in twice.
                if (url != null && url.endsWith("kmc/2/adult_auth_step4")) {
                    // get sms content from notification menu
                    if (0 < receivedSMS.length()) {
                        String javaCallJavaScript = "javascript:$('#smsNum').val('"+receivedSMS+"')";
                        mWebView.loadUrl(javaCallJavaScript);
                        receivedSMS = "";
                    }
                }
                timer.start();
            }
        }.start();

        // Shows the loading dialog 100 ms after the post. The first onPageFinished removes it.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 웹뷰의 페이지가 로딩이 완료되기 전까지 로딩팝업을 보인다.
                showDialog(DIAG_LOADING);
            }
        }, 100);
    }

    /**
     * Applies the full-parent content layout and sets the title, using the expired variant when
     * adult auth has expired. It then finds the web and failure containers before initWebView adds
     * the WebView. prevBtn starts hidden because there is no history yet.
     */
    private void setWidget() {
        super.setNoPadding();
        super.setContentLayoutFullParent();

        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
        prevBtn.setVisibility(View.INVISIBLE);

        if (PPCore.getInstance().isExpireAdultAuth()) {
            setTitle(Utility.getResourceSafely(getResources(), R.string.pp_member_confirm_expire));
        } else {
            setTitle(Utility.getResourceSafely(getResources(), R.string.pp_member_confirm));
        }

        viewWeb = findViewById(R.id.pp_web_layout);
        viewUrlFail = findViewById(R.id.pp_web_fail_layout);

        initWebView();
    }

    /**
     * Retry hides the error view and posts again. The prev button goes through onBackPressed, so
     * it follows the same step6 and mode rules as the hardware back key.
     */
    private void setListener() {
        findViewById(R.id.pp_web_retry_btn).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                webViewChangeHome();
            }
        });

        prevBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Called after each page finishes, so the button appears once the WebView has history to go
     * back to.
     */
    private void togglePrevBtnView() {
        if (isFroyo) {
            return;
        }

        if (mWebView.canGoBack())
            prevBtn.setVisibility(View.VISIBLE);
        else
            prevBtn.setVisibility(View.INVISIBLE);
    }

    private CountDownTimer timer;

    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line. For example, "a\r\nb" becomes "a\nb\n". An IOException stops reading and returns what
     * was collected so far.
     */
    public String convertToString(InputStream is) {
        StringBuffer out = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                out.append(line + "\n");
            }
        } catch (IOException e) {
        }

        return out.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // The WebView is built in code and appended to the layout container rather than declared
        // in XML.
        mWebView = new WebView(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.pp_web_layout);
        layout.addView(mWebView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Pages are never served from cache, and the WebView stores no form data or passwords.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);  // remove zoom controls
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the page's alert with a native dialog. The button confirms the
                // JsResult, and dismissing it with back cancels it. Returning true tells the
                // WebView not to show its own alert.
                jsAlert = UIHelper.makeConfirmDiag(PPMemberApprove.this, message, false, new DialogInterface.OnClickListener() {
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
                    // If the dialog cannot be shown, only custom mode reports the exception
                    // through the JSON failure callback.
                    if (isIndependent) {
                        PPLog.d("pplus_approve", "MemberApprove fail - setWebChromeClient");
                        JSONManager.invokeonMemberApprovedFail(e);
                    }
                }

                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PPLog.d("pplus_approve", "[shouldOverrideUrlLoading] : " + url);

                // Pages under this host are handed to UIHelper.openUrl instead of loading here.
                // The two closeview links open EULA screens, and each returns true so the WebView
                // stays on the current page.
                if (url.startsWith("https://www.kmcert.com/kmcis/")) {
                    UIHelper.openUrl(PPMemberApprove.this, url);
                    return true;
                } else if (url.equals("brareno://closeview?link=eula1")) {
                    UIHelper.showEula(PPMemberApprove.this, new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));
                    return true;
                } else if (url.equals("brareno://closeview?link=eula2")) {
                    UIHelper.showEula(PPMemberApprove.this, new EulaLinkItem(R.string.pp_eula_privacy_non_summary, R.string.pp_eula_privacy_non_summary_url));
                    return true;
                }

                // Only URLs longer than 21 characters are parsed. A URL counts as a result URL
                // only when its query has a "close" key; every other URL falls through to the
                // default loading.
                if (url.length() > 21) {
                    Map<String, String> mapURLParams = parsingURLParams(url);

                    if (mapURLParams.containsKey("close")) {
                        if (mapURLParams.get("close").equals("true")) {
                            PPLog.d("pplus_approve", "close is true");

                            // For example "...?close=true&result=OK&certinfo=X" reaches here.
                            // certinfo is stored, and then the active mode decides how the
                            // activity ends.
                            if (mapURLParams.containsKey("result") && mapURLParams.get("result").equals("OK")) {
                                if (mapURLParams.containsKey("certinfo") && !mapURLParams.get("certinfo").isEmpty()) {
                                    PPLog.d("pplus_approve", "MemberApprove certinfo :" + mapURLParams.get("certinfo"));
                                    try {
                                        // parsingURLParams has already decoded certinfo, so it is
                                        // encoded again before storing. This lets onCreate append
                                        // it raw to the next POST body.
                                        String strEncCertInfo = URLEncoder.encode(mapURLParams.get("certinfo"), "UTF-8");
                                        PPLog.d("pplus_approve", "MemberApprove set certinfo : " + strEncCertInfo);
                                        Utility.setMemberApproveCertInfo(strEncCertInfo);
                                    } catch (UnsupportedEncodingException e) {
                                        PPLog.e("pplus_approve", "MemberApprove certinfo encode fail: " + e.getMessage());
                                    }
                                }

                                if (isCertificate) {
                                    PPLog.d("pplus_approve", "MemberApprove isCertificate:" + isCertificate);

                                    // Edits the cached login JSON by exact text replacement. Only
                                    // spellings with no whitespace, such as "req_yn":"Y", are
                                    // changed, and other spacing is left as is.
                                    String loginResult = PPCore.getInstance().getJsonLoginResult();
                                    if ((loginResult != null) && (loginResult.length() > 0)) {
                                        loginResult = loginResult.replace("\"req_yn\":\"Y\"", "\"req_yn\":\"N\"");
                                        loginResult = loginResult.replace("\"ci_yn\":\"N\"", "\"ci_yn\":\"Y\"");
                                        loginResult = loginResult.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"");
                                        loginResult = loginResult.replace("\"require_adult_auth\":true", "\"require_adult_auth\":false");
                                        PPCore.getInstance().updataJsonLoginResult(loginResult);
                                    }
                                    PersonCert personCert = PPCore.getInstance().getPersonCert();
                                    if (personCert != null) {
                                        personCert.setRegYn(YN.N);
                                        PPCore.getInstance().setPersonCert(personCert);
                                    }
                                    // The activity finishes first, and then the login-success
                                    // delegate runs.
                                    finish();
                                    ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                                } else if (isPurchase) {
                                    PPLog.d("pplus_approve", "MemberApprove isPurchase:" + isPurchase);
                                    finish();
                                } else if (isCheckAuth) {
                                    PPLog.d("pplus_approve", "MemberApprove isCheckAuth:" + isCheckAuth);
                                    Intent intent = new Intent();
                                    intent.putExtra("member_approve_result", true);
                                    if (mapURLParams.containsKey("userid")) {
                                        PPLog.d("pplus_approve", "receive user id : " + mapURLParams.get("userid"));
                                        intent.putExtra("selected_login_id", mapURLParams.get("userid"));
                                    }
                                    // The same result code 1123899 is used for cancel, where back
                                    // sets it without an intent. The member_approve_result extra
                                    // is what marks success.
                                    setResult(1123899, intent);
                                    finish();
                                } else if (isIndependent) {
                                    PPLog.d("pplus_approve", "MemberApprove success isIndependent:" + isIndependent);
                                    JSONManager.invokeonMemberApproved(true);
                                    finish();
                                } else {
                                    String loginResult = PPCore.getInstance().getJsonLoginResult();
                                    if ((loginResult != null) && (loginResult.length() > 0)) {
                                        loginResult = loginResult.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"");
                                        loginResult = loginResult.replace("\"require_adult_auth\":true", "\"require_adult_auth\":false");
                                        PPCore.getInstance().updataJsonLoginResult(loginResult);
                                    }
                                    finish();
                                    ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                                }
                            } else if (mapURLParams.containsKey("result") && mapURLParams.get("result").equals("ERR")) {
                                // For example pmangIDs "[a, b]" becomes "a,b" and then the list
                                // [a, b], which is passed with the token to the exceeded screen.
                                // If pmangIDs is absent, nothing happens and the activity stays
                                // open.
                                if (mapURLParams.containsKey("error") && mapURLParams.get("error").equals("exceeded")) {
                                    if (mapURLParams.containsKey("pmangIDs")) {
                                        String sPmangids = mapURLParams.get("pmangIDs");
                                        String sPmangidList = sPmangids.replace("[", "").replace("]", "").replace(", ", ",");
                                        ArrayList<String> arPmangids = new ArrayList<String>();
                                        Collections.addAll(arPmangids, sPmangidList.split(","));
                                        String token = mapURLParams.get("token");
                                        PPLog.d("pplus_approve", "MemberApprove exceeded:" + sPmangids);
                                        Intent intent = new Intent(PPMemberApprove.this, PPMemberApproveExceeded.class);
                                        AuthInfo authInfo = new AuthInfo();
                                        authInfo.setPmangidList(arPmangids);
                                        authInfo.setToken(token);
                                        authInfo.setPmangidLimit(true);
                                        intent.putExtra("merge_auth_info", authInfo);
                                        PPMemberApprove.this.startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // For any other error, pay sets the result code without data,
                                    // custom and the default mode report the error, and cert still
                                    // calls the login-success delegate. Every one of these
                                    // branches finishes the activity.
                                    if (isPurchase) {
                                        PPMemberApprove.this.setResult(1123899);
                                    } else if (isIndependent) {
                                        PPLog.d("pplus_approve", "MemberApprove fail isIndependent:" + isIndependent);
                                        JSONManager.invokeonMemberApprovedFail(mapURLParams.get("error"));
                                    } else if (isCertificate) {
                                        ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                                    } else {
                                        PPLog.d("pplus_approve", "MemberApprove fail:" + mapURLParams.get("error"));
                                        JSONManager.invokeonMemberApprovedFail(mapURLParams.get("error"));
                                    }
                                    finish();
                                }
                            } else {
                                // close=true without an OK or ERR result ends the activity; only
                                // custom mode reports a failure first.
                                if (isIndependent) {
                                    PPLog.d("pplus_approve", "MemberApprove fail ");
                                    JSONManager.invokeonMemberApprovedFail(mapURLParams.get("error"));
                                }
                                finish();
                            }
                        } else {
                            // When close is anything but "true", the activity stays open. Custom
                            // mode still reports a failure.
                            if (isIndependent) {
                                PPLog.d("pplus_approve", "MemberApprove fail - close false");
                                JSONManager.invokeonMemberApprovedFail(mapURLParams.get("error"));
                            }
                            PPLog.d("pplus_approve", "close is false - No Action");
                        }

                        // Result URLs are consumed, so the WebView never loads them.
                        return true;
                    }
                }

                // The default client returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PPLog.d("pplus_approve", "[onPageStarted] : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PPLog.d("pplus_approve", "[onPageFinished] : " + url);
                super.onPageFinished(view, url);

                // Update back button visibility on each page finish
                togglePrevBtnView();

                // Stored for onBackPressed's step6 check.
                currentUrl = url;
                // On the step3 page, calls the page's setPhoneNumber function with the device
                // number when it is not empty.
                if (url.contains("kmc/2/adult_auth_step3")) {
                    if ( 0 != phoneNumber.length() ) {
                        String javaCallJavaScript = "javascript:setPhoneNumber('"+phoneNumber+"')";
                        mWebView.loadUrl(javaCallJavaScript);
                    }
                }

                if (isFirstLoading) {
                    removeDialog(DIAG_LOADING);
                    isFirstLoading = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String strErrorLog = String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl);
                PPLog.d("pplus_approve", "[onReceivedError] : " + strErrorLog);
                super.onReceivedError(view, errorCode, description, failingUrl);

                webViewChangeError();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // 사용자에게 SSL 오류 팝업을 띄우고, 선택 결과를 대기 중인 모든 핸들러에 적용한다. 이후의 오류는 다시 묻는다.
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
                // useHttp is true only inside the popup's click loop, so this branch is normally
                // false here.
                if (useHttp) {
                    handler.proceed();
                } else if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    // The WebView is cleared before the popup, so a cancelled load leaves no
                    // partial page.
                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPMemberApprove.this, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button proceeds every queued handler and any other
                            // answer cancels them all. The queue is then emptied, and the flag is
                            // reset so the next error asks again.
                            useHttp = (which == DialogInterface.BUTTON_POSITIVE);
                            for (SslErrorHandler h : sslErrorHandlerList) {
                                if (useHttp) {
                                    h.proceed();
                                } else {
                                    h.cancel();
                                }
                            }
                            sslErrorHandlerList.clear();
                            useHttp = false;
                        }
                    });
                } else {
                    sslErrorHandlerList.add(handler);
                }
            }
        });
    }

    /**
     * Hides the web container and shows the failure layout with its retry button.
     */
    private void webViewChangeError() {
        viewWeb.setVisibility(View.GONE);
        viewUrlFail.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the web container again and repeats the original POST with the same URL and body.
     */
    private void webViewChangeHome() {
        viewWeb.setVisibility(View.VISIBLE);
        viewUrlFail.setVisibility(View.GONE);

        mWebView.postUrl(targetUrl, postData);
        PPLog.d("pplus_approve", "postUrl : " + targetUrl);
    }

    private String makeURL() {
        String result = "";

        PPCore core = PPCore.getInstance();
        RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(core.getConfig().targetServer);

        RequestScheme requestScheme;
        if (apiHost == RequestProcessor.ApiHost.DEV) {
            requestScheme = RequestScheme.HTTP;
        } else {
            requestScheme = RequestScheme.HTTPS;
        }

        result = requestScheme.name() + "://" + apiHost.host.toString();
        if (apiHost == RequestProcessor.ApiHost.DEV) {
            result = requestScheme.name() + "://" + apiHost.host.toString() + ":" + apiHost.port;
        }

        // intent에 certUrl 값이 있으면 해당 URL로 요청하고 아니면 기본 값(/kmc/2/adult_auth)으로 호출한다.
        String intentUrl = getIntent().getStringExtra("certUrl");
        if (!TextUtils.isEmpty(intentUrl)) {
            result += apiHost.urlPrefix + intentUrl;
        } else {
            result += apiHost.urlPrefix + "/kmc/2/adult_auth";
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if ( smsBroadcastReceiver != null )
        {
            this.getApplicationContext().unregisterReceiver(smsBroadcastReceiver);
        }
    }

    /**
     * 웹뷰에서 넘어온 URL의 22번째 문자 이후 파라미터를 파싱한다.
     *
     * @param url ResultCB로 넘어온 URL 주소
     * @return Map <String, String> Key : 파라미터명, Value : 값
     */
    private Map<String, String> parsingURLParams(String url) {
        // Takes everything after the first '?', or the whole URL when there is none, because
        // indexOf returns -1 and adding 1 gives 0. For example "x?close=true&flag&result=OK" gives
        // {close=true, result=OK}, since pairs without '=' are skipped. A later duplicate key
        // overwrites the earlier one.
        String params = "";
        String pairs[] = null;
        Map<String, String> map = new LinkedHashMap<String, String>();
        String key = "";
        String value = "";
        int equalIdx = 0;

        try {
            params = url.substring(url.indexOf("?") + 1);
            PPLog.d("pplus_approve", "parse log : " + params);
            pairs = params.split("&");

            for (String pair : pairs) {
                equalIdx = pair.indexOf("=");
                if (equalIdx < 0) {
                    continue;
                }
                key = URLDecoder.decode(pair.substring(0, equalIdx), "UTF-8");
                value = URLDecoder.decode(pair.substring(equalIdx + 1), "UTF-8");
                map.put(key, value);
            }
        } catch (Exception e) {
            PPLog.d("pplus_approve", "parsingURLParams exception : " + e);
            if (isIndependent) {
                PPLog.d("pplus_approve", "MemberApprove fail - parsingURLParams");
                JSONManager.invokeonMemberApprovedFail(e);
            }
        }
        return map;
    }

    @Override
    protected int getContentId() {
        // Content layout that holds the web container, the failure layout and the retry button
        // used above.
        return com.brareno.ui.R.layout.pp_diag_adult_approve;
    }

    @Override
    protected int getBottomId() {
        return 0;
    }

    @Override
    protected int getFooterId() {
        return 0;
    }

    /**
     * Called by the base activity to set up its web view layout.
     */
    @Override
    protected void init() {
        setWebViewLayout();
    }

    @Override
    public void onBackPressed() {
        PPLog.d("pplus_approve", "onBackPressed");
        // Back is ignored on the completion page, so a finished verification cannot be undone.
        if (currentUrl.contains("kmc/2/adult_auth_step6")) {
            // 인증 완료 화면이기 때문에 뒤로가기 버튼을 허용하지 않음.
            return;
        }

        // Back first walks the WebView history. Below API 11 it does nothing while history exists.
        if (mWebView.canGoBack()) {
            if (isFroyo) {
                return;
            }
            mWebView.goBack();
        } else {
            // With no history left, pay and pmangid return the shared result code without data,
            // and custom reports false through the JSON callback.
            if (isPurchase || isCheckAuth) {
                setResult(1123899);
                finish();
            } else if (isIndependent) {
                JSONManager.invokeonMemberApproved(false);
                finish();
            } else if (isCertificate) {
                // In cert mode, a required verification offers only to exit the app. An optional
                // one asks whether to delay, and the negative button finishes and reports login
                // success. The return keeps the activity open until a choice is made.
                if (isMust) {
                    // 본인인증 필수: 종료 확인 팝업
                    UIHelper.makeConfirmDiag(PPMemberApprove.this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                closeApp();
                            }
                        }
                    }, R.string.pp_exit).show();
                } else {
                    UIHelper.makeYesNoDiag(PPMemberApprove.this, getResources().getString(R.string.pp_member_approve_delay_approve), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                PPMemberApprove.this.finish();
                                ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                            }
                        }
                    }).show();
                }
                return;
            } else {
                // In the default mode, a non-anonymous member goes back to the login screen and an
                // anonymous one without an external session goes to the welcome screen. Both open
                // from the caller activity with a cancel flag. Otherwise the user can only confirm
                // closing the app.
                if (!isAnonymousUser) {
                    finish();
                    Activity parentActivity = LoginControllerDataStore.getLoginCallerActivity();
                    Intent intent = new Intent(parentActivity, PPLogin.class);
                    intent.putExtra("must_login_user_cancel_callback", "true");
                    UIHelper.goNextHistory(parentActivity, PPLogin.class, intent);
                } else if (PPCore.getInstance().getExternalSessionId() == null) {
                    finish();
                    Activity parentActivity = LoginControllerDataStore.getLoginCallerActivity();
                    Intent intent = new Intent(parentActivity, PPWelcome.class);
                    intent.putExtra("must_login_user_cancel_callback", "true");
                    UIHelper.goNextHistory(parentActivity, PPWelcome.class, intent);
                } else {
                    UIHelper.makeConfirmDiag(PPMemberApprove.this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                closeApp();
                            }
                        }
                    }, R.string.pp_exit).show();
                }
            }
        }
    }

    /**
     * Sends the task to the background and then kills this process. No activity callbacks run
     * after the kill.
     */
    private void closeApp() {
        PPMemberApprove.this.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
