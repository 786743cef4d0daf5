/*
 * Shows the terms-and-policy page in a WebView with an optional loading overlay. makeURL picks the
 * address from the configured server, and the WebChromeClient hides the overlay at full progress.
 * The WebViewClient turns closeview and mailto links into actions, reports load errors with a
 * dialog, and asks the user once about a burst of SSL errors. Every way of closing goes through
 * finish, which tells JSONManager the view closed.
 */
package com.brareno.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PPTermsAndPolicy extends PPBaseActivity {
	/**
	 * True only while the SSL popup's positive answer is being applied; errors that arrive then
	 * proceed without a prompt.
	 */
	private boolean useHttp = false;
	/**
	 * SSL errors reported while the popup is open wait here, and the single answer settles all of
	 * them.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
	
	private View loadingImage;
	private View loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_terms_and_policy);
		
		loadingLayout = findViewById(R.id.pp_loading_layout);
		// The overlay is optional in the layout; without its progress view, setLoading does
		// nothing.
		loadingImage = loadingLayout == null ? null : loadingLayout.findViewById(R.id.pp_loading_progress);
		if (loadingImage != null) {
			setLoading(true);
		}
		
		WebView webView = (WebView) findViewById(R.id.pp_policy_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					setLoading(false);
				}
			}
			
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
				// The page is hidden before the dialog, and confirming the dialog leaves through
				// onBackPressed, which calls finish.
				webView.setVisibility(View.GONE);
				UIHelper.showConfirmDiag(PPTermsAndPolicy.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("brareno://closeview?") == true) 
				{
					try {
						Map<String, String> map = new LinkedHashMap<String, String>();
						// For example, a query of close=true gives the map {close=true} and
						// finishes the activity. A parameter with no "=" makes substring throw,
						// which is logged and ends the parse.
						String params = url.substring(url.indexOf("?") + 1);
						String[] parameters = params.split("&");
						for (String parm : parameters)
						{
							int keyPos = parm.indexOf("=");
							String key = URLDecoder.decode(parm.substring(0, keyPos), "UTF-8");
							String val = URLDecoder.decode(parm.substring(keyPos+1), "UTF-8");
							map.put(key, val);
						}
						
						// The value must equal the exact lowercase string "true".
						if (map.containsKey("close") && map.get("close").equals(Boolean.toString(true))) {
							PPTermsAndPolicy.this.finish();
						}
					} catch(Exception e) {
						PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
					}				
					
					// Returning true stops the WebView from loading the custom-scheme URL, whether
					// or not parsing succeeded.
					return true;
				} else if (url.startsWith("mailto:")) {
					// mail client를 구동시킨다.
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						PPTermsAndPolicy.this.startActivity(mailIntent);
					} catch (ActivityNotFoundException e) {
						PPLog.d("pplus_ui", "no mail app : " + e);
					}
					// The link counts as handled even when no mail app exists, so the WebView
					// never navigates to it.
					return true;
				}
				
				return false;
			};
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", " + "description:" + "onReceivedSslError");
				if (useHttp) {
					handler.proceed();
					return;
				}
				
				// Only the first error clears the view through Utility and opens a popup; later
				// ones just join the queue.
				if (sslErrorHandlerList.isEmpty()) {
					sslErrorHandlerList.add(handler);
					Utility.clearWebView(view);
					Utility.showSSLErrorPopup(PPTermsAndPolicy.this, error, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button lets every queued handler proceed and any other
							// button cancels them all; then the list is emptied and useHttp reset,
							// so a later error asks again.
							useHttp = (which == DialogInterface.BUTTON_POSITIVE);
							
							for (SslErrorHandler sslErrorHandler : sslErrorHandlerList) {
								if (useHttp) {
									sslErrorHandler.proceed();
								} else {
									sslErrorHandler.cancel();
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
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));
		
		webView.loadUrl(makeURL());
	}

	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Back, the close link and the error dialog all end here; the close callback is skipped
		// when Utility reports no valid instance.
		if (Utility.checkValidInstance(false) == false) {
			return;
		}
		JSONManager.invokeOnViewClose(0);
	}
	
	private String makeURL() {
		RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		// Only the DEV host uses plain HTTP and an explicit port. For DEV the URL is scheme, host,
		// ":" and port, then the prefix and path, then "?app_id=" and the app id.
		String scheme = (host == RequestProcessor.ApiHost.DEV ? RequestScheme.HTTP : RequestScheme.HTTPS).name();
		String url = scheme + "://" + host.host.toString();
		if (host == RequestProcessor.ApiHost.DEV) {
			url += ":" + host.port;
		}
		long app_id = PPCore.getInstance().getConfig().appId;
		
		url += host.urlPrefix + "/mobile/policies/terms" + "?app_id=" + app_id;
		
		// With the isDsa option, QA and REAL hosts use a fixed address instead of the host-based
		// one; other hosts keep the host-based one.
		if (PPCore.getInstance().getConfig().optionalConfig.isDsa == true) {
			if (host == RequestProcessor.ApiHost.QA) {
				url = "https://qa-global.terms.example/api/mobile/policies/terms" + "?app_id=" + app_id;
			}
			
			if (host == RequestProcessor.ApiHost.REAL) {
				url = "https://global.terms.example/api/mobile/policies/terms" + "?app_id=" + app_id;
			}
		}

		PPLog.d("TermAndPolicy Url:" + url);
		return url;
	}


	private void setLoading(boolean isLoading) {
		if (loadingImage == null) {
			return;
		}
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			// When loading ends, the loaded content is scrolled back to the top before the overlay
			// is hidden.
			ScrollView scrollView = (ScrollView)findViewById(R.id.pp_loaded);
			if (scrollView != null) {
				scrollView.fullScroll(View.FOCUS_UP);
			}
			loadingLayout.setVisibility(View.GONE);
		}

	}
}
