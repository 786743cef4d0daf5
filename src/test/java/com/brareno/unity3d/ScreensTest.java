package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPSignup;
import com.brareno.ui.activity.login.PPWelcome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The policy and service screens as Unity opens them: they load the pages of the server set by setProperties and
 * tell Unity when they close; a maintenance set on the server shows its notice first; the promotion banner of a
 * keyword shows and opens its link. The help page's address carries the device model; each certificate error is
 * asked; a mail link on a device without a mail app leaves the page as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends UnityTestHost {

	@Test
	public void termsAndCustomerCenterOpenOnTheServerAndReportTheirClose() throws Exception {
		facade.openTermsAndPolicy();
		Activity terms = shown(PPTermsAndPolicy.class);
		WebView page = (WebView) terms.findViewById(R.id.pp_policy_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("HTTP://127.0.0.1:" + server.port() + "/mobile/policies/terms?app_id="));
		// the page's close link
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brareno://closeview?close=true");
		assertEquals(0, new JSONObject(received("main", "onViewClose")).getJSONObject("value").getInt("view_kind"));

		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.openCustomerCenter();
		Activity help = shown(PPCustomerCenter.class);
		help.finish();
		assertEquals(3, new JSONObject(received("main", "onViewClose")).getJSONObject("value").getInt("view_kind"));
		// the help page answered with its success mark
		assertFalse(unityLog().contains("onViewError"));
	}

	@Test
	public void aMaintenanceOnTheServerShowsItsNotice() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/notice";
		server.setInspection(url, List.of(), List.of());
		facade.openPromotionBanner("event", "ev1");
		Activity notice = shown(PPInspection.class);
		assertEquals(url, shadowOf((WebView) notice.findViewById(R.id.pp_webview)).getLastLoadedUrl());
	}

	@Test
	public void aPromotionBannerOfItsKeywordShowsAndOpensItsLink() throws Exception {
		String link = "http://127.0.0.1:" + server.port() + "/event";
		server.setBanners("1", List.of(Map.of("keyword", "spring", "img_url", link + ".png", "link_url", link)));
		facade.openPromotionBanner("spring", "ev1");
		Activity banner = shown(PPPromotionBanner.class);
		ViewGroup banners = (ViewGroup) banner.findViewById(R.id.pp_banner_list);
		assertEquals(1, banners.getChildCount());
		banners.getChildAt(0).performClick();
		assertEquals(link, shown(PPInLinkWebViewActivity.class).getIntent().getStringExtra("url"));
		banner.findViewById(R.id.btn_close).performClick();
		assertEquals(1, new JSONObject(received("main", "onViewClose")).getJSONObject("value").getInt("view_kind"));

		// no banner has that keyword: no screen
		facade.openPromotionBanner("autumn", "ev2");
		assertEquals(1, new JSONObject(received("main", "onViewClose")).getJSONObject("value").getInt("view_kind"));
		assertEquals(1, unityLog().split("start com.brareno.ui.activity.PPPromotionBanner").length - 1);
	}

	@Test
	public void theHelpRequestCarriesADeviceModelWithSpaces() throws Exception {
		ShadowBuild.setModel("Pixel 7 Pro");
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.openCustomerCenter();
		String url = shadowOf((WebView) shown(PPCustomerCenter.class).findViewById(R.id.pp_customer_webview))
				.getLastLoadedUrl();
		// an address with a space is no URI: the server would take its query only up to the space
		assertTrue(url, URI.create(url).getQuery().contains("&device_name=Pixel 7 Pro&"));
	}

	@Test
	public void eachCertificateErrorIsAsked() throws Exception {
		facade.openTermsAndPolicy();
		WebView terms = (WebView) shown(PPTermsAndPolicy.class).findViewById(R.id.pp_policy_webview);
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.openCustomerCenter();
		WebView help = (WebView) shown(PPCustomerCenter.class).findViewById(R.id.pp_customer_webview);
		for (WebView page : List.of(terms, help, inLinkPage())) {
			WebViewClient client = shadowOf(page).getWebViewClient();
			SslCertificate certificate = new SslCertificate("example.com", "example.com", "2020-01-01", "2030-01-01");
			SslErrorHandler first = Shadow.newInstanceOf(SslErrorHandler.class);
			SslErrorHandler later = Shadow.newInstanceOf(SslErrorHandler.class);
			// the user goes on past one page's certificate error; a later page's error is asked again, and refused
			client.onReceivedSslError(page, first, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://example.com/"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			step();
			assertTrue(shadowOf(first).wasProceedCalled());
			client.onReceivedSslError(page, later, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://example.org/"));
			step();
			assertFalse(shadowOf(later).wasProceedCalled());
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(asked.isShowing());
			asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			step();
			assertTrue(shadowOf(later).wasCancelCalled());
		}
	}

	@Test
	public void mailLinksNeedNoMailApp() throws Exception {
		WebView inLink = inLinkPage();
		facade.userInfoClear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		facade.login("up");
		shown(PPWelcome.class).findViewById(R.id.pp_btn_login).performClick();
		shown(PPLogin.class).findViewById(R.id.pp_signup).performClick();
		shown(PPSignup.class).findViewById(R.id.pp_eula_pmang).performClick();
		WebView eula = (WebView) shown(PPEula.class).findViewById(R.id.pp_eula_webview);
		// a device without a mail app: an intent that no app takes throws
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (WebView page : List.of(inLink, eula)) {
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com"));
		}
	}

	/** The page of a promotion banner's link. */
	private WebView inLinkPage() throws Exception {
		String link = "http://127.0.0.1:" + server.port() + "/event";
		server.setBanners("1", List.of(Map.of("keyword", "spring", "img_url", link + ".png", "link_url", link)));
		facade.openPromotionBanner("spring", "ev1");
		((ViewGroup) shown(PPPromotionBanner.class).findViewById(R.id.pp_banner_list)).getChildAt(0).performClick();
		return (WebView) shown(PPInLinkWebViewActivity.class).findViewById(R.id.webview);
	}
}
