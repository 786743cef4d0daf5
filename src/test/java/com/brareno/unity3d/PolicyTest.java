package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPPublisherPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The policies Unity asks the player to agree to: the publisher's terms on their page, and the consent to advertising
 * pushes by day and by night, kept once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest extends UnityTestHost {

	@Test
	public void publisherTermsAreAgreedOnTheirPage() throws Exception {
		facade.checkPublisherPolicy("rk1");
		ViewGroup web = (ViewGroup) shown(PPPublisherPolicy.class).findViewById(R.id.pp_web_layout);
		WebView page = (WebView) web.getChildAt(0);
		// the page's agree button, with day pushes and without night ones
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"brareno://closeview?link=agree&isDay=Y&isNight=N");
		assertEquals("true", new JSONObject(received("rk1", "onCheckPublisherPolicy")).getString("value"));
		assertTrue(facade.isAdvertiseTerm());
		assertFalse(facade.isAdvertiseNightTerm());
	}

	@Test
	public void memberTermsPageIsPostedAgainOnRetryAndEachCertificateErrorAsks() throws Exception {
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.setPublisherPolicy(false); // the store outlives a test
		facade.checkPublisherPolicy("rk2");
		PPPublisherPolicy screen = shown(PPPublisherPolicy.class);
		WebView page = (WebView) ((ViewGroup) screen.findViewById(R.id.pp_web_layout)).getChildAt(0);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// the page fails to load; the retry posts the member's udid and token again (the WebView stand-in records
		// only pages loaded without a post)
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no network", "http://127.0.0.1/eula/6/game");
		screen.findViewById(R.id.pp_web_retry_btn).performClick();
		assertNull(shadowOf(page).getLastLoadedUrl());

		// the user goes on past one certificate error; a later one is asked about again
		SslError expired = new SslError(SslError.SSL_EXPIRED, new SslCertificate("policy", "ca", "2020", "2021"), "https://terms/");
		Answer first = new Answer(), second = new Answer();
		client.onReceivedSslError(page, first, expired);
		AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		assertEquals("proceed", first.said);
		client.onReceivedSslError(page, second, expired);
		assertNull(second.said);
		assertNotSame(asked, ShadowAlertDialog.getLatestDialog());
	}

	/** What the page's certificate error was answered. */
	private static class Answer extends SslErrorHandler {
		String said;

		@Override
		public void proceed() {
			said = "proceed";
		}

		@Override
		public void cancel() {
			said = "cancel";
		}
	}

	@Test
	public void advertiseConsentIsKeptOnceTheServerTookIt() throws Exception {
		facade.setAdvertisePolicyLocal(true, false);
		assertTrue(facade.isAdvertiseTerm());
		assertFalse(facade.isAdvertiseNightTerm());

		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.setAdvertisePolicy(false, true);
		for (int i = 0; i < 100 && !facade.isAdvertiseNightTerm(); i++) {
			step();
			Thread.sleep(20);
		}
		assertFalse(facade.isAdvertiseTerm());
		assertTrue(facade.isAdvertiseNightTerm());
	}
}
