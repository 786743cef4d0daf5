package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.request.RequestHelper;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTypesTest {

	private static ApiFailException errorOf(String json) {
		JsonResult<?> result = PPGsonManager.getInstance().fromJson(json, JsonResult.class);
		try {
			RequestHelper.processError(result);
		} catch (ApiFailException e) {
			return e;
		}
		throw new AssertionError("no exception");
	}

	@Test
	public void serverErrorsBecomeExceptionsWithTheirCodes() {
		assertTrue(errorOf("{\"result_code\":\"" + ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code + "\"}")
				instanceof TokenExpiredException);

		ApiFailException e = errorOf("{\"result_code\":\"" + ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code
				+ "\",\"result_msg\":\"merge\",\"error_params\":{\"apps\":\"a,b\"},\"error_host\":\"h\"}");
		assertFalse(e instanceof TokenExpiredException);
		assertEquals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code, e.resultCode);
		assertEquals("merge", e.getErrorMessageDetail());
		assertEquals("a,b", e.errorParams.get("apps"));
		assertEquals("h", e.getErrorHost());

		ApiFailException market = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
		assertEquals(ErrorCode.API_ERR_PAY_USER_CANCEL.code, market.resultCode);
		assertEquals("API_ERR_PAY_USER_CANCEL", market.resultMsg);
	}

	@Test
	public void memberAttributesAreChecked() {
		assertTrue(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, "neo@example.com"));
		assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, "neo@"));
		assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, null));
		assertTrue(MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, "abc123"));
		assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, "abc12"));
		assertFalse(MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, "abcdefghijklmnopq"));
	}
}
