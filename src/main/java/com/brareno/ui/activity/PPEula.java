/*
 * Displays one policy document, chosen by an EulaLinkItem extra, in a WebView over a tiled
 * background with a loading overlay. The URL comes from the item's string resource formatted with
 * the API host of the configured target server, plus the app_id. The overlay hides when progress
 * reaches 100, mailto links go to a mail app, and a load error hides the WebView and shows a
 * dialog whose button closes the screen.
 */
package com.brareno.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPEula extends PPBaseActivity {

	public static final String EXTRA_EULA_ITEM = "eula_item";
	private View loadingLayout;
	private View loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		setContentView(R.layout.pp_eula);

		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		BitmapDrawable tiledPattern = (BitmapDrawable) getResources().getDrawable(R.drawable.pp_bg_pattern);
		tiledPattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		container.setBackgroundDrawable(tiledPattern);

		loadingLayout = findViewById(R.id.pp_loading_layout);
		// When the layout has no progress view, loadingImage stays null and setLoading does
		// nothing for the life of the screen.
		loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
		if (loadingImage != null) {
			setLoading(true);
		}

		final WebView webView = (WebView) findViewById(R.id.pp_eula_webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newState) {
				if (newState == 100) {
					setLoading(false);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// With no mail app the error is only logged; returning true in both cases keeps
				// the mailto URL out of the WebView.
				if (url.startsWith("mailto:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						PPLog.d("pplus_ui", "no mail app : " + e);
					}
					return true;
				}
				return false;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				// The dialog's button leads to onBackPressed, which finishes this screen.
				UIHelper.showConfirmDiag(PPEula.this,  getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));

		EulaLinkItem eulaItem = getIntent().getParcelableExtra(EXTRA_EULA_ITEM);
		// Without the extra the activity finishes, but the rest of onCreate still runs and sets up
		// the close button.
		if (eulaItem != null) {
			setTitleAndContentWithUrl(webView, eulaItem);
		} else {
			finish();
		}

		Button closeView = (Button) findViewById(R.id.pp_right_button);
		closeView.setText(R.string.pp_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void setTitleAndContentWithUrl(WebView view, EulaLinkItem eulaItem) {

		TextView title = (TextView) findViewById(R.id.pp_title_text);
		long appId = PPCore.getInstance().getConfig().appId;
		String host = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).host;
		// The host is passed as a format argument to the item's URL resource and app_id is
		// appended, so appId 1001 adds ?app_id=1001.
		String url = getString(eulaItem.getUrlRes(), host) + "?app_id=" + appId;

		title.setText(getString(eulaItem.getTitleRes()));
		view.loadUrl(url);
	}

	private void setLoading(boolean value) {
		if (loadingImage == null) {
			return;
		}

		if (value) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			// When loading ends, the loaded content is scrolled back to the top before the overlay
			// is hidden.
			ScrollView loadedLayout = (ScrollView)findViewById(R.id.pp_loaded);
			if (loadedLayout != null)
				loadedLayout.fullScroll(ScrollView.FOCUS_UP);
			loadingLayout.setVisibility(View.GONE);
		}

	}
}
