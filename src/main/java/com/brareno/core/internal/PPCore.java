package com.brareno.core.internal;

import static com.brareno.core.internal.util.Util.newMap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.CacheFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.Contacts;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.push.api.model.RegisterTokenResult;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.task.ServerRequestThread;
import com.brareno.core.internal.task.SingleRunningAsyncTask;
import com.brareno.core.internal.task.TaskRunner;
import com.brareno.core.internal.task.TimeoutAsyncTask;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.ContactsUtil;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.core.model.purchase.ProductType;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.device.PPDevice;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the login session (token, member, contact-sync flags and external session)
 * and issues every API call as an async task. Context, config, handler and listener are static and
 * shared by all instances.
 */
public final class PPCore {

	private static final String KEY_SHARED_PREF = "pp_shared";
	private static final String KEY_LAST_LOGIN_ID = "pp_last_login_id";
	private static final String KEY_ACCESSTOKEN = "pp_token";
	public static final String KEY_SHARED_PUSH_ALLOW = "isPushAllow";
	public static final String KEY_SHARED_LOCAL_PUSH_ALLOW = "isLocalPushAllow";

	/**
	 * These values are sent as the "version" parameter of the requests that use them.
	 */
	private static final int API_VERSION_DEVICY_USED = 2;	
	private static final int API_VERSION_POLICY_STATUS = 2;
	private static final int API_VERSION_1_3_5 = 2;
	private static final int UNREGISTER_USER_API_VERSION = 1;
	

	/**
	 * This is the default timeout, in milliseconds, for requests that pass none. It is read when
	 * each request is built, so a change affects only later requests.
	 */
	public static int apiProcessTimeout = PPConstant.DEFAULT_API_PROCESS_TIMEOUT;

	public boolean isContactRequirePhoneAuth() {
		return contactRequirePhoneAuth;
	}

	private boolean contactRequirePhoneAuth;

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	private Contact contact;

	public boolean isContactRequireImport() {
		return contactRequireImport;
	}

	public boolean isContactFriendMapping() {
		return contactFriendMapping;
	}

	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public void setContactRequirePhoneAuthConfirm(
			boolean contactRequirePhoneAuthConfirm) {
		this.contactRequirePhoneAuthConfirm = contactRequirePhoneAuthConfirm;
	}

	private boolean contactRequireImport;
	private boolean contactFriendMapping;
	private boolean contactRequirePhoneAuthConfirm;

	private PersonCert personCert;
	private String telephonyDeviceId;
	
	public void setPersonCert(PersonCert personCert) {
		this.personCert = personCert;
	}

	public PersonCert getPersonCert() {
		return personCert;
	}

	private String jsonLoginResult;

	/**
	 * Clears the stored value to "" first, so a null argument or any JSONException leaves ""
	 * rather than the previous result. With result_code equal to API_OK, a "value" that parses as
	 * a JSON object is stored as that object's text. Any other "value" is rewrapped under the key
	 * "result", so {"result_code":…,"value":"abc"} becomes {"result":"abc"}. A non-OK response is
	 * stored exactly as received. A missing "value" or "result_code" throws inside the try and
	 * leaves "".
	 */
	public void setJsonLoginResult(String jsonLoginResult) {
		this.jsonLoginResult = "";
		if (jsonLoginResult != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonLoginResult);
				if (jsonObj.getString("result_code").equals(ErrorCode.API_OK.code)) {				
					this.jsonLoginResult = jsonObj.getString("value");
					if( !isJsonString(this.jsonLoginResult)){
						// This JSONObject constructor copies only the listed names, so the new
						// object holds the single "value" key. That is why the textual replace
						// below can rename just that key.
						JSONObject jsonObj2 = new JSONObject(jsonObj, new String[]{"value"});
						this.jsonLoginResult = new JSONObject(
								jsonObj2.toString().replace("\"value\":", "\"result\":")).toString();
					}
				} else {
					this.jsonLoginResult = jsonLoginResult;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} 
	}

	public String getJsonLoginResult() {
		return jsonLoginResult;
	}

	public void updataJsonLoginResult(String json) {
		this.jsonLoginResult = json;
	}
	/**
	 * This is true only for JSON object text. JSON array text returns false.
	 */
	private boolean isJsonString(String text) {
	    try {
	    	new JSONObject(text);	    	
	    } catch (JSONException ex) {
	        return false;
	    }
	    return true;
	}

	private static Context ctx;
	private static PPConfig config;
	private static Handler handler;

	private String accessToken = null;
	private String appPublisher = null;

	// User정보
	private Member loginMember;

	private static PPCore instance;
	private String externalAccessToken;

	/**
	 * Once this is set, every UDID getter switches to the hash of platform code, app id and
	 * session id. The stored UUID file is deleted through UuidManager using the static context.
	 */
	public void setExternalSessionId(String sessionId) {
		externalSessionId = sessionId;
		PPCore.getInstance();
		UuidManager.deleteUuidFile(ctx);
	}

	public void setExternalPlatformCode(PlatformCode externalPlatformCode) {
		this.externalPlatformCode = externalPlatformCode.platformCode;
	}

	public void setExternalNickName(String externalNickName) {
		this.externalNickName = externalNickName;
	}
	
	public void setExternalAccessToken(String externalAccessToken) {
		this.externalAccessToken = externalAccessToken;
	}
	public void setExternalProfileImgUrl(String externalProfileImgUrl) {
		this.externalProfileImgUrl = externalProfileImgUrl;
	}

	private String externalNickName;
	private String externalProfileImgUrl;

	public String getExternalSessionId() {
		return externalSessionId;
	}

	public String getExternalPlatformCode() {
		return externalPlatformCode;
	}

	private String extraInfoString;
	private String externalSessionId;

	private Activity loginCallerActivity;

	/**
	 * This default takes part in the external-session UDID hash. Changing it changes every UDID
	 * derived from an external session.
	 */
	private String externalPlatformCode = PlatformCode.KAKAO.platformCode;

	public void setLoginCallerActivity(Activity callerActivity) {
		loginCallerActivity = callerActivity;
	}

	public Activity getLoginCallerActivity() {
		return loginCallerActivity;
	}

	public List<AppBanner> getPromotionBannerList() {
		return promotionBannerList;
	}

	private static PPStatusListener statusListener;
	private RequestProcessor reqProcessor;

	/**
	 * These are atomics because login callbacks and background threads write them while the UI
	 * thread reads them.
	 */
	private AtomicBoolean requireAdultAuth = new AtomicBoolean(false);

	/**
	 * 인증만료여부
	 */
	private AtomicBoolean expireAdultAuth = new AtomicBoolean(false);

	private AtomicBoolean intentionalLogout = new AtomicBoolean(false);
	private AtomicBoolean usedDevice = new AtomicBoolean(true);
	private AtomicBoolean imeiUsed = new AtomicBoolean(false);
	private AtomicBoolean allowAnonymous = new AtomicBoolean(true);
	private static List<AppBanner> promotionBannerList;

	/**
	 * 사용자에게 보여줄 앱이름
	 */
	public String currentAppTitle;
	private String areaName = null;

	/**
	 * The constructor overwrites the shared static fields. Any later instance, including one
	 * rebuilt by getInstance, therefore uses the latest context, config, handler and listener.
	 */
	private PPCore(Context context, PPConfig config, Handler handler,
			PPStatusListener eventListener) {
		PPCore.ctx = context;
		PPCore.config = config;
		PPCore.handler = handler;
		PPCore.statusListener = eventListener;

		reqProcessor = new RequestProcessor(config.targetServer);

		PPImageCache.init(context);
	}

	/**
	 * Each call replaces the singleton. PPBase must be initialized before the constructor runs,
	 * and Cache.cleanup runs afterwards. The background thread warms the shared Gson. It preloads
	 * contacts only when both READ_CONTACTS and GET_ACCOUNTS are granted to this package, so
	 * missing permissions never reach ContactsUtil.
	 */
	public static synchronized void init(Context context, PPConfig config,
			Handler handler, PPStatusListener eventListener) {

		Log.i("pplus",
				String.format("PP-Core initialize, Version : %s", "1.8 240605"));

		PPBase.initialize(context);

		instance = new PPCore(context, config, handler, eventListener);

		Cache.cleanup();

		new Thread(new Runnable() {

			@Override
			public void run() {
				Util.getGson();

				// 연락처 동기화를 위한 Contacts 정보 미리 가져오기
				PackageManager pm = ctx.getPackageManager();
				String packageName = ctx.getPackageName();

				int hasPermissionReadContacts = pm.checkPermission(
						android.Manifest.permission.READ_CONTACTS, packageName);
				int hasPermissionGetAccounts = pm.checkPermission(
						android.Manifest.permission.GET_ACCOUNTS, packageName);

				// Manifest 선언 제대로 한경우에만 접근
				if (hasPermissionReadContacts == PackageManager.PERMISSION_GRANTED
						&& hasPermissionGetAccounts == PackageManager.PERMISSION_GRANTED) {
					ContactsUtil.initContacts();
				}
			}
		}).start();

	}

	public void setConfig(PPConfig config) {

		// This compares against the old config, so it must run before PPCore.config is replaced
		// below. The processor is rebuilt only when the target server changes. Changing only the
		// DEV host, prefix or port without switching servers keeps the old processor.
		if (PPCore.config.targetServer != config.targetServer) {

			if (config.targetServer == PPConfig.ApiServer.DEV) {
				reqProcessor = new RequestProcessor(
						config.optionalConfig.developEnvServerHost,
						config.optionalConfig.developEnvUrlPrefix,
						config.optionalConfig.developEnvServerPort);
			} else {
				reqProcessor = new RequestProcessor(config.targetServer);
			}

		}

		PPCore.config = config;
		PPLoggerManager.setLogLevel(config.optionalConfig.logLevel.logLevel);

		PPDevice.setShareUdid(config.optionalConfig.shareUdid);

		SharedPreferences prefs = ctx.getSharedPreferences("instance_anr", Context.MODE_PRIVATE);
		String prevmsg = prefs.getString("error_message", "");
		String prevcode = prefs.getString("error_code", "");

		// A stored ANR report is sent once through the custom log endpoint, and then the whole
		// "instance_anr" preferences file is cleared so it is not sent again. Nothing happens when
		// error_message is empty. By this point config is already the new one, so the log host
		// follows the new target server.
		if (!prevmsg.equals("")) {
			try {
				final String time = prefs.getString("error_time", "");
				final String appid = String.valueOf(config.appId);
				final String com_version = Build.VERSION.CODENAME;
				final String com_model = Build.MODEL;

				JSONObject logobj = new JSONObject();
				logobj.put("error_app", appid);
				logobj.put("error_time", time);
				logobj.put("error_message", prevmsg);
				logobj.put("error_code", prevcode);
				logobj.put("os_ver", com_version);
				logobj.put("device_model", com_model);

				PPCore.getInstance().executeElk_CustomSend("ANRReport",
						String.valueOf(logobj));

				// 임시 에러 : ANR 로그 파일 삭제
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.clear();
				prefsEditor.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * commit writes synchronously, so the value is on disk before this returns.
	 */
	private void setPref(final String key, final String value) {
		SharedPreferences.Editor prefsPrivateEditor = getSharedPref().edit();
		prefsPrivateEditor.putString(key, value);
		prefsPrivateEditor.commit();
	}

	private String getPref(String key) {
		return getSharedPref().getString(key, null);
	}

	private SharedPreferences getSharedPref() {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	public Context getCtx() {
		return ctx;
	}

	/**
	 * The singleton is rebuilt from the static context, config, handler and listener. That only
	 * works after init has set them. If construction throws, for example with a null config, the
	 * trace is printed and null is returned.
	 */
	public static synchronized PPCore getInstance() {
		if (instance == null) {

			try {
				instance = new PPCore(ctx, config, handler, statusListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public static void setRequestTimeout(int timeoutMilliseconds) {
		apiProcessTimeout = timeoutMilliseconds;
	}

	/**
	 * 앱의 정보를 요청한다.
	 * 
	 * @param callback
	 */
	public void getAppInfo(ApiCallback<App> callback) {
		executeCallbackRequest(callback, RequestFactory.APP_INFO,
				newMap("app_id", config.appId));
	}

	/**
	 * This runs on the shared timeout. The unchecked cast trusts execV2 to return the composite
	 * map.
	 */
	public void executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> cb,
			final CompositeUrlRequest urlReq, final Map<String, Object> params) {
		TimeoutAsyncTask<Map<String, CompositeRespItem>, CompositeUrlRequest> task = new TimeoutAsyncTask<Map<String, CompositeRespItem>, CompositeUrlRequest>(
				cb, apiProcessTimeout) {

			@Override
			protected Map<String, CompositeRespItem> doWork(
					CompositeUrlRequest reqParam) throws Throwable {
				return (Map<String, CompositeRespItem>) reqProcessor.execV2(reqParam, params);
			}

		};
		task.execute(urlReq);
	}

	/**
	 * 외부 요청과 콜백처리를 하나의 포멧으로 정의한다.
	 */
	private void executeExternal(ApiCallback<String> cb,
			final BasicJsonUrlRequest urlReq, final Map<String, Object> params) {
		TimeoutAsyncTask<String, BasicJsonUrlRequest> task = new TimeoutAsyncTask<String, BasicJsonUrlRequest>(
				cb, apiProcessTimeout) {

			@Override
			protected String doWork(BasicJsonUrlRequest reqParam)
					throws Throwable {
				return (String) reqProcessor.execExteranl(reqParam, params);
			}
		};
		task.execute(urlReq);
	}

	/**
	 * Only the URL and the parameter keys are logged, never the values, because params can hold
	 * passwords and tokens. The returned task is the one AsyncTask.execute starts, or whatever
	 * TaskRunner.requestAndExec returns.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> callback, final UrlRequest<Result, Resp> req,
			final Map<String, Object> params, int timeoutMilliSeconds,
			boolean singleRun) {

		PPLog.d("pplus_network", "Request path   : " + req.getRawUrl());
		PPLog.d("pplus_network",
				"Request params : " + (params == null ? "none" : params
						.keySet().toString()));

		if (singleRun) {

			SingleRunningAsyncTask<Result, UrlRequest<Result, Resp>> task = new SingleRunningAsyncTask<Result, UrlRequest<Result, Resp>>(
					callback, timeoutMilliSeconds) {

				@Override
				protected Result doWork(UrlRequest<Result, Resp> urlReq)
						throws Throwable {
					return reqProcessor.execV2(urlReq, params);
				}

				@Override
				public String getTaskName() {
					// Single-run tasks are named by the raw request URL, so two single-run calls
					// to the same endpoint share one name.
					return req.getRawUrl();
				}
			};

			return TaskRunner.requestAndExec(handler, task, req);

		} else {

			// The processor is captured when the request is built, so a setConfig that swaps
			// servers mid-flight does not reroute this request. The single-run branch above reads
			// the field when doWork runs.
			final RequestProcessor finalReqProcessor = reqProcessor;

			TimeoutAsyncTask<Result, UrlRequest<Result, Resp>> task = new TimeoutAsyncTask<Result, UrlRequest<Result, Resp>>(
					callback, timeoutMilliSeconds) {

				@Override
				protected Result doWork(UrlRequest<Result, Resp> urlReq)
						throws Throwable {
					return finalReqProcessor.execV2(urlReq, params);
				}
			};
			return task.execute(req);

		}

	}

	/**
	 * These overloads use the shared timeout and are not single-run.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> urlReq) {
		return executeCallbackRequest(cb, urlReq, null, apiProcessTimeout,
				false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> urlReq,
			Map<String, Object> params) {
		return executeCallbackRequest(cb, urlReq, params, apiProcessTimeout,
				false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> urlReq,
			Map<String, Object> params, boolean singleRun) {
		return executeCallbackRequest(cb, urlReq, params, apiProcessTimeout,
				singleRun);
	}

	public void setSessionExtraString(String extrasStr) {
		this.extraInfoString = extrasStr;
	}

	/**
	 * 자동 로그인 시도.
	 */
	class AutologinCallbackWrapper extends ApiCallbackAdapter<Member> {
		AutologinCallback callback;

		public AutologinCallbackWrapper(AutologinCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onError(Throwable ex) {
			callback.onFail(ex);
		}

		@Override
		public void onSuccess(Member result) {
			PPLog.d("pplus_login","AutoLogin Success. goto policy or MemberApprove...");
			callback.onLoginSuccess(result);
		}
	}

	public void autoLogin(AutologinCallback cb, String userAgent) {
		AutologinCallbackWrapper request = new AutologinCallbackWrapper(cb);
		autoLogin(request, userAgent);
	}

	/**
	 * The stored access token from preferences is sent as check_token, and it is null if none was
	 * ever saved. config.toMap() is merged after the base keys, so a config entry with the same
	 * name overrides them.
	 */
	public void autoLogin(ApiCallback<Member> cb, String userAgent) {
		Map<String, Object> params = newMap("udid", getUdid(), "check_token",
				getPref(KEY_ACCESSTOKEN),
				"os_ver", Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);

		if (extraInfoString != null)
			params.put("extra_info", extraInfoString);
		params.putAll(config.toMap());

		// With an external session, the external user fields are added and the external auto-login
		// endpoint is used instead.
		if (getExternalSessionId() == null) {

			executeCallbackRequest(new LoginCallbackDefault(cb),
					RequestFactory.AUTO_LOGIN, params);
		} else {
			params.put("extern_user_srl", getExternalSessionId());
			params.put("extern_access_token", externalAccessToken);
			params.put("extern_nickname", externalNickName);
			params.put("extern_profile_img_url", externalProfileImgUrl);
			executeCallbackRequest(new LoginCallbackDefault(cb),
					RequestFactory.EXTERN_AUTO_LOGIN, params);
		}
	}

	public void autoLoginWithSNS(ApiCallback<Member> cb, String userAgent) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.AUTO_LOGIN_WITH_SNS, params);
	}

	public void autoConnectWithSNS(ApiCallback<Member> cb,
			String userAgent) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		// Both values start as "". An exception while reading preferences therefore falls through
		// to the CacheFailException branch rather than sending partial data.
		String connecter = "";
		String connecter_user_srl = "";

		try {
			SharedPreferences connectPrefs = ctx.getApplicationContext()
					.getSharedPreferences("connect", Context.MODE_PRIVATE);
			connecter = connectPrefs.getString("connecter", "");
			connecter_user_srl = connectPrefs.getString("connecter_user_srl",
					"");
			// Double quotes are stripped from the stored values before they are sent.
			connecter = connecter.replace("\"", "");
			connecter_user_srl = connecter_user_srl.replace("\"", "");

			// These puts come after config.toMap(), so they override any same-named config
			// entries.
			params.put("app_id", config.appId);
			params.put("connecter", connecter);
			params.put("connecter_user_srl", connecter_user_srl);
			params.put("device_cd", "ANDROID");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If either stored value is empty, the callback fails with CacheFailException and no
		// request is made.
		if (!connecter.equals("") && !connecter_user_srl.equals("")) {
			executeCallbackRequest(new LoginCallbackDefault(cb),
					RequestFactory.AUTO_CONNECT_WITH_SNS, params);
		} else {
			PPLog.e("Connect parameter is null. connecter : " + connecter
					+ " connecter_user_srl : " + connecter_user_srl);
			cb.onError(new CacheFailException());
		}

	}

	public void connectWithSNS(ApiCallback<JsonObject> cb,
			String userAgent, String connecter, String providerAccessToken) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		// Requires a logged-in member, because loginMember is dereferenced here.
		params.put("member_id", loginMember.getMemberId());
		params.put("app_id", config.appId);
		params.put("connecter", connecter);
		params.put("device_cd", "ANDROID");
		
		if (providerAccessToken != null) {
			params.put("connecter_access_token", providerAccessToken);
		}

		Log.e("parameter : ", params.keySet().toString());

		executeCallbackRequest(cb, RequestFactory.CONNECT_WITH_SNS, params);
	}

	public void connectCheck(ApiCallback<JsonObject> cb, String userAgent) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("app_id", config.appId);
		params.put("device_cd", "ANDROID");
		params.put("access_token",
				PPCore.getInstance().getAccessToken());

		Log.e("parameter : ", params.keySet().toString());

		executeCallbackRequest(cb, RequestFactory.CONNECT_WITH_CHECK, params);
	}

	public void loginWithSNS(ApiCallback<Member> cb, String userAgent,
			String snsProvider, String snsAccessToken, boolean mobileYn,
			boolean privacyYn, boolean adYn, boolean adNightYn,
			String thread_name) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("thread_name", thread_name);
		
		// Only the exact provider string "google" adds is_id_token.
		if ("google".equals(snsProvider)) {
			params.put("is_id_token", 1);
		}
		
		// release_ymd is the token after the space in the version string logged by init, so the
		// two must stay in step. A version string without a space throws, and release_ymd is then
		// just left out.
		try {
			String[] versionSplit = "1.8 240605".split(" ");
			String version_date = versionSplit[1];
			params.put("release_ymd", version_date);
		} catch (Exception e) {
		}

		if (snsProvider != null)
			params.put("provider", snsProvider);

		if (snsAccessToken != null)
			params.put("provider_access_token", snsAccessToken);

		// mob_svc_yn and privacy_yn are sent only when true, and are absent otherwise. The ad
		// flags are always sent as "Y" or "N".
		if (mobileYn == true) {
			params.put("mob_svc_yn", "Y");
		}

		if (privacyYn == true) {
			params.put("privacy_yn", "Y");
		}

		if (adYn == true) {
			params.put("ad_yn", "Y");
		} else {
			params.put("ad_yn", "N");
		}

		if (adNightYn == true) {
			params.put("ad_night_yn", "Y");
		} else {
			params.put("ad_night_yn", "N");
		}

		Log.e("parameter : ", params.keySet().toString());
		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_WITH_SNS, params);
	}

	public void loginByGuest(ApiCallback<Member> cb, String userAgent,
			boolean mobileYn, boolean privacyYn, boolean adYn,
			boolean adNightYn) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		if (mobileYn == true) {
			params.put("mob_svc_yn", "Y");
		}

		if (privacyYn == true) {
			params.put("privacy_yn", "Y");
		}

		if (adYn == true) {
			params.put("ad_yn", "Y");
		} else {
			params.put("ad_yn", "N");
		}

		if (adNightYn == true) {
			params.put("ad_night_yn", "Y");
		} else {
			params.put("ad_night_yn", "N");
		}
		
		try {
			String[] versionSplit = "1.8 240605".split(" ");
			String version_date = versionSplit[1];
			params.put("release_ymd", version_date);
		} catch (Exception e) {
		}

		

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GUEST, params);
	}

	public void loginByGuest_share(ApiCallback<Member> cb,
			String userAgent, boolean mobileYn, boolean privacyYn,
			boolean adYn, boolean adNightYn, String thread_name) {
		String shareUdid = getUdid_share();
		// "fail" is the sentinel getUdid_share returns for two differing stored UUIDs. The
		// callback gets an error and no request is made.
		if (shareUdid.equals("fail")) {
			PPLog.e("Two different uuid is exsisted");
			cb.onError(new Exception("Two different uuid is exsisted"));
		} else {
			Map<String, Object> params = newMap("udid", shareUdid, "os_ver",
					Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
					"locale", Util.getLocale(), "jailbreak_yn",
					isRootedDevice().toString(), "User-Agent",
					Util.makeUserAgentInfo(userAgent), "version",
					API_VERSION_1_3_5);
			params.putAll(config.toMap());
			params.put("thread_name", thread_name);
			
			try {
				String[] versionSplit = "1.8 240605".split(" ");
				String version_date = versionSplit[1];
				params.put("release_ymd", version_date);
			} catch (Exception e) {
			}

			if (mobileYn == true)
				params.put("mob_svc_yn", "Y");
			if (privacyYn == true)
				params.put("privacy_yn", "Y");
			if (adYn == true) {
				params.put("ad_yn", "Y");
			} else {
				params.put("ad_yn", "N");
			}

			if (adNightYn == true) {
				params.put("ad_night_yn", "Y");
			} else {
				params.put("ad_night_yn", "N");
			}
			
			// This log call runs even for guests. getMemerId returns -1 when nobody is logged in.
			PPCore.getInstance().executeElk(
					Long.toString(PPCore.getInstance().getConfig().appId),
					Long.toString(PPCore.getInstance().getMemerId()),
					"membership_sdk_call_share", thread_name, "GoogleMarket");

			executeCallbackRequest(new LoginCallbackDefault(cb),
					RequestFactory.LOGIN_BY_GUEST_SHARE, params);
		}

	}

	public void loginByMemberChoice(ApiCallback<Member> cb,
			String userAgent, String snsProvider, String snsAccessToken,
			long chosen_member_id) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		if (snsProvider != null)
			params.put("provider", snsProvider);

		if (snsAccessToken != null)
			params.put("provider_access_token", snsAccessToken);

		if ("google".equals(snsProvider)) {
			params.put("is_id_token", 1);
		}

		params.put("chosen_member_id", chosen_member_id);

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_MEMBER_CHOICE, params);
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> loginByAccessToken(
			ApiCallback<Member> cb, String userAgent, String accessToken) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());
		params.put("access_token", accessToken);

		return executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_WITH_SNS_ACCESS_TOKEN, params);
	}

	public void loginByGamePlayId(ApiCallback<Member> cb,
			String userAgent, String gamePlayId) {
		Map<String, Object> params = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("provider", "PLAYGAME");
		params.put("provider_user_srl", gamePlayId);

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GAME_PLAY_ID, params);

	}

	public void loginByGamePlayId_share(ApiCallback<Member> cb,
			String userAgent, String gamePlayId, String gamePlayNickname,
			boolean mobileYn, boolean privacyYn, boolean adYn,
			boolean adNightYn, String thread_name) {
		String shareUdid = getUdid_share();
		if (shareUdid.equals("fail")) {
			PPLog.e("Two different uuid is exsisted");
			cb.onError(new Exception("Two different uuid is exsisted"));
		} else {
			Map<String, Object> params = newMap("udid", shareUdid, "os_ver",
					Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
					"locale", Util.getLocale(), "jailbreak_yn",
					isRootedDevice().toString(), "User-Agent",
					Util.makeUserAgentInfo(userAgent), "version",
					API_VERSION_1_3_5);
			params.putAll(config.toMap());

			params.put("provider", "PLAYGAME");
			params.put("provider_user_srl", gamePlayId);
			params.put("provider_display_name", gamePlayNickname);
			params.put("thread_name", thread_name);
			
			try {
				String[] versionSplit = "1.8 240605".split(" ");
				String version_date = versionSplit[1];
				params.put("release_ymd", version_date);
			} catch (Exception e) {
			}

			// The call time is sent as epoch milliseconds in text form.
			Long memcall_time = System.currentTimeMillis();
			PPLog.e(String.valueOf(memcall_time));
			params.put("callTime", String.valueOf(memcall_time));
			
			if (mobileYn == true)
				params.put("mob_svc_yn", "Y");
			if (privacyYn == true)
				params.put("privacy_yn", "Y");
			if (adYn == true) {
				params.put("ad_yn", "Y");
			} else {
				params.put("ad_yn", "N");
			}

			if (adNightYn == true) {
				params.put("ad_night_yn", "Y");
			} else {
				params.put("ad_night_yn", "N");
			}
			
			PPLog.e("membership_sdk_call_share!!!!!!!!!!!");
			PPCore.getInstance().executeElk(
					Long.toString(PPCore.getInstance().getConfig().appId),
					Long.toString(PPCore.getInstance().getMemerId()),
					"membership_sdk_call_share", thread_name, "GoogleMarket");

			executeCallbackRequest(new LoginCallbackDefault(cb),
					RequestFactory.LOGIN_BY_GAME_PLAY_ID, params);
		}

	}

	public void effectuate(ApiCallback<String> cb, String payId, String receipt) {
		Map<String, Object> params = Util
				.newMap(
						"developerPayload",
						"payload 호출 시 PP SDK으로부터 지급받은 ID",
						"purchaseToken",
						"verify 호출 시 PP SDK으로부터 지급받은 token");

		// These two puts replace the values given to newMap above. Only payId and receipt reach
		// the server.
		params.put("developerPayload", payId);
		params.put("purchaseToken", receipt);
		executeCallbackRequest(cb, RequestFactory.PAY_EFFECTUATE3, params);
	}

	/**
	 * 구버전 PMANG 계정 존재여부를 반환한다.
	 * 
	 * @param cb
	 * @param username
	 * @param password
	 */
	public void checkOldMember(ApiCallback<String> cb, String username,
			String password) {
		Map<String, Object> params = newMap("username", username, "password",
				password);
		params.putAll(config.toMap());
		executeCallbackRequest(cb, RequestFactory.CHECK_OLD_MEMBERID, params);
	}

	public void setpushgroup(ApiCallback<String> cb, String access_token,
			String locale, String pushgroup) {
		Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId(), "access_token", access_token,
				"pushgroup", pushgroup, "locale", locale);
		params.putAll(config.toMap());

		executeCallbackRequest(cb, RequestFactory.SET_PUSH_GROUP, params);
	}

	public void getpushgroup(ApiCallback<JSONObject> cb,
			String access_token) {
		Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId(), "access_token", access_token);
		params.putAll(config.toMap());

		executeCallbackRequest(cb, RequestFactory.GET_PUSH_GROUP, params);
	}

	public void executeElk(final String appId, final String memerId,
			final String stepName, final String threadName,
			final String marketId) {

		String url = "http://qa-www.logapi.example/api/logstash/send/transaction";
		JSONObject jsonObject = new JSONObject();
		ServerRequestThread logSenderThread = null;

		try {
			jsonObject.put("app_id", appId);
			jsonObject.put("member_id", memerId);
			jsonObject.put("step_name", stepName);
			jsonObject.put("thread_name", threadName);
			jsonObject.put("market_id", marketId);

			PPLog.e("ELK request params = app_id: " + appId + " member_id: "
					+ memerId + " step_name: " + stepName + " theread_name: "
					+ threadName + " market_id: " + marketId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// REAL, REAL_GLOBAL and RDY go to the production log host, and all other targets to the QA
		// host. The send runs on its own thread and reports no result.
		if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL
				|| PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL_GLOBAL
				|| PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.RDY) {
			url = "http://www.logapi.example/api/logstash/send/transaction";
		}

		try {
			logSenderThread = new ServerRequestThread(url,
					jsonObject.toString());
			logSenderThread.start();

		} catch (Exception e) {
			PPLog.e("server request error : " + e.getMessage());
			logSenderThread.interrupt();
		}
	}
	/**
	 * param must be JSON object text, and its app_id is overwritten with the configured one. When
	 * param does not parse, jsonObject stays null and the toString below throws inside the try, so
	 * nothing is sent.
	 */
	public void executeElk_CustomSend(final String type,final String param) {

		String url = "https://qa-www.logapi.example/api/logstash/send/"+type;
		JSONObject jsonObject = null;
		ServerRequestThread logSenderThread = null;

		try {
			jsonObject = new JSONObject(param);
			jsonObject.put("app_id", PPCore.getInstance().getConfig().appId);
			PPLog.e("ELK Custom request params = " + jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Unlike executeElk, RDY is not sent to the production host here. Only REAL and
		// REAL_GLOBAL are.
		if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL
				|| PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
			url = "https://www.logapi.example/api/logstash/send/"+type;
		}

		try {
			logSenderThread = new ServerRequestThread(url,
					jsonObject.toString());
			logSenderThread.start();

		} catch (Exception e) {
			PPLog.e("server request error : " + e.getMessage());
			if (logSenderThread != null) {
				logSenderThread.interrupt();
			}
		}
	}
	public void resetConfirmPassword(ApiCallback<Boolean> cb, String token,
			String email, String passwd) {
		Map<String, Object> params = newMap("token", token, "email", email,
				"passwd", passwd);
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				super.onSuccess(result);
			}
		}, RequestFactory.RESET_PASSWD, params, true);
	}

	/**
	 * ONESTORE의 결제 유효성 확인을 요청한다.
	 */
	public void requestOnestoreVerify(String onestoreAppId,
			List<IAPRequest> iapRequests,
			ApiCallbackAdapter<List<IAPResult>> cb) {
		Map<String, Object> reqMap = newMap("onestore_app_id", onestoreAppId);

		JSONArray signedData = new JSONArray();
		// Each purchase becomes one JSON entry. CONSUMABLE maps to "inapp" and every other type
		// maps to "subs". An entry whose fields fail to serialize is left out, because it is
		// appended only after all its puts succeed. An empty list sends "[]".
		for (IAPRequest one : iapRequests) {
			try {
				JSONObject one2 = new JSONObject();
				one2.put("pay_id", one.getPayId());
				one2.put("pay_dt", one.getPayDt());
				one2.put("inapp_id", one.getInappId());
				one2.put("product_type",
						one.getUseType() == ProductType.CONSUMABLE ? "inapp"
								: "subs");
				signedData.put(one2);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		reqMap.put("signed_data", signedData.toString());
		executeCallbackRequest(cb, RequestFactory.ONESTORE_VERIFY, reqMap);
	}

	/**
	 * ONESTORE의 결제 유효성 확인 후 결제 등록을 요청한다.
	 */
	public void requestOnestoreVerifyAfterPayment(String onestoreAppId,
			IAPRequest iapRequest, String sellerId, String signature,
			ApiCallbackAdapter<IAPResult> cb) {
		// sellerId is sent as tx_id and signature as signed_data.
		Map<String, Object> reqMap = newMap("onestore_app_id", onestoreAppId,
				"storeInAppId", iapRequest.getInappId(), "pay_id",
				iapRequest.getPayId(), "tx_id", sellerId, "signed_data",
				signature);

		executeCallbackRequest(cb, RequestFactory.ONESTORE_VERIFY_AFTER_PAYMENT,
				reqMap);
	}

	public void requestOnestoreIapPayload(String storeInAppId, String userId,
			String packageName, ApiCallbackAdapter<IAPRequest> cb) {
		// packageName is sent as tid and userId as userPayload.
		Map<String, Object> reqMap = newMap("storeInAppId", storeInAppId,
				"tid", packageName, "userPayload", userId);

		executeCallbackRequest(cb, RequestFactory.ONESTORE_PAYLOAD, reqMap);
	}

	/**
	 * The payload uses GELF field names: version, host, short_message, full_message and level.
	 * Underscore-prefixed keys are additional fields. When the caller's state map has
	 * "SDKVERSION", that entry is removed from the caller's own map and used as the version base.
	 * Example: state {a=1} gives a short_message of "{a=1} [" plus the user-agent info plus "]".
	 */
	public void executeGraylog(final int level, final String tag,
			final String fullMessage, final Map<String, Object> state) {

		String url = "http://graylog1.logs.example:12202/gelf";
		final String formatString = "[%s]";
		JSONObject jsonObject = new JSONObject();
		String sdkVersion = "unknown";
		ServerRequestThread logSenderThread = null;

		try {
			if (state == null) {
				sdkVersion = Util.makeUserAgentInfo(sdkVersion);
				sdkVersion = String.format(formatString, sdkVersion);
			} else {
				if (state.get("SDKVERSION") != null) {
					sdkVersion = String.valueOf(state.get("SDKVERSION"));
					state.remove("SDKVERSION");
				}

				sdkVersion = Util.makeUserAgentInfo(sdkVersion);
				sdkVersion = state.toString() + " " + String.format(formatString, sdkVersion);
			}

			jsonObject.put("version", "1.1");
			jsonObject.put("host", "AOS_PPSDK");
			jsonObject.put("full_message", fullMessage);
			jsonObject.put("short_message", sdkVersion);
			jsonObject.put("level", level);
			jsonObject.put("_appTag", tag);
			jsonObject.put("_appId",
					String.valueOf(PPCore.getInstance().getConfig().appId));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only REAL and TQ send to the production log host. Every other target uses the default
		// host.
		if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL
				|| PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.TQ) {
			url = "http://nlog.logs.example:12202/gelf";
		}
		
			try {
				logSenderThread = new ServerRequestThread(url,
						jsonObject.toString());
				logSenderThread.start();
			} catch (Exception e) {
				PPLog.e("server request error : " + e.getMessage());
				logSenderThread.interrupt();
			}
		

	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> login(
			boolean isAccountMerge, ApiCallback<Member> api, String email,
			String pw, String userAgent) {
		Map<String, Object> loginParams = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "email", email, "passwd", pw,
				"User-Agent", Util.makeUserAgentInfo(userAgent), "version",
				API_VERSION_1_3_5);

		if (extraInfoString != null)
			loginParams.put("extra_info", extraInfoString);
		loginParams.putAll(config.toMap());

		// The same parameters go to the account-merge endpoint when isAccountMerge is set. Both
		// run single-run.
		BasicJsonUrlRequest<LoginResult> loginReq = RequestFactory.LOGIN;
		if (isAccountMerge) {
			loginReq = RequestFactory.ACCT_MERGE;
		}

		return executeCallbackRequest(new LoginCallbackDefault(api), loginReq,
				loginParams, true); // LOGIN 동시에 여러 번 호출
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> captchaLogin(
			ApiCallback<Member> api, String email, String pw,
			String captcha, String userAgent) {

		Map<String, Object> loginParams = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "email", email, "passwd", pw,
				"User-Agent", Util.makeUserAgentInfo(userAgent), "captcha",
				captcha, "version", API_VERSION_1_3_5);

		if (extraInfoString != null)
			loginParams.put("extra_info", extraInfoString);
		loginParams.putAll(config.toMap());

		BasicJsonUrlRequest<LoginResult> loginReq = RequestFactory.CAPTCHAR_LOGIN;
		return executeCallbackRequest(new LoginCallbackDefault(api), loginReq,
				loginParams, true); // LOGIN 동시에 여러 번 호출
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> loginByExternProvider(
			ApiCallback<Member> api, String userAgent, String provider,
			String srl, String accesstoken, String ci, String ciIssueDate,
			boolean adYn, boolean adNightYn) {
		Map<String, Object> loginParams = newMap("udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent));
		loginParams.putAll(config.toMap());
		loginParams.put("provider", provider);
		loginParams.put("provider_user_srl", srl);
		loginParams.put("provider_access_token", accesstoken);


		loginParams.put("ci", ci);
		loginParams.put("ci_issue_date", ciIssueDate);

		if (adYn == true) {
			loginParams.put("ad_yn", "Y");
		} else {
			loginParams.put("ad_yn", "N");
		}

		if (adNightYn == true) {
			loginParams.put("ad_night_yn", "Y");
		} else {
			loginParams.put("ad_night_yn", "N");
		}

		return executeCallbackRequest(new LoginCallbackDefault(api),
				RequestFactory.EXTERN_PROVIDER_LOGIN, loginParams);
	}

	
	/**
	 * Without an access token there is no request, and the callback gets TaskCanceledException. On
	 * success the JSON login result, token and member are cleared before the caller is told.
	 */
	public synchronized void logoutByExternProvider(String provider,
			ApiCallback<Boolean> api) {
	
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(api) {

				@Override
				public void onSuccess(Boolean result) {
					setJsonLoginResult(null);
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);

				}
			}, RequestFactory.EXTERN_PROVIDER_LOGOUT,
					Util.newMap("provider", provider));
		} else {
			api.onError(new TaskCanceledException());
		}

	}

	/**
	 * 파이어베이스 액세스 토큰으로 충돌이 나는 계정 목록을 반환한다.
	 */
	public void conflictCheckFirebase(ApiCallback<JsonObject> cb,
			String userAgent, String provider_sns, String provider_sns_srl) {
		Map<String, Object> params = newMap("udid", getUdidFireBase(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());
		params.put("access_token",
				PPCore.getInstance().getAccessToken());
		params.put("provider_sns", provider_sns);
		params.put("provider_sns_srl", provider_sns_srl);

		Log.e("parameter : ", params.keySet().toString());
		executeCallbackRequest(cb, RequestFactory.CONFLICT_WITH_CHECK_FIREBASE,
				params);
	}

	/**
	 * Firebase 인증 토큰으로 로그인
	 */
	public void loginByFirebaseAuth(ApiCallback<Member> cb,
			String userAgent, String provider, String provider_user_srl,
			String provider_jwt, boolean mobileService, boolean privacy,
			boolean adYn, boolean adNightYn, String thread_name,
			String action_cd, String sns_user_srl) {
		Map<String, Object> params = newMap("udid", getUdidFireBase(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);

		params.putAll(config.toMap());
		params.put("thread_name", thread_name);

		Long memcall_time = System.currentTimeMillis();
		PPLog.e(String.valueOf(memcall_time));
		params.put("callTime", String.valueOf(memcall_time));
		
		params.put("action_cd", action_cd);
		if (provider != null)
			params.put("provider", provider);

		// Only an exact "" suppresses sns_user_srl. A null still adds the key with a null value.
		if (!"".equals(sns_user_srl))
			params.put("sns_user_srl", sns_user_srl);

		// provider_user_srl is never sent for the GUEST provider.
		if (!"GUEST".equals(provider) && provider_user_srl != null) {
			params.put("provider_user_srl", provider_user_srl);
		}
		if (provider_jwt != null) {
			params.put("provider_jwt", provider_jwt);
		}

		if (mobileService == true) {
			params.put("mob_svc_yn", "Y");
		}

		if (privacy == true) {
			params.put("privacy_yn", "Y");
		}

		if (adYn == true) {
			params.put("ad_yn", "Y");
		} else {
			params.put("ad_yn", "N");
		}

		if (adNightYn == true) {
			params.put("ad_night_yn", "Y");
		} else {
			params.put("ad_night_yn", "N");
		}

		try {
			String[] versionSplit = "1.8 240605".split(" ");
			String version_date = versionSplit[1];
			params.put("release_ymd", version_date);
		} catch (Exception e) {
		}

		PPCore.getInstance().executeElk(
				Long.toString(PPCore.getInstance().getConfig().appId),
				Long.toString(PPCore.getInstance().getMemerId()),
				"membership_sdk_call_provider", thread_name, "GoogleMarket");

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_FIREBASE_AUTH, params);
	}

	public synchronized AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> unregisterMemberByExternProvider(
			String provider, ApiCallback<Boolean> api) {
		return executeCallbackRequest(api,
				RequestFactory.EXTERN_PROVIDER_UNREGISTER,
				Util.newMap("provider", provider));
	}

	public synchronized AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> revokeMemberByExternProvider(
			String provider, ApiCallback<Boolean> api) {
		return executeCallbackRequest(api,
				RequestFactory.EXTERN_PROVIDER_REVOKE,
				Util.newMap("provider", provider));
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> loginByAuthCode(
			ApiCallback<Member> api, YN mergeYn, String code,
			String accountSrl, String userAgent) {
		// mergeYn must be non-null, because its toString is called.
		Map<String, Object> loginByAuthCodeParams = newMap("merge_yn",
				mergeYn.toString(), "udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "code", code, "account_srl", accountSrl,
				"User-Agent", Util.makeUserAgentInfo(userAgent), "version",
				API_VERSION_1_3_5);
		if (extraInfoString != null)
			loginByAuthCodeParams.put("extra_info", extraInfoString);
		loginByAuthCodeParams.putAll(config.toMap());

		BasicJsonUrlRequest<LoginResult> loginByAuthCodeReq = RequestFactory.LOGIN_AUTHCODE;

		return executeCallbackRequest(new LoginCallbackDefault(api),
				loginByAuthCodeReq, loginByAuthCodeParams, true); // LOGIN
		// 동시에 여러
		// 번 호출
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> loginAndSetSSO(
			ApiCallback<Member> api, YN mergeYn, String username,
			String passwd, String provider, String app_id, String token,
			String refreshToken, String offline, String userAgent) {

		Map<String, Object> loginParams = newMap("merge_yn",
				mergeYn.toString(), "udid", getUdid(), "os_ver",
				Build.VERSION.RELEASE, "app_ver", Util.getAppVersion(ctx),
				"locale", Util.getLocale(), "jailbreak_yn", isRootedDevice()
						.toString(), "username", username, "passwd", passwd,
				"provider", provider, "provider_client_id", app_id,
				"provider_access_token", token, "provider_refresh_token",
				refreshToken, "offline", offline, "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);

		if (extraInfoString != null)
			loginParams.put("extra_info", extraInfoString);
		loginParams.putAll(config.toMap());

		BasicJsonUrlRequest<LoginResult> loginAndSetSSOReq = RequestFactory.LOGIN_SET_SSO;
		return executeCallbackRequest(new LoginCallbackDefault(api),
				loginAndSetSSOReq, loginParams, true);
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> register(
			ApiCallback<RegisterResult> api, String email,
			String nickname, String passwd, boolean marketingYn, boolean mobYn,
			boolean pmangYn, boolean privacyYn) {
		Map<String, Object> params = newMap();
		params.putAll(config.toMap());

		params.put("email", email);
		params.put("nickname", nickname);
		params.put("passwd", passwd);
		params.put("udid", getUdid());
		params.put("version", API_VERSION_1_3_5);

		if (marketingYn)
			params.put("agree_marketing_yn", "Y");
		if (mobYn)
			params.put("agree_mobile_service_yn", "Y");
		if (pmangYn)
			params.put("agree_pmang_yn", "Y");
		if (privacyYn)
			params.put("agree_privacy_yn", "Y");
		if (extraInfoString != null)
			params.put("extra_info", extraInfoString);

		// Registration goes through LoginCallback, so a successful register also stores the token
		// and member like a login. Only the result passed to the caller differs.
		return executeCallbackRequest(new LoginCallback<RegisterResult>(api) {

			@Override
			public RegisterResult getResult(LoginResult result) {
				RegisterResult rr = new RegisterResult(result.getMember());
				rr.setApps(result.getApps());
				return rr;
			}
		}, RequestFactory.REGISTER, params, true); // REGISTER 동시에 여러 번 호출

	}
	
	public synchronized AsyncTask<UrlRequest<OAuthAuthorizeResult, String>, Integer, OAuthAuthorizeResult> authorizeGPM_OAuth(
			ApiCallback<OAuthAuthorizeResult> api, String provider,
			String providerClientId, String providerAccessToken,
			String providerRefreshToken, String offline) {
		Map<String, Object> params = newMap();
		params.putAll(config.toMap());

		params.put("app_id", config.appId);
		params.put("provider", provider);
		params.put("provider_client_id", providerClientId);
		params.put("provider_access_token", providerAccessToken);
		params.put("provider_refresh_token", providerRefreshToken);
		params.put("offline", offline);

		return executeCallbackRequest(api,
				RequestFactory.AUTHORIZE_GPM_OAUTH, params, true);
	}

	public synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> registerSNS (
			ApiCallback<RegisterResult> api, String provider,
			String providerClientId, String providerAccessToken,
			String providerRefreshToken, String offline, boolean isForceRegister) {
		Map<String, Object> params = newMap();
		params.putAll(config.toMap());

		params.put("provider", provider);
		params.put("provider_client_id", providerClientId);
		params.put("provider_access_token", providerAccessToken);
		params.put("provider_refresh_token", providerRefreshToken);
		params.put("offline", offline);

		if (isForceRegister) {
			params.put("is_force", "Y");
		}

		params.put("udid", getUdid());
		params.put("version", API_VERSION_1_3_5);
		if (extraInfoString != null)
			params.put("extra_info", extraInfoString);

		return executeCallbackRequest(new LoginCallback<RegisterResult>(api) {

			@Override
			public RegisterResult getResult(LoginResult result) {
				RegisterResult rr = new RegisterResult(result.getMember());
				rr.setApps(result.getApps());
				return rr;
			}
		}, RequestFactory.REGISTER_SNS, params, true); // REGISTER 동시에 여러 번 호출
	}

	public void getSsoResult(ApiCallback<SnsSsoResult> api) {
		executeCallbackRequest(api, RequestFactory.GET_SNS_SSO_TOKEN, null);
	}

	/**
	 * Clears only the token and member. The JSON login result and intentionalLogout are left
	 * unchanged.
	 */
	public void logoutWithFirebaseAuth(final ApiCallback<Boolean> cb) {

		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

				@Override
				public void onSuccess(Boolean result) {
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT_WITH_FIREBASE_AUTH,
					Util.newMap("access_token", accessToken));
		} else {
			cb.onError(new TaskCanceledException());
		}
	}
	
	public void unregisterSnsSso(final ApiCallback<Boolean> cb) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				super.onSuccess(result);
			}
		}, RequestFactory.UNREGISTER_SNS_SSO, null);
	}

	public void registerSnsSso(final ApiCallback<Boolean> cb, String provider,
			String providerClientId, String providerAccessToken,
			String providerRefreshToken, String offline) {

		Map<String, Object> reqMap = newMap();
		reqMap.put("provider", provider);
		reqMap.put("provider_client_id", providerClientId);
		reqMap.put("provider_access_token", providerAccessToken);
		reqMap.put("provider_refresh_token", providerRefreshToken);
		reqMap.put("offline", offline);

		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				super.onSuccess(result);
			}
		}, RequestFactory.REGISTER_SNS_SSO, reqMap);
	}

	/**
	 * Keeps a comma-separated most-recent-first list of login emails, and only for non-anonymous
	 * members (YN.N) whose reg path is null, empty or the one literal accepted below. Any other
	 * member clears the list. Example: stored "b@x, c@x" with login c@x gives "c@x, b@x". The list
	 * has no size limit.
	 */
	private void saveLastLoginId(Member m) {

		if (m == null || m.getAnonymousYn() != YN.N) {
			setPref(KEY_LAST_LOGIN_ID, "");
			return;
		}

		String provider = m.getRegPath();
		if(provider != null){
			if(provider.length() !=0 && !provider.equals("PMANG")){
				setPref(KEY_LAST_LOGIN_ID, "");
				return;
			}
		}

		String prev = getPref(KEY_LAST_LOGIN_ID);
		if (prev == null || prev.length() == 0) {
			setPref(KEY_LAST_LOGIN_ID, m.getEmail());
		} else {
			// An exact match with the whole stored string means the email is already the only
			// entry, so nothing is written.
			if (prev.equals(m.getEmail())) {
				return;
			}
			ArrayList<String> emails = new ArrayList<String>(Arrays.asList(prev
					.split("\\s*,\\s*")));
			if (emails.contains(m.getEmail())) {
				emails.remove(m.getEmail());
			}
			// ArrayList.toString yields "[a, b]". The brackets are stripped so the stored text
			// stays in the same "x, y" form that the split regex reads back.
			String arrayAsString = m.getEmail() + ", "
					+ emails.toString().replace("[", "").replace("]", "");
			PPLog.d("pplus",
					"save login id list : " + arrayAsString);
			setPref(KEY_LAST_LOGIN_ID, arrayAsString);
		}
	}

	public String getLastLoginId() {
		return getPref(KEY_LAST_LOGIN_ID);
	}

	/**
	 * Returns null, not an empty list, when nothing is stored. Splitting on commas with
	 * surrounding whitespace undoes the ", " join in saveLastLoginId.
	 */
	public ArrayList<String> getLastLoginIds() {

		String prev = getPref(KEY_LAST_LOGIN_ID);
		if (prev == null || prev.length() == 0) {
			return null;
		}
		return new ArrayList<String>(Arrays.asList(prev.split("\\s*,\\s*")));
	}

	/**
	 * The caller's onSuccess runs before intentionalLogout is set and onLogout clears the session.
	 * Inside that callback the token and member are still present. onLogout also notifies the
	 * status listener, which logout(cb) does not.
	 */
	public void logoutForDashboard(final ApiCallback<Boolean> cb) {

		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

				@Override
				public void onSuccess(Boolean result) {
					getInstance().setJsonLoginResult(null);
					getOrignial().onSuccess(result);
					intentionalLogout.set(true);
					onLogout();
				}
			}, RequestFactory.LOGOUT);
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	/**
	 * The session is cleared and intentionalLogout set before the caller is told. The status
	 * listener is not notified on this path.
	 */
	public void logout(final ApiCallback<Boolean> cb) {

		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

				@Override
				public void onSuccess(Boolean result) {
					getInstance().setJsonLoginResult(null);
					intentionalLogout.set(true);
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT);
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	public void logoutWithSNS(final ApiCallback<Boolean> cb) {
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

				@Override
				public void onSuccess(Boolean result) {

					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT_WITH_SNS, Util.newMap("udid", getUdid(),
					"access_token", getInstance().accessToken));
		} else {
			cb.onError(new TaskCanceledException());
			PPLog.e("logoutWithSNS is failed");
		}
	}

	/**
	 * Sends the shared UDID, unlike logoutWithSNS, which sends getUdid().
	 */
	public void logoutWithGooglePlay(final ApiCallback<Boolean> cb) {
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

				@Override
				public void onSuccess(Boolean result) {
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT_WITH_GOOGLEPLAY, Util.newMap("udid",
					getUdid_share(), "access_token", getInstance().accessToken));
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	/**
	 * 회원탈퇴
	 */
	public void unregisterBySNS(final ApiCallback<Boolean> cb) {
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

				@Override
				public void onSuccess(Boolean result) {
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.UNREGISTER_BY_SNS);
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	/**
	 * SNS 회원탈퇴
	 */
	public void revokeBySNS(ApiCallback<Boolean> callback) {
		if (accessToken != null) {
			executeCallbackRequest(callback, RequestFactory.REVOKE_BY_SNS);

		} else {
			callback.onError(new TaskCanceledException());
		}
	}

	/**
	 * statusListener must be non-null here. It always receives the same fixed JSON payload.
	 */
	private void onLogout() {
		accessToken = null;
		loginMember = null;
		statusListener.onLogout("{\"response_code\":0,\"value\":null}");
	}

	/**
	 * Ends the session locally and notifies the listener without any server call.
	 */
	public void logout() {
		getInstance().setJsonLoginResult(null);
		intentionalLogout.set(true);
		onLogout();
	}

	/**
	 * With an external session set, every UDID variant returns the MD5 of the platform code, app
	 * id and session id concatenated as text. Code "X", app id 123 and session "s" hash "X123s".
	 * Without one, each variant delegates to its own PPDevice source.
	 */
	public String getUdid() {

		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		}

		return PPDevice.getUdid();
	}

	/**
	 * The userAgent argument is not used. Only the UDID source differs from getUdid().
	 */
	public String getUdid(String userAgent) {

		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		}

		return PPDevice.getUdid_providerSNSlogin();
	}

	public String getUdidFireBase() {

		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		}

		return PPDevice.getUdid_firebaseAuth();
	}

	public String getUdid_share() {

		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		}

		return PPDevice.getUdid_share();
	}

	public String getUdid_forDmq() {

		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		}

		return PPDevice.getUdid_forDmq();

	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppPublisher() {
		return appPublisher;
	}

	public void setHandler(Handler handler) {
		PPCore.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public PPConfig getConfig() {
		return config;
	}

	/**
	 * Login state is decided by the member, not by the token.
	 */
	public boolean isLoggedIn() {
		return loginMember != null;
	}

	public long getMemerId() {
		if (loginMember != null) {
			return loginMember.getMemberId();
		}
		return -1;
	}

	/**
	 * 사용자가 보유한 앱 목록을 반환한다.
	 * 
	 * @param cb
	 * @param memberId
	 *            0 or negtive is me
	 * @param paging
	 */
	public void getMemberAppList(ApiCallback<PagingList<App>> cb,
			long memberId, PagingParam paging) {
		Map<String, Object> map = paging.toMap();
		if (memberId > 0) {
			map.put("member_id", memberId);
		} else {
			map.put("member_id", "@self");
		}

		executeCallbackRequest(cb, RequestFactory.MEMBER_APPS, map);
	}

	/**
	 * 자신의 상태메시지를 변경한다.
	 * 
	 * @param cb
	 * @param feeling
	 *            상태메시지
	 */
	public void updateFeeling(ApiCallback<Boolean> cb, final String feeling) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

			@Override
			public void onSuccess(Boolean result) {
				super.onSuccess(result);
				loginMember.setFeeling(feeling);
			}
		}, RequestFactory.UPDATE_FEELING, newMap("feeling", feeling));
	}

	/**
	 * 자신의 프로필 이미지를 변경한다. 업로드 후 임시 파일은 삭제된다.
	 * 
	 * @param cb
	 * @param filePath
	 *            이미지 파일이 존재하는 path
	 * @return 로그인 안되어 있으면 false
	 */
	public boolean uploadProfileImage(
			ApiCallback<HashMap<String, String>> cb, String filePath) {

		if (!isLoggedIn())
			return false;
		WrappedApiCallback<HashMap<String, String>, HashMap<String, String>> callback = new WrappedApiCallback<HashMap<String, String>, HashMap<String, String>>(
				cb) {

			@Override
			public void onError(Throwable ex) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				super.onError(ex);
			}

			@Override
			public void onSuccess(HashMap<String, String> result) {

				File rawFile = new File(filePath);
				if (rawFile.exists()) {
					// The raw file is cached under the returned URL when present, otherwise under
					// the member's current URL. The member is updated before the caller is told.
					if (result.get("profile_img_url") != null) {
						ImageGetter.putProfileImage(rawFile,
								result.get("profile_img_url"));
						loginMember.setProfileImgUrl(result
								.get("profile_img_url"));
						PPLog.d("pplus", "loginMember.setProfileImgUrl:"
								+ loginMember.getProfileImgUrl());
					} else {
						ImageGetter.putProfileImage(rawFile,
								loginMember.getProfileImgUrl());
					}

					rawFile.delete();
				}

				super.onSuccess(result);
			}
		};

		// Uploads use the external API timeout instead of the shared one and run single-run.
		executeCallbackRequest(callback, new ImageUploadRequest(), newMap(
				"member_id", loginMember.getMemberId(), "image", filePath),
				PPConstant.EXTERN_API_TIMEOUT, true);

		return true;
	}

	public synchronized Member getLoginMember() {
		return loginMember;
	}

	/**
	 * Only NICKNAME and EMAIL are sent. Any other mode returns false, with no request and no
	 * callback.
	 */
	public boolean checkDuplicate(
			ApiCallback<MemberAttirbuteDupCheckResult> api,
			final MemberAttribute mode, final String value) {
		BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> req;
		Map<String, Object> params;
		switch (mode) {
		case NICKNAME:
			req = RequestFactory.ACCT_NICK_CHECK_DUP;
			params = newMap("nickname", value);
			break;

		case EMAIL:
			req = RequestFactory.ACCT_EMAIL_CHECK_DUP;
			params = newMap("email", value);
			break;

		default:
			return false;
		}

		params.put("version", API_VERSION_1_3_5);
		executeCallbackRequest(api, req, params);
		return true;
	}

	public boolean updateMemberAttr(ApiCallback<Boolean> api,
			final MemberAttribute mode, final String value, String passwd) {
		WrappedApiCallback<Boolean, Boolean> cb = new WrappedApiCallback<Boolean, Boolean>(
				api) {

			@Override
			public void onSuccess(Boolean result) {

				// The local member is updated before the caller's onSuccess, so the caller already
				// sees the new value.
				switch (mode) {
				case NICKNAME:
					loginMember.setNickname(value);
					break;
				case EMAIL:
					loginMember.setEmail(value);
					break;
				default:
					break;
				}
				super.onSuccess(result);
			}
		};

		BasicJsonUrlRequest<Boolean> req;
		Map<String, Object> params;

		// An email change also needs the password, and only the nickname request carries the
		// version parameter.
		switch (mode) {
		case NICKNAME:
			req = RequestFactory.ACCT_NICK_UPDATE;
			params = newMap("nickname", value);
			params.put("version", API_VERSION_1_3_5);
			break;
		case EMAIL:
			req = RequestFactory.ACCT_EMAIL_UPDATE;
			params = newMap("email", value, "passwd", passwd);
			break;
		default:
			return false;
		}

		executeCallbackRequest(cb, req, params);
		return true;
	}

	/**
	 * 거주지역(시/도 수준)을 반환한다.
	 * 
	 * @param cb
	 */
	public void listDistrict(ApiCallback<List<District>> cb) {
		executeCallbackRequest(cb, RequestFactory.MISC_LIST_COUNTY, null);
	}

	/*
	 * 거주지역(시/ 군/구 수준)을 반환한다.
	 * 
	 * @param listDistrict로부터 얻어온 객체의 districtSrl을 넘겨줘야 한다.
	 */
	public void listCounty(ApiCallback<List<District>> cb,
			long districtSrl) {
		executeCallbackRequest(cb, RequestFactory.MISC_LIST_DISTRICT,
				newMap("district_srl", districtSrl));
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public boolean isRequireAdultAuth() {
		return requireAdultAuth.get();
	}

	/**
	 * adult auth의 최대 유효 기간이 지났으면 return true;
	 * 
	 * @return expiredAdultAuth
	 */
	public boolean isExpireAdultAuth() {
		return expireAdultAuth.get();
	}

	/**
	 * Clears the session only if a member is logged in. intentionalLogout and the JSON login
	 * result are left unchanged.
	 */
	public void notifyTokenExpired() {
		if (isLoggedIn()) {
			onLogout();
		}
	}

	public YN isRootedDevice() {
		return (Util.isRootedDevice() ? YN.Y : YN.N);
	}

	/**
	 * Set a listener to receive notification of core service status.
	 * 
	 * @param listener
	 *            Listener for core service statuses.
	 */
	public void setStatusListener(PPStatusListener listener) {

		statusListener = listener;

	}

	/**
	 * Before config is set the level defaults to WARN. A message is logged when its level number
	 * is at least the configured one.
	 */
	public static boolean isLoggable(LogLevel logLevel) {
		LogLevel curr = (config != null ? config.optionalConfig.logLevel
				: LogLevel.WARN);
		return curr.logLevel <= logLevel.logLevel;
	}

	/**
	 * Passes the logged-in member from the login result to the caller.
	 */
	class LoginCallbackDefault extends LoginCallback<Member> {

		public LoginCallbackDefault(ApiCallback<Member> orignial) {
			super(orignial);
		}

		@Override
		public Member getResult(LoginResult result) {
			return result.getMember();
		}
	}

	abstract class LoginCallback<T> extends
			WrappedApiCallback<T, LoginResult> {

		public LoginCallback(ApiCallback<T> orignial) {
			super(orignial);
		}

		/**
		 * Session state is stored before the caller's onSuccess runs: the token is persisted, then
		 * the adult-auth flags, member, last login id, contact-sync flags, publisher and person
		 * cert. The caller therefore sees a complete session. Contact export and analytics start
		 * on their own threads only after the caller has been told.
		 */
		@Override
		public void onSuccess(LoginResult result) {
			PPLog.i("pplus_login","login succes");
			accessToken = result.getAccessToken();
			setPref(KEY_ACCESSTOKEN, accessToken);
			requireAdultAuth.set(result.isRequireAdultAuth());
			expireAdultAuth.set(result.isExpireAdultAuth());
			loginMember = result.getMember();

			saveLastLoginId(loginMember);

			currentAppTitle = result.getCurrentAppTitle();

			/* 연락처 동기화 정보 저장 */
			contact = result.getContact();
			contactRequirePhoneAuth = result.isContactRequirePhoneAuth();
			contactRequireImport = result.isContactRequireImport();
			contactFriendMapping = result.isContactFriendMapping();
			contactRequirePhoneAuthConfirm = result
					.isContactRequirePhoneAuthConfirm();

			appPublisher = result.getAppPublisher();

			setPersonCert(result.getPersonCert());
			getOrignial().onSuccess(getResult(result));

			// 1) 연락처 이용 동의(약관) 인증번호 요구 여부 : require_phone_auth_yn(Y)
			// 2) 서버전 연락처 업로드 요구한 경우 수행
			// 3) server 형상에 맞춰 연락처 업로드
			if (!result.isContactRequirePhoneAuth()
					&& result.isContactRequireImport()) {
				PPLog.d("pplus_login","call register contacts");
				new Thread(new Runnable() {

					@Override
					public void run() {
						exportContacts(new ApiCallbackAdapter<Long>() {
							@Override
							public void onError(Throwable ex) {
								PPLog.d("pplus_login","register contacts error : "
										+ ex.toString());
							}

							@Override
							public void onSuccess(Long result) {
								PPLog.d("pplus_login","register contacts success");
							}
						});
					}
				}).start();
			}

			if (PPCore.getInstance().getConfig().optionalConfig.useAnalytics) {// 트래픽
																				// 관련
																				// 기능수행
				new Thread(new Runnable() {

					@Override
					public void run() {
						setMemberAnalytics(new ApiCallbackAdapter<Boolean>() {

							@Override
							public void onError(Throwable ex) {
								PPLog.d("pplus_login","set member analytics error : "
										+ ex.toString());
							}

							@Override
							public void onSuccess(Boolean result) {
								super.onSuccess(result);
								PPLog.d("pplus_login","set member analytics success");
							}

						});
					}
				}).start();
			}
		}

		public abstract T getResult(LoginResult context);

	}

	public void resetDevice() {
		PPConfig.ApiServer currApi = getInstance().getConfig().targetServer;

		if (currApi == PPConfig.ApiServer.REAL || currApi == PPConfig.ApiServer.REAL_GLOBAL) {

			if (PPLog.checkForcedDebugMode()) {

			}
		}
	}

	/**
	 * 구글 V3 IAP
	 * 
	 * @param iap_slot_key
	 * @param tid
	 * @param uniqueDefineId
	 *            : 추가 정보를 담고 싶을 때(not mandatory)
	 * @param callback
	 */
	public boolean getGoogleIAPRequestInfoV3(String iap_slot_key, String tid,
			String uniqueDefineId, ApiCallback<GoogleIAPRequest2> callback) {
		// Returns false with no request when the callback is null. userPayload is sent only when
		// uniqueDefineId is non-empty.
		if (callback == null) {
			return false;
		}

		Map<String, Object> params = newMap("storeId", iap_slot_key, "tid", tid);

		if (!TextUtils.isEmpty(uniqueDefineId)) {
			params.put("userPayload", uniqueDefineId);
		}

		executeCallbackRequest(callback,
				RequestFactory.GOOG_IAP_GENERATE_PAYLOAD_V5, params);

		return true;
	}

	public void registerProductOfGooglePlayMarketV3(String threadName,
			String signedData, ApiCallback<List<GoogleIAPResult>> callback) {
		Map<String, Object> params = newMap("appId",
				PPCore.getInstance().getConfig().appId, "signedData",
				signedData);

		// "notelk" suppresses thread_name. threadName must be non-null.
		if (!threadName.equals("notelk")) {
			params.put("thread_name", threadName);
		}

		executeCallbackRequest(callback,
				RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V4, params);
	}

	public void finishPurchase(String payId, ApiCallback<Boolean> cb) {
		executeCallbackRequest(cb, RequestFactory.FINISH_PURCHASE3,
				newMap("pay_id", payId));
	}

	public void registerProductOfGooglePlayMarketV4_NEW(String threadName,
			String signedData, String payId,
			ApiCallback<List<GoogleIAPResult>> callback) {
		Map<String, Object> params = newMap("appId",
				PPCore.getInstance().getConfig().appId, "signedData",
				signedData);

		// An empty payId marks a retry, and any other value marks an initial purchase and is sent
		// as pay_id. A null payId therefore counts as a purchase and sends a null pay_id.
		if (!"".equals(payId)) {
			params.put("pay_id", payId);
			params.put("verify_type", "purchase"); // 초기요청
		} else {
			params.put("verify_type", "retry"); // 재요청
		}

		if (!threadName.equals("notelk")) {
			params.put("thread_name", threadName);
		}

		PPLog.e("[billing_test] executeHttp" + " pay_id" + payId + "  "
				+ "receipt" + signedData);

		executeCallbackRequest(callback,
				RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V5, params);
	}

	public void registerFCM(final String fcm_token,
			final ApiCallback<RegisterTokenResult> callback) {

		// Without an access token nothing is sent and the callback is never called.
		if (!TextUtils.isEmpty(accessToken)) {
			new PPTask<PPCore, String>(new PPTaskCallback()) {
				@Override
				protected String doWork(PPCore target) throws PPException {
					return target.getAdid_absolute();
				}

				@Override
				protected void onSuccess(String result) {
					// puid is the MD5 of the absolute ad id fetched in the background. If hashing
					// throws, puid is left out. If the fetch fails, the error is only logged and
					// the callback is never called.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("app_id", PPCore.this.getConfig().appId);

					try {
						params.put("puid", Util.getMd5(result));
					} catch (Exception e) {
						e.printStackTrace();
					}

					params.put("fcm_token", fcm_token);

					PPLog.e("registerFCM param : ", params.toString());

					PPCore.this.executeCallbackRequest(callback, RequestFactory.FCM_REGISTER,
							params);
				}

				@Override
				protected void onFail(PPException e) {
					PPLog.e(e.getMessage());
				}
			}.execute(PPCore.getInstance());
		}
	}

	/**
	 * Only exactly 0 means the caller. A negative id is sent as a number.
	 */
	public void getMember(final ApiCallback<MemberInfo> cb, long memberId) {
		Map<String, Object> params;

		if (memberId == 0) {
			params = newMap("member_id", "@self");
		} else {
			params = newMap("member_id", memberId);
		}

		executeCallbackRequest(cb, RequestFactory.MEMBER_INFO, params);
	}

	public void request(String requestPath, Map<String, Object> params,
			String requestType, boolean isMust, String ptype,
			ApiCallback<String> callback) {

		// isMust selects token auth and otherwise app auth. Any requestType other than "POST", in
		// any case, is sent as GET. DEV uses plain HTTP and every other target uses HTTPS.
		ApiAuthType authType = ApiAuthType.APP_AUTH;

		if (isMust == true) {
			authType = ApiAuthType.TOKEN_AUTH;
		}

		HttpMethod method = HttpMethod.GET;

		if (requestType.equalsIgnoreCase("POST")) {
			method = HttpMethod.POST;
		}

		RequestScheme scheme = (getInstance().getConfig().targetServer == PPConfig.ApiServer.DEV) ? RequestScheme.HTTP
				: RequestScheme.HTTPS;

		UrlRequest<String, String> req = new CustomUrlRequest(scheme, method,
				requestPath, ptype, authType);

		executeCallbackRequest(callback, req, params);

	}

	/**
	 * Returns 0 with no request and no callback when no contacts are available. Otherwise it
	 * returns the friend count at once, before the upload finishes.
	 */
	public long exportContacts(ApiCallback<Long> cb) {
		Contacts contacts = ContactsUtil.getPPContactsInfo();
		if (contacts == null) {
			return 0;
		}

		// Only @Expose fields are serialized, with snake_case names and explicit nulls.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.serializeNulls().disableHtmlEscaping()
				.disableInnerClassSerialization().create();
		String jsonString = gson.toJson(contacts);

		Map<String, Object> params = newMap("data", jsonString);

		executeCallbackRequest(cb, RequestFactory.CONTACTS_IMPORT, params);
		return contacts.friend.size();
	}

	public void setMemberAnalytics(ApiCallback<Boolean> cb) {

		Map<String, Object> data = newMap();

		String ad = getAdid();

		// option1 holds the ad id only when it is non-empty. option5 is sent only when Util.isVM()
		// reports a VM, in which case option4 gets the "VM |" prefix.
		if (!TextUtils.isEmpty(ad)) {
			data.put("option1", ad);
		}

		data.put("option2", android.provider.Settings.Secure.getString(
				ctx.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID));

		if(Util.isVM()){
			data.put("option4",
					"VM |" + android.os.Build.MODEL);

			final String devModel = System.getProperty("os.version") +"|"+ Build.BRAND +"|"+ Build.PRODUCT;
			data.put("option5", devModel);
		}else {
			data.put("option4",
					android.os.Build.MODEL.toString());
		}

		PPLog.d("pplus","member analytics:" + data.toString());

		executeCallbackRequest(cb, RequestFactory.SET_MEMBER_ANALYTICS, data);
	}

	/**
	 * The ad id class is loaded by reflection, so it can be absent from the app. If it is missing
	 * or the call fails, this returns null. getIdSync is static, so invoke gets a null receiver.
	 */
	public synchronized String getAdid() {

		Class<?> c = loadClass("com.brareno.sns.GoogleAdid");
		if (c != null) {

			try {
				final Method method = c.getMethod("getIdSync", Context.class);

				if (method != null) {
					final Object out = method.invoke(null, ctx);
					return (String) out;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public synchronized String getAdid_absolute() {

		Class<?> c = loadClass("com.brareno.sns.GoogleAdid");
		if (c != null) {

			try {
				final Method method = c.getMethod("getIdSync2", Context.class);

				if (method != null) {
					PPLog.e((String) method.invoke(null, ctx));
					final Object out = method.invoke(null, ctx);
					return (String) out;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns null when the class is not on the classpath. The exception is printed, not thrown.
	 */
	private static Class<?> loadClass(String className) {

		Class<?> connectClass = null;
		try {
			connectClass = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		return connectClass;
	}

	public Bitmap getContactsProfileImage(String phoneNumber) {
		return ContactsUtil.getContactsProfileImage(phoneNumber);
	}

	public TelephonyManager getTeleponyManager() {
		return (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getPhoneNumber() {
		return ContactsUtil.extractKorPhoneNumber(PPCore.getInstance().getCtx());
	}

	public void getDeviceUsed(ApiCallback<DeviceUsed> cb) {
		executeCallbackRequest(
				cb,
				RequestFactory.GET_DEVICE_USED,
				Util.newMap("version", API_VERSION_DEVICY_USED, "udid",
						getUdid(), "app_id", config.appId));
	}

	 /**
		 * 정책동의 여부 리스트 조회
		 */
	public void getPolicyStatus(ApiCallback<PolicyStatus> cb) {
		executeCallbackRequest(cb,
				RequestFactory.GET_POLICY_STATUS, Util.newMap("version",
						API_VERSION_POLICY_STATUS, "platform_cd", "ANDROID"));
	}

	/**
	 * 정책동의 (광고및 마케팅정보 동의)
	 */
	public void setAdvertisePolicy(boolean adDayAgreeYn, boolean adNightAgreeYn,
			ApiCallback<Boolean> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("platform_cd", "ANDROID");
		// The app id key here is camel-case "appId", not "app_id".
		params.put("appId", getConfig().appId);

		params.put("ad_day_agree_yn", (adDayAgreeYn ? "Y" : "N"));
		params.put("ad_night_agree_yn", (adNightAgreeYn ? "Y" : "N"));

		executeCallbackRequest(cb, RequestFactory.SET_POLICY_ADVERTISE,
				params);
	}

	/**
	 * 정책동의 (광고및 마케팅정보 동의(새버전))
	 */
	public void setAdvertisePolicy_test(boolean adTermsAgreeYn, boolean adNightAgreeYn,
			ApiCallback<Boolean> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("platform_cd", "ANDROID");
		params.put("appId", getConfig().appId);

		// This uses the same endpoint as setAdvertisePolicy but sends ad_terms_agree_yn instead of
		// ad_day_agree_yn.
		params.put("ad_terms_agree_yn", (adTermsAgreeYn ? "Y" : "N"));
		params.put("ad_night_agree_yn", (adNightAgreeYn ? "Y" : "N"));

		executeCallbackRequest(cb, RequestFactory.SET_POLICY_ADVERTISE,
				params);
	}
	/**
	 * 회원탈퇴
	 */
	public void unRegisterUserData(ApiCallback<Boolean> cb) {
		executeCallbackRequest(cb, RequestFactory.UNREGISTER_USER, Util.newMap(
				"version", UNREGISTER_USER_API_VERSION));
	}

	public void listCrackApps(final ApiCallback<List<String>> cb) {
		executeCallbackRequest(cb, RequestFactory.CRACK_TOOLS);
	}

	public String getTelephonyDeviceId() {
		return PPDevice.getDeviceId();
	}

	public void getPayLimit(ApiCallback<PayLimitResult> cb, String inappId, boolean checkFirstYn) {
		Map<String, Object> params = Util.newMap("inapp_id", inappId);

		if (checkFirstYn) {
			params.put("check_first_yn", "Y");
		} else {
			params.put("check_first_yn", "N");
		}

		executeCallbackRequest(cb, RequestFactory.GET_PAY_LIMIT, params);
	}

	public void getPayLimitCi(ApiCallback<PayLimitResult> cb, String inappId, boolean checkFirstYn, String ci, String ciIssueDate) {
		Map<String, Object> params = Util
				.newMap("inapp_id", inappId, "ci", ci, "ci_issue_date", ciIssueDate);

		if (checkFirstYn) {
			params.put("check_first_yn", "Y");
		} else {
			params.put("check_first_yn", "N");
		}

		executeCallbackRequest(cb, RequestFactory.GET_CI_PAY_LIMIT, params);
	}

	/**
	 * set referrer to server
	 *
	 * @param adid
	 *            Google AdvertisingID (Could be empty if not available)
	 */
	public void sendReferrer(String adid, String referrer, String referrerClick,
			String beginTime, ApiCallback<String> cb) {

		Map<String, Object> params = Util.newMap("referrer", referrer,
				"referrer_click_time", referrerClick, "install_begin_time",
				beginTime);
		// adid is left out only when it is exactly "".
		if(!"".equals(adid)){
			params.put("adid",adid);
		}

		params.putAll(config.toMap());
		executeCallbackRequest(cb, RequestFactory.SAVE_REFERRER, params);
	}

	public void sendInvitationReferrer(String referrer,
			ApiCallback<String> cb) {
		String deviceId = android.provider.Settings.Secure.getString(
				ctx.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		Map<String, Object> params = Util.newMap();
		params.put("referrer", referrer);
		params.put("device_id", deviceId);
		params.putAll(config.toMap());
		executeCallbackRequest(cb, RequestFactory.INVITATION_REFERRER, params);
	}

	/**
	 * 심사 체크 요청
	 * 
	 */
	public void inspectionCheck(
			ApiCallbackAdapter<Inspection> callback) {
		executeCallbackRequest(callback, RequestFactory.CHECK_INSPECTION);
	}

	// contacts invite

	public void getContactInvitationMessage(boolean forContact,
			boolean review_yn, final ApiCallback<SMSMessage> callback) {

		Map<String, Object> params = newMap();
		params.put("app_id", config.appId);
		params.put("member_id", loginMember.getMemberId());
		params.put("pg_code", PPCore.getInstance().getConfig().optionalConfig.pg);
		if (forContact == true) {
			params.put("sns_cd", "CONTACT");
		} else {
			params.put("sns_cd", "SHARE");
		}
		
		params.put("is_review", review_yn);

		executeCallbackRequest(callback,
				RequestFactory.GET_CONTACT_INVITATION_MESSAGE, params);
	}

	public void contactInvite(final ApiCallback<ContactInvitation> callback,
			boolean rewardOnly, String snsUserSrl, String rewardId,
			boolean isReview) {
		executeCallbackRequest(
				callback,
				RequestFactory.CONTACT_INVITE,
				Util.newMap("app_id", config.appId, "reward_only", rewardOnly,
						"sns_user_srl", snsUserSrl, "reward_id", rewardId, "is_review", isReview));
	}

	public void requireAuthInfo(final ApiCallback<AuthInfo> apiCallback){
		executeCallbackRequest(apiCallback, RequestFactory.GET_AUTH_INFO);
	}

	public void setPushAllow(final ApiCallback<String> callback,final Boolean allow){
		Map<String, Object> params = newMap();
		params.put("app_id", config.appId);
		params.put("allow", allow);
		executeCallbackRequest(callback, RequestFactory.PUSH_ALLOW, params);
	}

	public void getProfileAll(final ApiCallback<ProfileAll> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_PROFILE_ALL);
	}

	public void getProfileNickname(
			final ApiCallback<HashMap<String, String>> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_PROFILE_NICKNAME);
	}

	public void setProfileNickname(ApiCallback<Boolean> callback,
			final String nickname) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(
				callback) {
			@Override
			public void onSuccess(Boolean result) {
				loginMember.setNickname(nickname);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.SET_PROFILE_NICKNAME, newMap("nickname", nickname));
	}

	public void getProfileGender(final ApiCallback<HashMap<String, String>> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_PROFILE_GENDER);
	}

	public void setProfileGender(final ApiCallback<Boolean> cb,
			final String gender) {
		executeCallbackRequest(cb, RequestFactory.SET_PROFILE_GENDER,
				newMap("gender", gender));
	}

	public void getProfileArea(final ApiCallback<MyArea> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_PROFILE_AREA);
	}

	public void setProfileArea(final ApiCallback<Boolean> cb,
			long districtSrl, long countySrl) {
		executeCallbackRequest(cb, RequestFactory.SET_PROFILE_AREA,
				newMap("district_srl", districtSrl, "county_srl", countySrl));
	}

	public void listProfileArea(
			final ApiCallback<List<AreaItem>> cb, int depth, long code) {
		executeCallbackRequest(cb, RequestFactory.LIST_PROFILE_AREA,
				newMap("depth", depth, "code", code));
	}

	public void getProfileImageList(final ApiCallback<List<String>> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_PROFILE_IMAGES);
	}

	public void setProfileImageUrl(final ApiCallback<Boolean> cb,
			final String imgUrl) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {

			@Override
			public void onSuccess(Boolean result) {
				loginMember.setProfileImgUrl(imgUrl);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.SET_PROFILE_IMAGE, newMap("url", imgUrl));
	}

	// ////////////////////////////////////////////////////////////////////////////
	// FRIENDS Management
	// ////////////////////////////////////////////////////////////////////////////
	public void listFriendAll(
			ApiCallback<ContactPagingList<ContactFriend>> cb,
			PagingParam param) {
		executeCallbackRequest(cb, RequestFactory.LIST_FRIEND_ALL, param.toMap());
	}

	public void setFriendBlock(ApiCallback<Boolean> cb,
			long friendMemberId, boolean block) {
		executeCallbackRequest(cb, RequestFactory.SET_BLOCK,
				newMap("member_id", friendMemberId, "block", block));
	}

	public void setRegisterPhoneContact(ApiCallback<String> cb,
			String phoneNumber, boolean okeyn) {
		// The phone number is sent under the "udid" key.
		executeCallbackRequest(cb, RequestFactory.REGISTER_PHONE_CONTACT,
				newMap("udid", phoneNumber, "use_yn", okeyn));
	}

	public void restorePhoneContact(ApiCallback<String> cb) {
		executeCallbackRequest(cb, RequestFactory.RESTORE_FRIENDS_CONTACT);
	}

	public void deleteFriendsByType(ApiCallback<String> cb,
			boolean delLocal, boolean delFacebook) {
		// delLocal is sent as delete_pp and delFacebook as delete_contact.
		executeCallbackRequest(cb, RequestFactory.DELETE_FRIENDS_BY_TYPE,
				newMap("delete_pp", delLocal, "delete_contact", delFacebook));
	}

    public void getBannerRoutine(ApiCallback<JsonObject> callback){
        executeCallbackRequest(callback, RequestFactory.BANNER_ROUTINE);
    }

    public void getBannerDetail(ApiCallback<JsonObject> callback){
        executeCallbackRequest(callback, RequestFactory.BANNER_DETAIL);
    }

	public void getBannerVoidList(ApiCallback<JsonObject> callback){
		// Both UDIDs are sent in one field joined by a comma, for example "a,b".
		Map<String, Object> params = Util.newMap("udid", getUdid_share()+","+getUdid(), "appId", getConfig().appId);
		params.putAll(config.toMap());
		PPLog.e(params.toString());
		executeCallbackRequest(callback, RequestFactory.BANNER_VOID,params);
	}

    public void getPromotionBanner(final ApiCallback<List<AppBanner>> callback, String payload){
        String shareUdid = getUdid_share();
        if (shareUdid.equals("fail")) {
            PPLog.e("Two different uuid is exsisted");
            callback.onError(new Exception("Two different uuid is exsisted"));
        } else {
            Map<String, Object> params = Util.newMap("app_id", getConfig().appId, "udid", getUdid(),"global_udid",shareUdid);
            if(payload!=null && payload.length() > 0) {
                params.put("payload", payload);
            }
            // Only error and success are forwarded to the caller. onAlreadyRunning and onPrepare
            // are swallowed.
            executeCallbackRequest(new ApiCallback<List<AppBanner>>() {
                @Override
                public void onError(Throwable ex) {
                    callback.onError(ex);
                }

                @Override
                public void onSuccess(List<AppBanner> result) {
                  callback.onSuccess(result);
                }

                @Override
                public void onAlreadyRunning() {

                }

                @Override
                public void onPrepare() {

                }
            }, RequestFactory.BANNER_INFO, params);
        }
    }

    public void listPromotionBanners(final ApiCallback<List<AppBanner>> callback, String payload){
        getPromotionBanner(new ApiCallbackAdapter<List<AppBanner>>() {
            @Override
            public void onError(Throwable ex) {
                if (callback != null) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onSuccess(List<AppBanner> result) {
                // The list is cached in the static field before the caller is told. The callback
                // may be null.
                promotionBannerList = result;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, payload);
    }

	/**
	 * The flag is set by the explicit logout paths and cleared only through the setter.
	 */
	public boolean isIntentionalLogout() {
		return intentionalLogout.get();
	}

	public void setIntentionalLogout(boolean isIntentionalLogout) {
		intentionalLogout.set(isIntentionalLogout);
	}

	public boolean isUsedDevice() {
		return usedDevice.get();
	}

	public void setUsedDevice(boolean usedDevice) {
		this.usedDevice.set(usedDevice);
	}

	public boolean isImeiused() {
		return imeiUsed.get();
	}

	public void setImeiUsed(boolean imeiUsed) {
		this.imeiUsed.set(imeiUsed);
	}

	public boolean isAllowAnonymous() {
		return allowAnonymous.get();
	}

	public void setAllowAnonymous(boolean allowAnonymous) {
		this.allowAnonymous.set(allowAnonymous);
	}
}
