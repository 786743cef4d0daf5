package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a signed-in player gets from the game: the dashboard and its leave button, invitations to friends, the push
 * group.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberServicesTest extends UnityTestHost {

	private long loginByGuest(String requestKey) throws Exception {
		facade.loginByGuest(requestKey);
		JSONObject login = new JSONObject(received(requestKey, "onLogin"));
		return login.getJSONObject("value").getJSONObject("member").getLong("member_id");
	}

	@Test
	public void guestLeavesThroughTheDashboard() throws Exception {
		long guest = loginByGuest("rk1");
		assertTrue(facade.openDashboard(0));
		shown(PPMainMe.class).findViewById(R.id.pp_main_me_logout).performClick();
		shown(PPUnregisterMemberConfirm.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, new JSONObject(received("main", "onLogout")).getInt("response_code"));
		assertNotEquals(guest, loginByGuest("rk2"));
	}

	@Test
	public void guestTriesTheMergeLoginAgainAfterItFailed() throws Exception {
		loginByGuest("rk1");
		assertTrue(facade.openDashboard(0));
		PPMainMe dashboard = shown(PPMainMe.class);
		server.stop(); // the network fails: the button answers each tap
		dashboard.findViewById(R.id.pp_setting_login_btn).performClick();
		received("main", "onLoginFail");
		dashboard.findViewById(R.id.pp_setting_login_btn).performClick();
		received("main", "onLoginFail");
	}

	@Test
	public void invitationsCarryTheStoreLink() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		facade.sendInvitation("com.example.game", "friend7", "Come play", false, "rk1");
		assertEquals(0, new JSONObject(received("rk1", "onSendInvitation")).getInt("response_code"));
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Come play\n"
				+ "https://play.google.com/store/apps/details?id=com.example.game&referrer=friend7"));
		facade.shareInvitation(true, "rk2");
		assertEquals(0, new JSONObject(received("rk2", "onShareInvitation")).getInt("response_code"));
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + game.getPackageName()));
	}

	@Test
	public void pushGroupIsSetAndRead() throws Exception {
		loginByGuest("rk1");
		facade.setPushGroup("rk2", "KOR", "vip");
		assertEquals("vip", received("rk2", "setPushGroup success"));
		facade.getPushGroup("rk3");
		assertEquals("vip", new JSONObject(received("rk3", "getPushGroup success")).getString("pushgroup"));
	}
}
