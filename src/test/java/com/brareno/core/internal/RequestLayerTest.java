package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.LogLevel;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * PPCore's requests against a loopback server that records what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	private HttpServer server;
	private volatile String method, path, query, body, answer;
	private volatile Headers headers;
	private volatile int delay;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					method = ex.getRequestMethod();
					path = ex.getRequestURI().getPath();
					query = ex.getRequestURI().getQuery();
					headers = ex.getRequestHeaders();
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0; ) buf.write(b);
					body = buf.toString("UTF-8");
					Thread.sleep(delay);
					byte[] out = answer.getBytes("UTF-8");
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception ignored) {
				}
			}
		});
		server.start();

		PPConfig.OptionalConfig oc = new PPConfig.OptionalConfig();
		PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(7L, "key", "secret", PPConfig.ApiServer.QA, false, oc),
				new Handler(Looper.getMainLooper()), new PPStatusListener() {
					@Override
					public void onLogout(String message) {
					}
				});
		oc.developEnvServerHost = "127.0.0.1";
		oc.developEnvServerPort = server.getAddress().getPort();
		oc.developEnvUrlPrefix = "";
		PPCore.getInstance().setConfig(new PPConfig(7L, "key", "secret", PPConfig.ApiServer.DEV, false, oc));
	}

	@After
	public void tearDown() {
		server.stop(0);
		PPCore.setRequestTimeout(7000);
	}

	private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (int i = 0; i < 200 && ref.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ref.get();
	}

	private static class Result<T> extends ApiCallbackAdapter<T> {
		final AtomicReference<Object> outcome = new AtomicReference<Object>();

		@Override
		public void onSuccess(T result) {
			outcome.set(result);
		}

		@Override
		public void onError(Throwable e) {
			outcome.set(e);
		}
	}

	private Member loginAsGuest() throws Exception {
		answer = "{\"result_code\":\"0000\",\"value\":{\"access_token\":\"tok-1\",\"member\":{\"member_id\":5,\"nickname\":\"neo\"}}}";
		Result<Member> login = new Result<Member>();
		PPCore.getInstance().loginByGuest(login, "1.8", true, true, false, false);
		return (Member) await(login.outcome);
	}

	@Test
	public void appAuthRequestsCarryTheAppHeadersAndDeviceParams() throws Exception {
		Member member = loginAsGuest();
		assertEquals("neo", member.getNickname());
		assertEquals("POST", method);
		assertEquals("/accounts/v2/sns/2/login/guest", path);
		assertEquals("7", headers.getFirst("app_id"));
		assertEquals("secret", headers.getFirst("app_secret"));
		assertNull(headers.getFirst("app_key"));
		assertTrue(headers.getFirst("User-Agent").startsWith("1.8"));
		assertTrue(body, body.contains("device_cd=ANDROID") && body.contains("local_cd=") && body.contains("mob_svc_yn=Y"));
		assertFalse(body.contains("User-Agent"));
		// the raw login answer is kept for Unity
		assertTrue(PPCore.getInstance().getJsonLoginResult().contains("tok-1"));
	}

	@Test
	public void tokenAuthRequestsCarryTheTokenAndFillPathVariables() throws Exception {
		loginAsGuest();
		answer = "{\"result_code\":\"0000\",\"value\":{\"nickname\":\"trinity\"}}";
		Result<MemberInfo> info = new Result<MemberInfo>();
		PPCore.getInstance().getMember(info, 0);
		assertEquals("trinity", ((MemberInfo) await(info.outcome)).getNickname());
		assertEquals("GET", method);
		assertEquals("/members/@self", path);
		assertEquals("tok-1", headers.getFirst("access_token"));
		assertFalse(query.contains("member_id"));
		assertTrue(query.contains("device_cd=ANDROID"));
	}

	@Test
	public void serverErrorsAndTimeoutsBecomeExceptions() throws Exception {
		loginAsGuest();
		answer = "{\"result_code\":\"" + ErrorCode.API_ERR_AUTH_MEMBER.code + "\",\"result_msg\":\"no\"}";
		Result<MemberInfo> failed = new Result<MemberInfo>();
		PPCore.getInstance().getMember(failed, 0);
		ApiFailException e = (ApiFailException) await(failed.outcome);
		assertFalse(e instanceof TokenExpiredException);
		assertEquals(ErrorCode.API_ERR_AUTH_MEMBER.code, e.resultCode);

		answer = "{\"result_code\":\"" + ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code + "\"}";
		Result<MemberInfo> expired = new Result<MemberInfo>();
		PPCore.getInstance().getMember(expired, 0);
		assertTrue(await(expired.outcome) instanceof TokenExpiredException);

		PPCore.setRequestTimeout(300);
		delay = 1000;
		Result<MemberInfo> slow = new Result<MemberInfo>();
		PPCore.getInstance().getMember(slow, 0);
		assertTrue(await(slow.outcome) instanceof TimeoutException);
	}

	@Test
	public void emailLoginSendsThePasswordButLogsItNot() throws Exception {
		PPCore.getInstance().getConfig().optionalConfig.logLevel = LogLevel.DEBUG;
		PPCore.getInstance().setConfig(PPCore.getInstance().getConfig());
		answer = "{\"result_code\":\"0000\",\"value\":{\"access_token\":\"tok-2\",\"member\":{\"member_id\":6}}}";
		Result<Member> login = new Result<Member>();
		PPCore.getInstance().login(false, login, "neo@example.com", "pw-4711", "1.8");
		assertEquals(6L, ((Member) await(login.outcome)).getMemberId());
		assertTrue(body, body.contains("passwd=pw-4711"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("pw-4711"));
		}
	}

	@Test
	public void theDeviceUuidStaysTheSame() {
		String uuid = UuidManager.getUuid(RuntimeEnvironment.getApplication());
		assertEquals(uuid, UuidManager.getUuid(RuntimeEnvironment.getApplication()));
	}
}
