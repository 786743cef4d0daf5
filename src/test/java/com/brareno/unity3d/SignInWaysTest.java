package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brareno.ui.activity.firebase.GoogleAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The other ways Unity signs in: an external platform's session, the Play Games id, an access token the platform
 * gave, a partner provider's account, Firebase, an SNS account connected to the member.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInWaysTest extends UnityTestHost {

	private JSONObject member(String body) throws Exception {
		return new JSONObject(body).getJSONObject("value").getJSONObject("member");
	}

	@Test
	public void externalSessionLogsIn() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		facade.setPublisherPolicy(true);
		facade.setProperties("{\"external_platform_session_id\":\"kk42\",\"external_platform_code\":\"kakao\","
				+ "\"external_nickname\":\"Ryan\"}");
		facade.login("rk1");
		assertEquals("Ryan", member(received("rk1", "onLogin")).getString("nickname"));
	}

	@Test
	public void playGamesIdLogsInAndOut() throws Exception {
		facade.loginByGamePlayId("rk1");
		JSONObject player = member(received("rk1", "onLogin"));
		assertEquals("PLAYGAME", player.getString("reg_path"));
		facade.logoutWithGooglePlay("rk2");
		assertEquals(0, new JSONObject(received("rk2", "onLogout")).getInt("response_code"));
		facade.loginByGamePlayIdGuest("rk3");
		assertEquals(player.getLong("member_id"), member(received("rk3", "onLogin")).getLong("member_id"));
	}

	@Test
	public void accessTokenLogsInItsMember() throws Exception {
		facade.loginByGuest("rk1");
		JSONObject login = new JSONObject(received("rk1", "onLogin")).getJSONObject("value");
		facade.loginByAccessToken("rk2", login.getString("access_token"));
		long id = login.getJSONObject("member").getLong("member_id");
		assertEquals(id, member(received("rk2", "onLogin")).getLong("member_id"));
		facade.loginByAccessToken("rk3", "nobody");
		assertEquals(300, new JSONObject(received("rk3", "onLoginFail")).getInt("response_code"));
	}

	@Test
	public void partnerProviderLogsInRevokesAndLogsOut() throws Exception {
		facade.loginByExternProvider("rk1", "partner", "p7", "ptoken", "ci", "20260101");
		JSONObject first = member(received("rk1", "onLogin"));
		assertEquals("partner", first.getString("reg_path"));
		facade.revokeMemberByExternProvider("rk2", "partner");
		assertEquals("true", new JSONObject(received("rk2", "onRevoke")).getString("value"));
		facade.logoutByExternProvider("rk3", "partner");
		assertEquals(0, new JSONObject(received("rk3", "onLogout")).getInt("response_code"));
		// revoked, the partner's account no longer leads to that member
		facade.loginByExternProvider("rk4", "partner", "p7", "ptoken", "ci", "20260101");
		assertNotEquals(first.getLong("member_id"), member(received("rk4", "onLogin")).getLong("member_id"));
	}

	@Test
	public void firebaseGuestLinksFacebookAndComesBackThroughIt() throws Exception {
		facade.loginByFirebaseAuth("rk1", "GUEST");
		assertEquals("guest", member(received("rk1", "onLogin")).getString("reg_path"));
		facade.linkSNSWithFirebaseAuth("rk2", "FB");
		long linked = member(received("rk2", "onLink")).getLong("member_id");
		facade.autoLoginWithFirebaseAuth("rk3");
		assertEquals(linked, member(received("rk3", "onLogin")).getLong("member_id"));
		facade.logoutByFirebaseAuth("rk4");
		assertEquals(0, new JSONObject(received("rk4", "onLogout")).getInt("response_code"));
		facade.loginByFirebaseAuth("rk5", "FB");
		assertEquals(linked, member(received("rk5", "onLogin")).getLong("member_id"));
	}

	@Test
	public void firebaseGoogleSignInOutlivesARotation() throws Exception {
		facade.loginByFirebaseAuth("rk1", "GOOGLE");
		// the device turns while Google's sign-in is shown: the screen is made anew and gets the sign-in's answer
		ActivityController<GoogleAuth> auth =
				Robolectric.buildActivity(GoogleAuth.class, shadowOf(game).getNextStartedActivity()).setup().recreate();
		for (IntentForResult signIn; (signIn = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
			shadowOf(auth.get()).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
		}
		assertEquals("FIREBASE", member(received("rk1", "onLogin")).getString("reg_path"));
		for (int i = 0; i < 20; i++) {
			step();
			Thread.sleep(20);
		}
		assertFalse(unityLog().contains("rk1|onLoginFail"));
	}

	@Test
	public void firebaseWithAnUnlistedProviderFailsAndTheNextLoginGoesOn() throws Exception {
		facade.loginByFirebaseAuth("rk1", "google");
		assertEquals(600, new JSONObject(received("rk1", "onLoginFail")).getInt("response_code"));
		facade.loginByFirebaseAuth("rk2", "GUEST");
		assertEquals("guest", member(received("rk2", "onLogin")).getString("reg_path"));
		facade.linkSNSWithFirebaseAuth("rk3", "facebook");
		assertEquals(600, new JSONObject(received("rk3", "onLinkFail")).getInt("response_code"));
	}

	@Test
	public void connectedFacebookLogsTheMemberInAgain() throws Exception {
		facade.loginByGuest("rk1");
		long guest = member(received("rk1", "onLogin")).getLong("member_id");
		facade.Connect("rk2", "facebook");
		assertEquals("facebook", member(received("rk2", "onConnect")).getString("connecter"));
		facade.logout("rk3");
		received("rk3", "onLogout");
		facade.AutoLoginWithConnect("rk4");
		assertEquals(guest, member(received("rk4", "onLogin")).getLong("member_id"));
		facade.ConnectCheck("rk5");
		assertEquals("facebook", member(received("rk5", "onConnect")).getString("connecter"));
	}
}
