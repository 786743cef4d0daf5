package com.brareno.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.brareno.base.PPBase;
import com.brareno.device.model.LocalCd;
import com.brareno.device.util.PPDeviceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@After
	public void resetLocale() {
		Locale.setDefault(Locale.US);
	}

	@Test
	public void localeCodeFollowsTheLanguageAndFallsBackToEnglish() {
		Locale.setDefault(Locale.KOREA);
		assertEquals(LocalCd.KOR, PPDeviceUtil.getLocaleCode());
		assertEquals("ko_KR", PPDeviceUtil.getLocale());
		Locale.setDefault(Locale.FRANCE);
		assertEquals(LocalCd.ENG, PPDeviceUtil.getLocaleCode());
	}

	@Test
	public void udidIsKeptAndFollowsTheShareSetting() {
		PPBase.initialize(RuntimeEnvironment.getApplication());
		String shared = PPDevice.getUdid();
		assertEquals(40, shared.length());

		// recomputed from the uuid kept in the shared preferences
		assertEquals(shared, PPDevice.getUdid_providerSNSlogin());

		PPDevice.setShareUdid(false);
		String alone = PPDevice.getUdid();
		assertNotEquals(shared, alone);
		assertEquals(alone, PPDevice.getUdid_providerSNSlogin());
		PPDevice.setShareUdid(true);
	}

	@Test
	public void koreanNumberIsGivenInItsLocalForm() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimCountryIso("kr");
		phone.setLine1Number("+821012345678");
		assertEquals("01012345678", PPDeviceUtil.getMyNumber(app));
		phone.setLine1Number("821012345678");
		assertEquals("01012345678", PPDeviceUtil.getMyNumber(app));
		phone.setLine1Number("01012345678");
		assertEquals("01012345678", PPDeviceUtil.getMyNumber(app));
	}
}
