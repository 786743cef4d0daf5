package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPTermsAndPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The policy and service screens as Unity opens them: they load the pages of the server set by setProperties and
 * tell Unity when they close; a maintenance set on the server shows its notice first.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends UnityTestHost {

	@Test
	public void termsAndCustomerCenterOpenOnTheServerAndReportTheirClose() throws Exception {
		facade.openTermsAndPolicy();
		Activity terms = shown(PPTermsAndPolicy.class);
		String url = shadowOf((WebView) terms.findViewById(R.id.pp_policy_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("HTTP://127.0.0.1:" + server.port() + "/mobile/policies/terms?app_id="));
		terms.finish();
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
}
