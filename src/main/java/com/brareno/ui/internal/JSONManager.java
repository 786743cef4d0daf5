/*
 * Turns the outcomes of SDK operations (login, logout, requests, profile lookups, purchases,
 * invitations, contacts, inspection and view events) into JSON strings and hands them to the app.
 * Most invoke methods first check that a valid PPImpl instance with a delegate exists. They then
 * build a message and pass it either to a one-shot PPCallback, taken from CallbackManager or
 * passed in, or to the matching PPDelegate method. Messages share an envelope of a numeric
 * response_code and a value; the compose methods build it with org.json, while some paths
 * concatenate strings and embed caller-supplied JSON text as is. Failures get a response code from
 * the exception type (100 timeout, 200 request or unknown host, 300 API or Firebase auth, 400
 * store, 800 cache, 600 anything else), and some callers pick 500 for a cancel. The class keeps no
 * state of its own; delivery depends on the PPImpl delegate and on CallbackManager entries, which
 * are removed when read.
 */
package com.brareno.ui.internal;

import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthException;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.CacheFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.firebase.FirebaseErrorCode;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers; nothing is instantiated, so every method reads the delegate and callbacks
 * fresh at call time.
 */
@SuppressWarnings("unused")
public class JSONManager {

	/**
	 * Keys of the purchase payload maps; they become JSON field names in the messages sent to the
	 * delegate, so renaming one changes the wire format.
	 */
	public static final String KEY_STORE_INAPP_ID = "store_product_id";
	public static final String KEY_PURCHASE_TOKEN = "purchase_token";
	public static final String KEY_TRANSACTION_ID = "transaction_id";
	public static final String KEY_STORE_PRODUCT_TYPE = "store_product_type";
	public static final String KEY_PAY_ID = "pay_id";
	public static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";
	public static final String KEY_USER_PAYLOAD = "user_payload";
	public static final String KEY_IS_ALREADY_PURCHASED = "is_already_purchased";
	public static final String KEY_PURCHASED_TIME = "purchased_time";
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_PAY_LIMIT = "pay_limit";
	public static final String KEY_WRONG_MEMBER = "wrong_member";
	public static final String KEY_PAY_REMAINING_AMOUNT = "pay_remaining_amount";
	public static final String KEY_VIEW_KIND = "view_kind";
	public static final String KEY_PATH = "path";
	public static final String KEY_EXTRA_INFO = "extra_info";
	/**
	 * Key under which a Firebase sign-in failure carries its conflict list;
	 * getErrorParamsFromFirebase copies only this key besides the result code and message.
	 */
	public static final String FIREBASE_AUTH_CONFLICT = "conflict_list";
	/**
	 * Keys of the error value object; getErrorParamsFromAE and composeDelegateMsgForRequest fill
	 * them from an ApiFailException.
	 */
	public static final String PP_KEY_RESULT_CODE = "result_code";
	public static final String PP_KEY_RESULT_MSG = "result_msg";
	public static final String PP_KEY_ERR_HOST = "error_host";
	public static final String PP_KEY_ERR_TIMESTAMP = "error_timestamp";
	public static final String PP_KEY_ERR_MESSAGE = "error_message";
	public static final String PP_KEY_ERR_PARAMS = "error_params";
	public static final String ERROR_VIEW_CONTEXT = "error_context";
	public static final String SUBS_AUTO_RENEWING_YN = "subs_auto_renewing_yn";
	public static final String SUBS_START_DATETIME = "subs_start_datetime";
	public static final String SUBS_EXPIRE_DATETIME = "subs_expire_datetime";

	/**
	 * Key of the currency code inside the localized price message built by
	 * composeDelegateMsg_LocalPrice.
	 */
	private static final String PRICE_CURRENCY_CODE = "price_currency_code";
	/**
	 * The two top-level keys of the envelope built by the compose methods; several invoke methods
	 * also write them literally into hand-built strings.
	 */
	private static final String PP_KEY_RESPONSE_CODE = "response_code";
	private static final String PP_KEY_VALUE = "value";

	/**
	 * False when there is no valid PPImpl instance or when it has no delegate; almost every invoke
	 * method returns silently on false, so its message is dropped rather than queued.
	 */
	private static boolean isMainDelegateValid() {
		return PPImpl.getInstanceIfValid() == null ? false : (((PPImpl) PPImpl.getInstanceIfValid()).getDelegate() == null ? false
				: true);
	}

	/**
	 * Dereferences the instance without a check, so it may only be called after
	 * isMainDelegateValid has returned true.
	 */
	private static PPDelegate getMainDelegate() {
		return ((PPImpl) PPImpl.getInstanceIfValid()).getDelegate();
	}

	/**
	 * Seeds the three error keys with null; makeData later passes these nulls to JSONObject.put,
	 * which drops a key given a null value, so they are absent from the JSON unless a branch fills
	 * them.
	 */
	private static Map<String, Object> makeDefaultErrorData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(PP_KEY_ERR_PARAMS, null);
		data.put(PP_KEY_RESULT_CODE, null);
		data.put(PP_KEY_RESULT_MSG, null);

		return data;
	}

	/**
	 * Copies a map into a JSONObject, wrapping nested Maps in a JSONObject and putting other
	 * values as they are. Because the try surrounds the whole loop, the first JSONException stops
	 * the copy and the partly filled object is returned. A null value makes JSONObject.put drop
	 * the key, so it does not appear as JSON null.
	 */
	private static JSONObject makeData(Map<String, Object> data) {
		JSONObject jsonObject = new JSONObject();
		try {
			for (String key : data.keySet()) {
				Object value = data.get(key);
				if (value != null && value instanceof Map<?, ?>) {
					jsonObject.put(key, new JSONObject((Map<?, ?>) value));
				} else {
					jsonObject.put(key, value);
				}
			}
		} catch (JSONException e) {
			PPLog.e("JSONException in makeData. e:", e + ", params:"
					+ data.toString());
		}
		return jsonObject;
	}

	/**
	 * Wraps the converted map under error_params, giving the shape that getErrorParamsFromAE
	 * expects to find in errData; null is returned only if that put throws.
	 */
	public static JSONObject makeErrorParams(Map<String, Object> data) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(PP_KEY_ERR_PARAMS, makeData(data));
			return jsonObject;
		} catch (JSONException e) {
			PPLog.w("makeErrorParams", e);
			return null;
		}
	}

	/**
	 * The cast requires the exception to be an ApiFailException; the instanceof chain in
	 * composeDelegateMsg sends only its store, cache and API branches here. An error_params
	 * JSONObject already in errData wins over the exception's own params, so invokeOnPurchaseFail
	 * keeps its store id and purchase time instead of the exception's map. The other five fields
	 * always come from the exception.
	 */
	private static Map<String, Object> getErrorParamsFromAE(Throwable findEx,
			Map<String, Object> errData) {
		ApiFailException apiEx = (ApiFailException) (findEx);
		// errData must hold a JSONObject or null under this key, or this cast throws.
		JSONObject errParams = (JSONObject) errData.get(PP_KEY_ERR_PARAMS);
		return Util.newMap(PP_KEY_ERR_PARAMS,
				(errParams == null ? apiEx.getErrorParams() : errParams),
				PP_KEY_ERR_HOST, apiEx.getErrorHost(),
				PP_KEY_ERR_TIMESTAMP, apiEx.getErrorTimestamp(),
				PP_KEY_ERR_MESSAGE, apiEx.getErrorMessage(),
				PP_KEY_RESULT_CODE, apiEx.resultCode, PP_KEY_RESULT_MSG,
				apiEx.resultMsg);
	}

	/**
	 * Keeps only the result code, result message and conflict list from errData, so any
	 * error_params passed in are dropped for Firebase failures.
	 */
	public static Map<String, Object> getErrorParamsFromFirebase(
			Map<String, Object> errData) {
		return Util.newMap(PP_KEY_RESULT_CODE, errData.get(PP_KEY_RESULT_CODE),
				PP_KEY_RESULT_MSG, errData.get(PP_KEY_RESULT_MSG),
				FIREBASE_AUTH_CONFLICT, errData.get(FIREBASE_AUTH_CONFLICT));
	}

	/**
	 * A null errData is treated as empty, and a null exception matches no branch and yields 600.
	 * By default only error_params, result_code and result_msg are copied from errData; other
	 * keys, such as the conflict list, survive only through the Firebase branch.
	 */
	public static String composeDelegateMsg(Throwable wrappedEx,
			Map<String, Object> errData) {
		if (errData == null)
			errData = Util.newMap();
		Map<String, Object> errParams = Util.newMap(PP_KEY_ERR_PARAMS,
				errData.get(PP_KEY_ERR_PARAMS), PP_KEY_RESULT_CODE,
				errData.get(PP_KEY_RESULT_CODE), PP_KEY_RESULT_MSG,
				errData.get(PP_KEY_RESULT_MSG));

		int resCode;
		// Order matters: an exception that matches an earlier branch never reaches a later one, so
		// MarketFailException and CacheFailException are tested before the general
		// ApiFailException branch. UnknownHostException is grouped with request failures here
		// (200), unlike composeDelegateMsgForRequest, where it falls to 600.
		if (wrappedEx instanceof TimeoutException
				|| wrappedEx instanceof java.util.concurrent.TimeoutException) {
			// REQUEST_TIMEOUT_EXCEPTION
			resCode = 100;
		} else if (wrappedEx instanceof RequestFailException
				|| wrappedEx instanceof UnknownHostException) {
			// REQUEST_FAIL_EXCEPTION
			resCode = 200;
		} else if (wrappedEx instanceof MarketFailException) {
			// GOOGLE_PLAY_EXCEPTION
			errParams = getErrorParamsFromAE(wrappedEx, errData);
			// Store failures report the exception's host, timestamp and message fields through
			// getErrorParamsFromAE.
			resCode = 400;
		} else if (wrappedEx instanceof CacheFailException) {
			// CACHE_FAIL_EXCEPTION
			errParams = getErrorParamsFromAE(wrappedEx, errData);
			// Cache failures use the same field extraction as API failures but report 800.
			resCode = 800;
		} else if (wrappedEx instanceof ApiFailException) {
			errParams = getErrorParamsFromAE(wrappedEx, errData);
			// Plain API failures and Firebase auth failures below share 300; the value object is
			// what tells them apart.
			resCode = 300;
		} else if (wrappedEx instanceof FirebaseAuthException) {
			errParams = getErrorParamsFromFirebase(errData);
			// Firebase auth failures take their fields from errData, which
			// makeErrorMessageFirebaseEx fills, not from the exception.
			resCode = 300;
		} else {
			// UNKNOWN_FAIL_EXCEPTION
			resCode = 600;
		}

		// Delegates to the int overload, which wraps errParams as the value object.
		return composeDelegateMsg(resCode, errParams);
	}
	
	/**
	 * The result code is FirebaseErrorCode's mapping of the Firebase error code string, and the
	 * raw string is kept as result_msg. The response code comes from the task's exception, not
	 * from findEx. If the task's exception is not a FirebaseAuthException, the default branch
	 * applies and the conflict list is dropped; if the task has no exception, the result is 600.
	 */
	public static String makeErrorMessageFirebaseEx(
			Task<AuthResult> wrappedEx, FirebaseAuthException findEx,
			JSONArray conflictList) {

		Map<String, Object> errData = Util.newMap();
		errData.put(JSONManager.PP_KEY_RESULT_CODE,
				FirebaseErrorCode.getErrorCode(findEx.getErrorCode()));
		errData.put(JSONManager.PP_KEY_RESULT_MSG, findEx.getErrorCode());
		errData.put(JSONManager.FIREBASE_AUTH_CONFLICT, conflictList);

		return composeDelegateMsg(wrappedEx.getException(), errData);
	}
	
	/**
	 * The caller picks the response code directly; no exception mapping is done.
	 */
	public static String makeErrorMessage(int finalError, String resultCode,
			String resultMsg) {
		Map<String, Object> errData = Util.newMap();
		errData.put(JSONManager.PP_KEY_RESULT_CODE, resultCode);
		errData.put(JSONManager.PP_KEY_RESULT_MSG, resultMsg);
		errData.put(JSONManager.PP_KEY_ERR_PARAMS, null);

		return JSONManager.composeDelegateMsg(finalError, errData);
	}
	
	/**
	 * Produces a string of the form {"response_code":n,"value":{...}}; a null map gives
	 * "value":null. For example, code 0 with {view_kind=3} gives a value of {"view_kind":3}. On a
	 * JSONException the error is logged and whatever was added so far is returned.
	 */
	public static String composeDelegateMsg(int resCode, Map<String, Object> data) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PP_KEY_RESPONSE_CODE, resCode);
			if (data == null) {
				jsonObject.put(PP_KEY_VALUE, JSONObject.NULL);
			} else {
				jsonObject.put(PP_KEY_VALUE, makeData(data));
			}

			// The indented form is only logged; the compact form is returned.
			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return jsonObject.toString();
	}

	/**
	 * Same envelope with an array value; a null array is dropped by put, so the value key is then
	 * absent.
	 */
	public static String composeDelegateArrayMsg(int responseCode,
			JSONArray jsonArray) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PP_KEY_RESPONSE_CODE, responseCode);
			jsonObject.put(PP_KEY_VALUE, jsonArray);

			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return jsonObject.toString();
	}

	/**
	 * Expects a flat list alternating key and value, e.g. [sku1, price1, sku2, price2]. Each value
	 * is stored as its toString under the key's toString inside "price", next to the currency
	 * code.
	 */
	public static String composeDelegateMsg_LocalPrice(int responseCode,
			ArrayList result, String PriceCurrencyCode) {
		JSONObject jsonSubObject = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();

		// Stopping at size - 1 pairs elements two at a time and ignores an odd trailing one: with
		// 5 elements the pairs are (0,1) and (2,3), and element 4 is skipped. Elements must be
		// non-null for toString, and a repeated key keeps the later value.
		for (int i = 0; i < result.size() - 1; i += 2) {
			try {
				json.put(result.get(i).toString(), result.get(i + 1).toString());
			} catch (JSONException e) {
				PPLog.w("composeDeleageMessage", e);
			}
		}

		try {
			jsonSubObject.put(PRICE_CURRENCY_CODE, PriceCurrencyCode);
			jsonSubObject.put("price", json);
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		try {
			jsonObject.put(PP_KEY_VALUE, jsonSubObject);
			jsonObject.put(PP_KEY_RESPONSE_CODE, responseCode);
			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		return jsonObject.toString();
	}

	/**
	 * The value string is read as a boolean when it is "true" or "false" in any case, so "TRUE"
	 * becomes true. null becomes JSON null, and anything else must parse as a JSON object. If
	 * parsing fails, the exception is logged and the message carries only response_code.
	 */
	public static String composeDelegateMsgWithValue(int responseCode,
			String value) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PP_KEY_RESPONSE_CODE, responseCode);
			if (value == null) {
				jsonObject.put(PP_KEY_VALUE, JSONObject.NULL);
			} else if ("true".equalsIgnoreCase(value)
					|| "false".equalsIgnoreCase(value)) {
				jsonObject.put(PP_KEY_VALUE, "true".equalsIgnoreCase(value));
			} else {
				JSONObject jsonSubObject = new JSONObject(value);
				jsonObject.put(PP_KEY_VALUE, jsonSubObject);
			}
			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}
		return jsonObject.toString();
	}

	public static String composeDelegateMsg(Map<String, Object> data) {
		return composeDelegateMsg(0, data);
	}

	/**
	 * Builds the success message by string concatenation so that the request's value can be
	 * embedded either as raw JSON or as a quoted string. path and extraInfo are escaped with
	 * JSONObject.quote, and a null extraInfo is written as null.
	 */
	@SuppressWarnings("deprecation")
	public static String composeDelegateMsgForRequest(String path,
			String extraInfo, String value) {
		StringBuilder jsonResult = new StringBuilder();
		jsonResult.append("{\"response_code\":0,");
		jsonResult.append("\"" + KEY_PATH + "\":" + JSONObject.quote(path) + ",");
		if (extraInfo != null) {
			jsonResult.append("\"" + KEY_EXTRA_INFO + "\":" + JSONObject.quote(extraInfo)
					+ ",");
		} else {
			jsonResult.append("\"" + KEY_EXTRA_INFO + "\":null,");
		}

		try {
			// The value argument is expected to be a JSON object with a "value" field; the text
			// under that field decides how it is embedded.
			JSONObject jv = new JSONObject(value);
			if (jv.getString(PP_KEY_VALUE).startsWith("[")
					|| jv.getString(PP_KEY_VALUE).startsWith("{")) {
				// Text starting with [ or { that contains a quoted key followed by a quoted string
				// is embedded raw. For example, {"a":"b"} stays an object, while {"a":1} lacks
				// that pattern and is sent as the string "{\"a\":1}".
				if (jv.getString(PP_KEY_VALUE).contains("\":\"")) {
					jsonResult.append("\"" + PP_KEY_VALUE + "\":"
							+ jv.getString(PP_KEY_VALUE) + "}");
				} else {
					jsonResult.append("\"" + PP_KEY_VALUE + "\":"
							+ JSONObject.quote(jv.getString(PP_KEY_VALUE)) + "}");
				}
			} else {
				jsonResult.append("\"" + PP_KEY_VALUE + "\":"
						+ JSONObject.quote(jv.getString(PP_KEY_VALUE)) + "}");
			}
		} catch (JSONException e) {
			// If value does not parse or has no "value" field, the argument itself is appended
			// unquoted, so it must then already be valid JSON text.
			return jsonResult.append("\"" + PP_KEY_VALUE + "\":" + value + "}").toString();
		}

		PPLog.i("[composeDelegateMsgForRequest_success]\n"
				+ jsonResult.toString());
		return jsonResult.toString();
	}

	/**
	 * Unlike composeDelegateMsg, the API and store branches compare exact classes, so a subclass
	 * of either falls through to 600, as does UnknownHostException. error must be non-null,
	 * because getClass is called on it once the instanceof checks fail.
	 */
	@SuppressWarnings("deprecation")
	public static String composeDelegateMsgForRequest(Throwable error,
			String path, String extraInfo) {
		int responseCode;
		Map<String, Object> errParam = null;
		String errCode = null;
		String errMsg = null;
		Object errHost = null;
		Object errAt = null;
		Object errMessage = null;

		if (error instanceof TimeoutException
				|| error instanceof java.util.concurrent.TimeoutException) {
			// REQUEST_TIMEOUT_EXCEPTION
			responseCode = 100;
		} else if (error instanceof RequestFailException) {
			// REQUEST_FAIL_EXCEPTION
			responseCode = 200;
		} else if (error.getClass().equals(ApiFailException.class)) {
			responseCode = 300;
			errParam = ((ApiFailException) error).getErrorParams();
			errCode = ((ApiFailException) error).resultCode;
			errMsg = ((ApiFailException) error).resultMsg;
			errHost = ((ApiFailException) error).getErrorHost();
			errAt = ((ApiFailException) error).getErrorTimestamp();
			errMessage = ((ApiFailException) error).getErrorMessage();
		} else if (error.getClass().equals(MarketFailException.class)) {
			// Store failures fill only the params, code and message; host, timestamp and error
			// message stay null.
			responseCode = 400; // MARKET_FAIL_EXCEPTION
			errParam = ((ApiFailException) error).getErrorParams();
			errCode = ((ApiFailException) error).resultCode;
			errMsg = ((ApiFailException) error).resultMsg;
		} else {
			responseCode = 600;
		}

		StringBuilder jsonResult = new StringBuilder();
		jsonResult.append("{\"response_code\":" + responseCode + ",");
		jsonResult.append("\"" + KEY_PATH + "\":" + JSONObject.quote(path) + ",");
		if (extraInfo != null) {
			jsonResult.append("\"" + KEY_EXTRA_INFO + "\":" + JSONObject.quote(extraInfo)
					+ ",");
		} else {
			jsonResult.append("\"" + KEY_EXTRA_INFO + "\":null,");
		}

		// All six error keys are written with JSONObject.NULL when missing, so each appears as
		// JSON null, unlike makeData, which omits null entries.
		JSONObject saveValueObj = new JSONObject();
		try {
			saveValueObj
					.put(PP_KEY_ERR_PARAMS,
							errParam == null ? JSONObject.NULL
									: makeData(errParam));
			saveValueObj.put(PP_KEY_RESULT_CODE,
					errCode == null ? JSONObject.NULL : errCode);
			saveValueObj.put(PP_KEY_RESULT_MSG,
					errMsg == null ? JSONObject.NULL : errMsg);
			saveValueObj.put(PP_KEY_ERR_HOST,
					errHost == null ? JSONObject.NULL : errHost);
			saveValueObj.put(PP_KEY_ERR_TIMESTAMP,
					errAt == null ? JSONObject.NULL : errAt);
			saveValueObj.put(PP_KEY_ERR_MESSAGE,
					errMessage == null ? JSONObject.NULL : errMessage);

			jsonResult.append("\"" + PP_KEY_VALUE + "\":" + saveValueObj);
			jsonResult.append("}");
		} catch (JSONException e) {
			PPLog.e("[composeDelegateMsgForRequest]", error);
		}

		PPLog.i("[composeDelegateMsgForRequest_fail]\n" + jsonResult.toString());
		return jsonResult.toString();
	}

	/**
	 * Each key has its own try, so a value put rejects is skipped and logged while the rest are
	 * kept; values go in unconverted, unlike makeData.
	 */
	public static String makeParams(Map<String, Object> dataMap) {
		JSONObject rootJsonObject = new JSONObject();
		for (String key : dataMap.keySet()) {
			try {
				rootJsonObject.put(key, dataMap.get(key));
			} catch (JSONException e) {
				PPLog.e("[makeParams]", e);
			}
		}
		return rootJsonObject.toString();
	}

	/**
	 * Sends {"error_context": context} with response code 0; a null context is dropped by
	 * makeData, leaving an empty value object.
	 */
	public static void invokeViewError(String context) {
		if (!isMainDelegateValid())
			return; // safe return

		Map<String, Object> errCtx = Util.newMap(ERROR_VIEW_CONTEXT, context);

		String jsonResult = composeDelegateMsg(errCtx);

		getMainDelegate().onViewError(jsonResult);
	}

	/**
	 * The view kind number is sent with response code 0 so the delegate can tell which view
	 * closed.
	 */
	public static void invokeOnViewClose(int viewKind) {
		if (!isMainDelegateValid())
			return; // safe return

		Map<String, Object> data = Util.newMap(KEY_VIEW_KIND, viewKind);
		String jsonResult = composeDelegateMsg(data);

		getMainDelegate().onViewClose(jsonResult);
	}

	/**
	 * Goes to Unity through UnityMessageSender instead of the delegate, with no delegate check.
	 * Both arguments are inserted unquoted, so they must already be JSON text: errorMessage "300"
	 * and value "null" give {"response_code":300,"value":null}.
	 */
	public static void invokeOnForceClose(String value, String errorMessage) {
		UnityMessageSender.UnityMessageToMain("onForceClose",
				"{\"response_code\":" + errorMessage + ",\"value\":" + value
						+ "}");
	}

	/**
	 * Reports one change at a time: a non-null nickname wins and the feeling is replaced by the
	 * stored one, even if a feeling was passed. Otherwise a non-null feeling is reported with the
	 * stored nickname. If both are null, the change is taken to be the profile image, and both
	 * stored values are sent. A logged-in member is required.
	 */
	public static void invokeOnProfileChange(String nickname, String feeling,
			boolean profileImageChanged) {
		if (!isMainDelegateValid())
			return; // safe return

		Member member = PPCore.getInstance().getLoginMember();
		String oldNickname = member.getNickname();
		String oldFeeling = member.getFeeling();

		String tempProfileImageChanged = "false";

		if (nickname != null) {
			tempProfileImageChanged = "false";
			feeling = oldFeeling;
		} else if (feeling != null) {
			tempProfileImageChanged = "false";
			nickname = oldNickname;
		} else {
			tempProfileImageChanged = "true";
			nickname = oldNickname;
			feeling = oldFeeling;
		}
		String jsonResult = null;
		StringBuffer strRsp = new StringBuffer(512);

		strRsp.append("{\"response_code\":0,\"value\":{\"nickname\":");
		// String.valueOf turns a null stored value into the text "null", which is then quoted
		// rather than written as JSON null.
		strRsp.append(JSONObject.quote(String.valueOf(nickname))).append(",\"feeling\":");
		strRsp.append(JSONObject.quote(String.valueOf(feeling))).append(",\"profile_image_changed\":");
		// Appended unquoted so the delegate receives a JSON boolean.
		strRsp.append(tempProfileImageChanged).append("}}");
		jsonResult = strRsp.toString();

		getMainDelegate().onProfileChange(jsonResult);
	}

	/**
	 * Sends a fixed message whose kill_app and inspection fields are both Y when bStatus is true
	 * and both N otherwise.
	 */
	public static void invokOnInspection(boolean bStatus) {
		if (!isMainDelegateValid())
			return; // safe return

		if (bStatus) {
			StringBuilder strRsp = new StringBuilder(512);
			strRsp.append("{\"value\":{\"kill_app\":\"Y\",\"result_code\":\"000\",\"inspection\":\"Y\"},");
			strRsp.append("\"response_code\":0}");

			getMainDelegate().onInspection(strRsp.toString());
		} else {
			StringBuilder strRsp = new StringBuilder(512);
			strRsp.append("{\"value\":{\"kill_app\":\"N\",\"result_code\":\"000\",\"inspection\":\"N\"},");
			strRsp.append("\"response_code\":0}");

			getMainDelegate().onInspection(strRsp.toString());
		}
	}

	/**
	 * The login result JSON from PPCore is embedded raw as the value. Away from the REAL and
	 * REAL_GLOBAL servers, its access_token is also logged and shown in a Toast. A parsing failure
	 * there only logs and shows a notice; delivery still goes ahead.
	 */
	public static void invokeOnLogin() {
		if (!isMainDelegateValid()){
			return; // safe return
		}

		String jsonLoginResult = PPCore.getInstance().getJsonLoginResult();

		StringBuffer strRsp = new StringBuffer(512);

		strRsp.append("{\"response_code\":0,\"value\":");
		strRsp.append(jsonLoginResult);
		strRsp.append("}");

		PPLog.d("pplus", "jsonLoginResult length : " + strRsp.length());

		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		if(targetServer != PPConfig.ApiServer.REAL && targetServer != PPConfig.ApiServer.REAL_GLOBAL){
			try {
				JSONObject jsonObject = new JSONObject(jsonLoginResult);

				// Outside the production servers, show the access token for verification.
				PPLog.d("pplus_login",
						"onLogin verify...." + "\nvalue : " + jsonLoginResult

								+ "\ngetAccessToken : "
								+ jsonObject.getString("access_token"));

				Toast.makeText(
						PPCore.getInstance().getCtx(),
						"access_token\n" + jsonObject.getString("access_token"),Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				PPLog.e("pplus_login", "login result json parsing error... "
						+ e);
				Toast.makeText(PPCore.getInstance().getCtx(),
						"access_token parsing fail...\n show logcat",
						Toast.LENGTH_LONG).show();
			}
		}

		String logStr = strRsp.toString();

		// getAndRemove consumes the pending login callback, so it receives this one result and the
		// next login event goes to the delegate unless a new callback is registered. Because the
		// delegate check runs first, a pending callback gets nothing when no delegate is set and
		// stays registered.
		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if(unityCb == null){
			getMainDelegate().onLogin(logStr);
		} else {
			unityCb.onSuccess(logStr);
		}
	}

	/**
	 * The failure code comes from the exception type through composeDelegateMsg; delivery follows
	 * the same callback-or-delegate rule as invokeOnLogin.
	 */
	public static void invokeOnLoginFail(Throwable ex) {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(ex, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if(unityCb == null){
			getMainDelegate().onLoginFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Builds the same failure text as invokeOnLoginFail without delivering it or checking the
	 * delegate, so it can be used before a delegate exists.
	 */
	public static String getLoginFailString(Throwable ex) {
		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(ex, errData);
		return logStr;
	}

	/**
	 * Forwards an already composed failure string unchanged.
	 */
	public static void invokeOnLoginFail(String str) {
		if (!isMainDelegateValid())
			return;

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if(unityCb == null){
			getMainDelegate().onLoginFail(str);
		} else {
			unityCb.onError(str);
		}
	}

	/**
	 * Builds a cache-failure message (800) with empty error data, without delivering it.
	 */
	public static String ResultOnCoonectCacheFail() {
		Map<String, Object> errData = makeDefaultErrorData();
		return JSONManager.composeDelegateMsg(800, errData);
	}

	/**
	 * A user cancel is reported as 500 with empty error data.
	 */
	public static void invokeOnLoginFailByCancel() {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(500, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if(unityCb == null){
			getMainDelegate().onLoginFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Reports 300, the API-failure code, not 600, with empty error data.
	 */
	public static void invokeOnLoginFailByUnknownError() {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(300, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if(unityCb == null){
			getMainDelegate().onLoginFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Logout success carries a fixed null value; the LOGOUT callback is consumed the same way as
	 * the LOGIN one.
	 */
	public static void invokeOnLogout() {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		logStr = "{\"response_code\":0,\"value\":null}";

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if(unityCb == null){
			getMainDelegate().onLogout(logStr);
		} else {
			unityCb.onSuccess(logStr);
		}
	}

	/**
	 * Failure code from the exception type; delivered to the LOGOUT callback if one is pending,
	 * otherwise to the delegate.
	 */
	public static void invokeOnLogoutFail(Throwable ex) {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(ex, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if(unityCb == null){
			getMainDelegate().onLogoutFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Forwards a preformatted failure string through the same LOGOUT routing.
	 */
	public static void invokeOnLogoutfail(String str) {
		if (!isMainDelegateValid())
			return;

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if(unityCb == null){
			getMainDelegate().onLogoutFail(str);
		} else {
			unityCb.onError(str);
		}
	}

	/**
	 * Here the callback comes from the caller instead of CallbackManager; a null callback sends
	 * the result to the delegate.
	 */
	public static void invokeOnRequest(String path, String extraInfo,
			String value, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		resultMsg = composeDelegateMsgForRequest(path, extraInfo, value);
		if (callback == null) {
			getMainDelegate().onRequest(resultMsg);
		} else {
			callback.onSuccess(resultMsg);
		}
	}

	/**
	 * Builds the request failure with the exact-class mapping of composeDelegateMsgForRequest, so
	 * path and extraInfo are echoed back.
	 */
	public static void invokeOnRequestFail(String path, String extraInfo,
			Throwable ex, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		resultMsg = composeDelegateMsgForRequest(ex, path, extraInfo);
		if (callback == null) {
			getMainDelegate().onRequestFail(resultMsg);
		} else {
			callback.onError(resultMsg);
		}
	}

	/**
	 * %d formats the long count directly: count 12 gives {"response_code":0,"value":12}.
	 */
	public static void invokeOnExportContacts(long count, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		resultMsg = String.format("{\"%s\":%d,\"%s\":%d}",
				PP_KEY_RESPONSE_CODE, 0,
				PP_KEY_VALUE, count);
		if (callback == null) {
			getMainDelegate().onExportContacts(resultMsg);
		} else {
			callback.onSuccess(resultMsg);
		}
	}

	/**
	 * Failure code from the exception type, routed to the given callback or else to the delegate.
	 */
	public static void invokeOnExportContactsFail(Throwable ex,
			PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		Map<String, Object> errData = makeDefaultErrorData();
		resultMsg = composeDelegateMsg(ex, errData);
		if (callback == null) {
			getMainDelegate().onExportContactsFail(resultMsg);
		} else {
			callback.onError(resultMsg);
		}
	}

	/**
	 * profileType is placed between quotes without escaping, so it must not contain a quote or
	 * backslash; values must already be JSON text.
	 */
	public static void invokeOnProfile(String profileType, String values,
			PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		resultMsg = "{\"" + PP_KEY_RESPONSE_CODE + "\":0,\"profile_type\":\""
				+ profileType + "\",\"" + PP_KEY_VALUE + "\":" + values + "}";

		if (callback == null) {
			getMainDelegate().onProfile(resultMsg);
		} else {
			callback.onSuccess(resultMsg);
		}
	}

	/**
	 * A cancel always reports 500, and the exception is ignored. The profile type is spliced in by
	 * dropping the leading brace of the composed object: {"response_code":500,...} becomes
	 * {"profile_type":"x","response_code":500,...}. This relies on JSONObject.toString starting
	 * with {.
	 */
	public static void invokeOnProfileFail(String profileType, boolean cancel,
			Throwable ex, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		Map<String, Object> errData = makeDefaultErrorData();
		if (cancel) {
			resultMsg = composeDelegateMsg(500, errData);
		} else {
			resultMsg = composeDelegateMsg(ex, errData);
		}

		resultMsg = "{\"profile_type\":\"" + profileType + "\","
				+ resultMsg.substring(1);
		if (callback == null) {
			getMainDelegate().onProfileFail(resultMsg);
		} else {
			callback.onError(resultMsg);
		}
	}

	/**
	 * values is embedded unquoted and must be JSON text.
	 */
	public static void invokeOnProfileAll(String values, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		resultMsg = "{\"" + PP_KEY_RESPONSE_CODE + "\":0,\"" + PP_KEY_VALUE
				+ "\":" + values + "}";

		if (callback == null) {
			getMainDelegate().onProfileAll(resultMsg);
		} else {
			callback.onSuccess(resultMsg);
		}
	}

	/**
	 * Failure code from the exception type, with no profile type added.
	 */
	public static void invokeOnProfileAllFail(Throwable ex, PPCallback callback) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		Map<String, Object> errData = makeDefaultErrorData();
		resultMsg = composeDelegateMsg(ex, errData);

		if (callback == null) {
			getMainDelegate().onProfileAllFail(resultMsg);
		} else {
			callback.onError(resultMsg);
		}
	}

	/**
	 * The purchase time stays a JSON number and isAlreadyPurchased a JSON boolean; null strings
	 * are omitted by makeData. Delivered only to the delegate, with response code 0.
	 */
	public static void invokeOnPurchase(String storeInappId,
			String transactionId, String productType, String payId,
			String developerPayload, String userPayload, String purchasedToken,
			long purchasedTime, String subsAutoRenewingYn,
			String subsStartDatetime, String subsExpireDatetime,
			boolean isAlreadyPurchased) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		Map<String, Object> data = Util.newMap(KEY_STORE_INAPP_ID,
				storeInappId, KEY_PURCHASE_TOKEN, purchasedToken,
				KEY_TRANSACTION_ID, transactionId, KEY_STORE_PRODUCT_TYPE,
				productType, KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD,
				developerPayload, KEY_USER_PAYLOAD, userPayload,
				KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED,
				isAlreadyPurchased, SUBS_AUTO_RENEWING_YN, subsAutoRenewingYn,
				SUBS_START_DATETIME, subsStartDatetime, SUBS_EXPIRE_DATETIME,
				subsExpireDatetime);

		resultMsg = composeDelegateMsg(data);
		getMainDelegate().onPurchase(resultMsg);
	}

	/**
	 * Skips the delegate check and needs a callback; a null callback drops the result. Each
	 * purchase map is converted and logged to Graylog. A null list yields an empty array, and the
	 * reply always has response code 0.
	 */
	public static void invokeOnRetryPurchase(List<Map<String, Object>> purchasList, PPCallback callback) {
		if(callback == null){
			return;
		}

		JSONArray listResData = new JSONArray();
		if(purchasList != null){
			for(Map<String, Object> temp : purchasList){
				listResData.put(JSONManager.makeData(temp));
				PPCore.getInstance().executeGraylog(
						5,
						"RETRY_PURCHASE_CALLBACK",
						temp.toString(),
						Util.newMap( "SDKVERSION", UIHelper.getSDKVersion() )
				);
			}
		}

		callback.onSuccess(JSONManager.composeDelegateArrayMsg(0, listResData));
	}

	/**
	 * Uses the same keys as the map built in the single-purchase retry overload, so list items
	 * match its shape.
	 */
	public static Map<String, Object> makePurchaseItem(String storeInappId,
			String transactionId, String productType, String payId,
			String developerPayload, String userPayload,
			String purchasedToken, long purchasedTime,
			boolean isAlreadyPurchased, String errCode, String wrongMember) {
		return Util.newMap(
				KEY_STORE_INAPP_ID, storeInappId,
				KEY_PURCHASE_TOKEN, purchasedToken,
				KEY_TRANSACTION_ID, transactionId,
				KEY_STORE_PRODUCT_TYPE, productType,
				KEY_PAY_ID, payId,
				KEY_DEVELOPER_PAYLOAD, developerPayload,
				KEY_USER_PAYLOAD, userPayload,
				KEY_PURCHASED_TIME, purchasedTime,
				KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				KEY_ERROR_CODE, errCode,
				KEY_WRONG_MEMBER, wrongMember);
	}

	/**
	 * The composed message is logged to Graylog before it reaches the delegate.
	 */
	public static void invokeOnRetryPurchase(String storeInappId,
			String transactionId, String productType, String payId,
			String developerPayload, String userPayload,
			String purchasedToken, long purchasedTime,
			boolean isAlreadyPurchased, String errCode, String wrongMember) {
		if (!isMainDelegateValid()) {
			return;
		}

		String resultMsg = null;
		Map<String, Object> data = Util.newMap(
				KEY_STORE_INAPP_ID, storeInappId,
				KEY_PURCHASE_TOKEN, purchasedToken,
				KEY_TRANSACTION_ID, transactionId,
				KEY_STORE_PRODUCT_TYPE, productType,
				KEY_PAY_ID, payId,
				KEY_DEVELOPER_PAYLOAD, developerPayload,
				KEY_USER_PAYLOAD, userPayload,
				KEY_PURCHASED_TIME, purchasedTime,
				KEY_IS_ALREADY_PURCHASED, isAlreadyPurchased,
				KEY_ERROR_CODE, errCode,
				KEY_WRONG_MEMBER, wrongMember);

		resultMsg = composeDelegateMsg(data);
		PPCore.getInstance().executeGraylog(
				5,
				"RETRY_PURCHASE",
				resultMsg,
				Util.newMap( "SDKVERSION", UIHelper.getSDKVersion() )
		);
		getMainDelegate().onRetryPurchase(resultMsg);
	}

	/**
	 * For store failures, description, errcode and errmsg are copied from the exception's params
	 * when present. The map goes in as error_params, which getErrorParamsFromAE prefers over the
	 * exception's own. For example, a MarketFailException with errcode "E1" yields response code
	 * 400 and error_params holding the store id, purchase time and "E1", plus the exception's host
	 * and timestamp.
	 */
	@SuppressWarnings("unchecked")
	public static void invokeOnPurchaseFail(String storeInappId,
			long purchasedTime, Throwable ex) {
		if (!isMainDelegateValid()) {
			return;
		}

		String logStr = null;
		Map<String, Object> data = Util.newMap(KEY_STORE_INAPP_ID,
				storeInappId, KEY_PURCHASED_TIME, purchasedTime);
		if (ex instanceof MarketFailException) {
			Map<String, Object> errors = ((MarketFailException) ex)
					.getErrorParams();
			if (errors != null) {
				if (errors.get("description") != null) {
					data.put("description", errors.get("description"));
				}
				if (errors.get("errcode") != null) {
					data.put("errcode", errors.get("errcode"));
				}
				if (errors.get("errmsg") != null) {
					data.put("errmsg", errors.get("errmsg"));
				}
			}
		}

		Map<String, Object> errData = Util.newMap(PP_KEY_ERR_PARAMS,
				makeData(data));
		logStr = composeDelegateMsg(ex, errData);
		getMainDelegate().onPurchaseFail(logStr);
	}

	/**
	 * Built like invokeOnPurchaseFail but without a purchase time, and delivered to the
	 * price-localization failure callback.
	 */
	public static void invokeOnLocalPriceFail(String storeInappId, Throwable ex) {
		if (!isMainDelegateValid()) {
			return;
		}

		String logStr = null;
		Map<String, Object> data = Util.newMap(KEY_STORE_INAPP_ID,
				storeInappId);
		if (ex instanceof MarketFailException) {
			// MarketFailException can have ErrorParams.
			@SuppressWarnings("unchecked")
			Map<String, Object> errors = ((MarketFailException) ex)
					.getErrorParams();
			if (errors != null) {
				if (errors.get("description") != null) {
					data.put("description", errors.get("description"));
				}
				if (errors.get("errcode") != null) {
					data.put("errcode", errors.get("errcode"));
				}
				if (errors.get("errmsg") != null) {
					data.put("errmsg", errors.get("errmsg"));
				}
			}
		}

		Map<String, Object> errData = Util.newMap(PP_KEY_ERR_PARAMS,
				makeData(data));
		logStr = composeDelegateMsg(ex, errData);
		getMainDelegate().onPriceLocalizationFail(logStr);
	}

	/**
	 * Response code 0; listItem must alternate keys and values as composeDelegateMsg_LocalPrice
	 * reads them.
	 */
	public static void invokeOnLocalPrice(ArrayList listItem,
			String PriceCurrencyCode) {
		if (!isMainDelegateValid()) {
			return;
		}

		String logStr = null;
		logStr = composeDelegateMsg_LocalPrice(
				0, listItem, PriceCurrencyCode);

		getMainDelegate().onPriceLocalization(logStr);
	}

	/**
	 * The pay limit and remaining amount are reported as error_params; the response code still
	 * comes from the exception type.
	 */
	public static void invokeOnPurchaseFailPayLimit(String storeInappId,
			long purchasedTime, long paylimit, long remaingingAmount,
			Throwable ex) {
		if (!isMainDelegateValid()) {
			return;
		}

		String logStr = null;
		Map<String, Object> data = Util.newMap(KEY_STORE_INAPP_ID,
				storeInappId, KEY_PURCHASED_TIME, purchasedTime, KEY_PAY_LIMIT,
				paylimit, KEY_PAY_REMAINING_AMOUNT, remaingingAmount);

		Map<String, Object> errData = Util.newMap(PP_KEY_ERR_PARAMS,
				makeData(data));
		logStr = composeDelegateMsg(ex, errData);

		getMainDelegate().onPurchaseFail(logStr);
	}

	/**
	 * Invitation success carries a fixed null value; the SEND_INVITATION callback is consumed if
	 * pending.
	 */
	public static void invokeOnSendInvitation() {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		logStr = "{\"response_code\":0,\"value\":null}";

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if(unityCb == null){
			getMainDelegate().onSendInvitation(logStr);
		} else {
			unityCb.onSuccess(logStr);
		}
	}

	/**
	 * A cancelled invitation reports 500 with empty error data.
	 */
	public static void invokeOnSendInvitationFailByCancel() {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(500, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if(unityCb == null){
			getMainDelegate().onSendInvitationFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Failure code from the exception type, routed like the other invitation messages.
	 */
	public static void invokeOnSendInvitationFail(Throwable ex) {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(ex, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if(unityCb == null){
			getMainDelegate().onSendInvitationFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * The caller's failType becomes the response code, and the message has no value key.
	 */
	public static void invokeOnSendInvitationFail(int failType) {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		logStr = "{\"response_code\":" + failType + "}";

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
		if(unityCb == null){
			getMainDelegate().onSendInvitationFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Share success has a fixed null value and uses its own SHARE_INVITATION callback slot.
	 */
	public static void invokeOnShareInvitation() {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		logStr = "{\"response_code\":0,\"value\":null}";

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if(unityCb == null){
			getMainDelegate().onShareInvitation(logStr);
		} else {
			unityCb.onSuccess(logStr);
		}
	}

	/**
	 * Failure code from the exception type, routed through the SHARE_INVITATION slot.
	 */
	public static void invokeOnShareInvitationFail(Throwable ex) {
		if (!isMainDelegateValid())
			return;

		String logStr = null;

		Map<String, Object> errData = makeDefaultErrorData();
		logStr = composeDelegateMsg(ex, errData);

		PPCallback unityCb = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
		if(unityCb == null){
			getMainDelegate().onShareInvitationFail(logStr);
		} else {
			unityCb.onError(logStr);
		}
	}

	/**
	 * Method that allows user callback.
	 * 
	 * @param value
	 *            The JSON value to deliver
	 * @param cancled True if user cancel 
	 */
	@SuppressWarnings("deprecation")
	public static void invokeOnCheckDeviceContacts(String value, boolean cancled) {
		if (!isMainDelegateValid())
			return;

		// cancel_code is written as a JSON boolean and value is embedded unquoted, so value must
		// already be JSON text.
		String rsp = "{\""+PP_KEY_RESPONSE_CODE+"\":"+0+","
				+ "\"cancel_code\":"+cancled+","
				+ "\""+PP_KEY_VALUE+"\":"+ value +"}";
		PPLog.d("invokeOnCheckDeviceContacts onSuccess: "+rsp);
		getMainDelegate().onCheckDeviceContacts(rsp);
	}

	/**
	 * Method that allows user callback.
	 * @param ex Exception
	 */
	public static void invokeOnCheckDeviceContactsFail(Throwable ex) {
		if (!isMainDelegateValid())
			return;

		// Same contents as makeDefaultErrorData, built inline.
		Map<String, Object> errData = new HashMap<String, Object>();
		errData.put(PP_KEY_ERR_PARAMS, null);
		errData.put(PP_KEY_RESULT_MSG, null);
		errData.put(PP_KEY_RESULT_CODE , null);

		String errBody = composeDelegateMsg(ex, errData);
		getMainDelegate().onCheckDeviceContactsFail(errBody);
	}

	/**
	 * Forwards a preformatted failure string to the delegate unchanged.
	 */
	public static void invokeOnCheckDeviceContactsFail(String str) {
		if (!isMainDelegateValid())
			return;

		getMainDelegate().onCheckDeviceContactsFail(str);
	}

	@SuppressWarnings("deprecation")
	public static void invokeonMemberApproved(boolean bStatus) {
		if(!isMainDelegateValid()) {
			return;
		}
		
		// An unapproved member is reported as 500, and the value echoes the boolean.
		int resultCode = bStatus ? 0 : 500;
		String rsp = "{\""+PP_KEY_RESPONSE_CODE+"\":"+resultCode+",\""+PP_KEY_VALUE+"\":"+ bStatus +"}";
		getMainDelegate().onMemberApproved(rsp);
	}
	
	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	public static void invokeonMemberApprovedFail(String resultMsg) {
		if(!isMainDelegateValid()) {
			return;
		}
		
		// Always reports 300, with the given message as result_msg inside a value object built
		// from an anonymous HashMap.
		String rsp = "{\""+PP_KEY_RESPONSE_CODE+"\":300,\""+PP_KEY_VALUE+"\":"+ new JSONObject(new HashMap(){{
			put(PP_KEY_ERR_PARAMS, null);
			put(PP_KEY_RESULT_MSG, resultMsg);
			put(PP_KEY_RESULT_CODE, null);
		}}) +"}";
		getMainDelegate().onMemberApprovedFail(rsp);		
	}

	/**
	 * Failure code from the exception type, with empty error data.
	 */
	public static void invokeonMemberApprovedFail(Throwable ex) {
		if(!isMainDelegateValid()) {
			return;
		}

		Map<String, Object> errData = new HashMap<String, Object>();
		errData.put(PP_KEY_ERR_PARAMS, null);
		errData.put(PP_KEY_RESULT_MSG, null);
		errData.put(PP_KEY_RESULT_CODE , null);

		String resultMsg = composeDelegateMsg(ex, errData);
		getMainDelegate().onMemberApprovedFail(resultMsg);
	}
}
