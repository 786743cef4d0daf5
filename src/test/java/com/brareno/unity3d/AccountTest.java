package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPLoginCaptcha;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.widget.PPEditItem;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The platform's own account: login opens the welcome screen, from there the login and sign-up screens; signing up
 * with an email signs the new member in. A refused identity check (member approval) reaches Unity as JSON. After
 * wrong passwords the login asks for the code of the server's captcha image. When the app requires an age check, a
 * login goes through it before Unity hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends UnityTestHost {

	@Test
	public void signingUpWithAnEmailThenIdentityCheckAndCaptchaLogin() throws Exception {
		JSONObject member = signUp();
		assertEquals(EMAIL, member.getString("email"));

		facade.openMemberApprove();
		WebView page = (WebView) ((ViewGroup) shown(PPMemberApprove.class).findViewById(R.id.pp_web_layout)).getChildAt(0);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "brareno://closeview?close=true&result=ERR&error=canceled");
		// parsed strictly, as Unity does (Android's org.json would take key=value too)
		JsonObject refused = new GsonBuilder().setStrictness(Strictness.STRICT).create()
				.fromJson(received("main", "onMemberApprovedFail"), JsonObject.class);
		assertEquals("canceled", refused.getAsJsonObject("value").get("result_msg").getAsString());

		// the device now logs in again: its token is gone after the logout, so the login screen opens
		facade.logout("rk2");
		received("rk2", "onLogout");
		facade.login("rk3");
		Activity login = shown(PPLogin.class);
		((PPEditItem) login.findViewById(R.id.pp_login_email)).getEdit().setText(EMAIL);
		((PPEditItem) login.findViewById(R.id.pp_login_pass)).getEdit().setText("wrong");
		// the button does nothing while a login is under way: each click that counts is one more wrong password
		for (int i = 0; i < 200 && !login.isFinishing(); i++) {
			login.findViewById(R.id.pp_btn_login).performClick();
			step();
			Thread.sleep(20);
		}

		// the captcha screen shows the server's image of the email's code
		Activity captcha = shown(PPLoginCaptcha.class);
		ImageView image = captcha.findViewById(R.id.pp_image_captchar);
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			step();
			Thread.sleep(20);
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(120, shown.getWidth());
		assertNotNull(server.captcha(EMAIL));

		// the right password with a wrong code is refused, and the screen loads a new image
		((PPEditItem) captcha.findViewById(R.id.pp_login_email)).getEdit().setText(EMAIL);
		((PPEditItem) captcha.findViewById(R.id.pp_login_pass)).getEdit().setText(PASSWORD);
		((PPEditItem) captcha.findViewById(R.id.pp_captcha_string)).getEdit().setText("wrong");
		captcha.findViewById(R.id.pp_btn_login).performClick();
		for (int i = 0; i < 200 && ((BitmapDrawable) image.getDrawable()).getBitmap() == shown; i++) {
			step();
			Thread.sleep(20);
		}
		assertFalse(captcha.isFinishing());
		assertFalse(unityLog().contains("rk3|onLogin"));

		// with the code of the new image the login goes through
		((PPEditItem) captcha.findViewById(R.id.pp_captcha_string)).getEdit().setText(server.captcha(EMAIL));
		captcha.findViewById(R.id.pp_btn_login).performClick();
		member = new JSONObject(received("rk3", "onLogin")).getJSONObject("value").getJSONObject("member");
		assertEquals(EMAIL, member.getString("email"));
	}

	@Test
	public void ageCheckAtLoginWhenTheAppRequiresIt() throws Exception {
		signUp();
		facade.logout("rk1");
		received("rk1", "onLogout");
		server.setAdultAuth("1", true);
		facade.login("rk2");
		Activity login = shown(PPLogin.class);
		((PPEditItem) login.findViewById(R.id.pp_login_email)).getEdit().setText(EMAIL);
		((PPEditItem) login.findViewById(R.id.pp_login_pass)).getEdit().setText(PASSWORD);
		login.findViewById(R.id.pp_btn_login).performClick();

		WebView page = (WebView) ((ViewGroup) shown(PPMemberApprove.class).findViewById(R.id.pp_web_layout)).getChildAt(0);
		assertFalse(unityLog().contains("rk2|onLogin"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"brareno://approveview?close=true&result=OK&certinfo=c1");
		assertEquals(EMAIL, new JSONObject(received("rk2", "onLogin")).getJSONObject("value").getJSONObject("member")
				.getString("email"));
	}
}
