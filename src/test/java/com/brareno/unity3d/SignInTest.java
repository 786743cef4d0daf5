package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.GraphRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in (guest, SNS and extern provider), profile, logout, unregister and device info as Unity calls them through
 * PPFacade, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends UnityTestHost {

	@Test
	public void guestSignsInReadsItsProfileAndLogsOut() throws Exception {
		facade.loginByGuest("rk1");
		JSONObject login = new JSONObject(received("rk1", "onLogin"));
		assertEquals(0, login.getInt("response_code"));
		JSONObject member = login.getJSONObject("value").getJSONObject("member");
		assertEquals("guest", member.getString("reg_path"));

		facade.getProfile("nickname", "rk2");
		JSONObject profile = new JSONObject(received("rk2", "onProfile"));
		assertEquals(member.getString("nickname"), profile.getJSONObject("value").getString("nickname"));

		facade.logout("rk3");
		assertEquals(0, new JSONObject(received("rk3", "onLogout")).getInt("response_code"));

		// the device keeps its udid, so the guest comes back as the same member
		assertTrue(facade.getInfoFromDevice("udid").matches("[0-9a-f]{40}"));
		facade.loginByGuest("rk4");
		JSONObject again = new JSONObject(received("rk4", "onLogin")).getJSONObject("value").getJSONObject("member");
		assertEquals(member.getLong("member_id"), again.getLong("member_id"));

		// an SNS sign-in goes through its login screen and the provider's sign-in
		facade.loginBySNS("rk5", "facebook");
		JSONObject sns = new JSONObject(received("rk5", "onLogin")).getJSONObject("value").getJSONObject("member");
		assertEquals("facebook", sns.getString("reg_path"));
		facade.loginBySNS("rk6", "naver");
		sns = new JSONObject(received("rk6", "onLogin")).getJSONObject("value").getJSONObject("member");
		assertEquals("naver", sns.getString("reg_path"));
	}

	@Test
	public void facebookSignInWithoutNetworkFails() throws Exception {
		GraphRequest.setOffline(true);
		try {
			facade.loginBySNS("rk1", "facebook");
			JSONObject fail = new JSONObject(received("rk1", "onLoginFail"));
			assertEquals(600, fail.getInt("response_code"));
			assertEquals("network error", fail.getJSONObject("value").getString("result_msg"));
		} finally {
			GraphRequest.setOffline(false);
		}
	}

	@Test
	public void externProviderMemberUnregisters() throws Exception {
		facade.loginByExternProvider("rk1", "KAKAO", "777", "tok", "ci", "20240101");
		received("rk1", "onLogin");
		// the SDK logs out with the same token after the unregister
		facade.unregisterMemberByExternProvider("rk2", "KAKAO");
		assertEquals(0, new JSONObject(received("rk2", "onUnregister")).getInt("response_code"));
	}
}
