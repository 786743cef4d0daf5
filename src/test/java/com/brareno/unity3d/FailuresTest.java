package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;

import com.brareno.core.model.ErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Failures reach Unity with the response code of their kind: 300 with the server's result code for an api error,
 * 200 when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class FailuresTest extends UnityTestHost {

	@Test
	public void apiErrorsAndUnreachableServersAreToldApart() throws Exception {
		facade.autologinWithSNS("rk1");
		JSONObject noLogin = new JSONObject(received("rk1", "onLoginFail"));
		assertEquals(300, noLogin.getInt("response_code"));
		assertEquals(ErrorCode.API_ERR_AUTH_MEMBER.code, noLogin.getJSONObject("value").getString("result_code"));

		server.stop();
		facade.loginByGuest("rk2");
		assertEquals(200, new JSONObject(received("rk2", "onLoginFail")).getInt("response_code"));
	}
}
