package com.brareno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.core.internal.model.JsonObjectWrapper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

	static class Sample {
		String userNickname;
		Date createdAt;
		JsonObjectWrapper extra;
		JsonObjectWrapper broken;
		@PPGsonManager.JsonExclude String secret = "hidden";
	}

	@Test
	public void cacheStoresInTheSharedFileAndReadsBack() {
		PPBase.initialize(RuntimeEnvironment.getApplication());
		PPDataCacheManager.putString("nick", "pp");
		PPDataCacheManager.putLong("time", 42L);
		assertEquals("pp", RuntimeEnvironment.getApplication()
				.getSharedPreferences("pp_shared", 0).getString("nick", null));
		assertEquals(42L, PPDataCacheManager.getLong("time", 0));

		PPDataCacheManager.remove("nick");
		assertEquals("none", PPDataCacheManager.getString("nick", "none"));
		PPDataCacheManager.clear();
		assertEquals(0L, PPDataCacheManager.getLong("time", 0));
	}

	@Test
	public void appContextFileIsWrittenAndReadBack() throws Exception {
		PPFileUtil.writeStringToAppContextFile(RuntimeEnvironment.getApplication(), "pp.uuid", "abc-1");
		assertEquals("abc-1", PPFileUtil.getFileStringFromAppContext(RuntimeEnvironment.getApplication(), "pp.uuid"));
	}

	@Test
	public void gsonUsesUnderscoreNamesMillisDatesAndWrapsObjects() {
		Gson gson = PPGsonManager.getInstance();
		Sample s = gson.fromJson("{\"user_nickname\":\"neo\",\"created_at\":1000,"
				+ "\"extra\":{\"a\":1},\"broken\":[1],\"secret\":\"x\"}", Sample.class);
		assertEquals("neo", s.userNickname);
		assertEquals(1000L, s.createdAt.getTime());
		assertEquals(1, s.extra.getJsonObject().get("a").getAsInt());
		assertNull(s.broken.getJsonObject());
		assertEquals("hidden", s.secret);
		s.extra = s.broken = null;
		assertEquals("{\"user_nickname\":\"neo\",\"created_at\":1000,\"extra\":null,\"broken\":null}", gson.toJson(s));
	}
}
