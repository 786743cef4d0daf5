package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.brareno.ui.R;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile screens as Unity opens them through openProfile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends UnityTestHost {

	@Test
	public void nicknameChangesAfterARefusedOne() throws Exception {
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.openProfile("nickname", "rk2");
		Activity screen = shown(PPSetProfileNickname.class);
		EditText edit = (EditText) screen.findViewById(R.id.edit_profile_nickname);
		edit.setText("");
		screen.findViewById(R.id.btn_ok).performClick();
		Thread.sleep(400);
		step();
		edit.setText("Neo");
		screen.findViewById(R.id.btn_ok).performClick();
		JSONObject profile = new JSONObject(received("rk2", "onProfile"));
		assertEquals("Neo", new JSONObject(profile.getString("value")).getString("nickname"));
	}

	@Test
	public void nicknameWithQuotesReachesUnity() throws Exception {
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.openProfile("nickname", "rk2");
		Activity screen = shown(PPSetProfileNickname.class);
		((EditText) screen.findViewById(R.id.edit_profile_nickname)).setText("Neo\"One\"");
		screen.findViewById(R.id.btn_ok).performClick();
		received("rk2", "onProfile");
		JSONObject change = new JSONObject(received("main", "onProfileChange"));
		assertEquals("Neo\"One\"", change.getJSONObject("value").getString("nickname"));
	}

	@Test
	public void anImageTappedTwiceIsSetOnce() throws Exception {
		server.addProfileImage("cat.png", new byte[] {1});
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.openProfile("image", "rk2");
		GridView grid = (GridView) shown(PPSetProfileImage.class).findViewById(R.id.profile_image);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		assertTrue(received("rk2", "onProfile").contains("cat.png"));
		received("main", "onViewClose");
		for (int i = 0; i < 20; i++) {
			step();
			Thread.sleep(20);
		}
		assertEquals(1, unityLog().split("onViewClose").length - 1);
	}
}
