package com.brareno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.push.internal.PPFCMRegister;
import com.brareno.push.util.PPFcmUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import platform.PlatformServer;

/**
 * After a guest login, PPFCMRegister registers the FCM token with the server stand-in.
 * PPFcmUtil gives the device's token and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmRegisterTest {

	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start(0);
		PPConfig.OptionalConfig oc = new PPConfig.OptionalConfig();
		PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(7L, "key", "secret", PPConfig.ApiServer.QA, false, oc),
				new Handler(Looper.getMainLooper()), new PPStatusListener() {
					@Override
					public void onLogout(String message) {
					}
				});
		oc.developEnvServerHost = "127.0.0.1";
		oc.developEnvServerPort = server.port();
		oc.developEnvUrlPrefix = "";
		oc.logLevel = LogLevel.DEBUG; // the registration result is only logged
		PPCore.getInstance().setConfig(new PPConfig(7L, "key", "secret", PPConfig.ApiServer.DEV, false, oc));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static <T> T await(Callable<T> result) throws Exception {
		for (int i = 0; i < 300 && result.call() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result.call();
	}

	/** The SDK's own word on the registration: PPFCMRegister logs the server's RegisterTokenResult. */
	private static String registerLog() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("FCM token register")) {
				return item.msg;
			}
		}
		return null;
	}

	@Test
	public void registersTheFcmTokenAfterALogin() throws Exception {
		final Member[] member = {null};
		PPCore.getInstance().loginByGuest(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				member[0] = result;
			}
		}, "1.8", true, true, false, false);
		assertNotNull(await(() -> member[0]));

		PPFCMRegister.startFCMRegister(RuntimeEnvironment.getApplication());
		String registered = await(FcmRegisterTest::registerLog);
		assertTrue(registered, registered.contains("register=true") && registered.contains("c2dmNotificationYn=Y"));
	}

	@Test
	public void getFcmTokenGivesTheDevicesTokenAndDeleteFcmTokenDropsIt() throws Exception {
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertEquals(token, PPFcmUtil.getFcmToken(RuntimeEnvironment.getApplication()));
		assertEquals(token, com.brareno.ui.activity.pushactivity.PPFcmUtil.getFcmToken(RuntimeEnvironment.getApplication()));

		PPFcmUtil.deleteFcmToken(RuntimeEnvironment.getApplication());
		String next = PPFcmUtil.getFcmToken(RuntimeEnvironment.getApplication());
		assertNotEquals(token, next);
		com.brareno.ui.activity.pushactivity.PPFcmUtil.deleteFcmToken(RuntimeEnvironment.getApplication());
		assertNotEquals(next, FirebaseMessaging.getInstance().getToken().getResult());
	}
}
