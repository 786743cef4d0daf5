package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.ActivityInfo;

import com.brareno.ui.activity.PPCustomerCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting the SDK up as Unity does: the permissions the game asks for; settings given by name, such as the
 * customer center's orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class SetUpTest extends UnityTestHost {

	@Test
	public void grantedPermissionsReachUnity() throws Exception {
		facade.grantPermissions("gp1", Manifest.permission.READ_CONTACTS);
		assertEquals(0, new JSONObject(received("gp1", "onGrantPermissions")).getInt("response_code"));
		assertTrue(facade.hasPermission(Manifest.permission.READ_CONTACTS));

		step();
		facade.grantPermissions("gp2", "");
		assertEquals(900, new JSONObject(received("gp2", "onGrantPermissionsFail")).getInt("response_code"));
	}

	@Test
	public void aPartlyRefusedRequestFailsAndARepeatedOneIsAnswered() throws Exception {
		facade.grantPermissions("gp1", Manifest.permission.READ_CONTACTS + ":" + Manifest.permission.CAMERA);
		assertEquals(900, new JSONObject(received("gp1", "onGrantPermissionsFail")).getInt("response_code"));

		step();
		// asked again before the first answer (the host hands the dialog's answers back by intent: to the later one)
		facade.grantPermissions("gp2", Manifest.permission.READ_CONTACTS);
		facade.grantPermissions("gp3", Manifest.permission.GET_ACCOUNTS);
		assertEquals(0, new JSONObject(received("gp3", "onGrantPermissions")).getInt("response_code"));
	}

	@Test
	public void customerCenterTurnsAsSetByName() throws Exception {
		facade.setProperties("{\"android_csboard_orientation\":\"portrait\"}");
		facade.openCustomerCenter();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shown(PPCustomerCenter.class).getRequestedOrientation());
	}
}
