package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPFriendBlock;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.widget.PPLabelValueItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The device's contacts and friends as Unity uses them: the friend mapping check asks again after a login from
 * another device; the dashboard deletes the contact friends, finds them again and takes the device's number as the
 * member's; the friend block screen lists a friend linked on the server, blocks it there and reports its close.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends UnityTestHost {

	/** Trinity, in the device's address book, registered her number on her phone. */
	private static final String TRINITY = "010-2222-3333";
	/** The device's own number. */
	private static final String NUMBER = "01099998888";

	public ContactsTest() {
		host.contacts.put("Trinity", TRINITY);
		host.contacts.put("Morpheus", "010-4444-5555");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.GET_ACCOUNTS);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(NUMBER);
	}

	@Test
	public void friendMappingCheckTellsUnityWhenTheServerIsUnreachable() throws Exception {
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		server.stop();
		facade.checkDeviceContacts();
		assertEquals(200, new JSONObject(received("main", "onCheckDeviceContactsFail")).getInt("response_code"));
	}

	@Test
	public void friendMappingCheckAsksAfterALoginFromAnotherDevice() throws Exception {
		facade.loginByExternProvider("rk1", "KAKAO", "777", "tok", "ci", "20240101");
		received("rk1", "onLogin");
		facade.checkDeviceContacts();
		assertFalse(new JSONObject(received("main", "onCheckDeviceContacts")).getBoolean("value"));

		facade.exportContacts("rk2");
		assertEquals(2, new JSONObject(received("rk2", "onExportContacts")).getInt("value"));
		otherPhone("/accounts/extern/KAKAO/1/login", null, "provider=KAKAO&provider_user_srl=777&udid=tablet");
		facade.loginByExternProvider("rk3", "KAKAO", "777", "tok", "ci", "20240101");
		received("rk3", "onLogin");
		facade.checkDeviceContacts();
		AlertDialog question = null;
		for (int i = 0; i < 100 && question == null; i++) {
			step();
			Thread.sleep(20);
			question = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(game.getString(R.string.pp_setting_friends_alert_find_friend_by_contact),
				shadowOf(question).getMessage().toString());
		Button yes = question.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(game.getString(R.string.pp_yes), yes.getText().toString());
		yes.performClick();
		JSONObject answer = new JSONObject(received("main", "onCheckDeviceContacts"));
		assertTrue(answer.getBoolean("value"));
		assertFalse(answer.getBoolean("cancel_code"));
	}

	@Test
	public void dashboardDeletesTheContactFriendsAndFindsThemAgain() throws Exception {
		String token = otherPhone("/accounts/v2/sns/2/login/guest", null, "udid=trinity").getJSONObject("value")
				.getString("access_token");
		otherPhone("/contact/phone/register/udid", token, "udid=" + TRINITY + "&use_yn=true");
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.exportContacts("rk2");
		received("rk2", "onExportContacts");
		facade.loginByGuest("rk3");
		received("rk3", "onLogin");

		facade.openDashboard(0);
		PPMainMe dashboard = shown(PPMainMe.class);
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.pp_setting_contacts).getVisibility());
		TextView refreshed = dashboard.findViewById(R.id.pp_setting_contacts_recent_refresh);
		String today = "Last refreshed: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(refreshed.getText().toString(), refreshed.getText().toString().startsWith(today));
		Button button = dashboard.findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);
		assertEquals(dashboard.getString(R.string.pp_delete), button.getText().toString());
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && !dashboard.getString(R.string.pp_research).equals(button.getText().toString()); i++) {
			step();
			Thread.sleep(20);
		}
		assertEquals(dashboard.getString(R.string.pp_research), button.getText().toString());
		assertFalse(contactFriends("rk4"));

		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String now = dashboard.getString(R.string.pp_setting_contacts_recent_refresh)
				+ dashboard.getString(R.string.pp_setting_contact_refresh_updated);
		for (int i = 0; i < 100 && !now.equals(refreshed.getText().toString()); i++) {
			step();
			Thread.sleep(20);
		}
		assertEquals(now, refreshed.getText().toString());
		assertEquals(dashboard.getString(R.string.pp_delete), button.getText().toString());
		assertTrue(contactFriends("rk5"));

		// the contact number becomes the device's own
		dashboard.findViewById(R.id.pp_setting_contact_phone).performClick();
		TextView number = dashboard.findViewById(R.id.pp_setting_contact_txt_mynumber);
		for (int i = 0; i < 100 && !NUMBER.equals(number.getText().toString()); i++) {
			step();
			Thread.sleep(20);
		}
		assertEquals(NUMBER, number.getText().toString());
	}

	/** Whether the member has friends from its contacts, as the server says. */
	private boolean contactFriends(String requestKey) throws Exception {
		facade.request("/friends/check", null, "GET", true, "check", requestKey);
		return new JSONObject(received(requestKey, "onRequest")).getJSONObject("value").getBoolean("exist_contact_friends");
	}

	/** Calls the server as another device of a member does, for app 1 (the game's), and gives its answer. */
	private JSONObject otherPhone(String path, String token, String params) throws Exception {
		HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		call.setRequestProperty("app_id", "1");
		if (token != null) {
			call.setRequestProperty("access_token", token);
		}
		call.setDoOutput(true);
		call.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void friendBlockScreenBlocksAFriend() throws Exception {
		facade.loginByExternProvider("rk1", "KAKAO", "777", "tok", "ci", "20240101");
		JSONObject friend = new JSONObject(received("rk1", "onLogin")).getJSONObject("value").getJSONObject("member");
		facade.logout("rk2");
		received("rk2", "onLogout");
		facade.loginByGuest("rk3");
		server.linkFriends(new JSONObject(received("rk3", "onLogin")).getJSONObject("value").getJSONObject("member")
				.getLong("member_id"), friend.getLong("member_id"));

		facade.openFriendBlock();
		PPFriendBlock screen = shown(PPFriendBlock.class);
		ListView list = (ListView) screen.findViewById(R.id.pp_friend_block_list);
		assertEquals(1, list.getAdapter().getCount());
		PPLabelValueItem row = (PPLabelValueItem) list.getAdapter().getItem(0);
		assertEquals(friend.getString("nickname"), row.getLabel());
		assertEquals(screen.getString(R.string.pp_friend_not_blocked), row.getValue());
		String blocked = screen.getString(R.string.pp_friend_blocked);
		list.performItemClick(null, 0, 0);
		for (int i = 0; i < 50 && !blocked.equals(row.getValue()); i++) {
			step();
			Thread.sleep(20);
		}
		assertEquals(blocked, row.getValue());
		screen.finish();
		assertEquals(2, new JSONObject(received("main", "onViewClose")).getJSONObject("value").getInt("view_kind"));

		// the server keeps the block
		facade.openFriendBlock();
		list = (ListView) shown(PPFriendBlock.class).findViewById(R.id.pp_friend_block_list);
		assertEquals(blocked, ((PPLabelValueItem) list.getAdapter().getItem(0)).getValue());
	}
}
