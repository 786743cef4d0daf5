package com.brareno.unity3d;

import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's contacts as Unity uses them: the friend mapping check reaches Unity.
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
}
