package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPTermsAndPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The policy and service screens as Unity opens them: they load the pages of the server set by setProperties and
 * tell Unity when they close; a maintenance set on the server shows its notice first; the promotion banner of a
 * keyword shows and opens its link.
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
}
