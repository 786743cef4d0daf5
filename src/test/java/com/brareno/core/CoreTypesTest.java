package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.request.RequestHelper;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.District;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.core.model.purchase.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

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
	public void codesNameOneErrorEach() {
		Set<String> codes = new HashSet<String>();
		for (ErrorCode c : ErrorCode.values()) {
			assertTrue(c.name(), codes.add(c.code));
		}
		assertEquals(ErrorCode.API_ERR_PAY_VERIFY.code, PayErrorCode.API_ERR_PAY_VERIFY.code);
		assertFalse(codes.contains(PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code));
		assertFalse(codes.contains(PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code));
	}

	@Test
	public void flagsAndProductTypesConvert() {
		assertTrue(YN.getBoolean(YN.Y));
		assertFalse(YN.getBoolean(null));
		assertEquals(YN.N, YN.getYN(false));

		IAPResult r = new IAPResult();
		assertEquals(ProductType.CONSUMABLE, r.getProductTypeEnum());
		r.setProductType("inapp");
		assertEquals(ProductType.CONSUMABLE, r.getProductTypeEnum());
		r.setProductType("subs");
		assertEquals(ProductType.SUBSCRIPTION, r.getProductTypeEnum());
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

	@Test
	public void districtGoesThroughAParcel() {
		District d = new District();
		d.setDistrictSrl(11);
		d.setDistrictName("Seoul");
		Parcel p = Parcel.obtain();
		d.writeToParcel(p, 0);
		p.setDataPosition(0);
		District back = District.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(11, back.getDistrictSrl());
		assertEquals("Seoul", back.getDistrictName());
		assertFalse(back.isSpecialDistrict());
		back.setDistrictSrl(9999);
		assertTrue(back.isSpecialDistrict());
	}
}
