package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPSignup;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.widget.PPEditItem;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The platform's own account: login opens the welcome screen, from there the login and sign-up screens; signing up
 * with an email signs the new member in. A refused identity check (member approval) reaches Unity as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends UnityTestHost {

	@Test
	public void signingUpWithAnEmailSignsInThenRefusesTheIdentityCheck() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		facade.login("rk1");
		shown(PPWelcome.class).findViewById(R.id.pp_btn_login).performClick();
		shown(PPLogin.class).findViewById(R.id.pp_signup).performClick();
		Activity signup = shown(PPSignup.class);
		((PPEditItem) signup.findViewById(R.id.pp_signup_email)).getEdit().setText("neo@example.com");
		((PPEditItem) signup.findViewById(R.id.pp_signup_pass)).getEdit().setText("matrix123");
		((CheckBox) signup.findViewById(R.id.pp_checkbox_pmang_eula)).setChecked(true);
		signup.findViewById(R.id.pp_btn_agree).performClick();

		JSONObject member = new JSONObject(received("rk1", "onLogin")).getJSONObject("value").getJSONObject("member");
		assertEquals("neo@example.com", member.getString("email"));

		facade.openMemberApprove();
		WebView page = (WebView) ((ViewGroup) shown(PPMemberApprove.class).findViewById(R.id.pp_web_layout)).getChildAt(0);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brareno://closeview?close=true&result=ERR&error=canceled");
		// parsed strictly, as Unity does (Android's org.json would take key=value too)
		JsonObject refused = new GsonBuilder().setStrictness(Strictness.STRICT).create()
				.fromJson(received("main", "onMemberApprovedFail"), JsonObject.class);
		assertEquals("canceled", refused.getAsJsonObject("value").get("result_msg").getAsString());
	}
}
