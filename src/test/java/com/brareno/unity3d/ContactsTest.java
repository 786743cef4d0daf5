package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.brareno.ui.R;
import com.brareno.ui.activity.PPFriendBlock;
import com.brareno.ui.widget.PPLabelValueItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's contacts and friends as Unity uses them: the friend mapping check reaches Unity; the friend block
 * screen lists a friend linked on the server, blocks it there and reports its close.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends UnityTestHost {

	@Test
	public void friendMappingCheckReachesUnity() throws Exception {
		facade.loginByGuest("rk1");
		received("rk1", "onLogin");
		facade.checkDeviceContacts();
		assertFalse(new JSONObject(received("main", "onCheckDeviceContacts")).getBoolean("cancel_code"));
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
