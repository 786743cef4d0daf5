package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brareno.core.model.ErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's own calls: request, to any path of the platform's API; CachedWWW's GET, which tells Unity's object when
 * it is done; the invitation code of the link that started the game, kept by setExternReferrer for the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends UnityTestHost {

	@Test
	public void requestReachesThePathWithItsParameters() throws Exception {
		facade.loginByGuest("rk1");
		String nickname = new JSONObject(received("rk1", "onLogin")).getJSONObject("value").getJSONObject("member")
				.getString("nickname");
		facade.request("/accounts/1/nickname/check", "{\"nickname\":\"Trinity\"}", "GET", false, "x1", "rk2");
		JSONObject free = new JSONObject(received("rk2", "onRequest"));
		assertEquals("x1", free.getString("extra_info"));
		assertEquals("AVAILABLE", free.getString("value"));
		facade.request("/accounts/1/nickname/check", "{\"nickname\":\"" + nickname + "\"}", "GET", false, "x2", "rk3");
		JSONObject taken = new JSONObject(received("rk3", "onRequestFail"));
		assertEquals(ErrorCode.API_ERR_CONDITION.code, taken.getJSONObject("value").getString("result_code"));
		facade.request("/members/profile/geo/select", "", "GET", true, "x3", "rk4");
		JSONObject geo = new JSONObject(received("rk4", "onRequest"));
		assertEquals(0, new JSONObject(geo.getString("value")).getLong("district_srl"));
	}

	/** Queries the server as Unity does; gives the task once Unity's object was told. */
	private CachedWWW.Task query(String key) throws Exception {
		CachedWWW.Task task = new CachedWWW().queryData(game, "Loader", "OnData", key,
				"http://127.0.0.1:" + server.port() + "/resource/rooting_app.json");
		for (int i = 0; i < 100; i++) {
			if (unityLog().contains("UnitySendMessage(Loader, OnData, " + key + ")")) {
				return task;
			}
			step();
			Thread.sleep(20);
		}
		throw new AssertionError("Loader got no OnData " + key);
	}

	@Test
	public void cachedWwwTellsUnityWhenTheDataIsThere() throws Exception {
		CachedWWW.Task got = query("k1");
		assertEquals(200, got.getStatusCode());
		assertTrue(new String(got.getData(), "UTF-8").contains("\"result_code\":\"0000\""));
		server.stop();
		assertEquals(502, query("k2").getStatusCode());
	}

	@Test
	public void invitationCodeOfTheLinkIsSentAtLogin() throws Exception {
		game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/play?invitecode=friend7")));
		facade.setExternReferrer();
		SharedPreferences kept = game.getSharedPreferences("referrer_shared_preference_for_invitation", 0);
		assertEquals("invitecode=friend7&install=false", kept.getString("referrer", null));
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		// the server took it: the SDK forgets it
		for (int i = 0; i < 100 && kept.contains("referrer"); i++) {
			step();
			Thread.sleep(20);
		}
		assertTrue(kept.getAll().isEmpty());
	}
}
