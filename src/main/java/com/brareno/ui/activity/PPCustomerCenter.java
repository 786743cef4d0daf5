/*
 * Shows the customer-support web page in a WebView for the current game and member. onCreate first
 * confirms the SDK singletons exist, storing them in the static mPP and mCore. It then builds a
 * query describing app, member, store, device and locale, and picks a host from the configured
 * target server. The same help URL is also fetched once in the background, only to check the
 * returned HTML for a success marker, while the WebView loads a URL for display. The WebView
 * client routes close and policy links, prefills the market user name on the payment inquiry page,
 * queues SSL errors behind one dialog, and reports main-frame load errors through JSONManager.
 */
package com.brareno.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPCustomerCenter extends PPBaseActivity {
	private WebView webView;
	private static final String BRARENO = "BRARENO";
	/**
	 * Login state captured once in onCreate; it decides how user_name and member_id are filled and
	 * whether login_yn=N is added.
	 */
	private boolean isLogin;
	/**
	 * Set only when the payment store is ONESTORE, to the phone number from PPCore; while it is
	 * empty, onPageFinished skips the form prefill.
	 */
	private String mMarketId;
	/**
	 * When non-null, selects the query that adds nation_cd and leaves out type_cd and force_lang
	 * even if they were passed.
	 */
	private String nation_cd = null;
	/**
	 * Read only together with type_cd; a non-null value adds both to the query and switches the
	 * displayed path to /mobile/help/cs.
	 */
	private String force_lang = null;
	private String type_cd = null;

	/**
	 * Static, so they are shared by every instance and reassigned on each
	 * checkValidInstance_activity call.
	 */
	private static PPImpl mPP;
	private static PPCore mCore;

	/**
	 * Set from the dialog choice only while the SSL dialog callback runs, and reset to false at
	 * its end, so a later SSL error asks again.
	 */
	private boolean useHttp = false;
	/**
	 * Handlers waiting on the single SSL dialog; the first error opens the dialog and later ones
	 * only join this list until the user answers.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

	/**
	 * activity 의 공통적인 pp 체크
	 * 
	 * @param mActivity
	 */
	public static boolean checkValidInstance_activity(Activity mActivity) {

		// Each failure records its own ErrorCode under the current time and returns false so the
		// caller can finish. The both-null case is checked first so it is not reported as only one
		// missing instance.
		try {
			mPP = (PPImpl) PPImpl.getInstanceIfValid();
			mCore = PPCore.getInstance();

			if (mPP == null && mCore == null) {
				Utility.saveErrorInfo(mActivity.getApplicationContext(), String.valueOf(System.currentTimeMillis()),
						ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.code);
				return false;
			}

			if (mPP == null) {
				Utility.saveErrorInfo(mActivity.getApplicationContext(), String.valueOf(System.currentTimeMillis()),
						ErrorCode.API_ERR_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPIMPL_EMPTY.code);
				return false;
			}

			if (mCore == null) {
				Utility.saveErrorInfo(mActivity.getApplicationContext(), String.valueOf(System.currentTimeMillis()),
						ErrorCode.API_ERR_PPCORE_EMPTY.name(), ErrorCode.API_ERR_PPCORE_EMPTY.code);
				return false;
			}
		} catch (Exception e) {
			Utility.saveErrorInfo(mActivity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), e
					.getMessage(), ErrorCode.API_ERR_VALIDINSTANCE_EXCEPTION.code);
			return false;
		}

		return true;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent mIntent= getIntent();
		if(mIntent.getExtras() != null) { //해당값들은 bundle내에 정의되어있음..
			nation_cd = mIntent.getExtras().getString("nation_cd");
		}
		// Both extras must be present; with only one, force_lang stays null and the default help
		// path and query are used.
		if(mIntent.hasExtra("force_lang") && mIntent.hasExtra("type_cd")) {
			force_lang = mIntent.getExtras().getString("force_lang");
			type_cd = mIntent.getExtras().getString("type_cd");
		}

		// Must run before any use of mCore or mPP below, because this call is what assigns them.
		if (!checkValidInstance_activity(PPCustomerCenter.this)) {
			finish();
			return;
		}
		UIHelper.doRotateScreen(PPCustomerCenter.this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

		isLogin = mPP.isLogin();

		setContentView(R.layout.pp_customer_center);
		// For any other store mMarketId stays null, which turns off the prefill in onPageFinished.
		if (mCore.getConfig().optionalConfig.pg == PPConfig.PG.ONESTORE) {
			mMarketId = mCore.getPhoneNumber();
		}
		// setWidgets must run first so webView exists when the URL is loaded.
		setWidgets();

		loadCustomerCenterUrl();
	}

	@Override
	public void onBackPressed() {
		// Walks back through the WebView history before leaving the activity.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void setWidgets() {
		webView = (WebView) findViewById(R.id.pp_customer_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				// A URL containing close=true closes the screen, and finish also notifies
				// JSONManager. Policy pages and any popup=y URL open through UIHelper.openUrl
				// instead; returning true keeps the WebView from loading them itself.
				if (url.contains("close=true")) {
					finish();
					return true;
				} else if (url.contains(EULA_TOS_INT) || url.contains(EULA_PRIVACY_INT)
						|| url.contains(EULA_TOS_GAMES) || url.contains(EULA_PRIVACY_GAMES)
						|| url.contains(EULA_OPERATION) || url.contains("popup=y")) {
					UIHelper.openUrl(PPCustomerCenter.this, url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished (WebView view, String url) {
				// Runs jQuery on the payment inquiry page to put mMarketId into the
				// market_user_name field. The value is quoted with single quotes, so the page must
				// provide $.
				if (url.contains("/help/inquiry/pay") && !TextUtils.isEmpty(mMarketId)) {
					String str = "javascript:$('#market_user_name').val(" + "'" + mMarketId + "'" + ")";
					webView.loadUrl(str);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@TargetApi(23)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				PPLog.d("pplus_login", "errorCode:M:" + error.getErrorCode() + ", description:onReceivedError:" + error.getDescription());
				// Only main-frame failures are reported, so a failing image or script inside the
				// page raises no view error.
				if (request.isForMainFrame()) {
					JSONManager.invokeViewError(NeterrorConverting(error.getErrorCode()));
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
				if (useHttp) { // the user already chose to continue
					handler.proceed();
				} else {
					// Only the first pending error clears the WebView and opens the dialog; errors
					// that arrive while it is open are queued and answered together.
					if (sslErrorHandlerList.isEmpty()) {
						sslErrorHandlerList.add(handler);
						Utility.clearWebView(view);
						Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The positive button proceeds every queued handler and any other
								// button cancels them all; the list is then emptied so the next
								// error opens a new dialog.
								useHttp = which == DialogInterface.BUTTON_POSITIVE;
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
					}else{
						sslErrorHandlerList.add(handler);
					}
				}
			}

			// Maps a WebViewClient error constant to its constant name for
			// JSONManager.invokeViewError; any unlisted value falls to the default, which gives
			// the same ERROR_UNKNOWN as the listed case.
			public String NeterrorConverting(int errorcode){
				String neterrorcode;
				switch (errorcode) {
					case WebViewClient.ERROR_AUTHENTICATION:
						neterrorcode = "ERROR_AUTHENTICATION";
						break;

					case WebViewClient.ERROR_BAD_URL:
						neterrorcode = "ERROR_BAD_URL";
						break;

					case WebViewClient.ERROR_CONNECT:
						neterrorcode = "ERROR_CONNECT";
						break;

					case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
						neterrorcode = "ERROR_FAILED_SSL_HANDSHAKE";
						break;

					case WebViewClient.ERROR_FILE:
						neterrorcode = "ERROR_FILE";
						break;

					case WebViewClient.ERROR_FILE_NOT_FOUND:
						neterrorcode = "ERROR_FILE_NOT_FOUND";
						break;

					case WebViewClient.ERROR_HOST_LOOKUP:
						neterrorcode = "ERROR_HOST_LOOKUP";
						break;

					case WebViewClient.ERROR_IO:
						neterrorcode = "ERROR_IO";
						break;

					case WebViewClient.ERROR_PROXY_AUTHENTICATION:
						neterrorcode = "ERROR_PROXY_AUTHENTICATION";
						break;

					case WebViewClient.ERROR_REDIRECT_LOOP:
						neterrorcode = "ERROR_REDIRECT_LOOP";
						break;

					case WebViewClient.ERROR_TIMEOUT:
						neterrorcode = "ERROR_TIMEOUT";
						break;

					case WebViewClient.ERROR_TOO_MANY_REQUESTS:
						neterrorcode = "ERROR_TOO_MANY_REQUESTS";
						break;

					case WebViewClient.ERROR_UNKNOWN:
						neterrorcode = "ERROR_UNKNOWN";
						break;

					case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
						neterrorcode = "ERROR_UNSUPPORTED_AUTH_SCHEME";
						break;

					case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
						neterrorcode = "ERROR_UNSUPPORTED_SCHEME";
						break;

					default:
						neterrorcode = "ERROR_UNKNOWN";
						break;
				}

				return neterrorcode;
			}
		});

		// WebView에서 Javascript 실행시키기
		WebSettings settings = webView.getSettings();
		// Also needed for the javascript: prefill that onPageFinished loads.
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newState) {

			}

			@Override
			public boolean onJsAlert (WebView view, String url, String message, final JsResult result) {
				// Replaces the page's alert() with a non-cancelable native dialog;
				// result.confirm() on OK releases the page's script. If the dialog cannot be built
				// or shown, the alert is confirmed at once so the page can continue.
				try {
					new AlertDialog.Builder(PPCustomerCenter.this)
							.setTitle(R.string.pp_alert)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											result.confirm();
										}
									})
							.setCancelable(false)
							.create()
							.show();
				} catch (Exception e) {
					//Ignore e
					result.confirm();
				}
				// Returning true tells the WebView this client has handled the alert.
				return true;

			}

		});
	}

	/**
	 * Blocking GET with a 10-second connect timeout that returns the body with each line ending in
	 * a newline. A non-200 status or an exception before reading yields an empty string, and an
	 * exception while reading yields what was read so far. It runs on the AsyncTask's background
	 * thread.
	 */
	private String DownloadHtml(String addr) {
		// url로부터 다운을 받는다.. 참 만만하지 않다.
		StringBuilder html = new StringBuilder();
		try {
			java.net.URL url = new java.net.URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 접속

			BufferedReader br;

			if (conn != null) {
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

					for (;;) {
						String line = br.readLine();

						if (line == null)
							break;
						html.append(line + '\n');
					}
					br.close();

				}
				conn.disconnect();
			}

		} catch (Exception ex) {
			PPLog.w("Htmlparsing Error", ex.toString());
		}
		return html.toString();
	}

	private void loadCustomerCenterUrl () {
		// An external session takes precedence: its platform code and session id identify the
		// user. Otherwise a logged-in member is identified by email, or by member id plus
		// registration path, and a guest gets an empty user_name with user_type BRARENO.
		boolean haveExId = mCore.getExternalSessionId() != null;
		String extPlatformCode = haveExId ? mCore.getExternalPlatformCode() : BRARENO;
		String extSessionId;

		if (haveExId) {
			extSessionId = mCore.getExternalSessionId();
		} else if (isLogin) {
			Member user = mCore.getLoginMember();

			// no email: identify the member by id and registration path
			if (TextUtils.isEmpty(user.getEmail())) {
				// For example, member 123 with reg path guest gives 123_guest; with an empty reg
				// path it is just 123.
				extSessionId = Long.toString(user.getMemberId());
				if (!TextUtils.isEmpty(user.getRegPath())) {
					extSessionId = extSessionId + "_" + user.getRegPath();
				}
			} else {
				extSessionId = user.getEmail();
				// Email members whose reg path is kakao, in any letter case, report the KAKAO
				// platform code instead of BRARENO.
				if ("kakao".equalsIgnoreCase(user.getRegPath())) {
					extPlatformCode = PlatformCode.KAKAO.platformCode;
				}
			}
		} else {
			extSessionId = "";
		}

		PPConfig.PG store_cd = mCore.getConfig().optionalConfig.pg;

		String locale = null;
		try {
			// If encoding throws, locale stays null and string concatenation puts locale=null into
			// the query.
			locale = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
			PPLog.w(locale);
        } catch (Exception e) {
			e.printStackTrace();
        }
        String query = null;
		// Without nation_cd the query may start with type_cd and force_lang; with nation_cd those
		// two are left out and nation_cd goes just before sdk_cd.
		if(nation_cd == null) {
			if (!(force_lang == null)) {
				query = "type_cd=" + Uri.encode(type_cd) + "&force_lang=" + Uri.encode(force_lang) + "&";
			} else {
				query = "";
			}
			// Guests get an empty member_id and a trailing login_yn=N. appId, locale and the enum
			// names go in as they are, while free-text values pass through Uri.encode.
			query += "app_id=" + mCore.getConfig().appId + "&member_id=" + (isLogin ? mCore.getMemerId() : "")
					+ "&user_type=" + extPlatformCode + "&user_name=" + Uri.encode(extSessionId)
					+ "&store_cd=" + store_cd.name() + "&os_ver=" + Uri.encode(Build.VERSION.RELEASE)
					+ "&app_ver=" + Uri.encode(Util.getAppVersion(this)) + "&locale=" + locale
					+ "&jailbreak_yn=" + mCore.isRootedDevice().name() + "&device_name=" + Uri.encode(Build.MODEL)
					+ "&sdk_cd=ppg_neon" +
					(isLogin ? "" : "&login_yn=" + "N");
		} else {
			query = "app_id=" + mCore.getConfig().appId + "&member_id=" + (isLogin ? mCore.getMemerId() : "")
					+ "&user_type=" + extPlatformCode + "&user_name=" + Uri.encode(extSessionId)
					+ "&store_cd=" + store_cd.name() + "&os_ver=" + Uri.encode(Build.VERSION.RELEASE)
					+ "&app_ver=" + Uri.encode(Util.getAppVersion(this)) + "&locale=" + locale
					+ "&jailbreak_yn=" + mCore.isRootedDevice().name() + "&device_name=" + Uri.encode(Build.MODEL)
					+ "&nation_cd=" + Uri.encode(nation_cd) + "&sdk_cd=ppg_neon"
					+ (isLogin ? "" : "&login_yn=" + "N");
		}

		PPConfig.ApiServer targetServer = mCore.getConfig().targetServer;

		final String newhost;
		// The host depends on the target server, and for QA and the default case on the isDsa
		// option; DEV builds the host from the DEV API host and port unless that host matches one
		// fixed name.
		if (targetServer == PPConfig.ApiServer.QA) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				newhost = "https://qa-global.neonapi.com/www";
			} else {
				newhost = "https://qa-www.neonapi.com/www";
			}
		} else if (targetServer == PPConfig.ApiServer.DEV) {
			RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost
					.getHostByApiServer(PPConfig.ApiServer.DEV);
			if (apiHost.host.equals("dev.brareno.com")) {
				newhost = "http://dev.www.brareno.com";
			} else {
				newhost = "http://" + apiHost.host + ":" + apiHost.port + "/matrix/www";
			}
		} else if (targetServer == PPConfig.ApiServer.RDY) {
			newhost = "https://rdy-www.neonapi.com/www";
        } else if (targetServer == PPConfig.ApiServer.TQ) {
            newhost = "http://tq.www.brareno.com";
		} else {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				newhost = "https://global.neonapi.com/www";
			} else {
				newhost = "https://www.neonapi.com/www";
			}
		}

		PPLog.d("pplus", "url :" + newhost + "/mobile/help?" + query);

		// Fetches the help page separately to report an error if the server does not answer with success
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				String result = DownloadHtml(params[0] + "/mobile/help?" + params[1]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				PPLog.d("Html Parsing context result", result);

				String[] values = result.split("\n");

				// Any body without the PPSDK_SUCCESS marker, including the empty string from a
				// failed download, is reported as ERROR_UNKNOWN, even though the WebView may still
				// show the page.
				if (result.contains("PPSDK_SUCCESS")) {
					PPLog.w("고객센터 정상노출중");
				} else {
					PPLog.w("통신은 됬지만 고객센터에서 에러를 내려준경우");
					JSONManager.invokeViewError("ERROR_UNKNOWN");
				}
			}

		}.execute(newhost, query);

		// loadUrl : get방보안고려없음/ postUrl : post방식보안고려
		if (force_lang == null) {
			// A non-null force_lang loads the /mobile/help/cs path, while the background check
			// above always fetches /mobile/help.
			PPLog.d("pplus", "url :" + newhost + "/mobile/help?" + query);
			webView.loadUrl(newhost + "/mobile/help?" + query);
		} else {
			PPLog.d("pplus", "url :" + newhost + "/mobile/help/cs?" + query);
			webView.loadUrl(newhost + "/mobile/help/cs?" + query);
		}
	}

	@Override
	public void finish() {
		// Runs on every close, including close=true links, the final back press and the early exit
		// from onCreate, reporting view kind 3 before the activity ends.
		JSONManager.invokeOnViewClose(3);
		super.finish();
	}

	/**
	 * Matched with contains, so the tos and privacy fragments also match their INT forms.
	 */
	private static final String EULA_TOS_INT = "/mobile/policies/tosINT";
	private static final String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";
	private static final String EULA_TOS_GAMES = "/mobile/policies/tos";
	private static final String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";
	private static final String EULA_OPERATION = "/mobile/policies/operation";
}
