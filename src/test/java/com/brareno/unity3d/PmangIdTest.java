package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberApproveExceeded;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.widget.PPEditItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The member's PMang ID (an email account) beyond signing up: the identity check page's answer, the old member
 * check, a guest who logs in with the ID it signed up before.
 */
@RunWith(RobolectricTestRunner.class)
public class PmangIdTest extends UnityTestHost {

	@Test
	public void identityCheckAnswerReachesUnity() throws Exception {
		signUp();
		facade.openMemberApprove();
		ViewGroup web = (ViewGroup) shown(PPMemberApprove.class).findViewById(R.id.pp_web_layout);
		WebView page = (WebView) web.getChildAt(0);
		// a link of the page without a query is loaded as it is
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://cert.example/kmc/2/guide"));
		// the identity check page closes with its result
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brareno://closeview?close=true&result=OK");
		assertEquals(0, new JSONObject(received("main", "onMemberApproved")).getInt("response_code"));
		assertFalse(unityLog().contains("onMemberApprovedFail"));
		// the closed screen leaves nothing to run on the main looper
		for (int i = 0; i < 10; i++) {
			step();
			Thread.sleep(100);
		}
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void oldMemberCheckTakesOnlyTheRightPassword() throws Exception {
		long id = signUp().getLong("member_id");
		facade.checkOldMember("rk1", EMAIL, PASSWORD);
		assertEquals(String.valueOf(id), received("rk1", "onCheckmemberid"));
		facade.checkOldMember("rk2", EMAIL, "wrong1");
		assertEquals(300, new JSONObject(received("rk2", "onCheckmemberidFail")).getInt("response_code"));
	}

	@Test
	public void guestLogsInWithThePmangIdOfItsDevice() throws Exception {
		long id = signUp().getLong("member_id");
		facade.logout("rk1");
		received("rk1", "onLogout");
		facade.loginByGuest("rk2");
		received("rk2", "onLogin");
		facade.openMergeToPmangID();
		shown(PPMemberMerge.class).findViewById(R.id.pp_btn_login).performClick();
		Activity login = shown(PPMemberApproveExceeded.class);
		((PPEditItem) login.findViewById(R.id.pp_login_email)).getEdit().setText(EMAIL);
		((PPEditItem) login.findViewById(R.id.pp_login_pass)).getEdit().setText(PASSWORD);
		login.findViewById(R.id.pp_btn_login).performClick();
		JSONObject member = new JSONObject(received("main", "onLogin")).getJSONObject("value").getJSONObject("member");
		assertEquals(id, member.getLong("member_id"));
	}
}
