/*
 * Builds a fixed catalogue of the server's HTTP calls. Each static constant describes one call:
 * scheme, method, path template, ApiAuthType, and the Gson type its JSON reply is parsed into.
 * Every constant is created once, during class initialization, through newBasicURLRequest or
 * newBasicURLRequestExt. Both turn a TypeToken of JsonResult<T> into a reflective Type and hand
 * it, with the other settings, to a BasicJsonUrlRequest<T> constructor. Path templates keep brace
 * placeholders such as {version}, {app_id} or {provider} as literal text. Static fields initialize
 * in textual order, so the shared booleanToken must appear before the first constant that reuses
 * it.
 */
package com.brareno.core.internal.request;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.push.api.model.RegisterTokenResult;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The class has no instance state and declares no constructor; every member is static. The first
 * access to any constant therefore builds all of them, in declaration order. An exception from any
 * one constructor call fails the whole class initialization, not just that entry.
 */
public class RequestFactory {

    /**
     * Shared token for Boolean-payload entries that reuse it instead of declaring their own
     * anonymous subclass. It must stay above its first user, LOGOUT_WITH_FIREBASE_AUTH, because
     * static initializers run in textual order. Below that point, a simple-name reference is an
     * illegal forward reference, and a qualified one would read null and throw at token.getType().
     */
    static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {
    };

    /**
     * Worked trace: newBasicURLRequest receives HTTPS, POST, the template with {version} left in
     * place, and an anonymous TypeToken. The empty braces make it a subclass, which is how Gson
     * recovers the otherwise erased argument. token.getType() then yields the parameterized type
     * JsonResult<LoginResult>, and the constant is typed BasicJsonUrlRequest<LoginResult>.
     */
    public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/{version}/auto_login", new TypeToken<JsonResult<LoginResult>>() {
        }, ApiAuthType.APP_AUTH);

    /**
     * Unlike AUTO_LOGIN, this path has no {version} placeholder, so the template is a fixed path;
     * it still parses into LoginResult under APP_AUTH.
     */
    public static final BasicJsonUrlRequest<LoginResult> EXTERN_AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/extern_auto_login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * The {provider} segment stays a template and is shared by the EXTERN_PROVIDER_ entries. Login
     * here uses APP_AUTH, while the logout, unregister and revoke entries use TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<LoginResult> EXTERN_PROVIDER_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/extern/{provider}/1/login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * Builds its own TypeToken<JsonResult<Boolean>> rather than reusing booleanToken. Both
     * describe the same JsonResult<Boolean> type, so either style yields an equivalent request.
     */
    public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_LOGOUT = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/extern/{provider}/1/logout", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);
    /**
     * The Firebase login, logout and conflict search all live under /accounts/v3/firebase. Login
     * and conflict search use APP_AUTH, and only logout uses TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_FIREBASE_AUTH = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/firebase/login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * Passing booleanToken binds T to Boolean through the parameter type TypeToken<JsonResult<T>>.
     * Declaring this field with any other type argument would fail to compile.
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_FIREBASE_AUTH = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/firebase/logout", booleanToken, ApiAuthType.TOKEN_AUTH);
    /**
     * The payload is kept as a raw Gson JsonObject, so no model class fixes its shape; any field
     * must be read from the JsonObject by name.
     */
    public static final BasicJsonUrlRequest<JsonObject> CONFLICT_WITH_CHECK_FIREBASE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/firebase/search/conflict", new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_UNREGISTER = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/extern/{provider}/1/unregister", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_REVOKE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/extern/{provider}/1/revoke", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * The SNS entries mix two path families, v2/sns and v3/global/connect. The auto-login and
     * plain login forms parse into LoginResult, while CONNECT_WITH_SNS and CONNECT_WITH_CHECK
     * return a raw JsonObject.
     */
    public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v2/sns/2/auto_login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> AUTO_CONNECT_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/connect/auto_login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v2/sns/2/login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<JsonObject> CONNECT_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/connect/login", new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<JsonObject> CONNECT_WITH_CHECK = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/connect/check", new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * The guest, share, member-choice, access-token and game-play-id logins from here down all use
     * POST, APP_AUTH and LoginResult; only their paths differ.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v2/sns/2/login/guest", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE_TQ = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/login_dmq", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_MEMBER_CHOICE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v2/sns/2/login/choice", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_WITH_SNS_ACCESS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v2/sns/1/login/token", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * Same method, path, reply type and auth as LOGIN_BY_GUEST_SHARE, and the _TQ pair below
     * likewise shares one path. Each constant holds its own copy of the string, so editing one
     * path leaves its twin unchanged.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID_TQ = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/login_dmq", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<String> CHECK_OLD_MEMBERID = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/v3/global/authorize_pmang_dmq", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * SET_PUSH_GROUP and GET_PUSH_GROUP share the {app_id}/{member_id} template. They differ only
     * in method, POST versus GET, and in reply type.
     */
    public static final BasicJsonUrlRequest<String> SET_PUSH_GROUP = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/pushgroup/{app_id}/{member_id}", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * The reply type is org.json's JSONObject, imported separately from the Gson JsonObject used
     * by neighbouring entries. The two classes are not interchangeable, so a result read from this
     * entry is handled through the org.json API.
     */
    public static final BasicJsonUrlRequest<JSONObject> GET_PUSH_GROUP = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/pushgroup/{app_id}/{member_id}", new TypeToken<JsonResult<JSONObject>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * The numeric path segment here is literal text, not a {version} placeholder. That sets it
     * apart from AUTO_LOGIN, ACCT_MERGE and REGISTER, which keep the placeholder.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/3/login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * The captcha login, merge and register entries all parse into LoginResult under APP_AUTH.
     * Only merge and register carry the {version} placeholder.
     */
    public static final BasicJsonUrlRequest<LoginResult> CAPTCHAR_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/captcha_login", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> ACCT_MERGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/{version}/merge", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/{version}/register", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * One of the Boolean entries that reuse booleanToken. It requires TOKEN_AUTH, unlike the login
     * and register entries above, which use APP_AUTH.
     */
    public static final BasicJsonUrlRequest<Boolean> RESET_PASSWD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/reset_password", booleanToken, ApiAuthType.TOKEN_AUTH);
    /**
     * The payload parses into OAuthAuthorizeResult rather than LoginResult, even though the path
     * sits among the account login entries and uses APP_AUTH like them.
     */
    public static final BasicJsonUrlRequest<OAuthAuthorizeResult> AUTHORIZE_GPM_OAUTH = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/sns/gpmoauth/authorize", new TypeToken<JsonResult<OAuthAuthorizeResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_AUTHCODE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/login/code", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * LOGIN_SET_SSO and REGISTER_SNS sit under /accounts/sns with no version segment and use
     * APP_AUTH. The ssotoken entries that follow switch to TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_SET_SSO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/sns/login/sso", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    public static final BasicJsonUrlRequest<LoginResult> REGISTER_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/sns/register", new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);
    /**
     * The /accounts/sns/ssotoken path is used twice. Here it is a GET parsing SnsSsoResult; in
     * REGISTER_SNS_SSO it is a POST returning Boolean. UNREGISTER_SNS_SSO appends /unregister to
     * the same prefix.
     */
    public static final BasicJsonUrlRequest<SnsSsoResult> GET_SNS_SSO_TOKEN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/accounts/sns/ssotoken", new TypeToken<JsonResult<SnsSsoResult>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/sns/ssotoken/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/sns/ssotoken", booleanToken, ApiAuthType.TOKEN_AUTH);
    /**
     * App- and member-scoped lookups keep {app_id} and {member_id} in the template. MEMBER_APPS
     * wraps its App items in PagingList, and its TypeToken captures that whole nested generic
     * type.
     */
    public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/apps/{app_id}", new TypeToken<JsonResult<App>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<MemberInfo> MEMBER_INFO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/members/{member_id}", new TypeToken<JsonResult<MemberInfo>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<PagingList<App>> MEMBER_APPS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/members/{member_id}/apps", new TypeToken<JsonResult<PagingList<App>>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<Boolean> UPDATE_FEELING = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/feeling/update", booleanToken, ApiAuthType.TOKEN_AUTH);
    /**
     * The duplicate-check entries use GET and NO_AUTH, while the matching update entries below use
     * POST and TOKEN_AUTH. The email update path lacks the {version} segment that the other three
     * carry.
     */
    public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_NICK_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/accounts/{version}/nickname/check",
            new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
            }, ApiAuthType.NO_AUTH);
    public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_EMAIL_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/accounts/{version}/email/check",
            new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
            }, ApiAuthType.NO_AUTH);
    public static final BasicJsonUrlRequest<Boolean> ACCT_NICK_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/{version}/nickname/update", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<Boolean> ACCT_EMAIL_UPDATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/email/update", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * County and district lists share the List<District> reply type and need no auth; the district
     * form adds the {district_srl} placeholder.
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/miscs/areas", new TypeToken<JsonResult<List<District>>>() {
            }, ApiAuthType.NO_AUTH);
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/miscs/areas/{district_srl}", new TypeToken<JsonResult<List<District>>>() {
            }, ApiAuthType.NO_AUTH);

    /**
     * LOGOUT, LOGOUT_WITH_SNS and LOGOUT_WITH_GOOGLEPLAY all reuse booleanToken with POST and
     * TOKEN_AUTH; they differ only by path.
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/logout", booleanToken, ApiAuthType.TOKEN_AUTH);
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/v2/sns/2/logout", booleanToken, ApiAuthType.TOKEN_AUTH);
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_GOOGLEPLAY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/v3/global/logout", booleanToken, ApiAuthType.TOKEN_AUTH);

    /**
     * UNREGISTER_BY_SNS and REVOKE_BY_SNS follow the same pattern as the logouts: booleanToken,
     * POST, TOKEN_AUTH, and a path literal of their own.
     */
    public static BasicJsonUrlRequest<Boolean> UNREGISTER_BY_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/v2/sns/1/unregister", booleanToken, ApiAuthType.TOKEN_AUTH);
    public static BasicJsonUrlRequest<Boolean> REVOKE_BY_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/accounts/v2/sns/1/revoke", booleanToken, ApiAuthType.TOKEN_AUTH);

    /**
     * Payment entries fall into three path families. /global/pay holds the _V4 payload and verify
     * plus PAY_EFFECTUATE2 and FINISH_PURCHASE2. /payment holds _V5 plus PAY_EFFECTUATE3 and
     * FINISH_PURCHASE3. /market/v3 holds _V3 plus FINISH_PURCHASE.
     */
    public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V4 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/global/pay/payload/market", new TypeToken<JsonResult<GoogleIAPRequest>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * Only the V5 payload parses into GoogleIAPRequest2; V3 and V4 parse into GoogleIAPRequest.
     * Every verify variant returns List<GoogleIAPResult>.
     */
    public static final BasicJsonUrlRequest<GoogleIAPRequest2> GOOG_IAP_GENERATE_PAYLOAD_V5 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/payment/payload/market", new TypeToken<JsonResult<GoogleIAPRequest2>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * The verify payload is a list, so one reply can hold several GoogleIAPResult items. The
     * TypeToken captures JsonResult<List<GoogleIAPResult>> including the element type, which
     * erasure would otherwise drop.
     */
    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V4 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/global/pay/verify/market", new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V5 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/payment/verify/market", new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * Across all families, effectuate replies are String payloads and finish replies are Boolean
     * payloads, each under TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE2 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/global/pay/effectuate/market", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE3 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/payment/effectuate/market", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE2 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/global/pay/finish/market", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE3 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/payment/finish/market", new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * The {storeId} placeholder appears only in this V3 payload path; the V4 and V5 payload paths
     * are fixed.
     */
    public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V3 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/market/v3/sid/{storeId}/payload", new TypeToken<JsonResult<GoogleIAPRequest>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V3 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/market/v3/verify", new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/market/v3/finish", new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    //Banner
    public static final BasicJsonUrlRequest<List<AppBanner>> BANNER_INFO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/apps/{app_id}/banners", new TypeToken<JsonResult<List<AppBanner>>>() {
            },
            ApiAuthType.APP_AUTH);
    /**
     * The placeholder is spelled {appId}, not {app_id} as in BANNER_INFO. The template is stored
     * verbatim, so the two spellings are distinct names. This entry is also a POST with NO_AUTH.
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_VOID = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/routine/{appId}", new TypeToken<JsonResult<JsonObject>>() {
    }, ApiAuthType.NO_AUTH);
    /**
     * Built through newBasicURLRequestExt with the flag set to true. Exactly four entries use that
     * factory: BANNER_ROUTINE, BANNER_DETAIL, CRACK_TOOLS and CHECK_INSPECTION, all GET with
     * NO_AUTH.
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_ROUTINE = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/banner/routine", new TypeToken<JsonResult<JsonObject>>() {
    }, ApiAuthType.NO_AUTH, true);
    public static final BasicJsonUrlRequest<JsonObject> BANNER_DETAIL = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/banner/detail", new TypeToken<JsonResult<JsonObject>>() {
    }, ApiAuthType.NO_AUTH, true);
    //push
    public static final BasicJsonUrlRequest<RegisterTokenResult> FCM_REGISTER = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/gcm/{app_id}/register/2", new TypeToken<JsonResult<RegisterTokenResult>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * The payload type is the boxed Long, so an absent JSON value arrives as null rather than 0.
     */
    public static final BasicJsonUrlRequest<Long> CONTACTS_IMPORT = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/contact/import", new TypeToken<JsonResult<Long>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * Here {version} sits after /unregister, not directly after /accounts as in the other
     * versioned account paths.
     */
    public static final BasicJsonUrlRequest<Boolean> UNREGISTER_USER = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/accounts/unregister/{version}/anonymous", new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<DeviceUsed> GET_DEVICE_USED = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/device/used/{version}", new TypeToken<JsonResult<DeviceUsed>>() {
            },
            ApiAuthType.APP_AUTH);

    //Policy
    public static final BasicJsonUrlRequest<PolicyStatus> GET_POLICY_STATUS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET, "/eula/{version}/status", new TypeToken<JsonResult<PolicyStatus>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * The policy paths use different placeholders: the status read is keyed by {version}, and this
     * agreement call by the camelCase {appId} also seen in BANNER_VOID.
     */
    public static final BasicJsonUrlRequest<Boolean> SET_POLICY_ADVERTISE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST, "/eula/{appId}/agree", new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * Like CHECK_INSPECTION, the path ends in .json and the flag passed to the extended factory is
     * true. The reply is a JsonResult wrapping a List<String>.
     */
    public static final BasicJsonUrlRequest<List<String>> CRACK_TOOLS = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/resource/rooting_app.json", new TypeToken<JsonResult<List<String>>>() {
    }, ApiAuthType.NO_AUTH, true);

    //paylimit
    public static final BasicJsonUrlRequest<PayLimitResult> GET_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/pay/paylimit", new TypeToken<JsonResult<PayLimitResult>>() {
            }, ApiAuthType.TOKEN_AUTH);
    /**
     * Both limit lookups parse into PayLimitResult and differ only in path. PAY_EFFECTUATE below
     * has no /global/pay or /payment prefix but returns a String like its 2 and 3 counterparts.
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_CI_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/pay/ci_paylimit", new TypeToken<JsonResult<PayLimitResult>>() {
            }, ApiAuthType.TOKEN_AUTH);
    public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/pay/effectuate", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    //referrer
    public static final BasicJsonUrlRequest<String> SAVE_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/referrer/save", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.APP_AUTH);


    /**
     * Although it sits under the referrer heading, this path lives under /contact/invitations and
     * needs TOKEN_AUTH, whereas SAVE_REFERRER uses APP_AUTH.
     */
    public static final BasicJsonUrlRequest<String> INVITATION_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/invitations/incoming", new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);



    //invitation
    public static final BasicJsonUrlRequest<SMSMessage> GET_CONTACT_INVITATION_MESSAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/invitations/{app_id}/message", new TypeToken<JsonResult<SMSMessage>>() {}, ApiAuthType.APP_AUTH);
    /**
     * The send path fixes the literal segment CONTACT after {app_id}. The message fetch just above
     * uses APP_AUTH, while this send uses TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<ContactInvitation> CONTACT_INVITE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/contact/invitations/{app_id}/send/CONTACT", new TypeToken<JsonResult<ContactInvitation>>() {
            }, ApiAuthType.TOKEN_AUTH);

    //authids

    public static final BasicJsonUrlRequest<AuthInfo> GET_AUTH_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET,
            "/members/pmang/authids", new TypeToken<JsonResult<AuthInfo>>() {
            }, ApiAuthType.TOKEN_AUTH);


    /**
     * Shares the /gcm/{app_id} prefix with FCM_REGISTER and, like it, uses TOKEN_AUTH; the payload
     * here is a String rather than RegisterTokenResult.
     */
    public static final BasicJsonUrlRequest<String> PUSH_ALLOW = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/setAllow", new TypeToken<JsonResult<String>>() {
                }, ApiAuthType.TOKEN_AUTH);


    //profile
    public static final BasicJsonUrlRequest<ProfileAll> GET_PROFILE_ALL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/selectAll", new TypeToken<JsonResult<ProfileAll>>() {
    }, ApiAuthType.TOKEN_AUTH);

    /**
     * Nickname and gender reads come back as HashMap<String, String>. The TypeToken records the
     * concrete HashMap class, so Gson builds a HashMap rather than choosing its own Map
     * implementation.
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/nickname/select", new TypeToken<JsonResult<HashMap<String, String>>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/nickname/update", new TypeToken<JsonResult<Boolean>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/gender/select", new TypeToken<JsonResult<HashMap<String, String>>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/gender/update", new TypeToken<JsonResult<Boolean>>() {
    }, ApiAuthType.TOKEN_AUTH);

    /**
     * The area read returns a single MyArea, and the area list returns List<AreaItem>. Each
     * get/set pair shares a profile path prefix and differs in the select/update suffix and in
     * method.
     */
    public static final BasicJsonUrlRequest<MyArea> GET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/select", new TypeToken<JsonResult<MyArea>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/geo/update", new TypeToken<JsonResult<Boolean>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<List<AreaItem>> LIST_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/list", new TypeToken<JsonResult<List<AreaItem>>>() {
    }, ApiAuthType.TOKEN_AUTH);

    /**
     * The only profile entry using APP_AUTH; every other entry in this profile group uses
     * TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<List<String>> GET_PROFILE_IMAGES = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/imgs", new TypeToken<JsonResult<List<String>>>() {
    }, ApiAuthType.APP_AUTH);

    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_IMAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/img/url", new TypeToken<JsonResult<Boolean>>() {
    }, ApiAuthType.TOKEN_AUTH);

    //contact
    public static final BasicJsonUrlRequest<ContactPagingList<ContactFriend>> LIST_FRIEND_ALL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/friends/listAll",
            new TypeToken<JsonResult<ContactPagingList<ContactFriend>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<Boolean> SET_BLOCK = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/contact/friends/{member_id}/setBlock", new TypeToken<JsonResult<Boolean>>() {
    }, ApiAuthType.TOKEN_AUTH);

    /**
     * The phone register, restore and delete entries all return String payloads under TOKEN_AUTH.
     * DELETE_FRIENDS_BY_TYPE sits under /friends rather than /contact/friends.
     */
    public static final BasicJsonUrlRequest<String> REGISTER_PHONE_CONTACT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/phone/register/udid", new TypeToken<JsonResult<String>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<String> RESTORE_FRIENDS_CONTACT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/friends/restore", new TypeToken<JsonResult<String>>() {
    }, ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<String> DELETE_FRIENDS_BY_TYPE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/friends/delete", new TypeToken<JsonResult<String>>() {
    }, ApiAuthType.TOKEN_AUTH);

    //member
    public static final BasicJsonUrlRequest<Boolean> SET_MEMBER_ANALYTICS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/analytics", new TypeToken<JsonResult<Boolean>>() {
    }, ApiAuthType.TOKEN_AUTH);

    //inspection
    public static final BasicJsonUrlRequest<Inspection> CHECK_INSPECTION = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/inspection/status.json", new TypeToken<JsonResult<Inspection>>() {
    }, ApiAuthType.NO_AUTH, true);

    //onestore
    public static final BasicJsonUrlRequest<List<IAPResult>> ONESTORE_VERIFY = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/onestore/verify", new TypeToken<JsonResult<List<IAPResult>>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * The payload and verify-after-payment paths both use the {storeInAppId} placeholder. The
     * verify-after-payment variant returns one IAPResult, while ONESTORE_VERIFY above returns a
     * List<IAPResult>.
     */
    public static final BasicJsonUrlRequest<IAPRequest> ONESTORE_PAYLOAD = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/onestore/sid/{storeInAppId}/payload", new TypeToken<JsonResult<IAPRequest>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    public static final BasicJsonUrlRequest<IAPResult> ONESTORE_VERIFY_AFTER_PAYMENT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST,
            "/onestore/sid/{storeInAppId}/verify", new TypeToken<JsonResult<IAPResult>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * Ties the request's type parameter to the token. T is inferred from TypeToken<JsonResult<T>>,
     * so the constant's declared type and the parsed payload type cannot diverge at compile time.
     * The method is package-private, so only code in this package can build entries this way.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme, HttpMethod method, String path,
            TypeToken<JsonResult<T>> token, ApiAuthType type) {
        // getType() yields the java.lang.reflect.Type of the full JsonResult<T>, not of T alone.
        // The request therefore carries the envelope type, and T appears only inside it.
        return new BasicJsonUrlRequest<>(scheme, method, path, token.getType(), type);
    }

    // Same as newBasicURLRequest, with an extra flag passed through to the request
    static <T> BasicJsonUrlRequest<T> newBasicURLRequestExt(RequestScheme scheme, HttpMethod method, String path,
            TypeToken<JsonResult<T>> token, ApiAuthType type, boolean isExternal) {
        // Passes isExternal as a sixth argument, which selects the six-parameter
        // BasicJsonUrlRequest constructor; every caller in this class passes true.
        return new BasicJsonUrlRequest<>(scheme, method, path, token.getType(), type, isExternal);
    }

}
