/*
 * Shows one page in a WebView with its own back and forward history kept in a list and an index.
 * Each finished page load goes through ckButtonAndAddHistoryManage, which inserts the URL at
 * mCurIndex and advances the index. The back and forward buttons set a flag so that the next
 * finished load adjusts the list instead of treating it as a new page. The WebViewClient also
 * handles a custom close URL, mailto links, and SSL errors through a single shared prompt.
 */
package com.brareno.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PPInLinkWebViewActivity extends PPBaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private Button mBtnBack;
	private Button mBtnForward;
	private Button mBtnList;
	private Button mBtnClose;
	private ProgressBar mProgress;

	/**
	 * mCurIndex always points just past the current page, so the current page is at mCurIndex-1,
	 * the previous one at mCurIndex-2, and forward pages are at mCurIndex and beyond.
	 */
	private ArrayList<String> mHistoryList;
	private int mCurIndex = 0;
	private boolean mIsBackButtonPressed, mIsForwardButtonPressed;
	private boolean useHttp = false;
	/**
	 * Queues SSL error handlers that arrive while one prompt is open, so a single answer settles
	 * all of them.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity closes before any layout when Utility.checkValidInstance(false) returns
		// false.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		
		setContentView(R.layout.pp_inlink_webview);

		
		Bundle bundle = getIntent().getExtras();
		String url = null;		
		if (bundle != null) {
			url = bundle.getString("url");			
		}
		
		setWidget();
		
		setWebViewSetting(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key walks the activity's own history and closes the activity once
			// no earlier page remains.
			if(canGoback()) { 
				onClick(mBtnBack);
			}
			else {
				finish();
			}

			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setWebViewSetting(final String url) {
		mHistoryList = new ArrayList<String>();

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on, the cache is bypassed, and zoom, saved form data and saved passwords
		// are off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The custom close URL is handled here and never loaded. Its query is split on "&"
				// and each part on its first "="; "?close=true&x=1" gives {close=true, x=1}, and
				// the activity finishes. A part with no "=" throws and is only logged.
				if (url.startsWith( "brareno://closeview?" )) {
					try {
						// URL 파라미터 추출&해석
						Map<String, String> params = new LinkedHashMap<String, String>();
						String[] raw = url.substring(url.indexOf("?") + 1).split("&");
						String key, value;
						for (String param : raw) {
							int eq = param.indexOf("=");						
							key = URLDecoder.decode(param.substring(0, eq), "UTF-8");
							value = URLDecoder.decode(param.substring(eq + 1), "UTF-8");
							params.put(key, value);
						}
						
						if (params.containsKey("close")) {
							if (params.get("close").equals(Boolean.toString(true))) {
								finish();
							}
						}
					} catch (Exception e) {
						PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
					}
					
					return true;
				}
				else if (url.startsWith("mailto:")) {
					// mailto links go to a mail app, and returning true keeps the WebView from
					// loading them; all other URLs return false and load in place.
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(mailIntent);
					} catch (ActivityNotFoundException e) {
						PPLog.d("pplus_ui", "no mail app : " + e);
					}
					
					return true;
				}
			
				return false;			
			}
			
			@Override
			public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
				PPLog.e("webView error - " + errorCode);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgress.setVisibility(View.VISIBLE);

				// Navigation is disabled while a page loads and re-enabled in onPageFinished, so
				// the index cannot change mid-load.
				mBtnBack.setEnabled(false);
				mBtnForward.setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
				ckButtonAndAddHistoryManage(url);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
				// While the user's choice is being applied, further errors proceed without a new
				// prompt.
				if (useHttp) {
					handler.proceed();
					return;
				}
				// Only the first pending error shows a popup; later ones wait in the list until
				// the user answers.
				if(sslErrorHandlerList.isEmpty()) {
					sslErrorHandlerList.add(handler);
					Utility.clearWebView(view);
					Utility.showSSLErrorPopup(PPInLinkWebViewActivity.this, error, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A positive answer proceeds with every queued handler and anything
							// else cancels them all; the list and flag are then reset so the next
							// error prompts again.
							useHttp = (which == DialogInterface.BUTTON_POSITIVE);
							for(SslErrorHandler sslErrorHandler : sslErrorHandlerList){
								if(useHttp) {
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

		mWebView.loadUrl(url);
	}

	private boolean canGoback() {
		// The index must be at least 2 so that a page exists before the current one.
		return mCurIndex > 1;
	}
	
	private boolean canGoForward() {
		return (mCurIndex < mHistoryList.size());
	}

	private void setWidget() {
		mWebView = (WebView) findViewById(R.id.webview);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnForward = (Button) findViewById(R.id.btn_forward);
		mBtnList = (Button) findViewById(R.id.btn_list);
		mBtnClose = (Button) findViewById(R.id.btn_close);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		mBtnBack.setOnClickListener(this);
		mBtnForward.setOnClickListener(this);
		mBtnList.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		
		if (id == R.id.btn_back) {
			if (canGoback()) {
				mIsBackButtonPressed = true;
				// Moving back two slots and then reloading lets onPageFinished's increment land on
				// the right spot: in [A,B] at index 2, back loads A at 0, and the index ends at 1.
				mCurIndex -= 2;
				mWebView.loadUrl(mHistoryList.get(mCurIndex));				
			}
			
			return;
		}

		if (id == R.id.btn_forward) {
			if(canGoForward()) {
				mIsForwardButtonPressed = true;
				mWebView.loadUrl(mHistoryList.get(mCurIndex));
				// The forward entry is removed here because onPageFinished inserts the URL it
				// actually finished at the same slot; in [A,B] at index 1, B is removed, then
				// reinserted, and the index ends at 2.
				mHistoryList.remove(mCurIndex);
			}
			return;
		}

		if (id == R.id.btn_list) {
			finish();
			return;
		}
		
		if (id == R.id.btn_close) {
			finish();
			return;
		}
	}

	private void ckButtonAndAddHistoryManage(String url) {
		// Forward availability is read before the list changes, so after a back step it still
		// shows the pages ahead.
		boolean forwardButtonEnable = canGoForward();
		
		if(mIsBackButtonPressed) {
			mIsBackButtonPressed = false;
		}
		else {
			if(mIsForwardButtonPressed) {
				mIsForwardButtonPressed = false;
			}
			else if(forwardButtonEnable) {
				// A new page opened after going back drops every forward entry from mCurIndex to
				// the end, as a browser does.
				for(int i=mHistoryList.size()-1; i>=mCurIndex; i--) {
					mHistoryList.remove(i);
				}
				
				forwardButtonEnable = false;
			}
			
			mHistoryList.add(mCurIndex, url);
		}

		mCurIndex++;

		mBtnBack.setEnabled(canGoback());
		mBtnForward.setEnabled(forwardButtonEnable);
	}	
}
