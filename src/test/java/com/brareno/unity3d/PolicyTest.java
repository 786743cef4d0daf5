package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPPublisherPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
