/*
 * Acts as the SDK's public entry object: `initialize` builds a single instance that boots `PPCore`
 * with a default config, and `setProperties` later rebuilds that config from a JSON string and
 * sends the install referrer once. Most calls first check login state or claim a `CallbackManager`
 * slot, then either start an SDK activity or call a `PPCore` API whose result `JSONManager` turns
 * into JSON text for the caller's `PPCallback`. Login runs `login` → permission, slot and VM
 * checks → `checkInspection` (cached `Inspection`) → `_login` → device-used lookup →
 * `UIHelper.loginFlow`. The direct server logins (SNS, guest, Firebase, external provider, access
 * token) finish with `loginPostProcessWithGlobal`, which registers FCM, may retry unfinished
 * purchases and sends a stored invitation referrer. Shared state lives in static fields (instance,
 * inspection and crack-app caches, flags) and in several `SharedPreferences` files written and
 * cleared across these methods.
 */
package com.brareno.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonObject;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.CacheFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.device.PPDevice;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.push.internal.PPFCMRegister;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice_port;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.firebase.FacebookAuth;
import com.brareno.ui.activity.firebase.FirebaseErrorCode;
import com.brareno.ui.activity.firebase.FirebaseUtil;
import com.brareno.ui.activity.firebase.GoogleAuth;
import com.brareno.ui.activity.firebase.GuestAuth;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.dialog.PPInspectionDialog;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.CheckDeviceContacts;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.LoginAsyncTask;
import com.brareno.ui.internal.PPBillingUtil;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.sns.Connect;
import com.brareno.ui.sns.login.PPSnsOAuth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PP API Implements
 *
 */
public final class PPImpl implements PP {
    /**
     * Preference key read by `sendReferrer`. A missing value defaults to "app_is_not_used",
     * meaning the referrer has not been sent yet. It becomes "app_is_used" only after the server
     * accepts the referrer, so a failed send is retried on the next `setProperties`.
     */
    public static final String ISUSEDKEY = "is_used_key";
    /**
     * Name of the private preferences file that holds `ISUSEDKEY`. It is a different file from the
     * "referrer_shared_preference" file written by `SetGamePlayPopup` and from the invitation
     * referrer file.
     */
    public static final String REFPREFKEY = "referrer_preference_key";
    /**
     * Public result codes for callers. The three values are adjacent, from 1123899 to 1123901, so
     * they must be kept distinct if any is changed.
     */
    public static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;
    public static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;
    public static final int RESULT_OK_ALREADY_PURCHASED = 1123899;
    /**
     * Crack-app package names from the first successful `listCrackApps` call, kept for the life of
     * the process. Null means not fetched yet; after a failed fetch it stays null, so the next
     * check asks the server again.
     */
    private static List<String> crackAppListCache;
    /**
     * Last successful inspection (maintenance) result. The constructor resets it, so every
     * `initialize` fetches it again. A failed fetch is not cached, so the next login or banner
     * call retries it.
     */
    private static Inspection inspectionCache;
    /**
     * Single instance. It is replaced on each `initialize` and null before the first call.
     */
    private static PP instance;
    /**
     * Caller delegate. It is still null when the constructor hands it to `PPCore.init`, so
     * `setMainDelegate` is how a real delegate reaches the core.
     */
    private PPDelegate delegate;
    /**
     * Set true by `openDashboard` and never reset in this class. `loginAPICalled` is set by
     * `_login`. `enableCameraGalleryProfile` starts true and changes only through the
     * "enable_camera_gallery_profile" property.
     */
    public static boolean dashboardAPIalled = false;
    public static boolean loginAPICalled = false;
    public static boolean enableCameraGalleryProfile = true;
    /**
     * Returns whatever `initialize` stored, or null before it runs; there is no further check.
     * Internal paths such as `_login`, `loginProcess` and `logTrackingEvent` call through this
     * reference, so they depend on `initialize` having run.
     */
    public static synchronized PP getInstanceIfValid() {
        return instance;
    }
    /**
     * Joins the `nanoTime` digits and a random integer from 0 to 999 with no separator. For
     * example, 123456789 and 42 give "12345678942". The length varies, and uniqueness is not
     * enforced.
     */
    public String generateTransactionID(){
        return ""+System.nanoTime()+(int)(Math.random() * 1000);
    }

    /**
     * `requestCode` is not used. When nobody is logged in, the method returns false without
     * logging, and the dashboard flag stays unset.
     */
    @Override
    public boolean openDashboard(Activity act, int requestCode) {

        if (PPCore.getInstance().isLoggedIn() == false) {
            return false;
        }
        dashboardAPIalled = true;
        UIHelper.openDashboard(act);
        return true;
    }

    public boolean isLogin() {
        if (PPCore.getInstance().isLoggedIn()) {
            return true;
        } else {
            return false;
        }
    }

    public PPDelegate getDelegate() {
        return delegate;
    }

    /**
     * Order matters here. The version is logged, an empty runnable is queued on the main thread,
     * and `PPCore` is initialised with a default config (app id 1, QA server, no adult check,
     * default optional settings) that `setPropertiesToCore` later replaces. `ResourceUtil` is set
     * up next, and the inspection cache is cleared so a fresh instance asks the server again.
     */
    private PPImpl(Context ctx, Handler handler) {

        Log.i("pplus_ui", String.format("PP-Ui initialize, Version : %s", "1.8 240605"));
        errorHandlingForUnity();
        PPConfig.OptionalConfig oc = new PPConfig.OptionalConfig();
        // Placeholder config. Every key passed to `setProperties` overrides its field, and keys
        // left out keep these values.
        PPConfig config = new PPConfig(1L, "test_app_key","test_app_secret", PPConfig.ApiServer.QA, false, oc);
        // `delegate` is still null at this point because no setter can have run on a new object.
        PPCore.init(ctx, config, handler, delegate);
        ResourceUtil.init(ctx);

        inspectionCache = null;
    }

    //--------------------------------------------------------------------------------
    // Payment
    //--------------------------------------------------------------------------------
    /**
     * Store TStore / OneStore application ids
     */
    private Map<String, Object> purchaseInitMap = new HashMap<String, Object>();

    /**
     * Replaces the whole map rather than merging into it. Store ids added earlier by
     * `setPropertiesToCore` are lost unless `map` contains them, and later `setPropertiesToCore`
     * calls write into the map passed here.
     */
    public void initializePurchase(Map<String, Object> map) {
        purchaseInitMap = map;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller are seen by purchase code
     * that reads it.
     */
    public Map<String, Object> getPurchaseInitMap() {
        return purchaseInitMap;
    }

    /**
     * Do purchase item
     *
     */
    @Override
    public boolean purchase(Activity act, String productId) {

        // Same as the three-argument overload with `isProrationPayment` false.
        return purchase(act, productId, false);
    }

    /**
     * Returns true as soon as `PPPurchaseActivity` is started, not when payment finishes; the
     * outcome is handled by that activity. `FIRST_PAY_YN` carries `isProrationPayment`.
     */
    @Override
    public boolean purchase(Activity act, String productId, boolean isProrationPayment) {
        if (PPCore.getInstance().isLoggedIn() == false) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }
        Intent intent = new Intent(act, PPPurchaseActivity.class);
        intent.putExtra("INAPP_ID", productId);
        intent.putExtra("FIRST_PAY_YN", isProrationPayment);
        act.startActivity(intent);
        return true;
    }

    /**
     * This overload always sends `FIRST_PAY_YN` false and adds the caller's payload string.
     */
    @Override
    public boolean purchase(Activity act, String productId, String userPayload) {
        if (PPCore.getInstance().isLoggedIn() == false) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }
        Intent intent = new Intent(act, PPPurchaseActivity.class);
        intent.putExtra("INAPP_ID", productId);
        intent.putExtra("FIRST_PAY_YN", false);
        intent.putExtra("USER_PAYLOAD", userPayload);
        act.startActivity(intent);

        return true;
    }

    /**
     * The full overload adds the `ci` and `ci_issue_date` extras to the extras the other overloads
     * set.
     */
    @Override
    public boolean purchase(Activity act, String productId, boolean isProrationPayment, String userPayload, String ci, String ciIssueDate) {
        if (PPCore.getInstance().isLoggedIn() == false) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }
        Intent intent = new Intent(act, PPPurchaseActivity.class);
        intent.putExtra("INAPP_ID", productId);
        intent.putExtra("FIRST_PAY_YN", isProrationPayment);
        intent.putExtra("USER_PAYLOAD", userPayload);
        intent.putExtra("ci", ci);
        intent.putExtra("ci_issue_date", ciIssueDate);
        act.startActivity(intent);
        return true;
    }

    /**
     * [deprecated] Notify server to finish purchased item
     *
     * @param
     *            paymentTicket
     */
    @Override
    @Deprecated
    public void finishPurchase(String paymentTicket) {

        // Passes a null pay id to the two-argument version. An empty ticket therefore meets its
        // "both empty" check and throws `IllegalArgumentException`.
        finishPurchase(paymentTicket, null);

    }

    /**
     * check unfinished purchase and retry purchases
     */
    @Override
    public void retryUnfinishedPurchase(PPCallback callback) {
        // A null callback selects the no-callback overload. `loginProcess` and
        // `loginPostProcessWithGlobal` use that form after login.
        if(callback == null)Utility.checkUnfinishedTransaction();
        else Utility.checkUnfinishedTransaction(callback);

    }


    /**
     * Asks the server how to route this app. If "routine" is "N", the app passes. Otherwise, if
     * "type" is "all" or "neonLive" is "N", the detail dialog is loaded. Otherwise the configured
     * app id is looked up in "appIds": a match loads the void list, no match passes. For example,
     * routine "Y", type "app", neonLive "Y", appIds ["12","34"] with app id 34 goes to
     * `getBannerVoidList`.
     */
    @Override
    public void  getBannerRoutine(Activity act) {

        PPLog.e("[Banner] getBannerRoutine 호출");

        PPCore.getInstance().getBannerRoutine(new ApiCallbackAdapter<JsonObject>() {


            @Override public void onSuccess(JsonObject object) {

                PPLog.e("getBannerRoutine Success: "+object.toString());

                try {

                    // Converts Gson's object to `org.json` by round-tripping the text, so
                    // `getString` can be used. A missing key throws `JSONException`; the catch
                    // below only prints it, and no route is taken.
                    JSONObject json = new JSONObject(object.toString());
                    String resultEvasion = json.getString("routine");
                    String resultSelect = json.getString("type");
                    String resultDetail = json.getString("neonLive");
                    // "appIds" is read as text and parsed again as a `JSONArray` of strings.
                    String resultAppIds = json.getString("appIds");

                    JSONArray appIDJson = new JSONArray(resultAppIds);

                    String[] appIDList = new String[appIDJson.length()];
                    for(int i = 0; i < appIDJson.length(); i++) {
                        appIDList[i] = appIDJson.getString(i);
                    }


                    // Passing notifies `JSONManager` with false; no dialog is shown on this
                    // branch.
                    if("N".equals(resultEvasion)){

                        PPLog.e("[Banner] getBannerRoutine 정상접근 패스");
                        JSONManager.invokOnInspection(false);

                    }else{

                        if("all".equals(resultSelect)) {
                            PPLog.e("[Banner] getBannerRoutine s3");

                            getBannerDetail(act);

                        }else if("N".equals(resultDetail)){
                            PPLog.e("[Banner] getBannerRoutine detail");

                            getBannerDetail(act);

                        }else{

                            boolean flag = false;

                            // The comparison is an exact string match against the decimal app id.
                            // "034" would not match app id 34. The loop keeps scanning after a
                            // match, but the flag only ever turns true.
                            for (int i = 0; i < appIDList.length; i++) {

                                String ppc = String.valueOf(PPCore.getInstance().getConfig().appId);
                                if(appIDList[i].equals(ppc)){

                                    flag = true;

                                }
                            }

                            if(flag){
                                PPLog.e("[Banner] getBannerRoutine voidList");

                                getBannerVoidList(act);

                            }else{
                                PPLog.e("[Banner] getBannerRoutine 정상접근 패스");
                                JSONManager.invokOnInspection(false);

                            }
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }


            // A failed routine call is only logged; no inspection result is delivered in this
            // case.
            @Override public void onError(Throwable e) {
                PPLog.e("getBannerRoutine fail : "+e.toString());
            }

        });
    }

    /**
     * Loads the title and HTML body and shows them through `setBannerAllert`. Missing keys end in
     * the catch block with no dialog.
     */
    public void  getBannerDetail(Activity act) {

        PPLog.e("[Banner] getBanner Detail 호출");

        PPCore.getInstance().getBannerDetail(new ApiCallbackAdapter<JsonObject>() {
            @Override public void onSuccess(JsonObject object) {
                PPLog.e("getBannerDetail Success: "+object.toString());

                try {

                    JSONObject json = new JSONObject(object.toString());
                    String resultTitle = json.getString("title");
                    String resultbodyH5 = json.getString("body");

                    setBannerAllert(act, resultTitle, resultbodyH5);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }


            @Override public void onError(Throwable e) {
                PPLog.e("getBannerDetail fail : "+e.toString());


            }

        });
    }

    /**
     * An "evasion" of "Y" passes the app. Any other value, including a missing title or body being
     * needed, leads to the dialog. Title and body are read only on that branch, so a passing
     * response does not need them.
     */
    public void getBannerVoidList(Activity act) {

        PPLog.e("[Banner] getBanner voidList 호출");

        PPCore.getInstance().getBannerVoidList(new ApiCallbackAdapter<JsonObject>() {
            @Override public void onSuccess(JsonObject object) {
                PPLog.e("getBannerVoidList Success: "+object.toString());
                try {

                    JSONObject json = new JSONObject(object.toString());
                    String resultEvasion = json.getString("evasion");

                    if("Y".equals(resultEvasion)){

                        PPLog.e("정상접근");

                        JSONManager.invokOnInspection(false);

                    }else{

                        String resultTitle = json.getString("title");
                        String resultbodyH5 = json.getString("body");

                        setBannerAllert(act, resultTitle, resultbodyH5);


                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }


            @Override public void onError(Throwable e) {
                PPLog.e("getBannerVoidList fail : "+e.toString());


            }

        });


    }


    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets this start from any `Context`. Android requires that flag when
     * the context is not an activity.
     */
    public void setBannerAllert(Context context, String title, String body) {

        Intent intent = new Intent(context, PPInspectionDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("body", body);

        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    /**
     * Routes through `checkInspection` with the login flag false, so an active maintenance screen
     * takes precedence over the banner. It returns true before anything is known about the
     * banners.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public boolean openPromotionBanner(Activity act, String bannerKeyword) {
        checkInspection(act, false, bannerKeyword);
        return true;

    }

    @Override
    public boolean openPromotionBanner(Activity act, String bannerKeyword, String payload) {
        // The payload is stored before the inspection check because `_openPromotionBanner` reads
        // it back later, possibly after an async inspection call.
        Utility.setPromotionBannerPayload(payload);
        checkInspection(act, false, bannerKeyword);
        return true;

    }

    /**
     * Returns false only for a null activity. Otherwise it returns true at once, while the banner
     * list loads asynchronously. A load error closes the view through `invokeOnViewClose(1)`.
     */
    public boolean _openPromotionBanner(final Activity act, final String bannerKeyword) {

        if (act == null) {
            PPLog.d("pplus", "act is null in openPromotionBanner");
            return false;
        }

        PPCore.getInstance().listPromotionBanners(new ApiCallbackAdapter<List<AppBanner>>() {

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnViewClose(1);
                PPLog.e("[openPromotionBanner]. cannot load banners.", e);
            }

            @Override
            public void onSuccess(List<AppBanner> result) {
                processPromotionBanner(act, result, bannerKeyword);
            }
        }, Utility.getPromotionBannerPayload());

        return true;
    }

    /**
     * A null or empty list closes the view with code 1. The list itself is only checked for
     * emptiness here; the intent carries just the optional matched index.
     */
    private void processPromotionBanner(final Activity act, final List<AppBanner> appBanners, final String bannerKeyword){
        if(appBanners == null || appBanners.size() == 0) {
            JSONManager.invokeOnViewClose(1);
            PPLog.w("[openPromotionBanner]. there isn't banner.");
            return;
        }

        Intent intent = null;
        try
        {
            // A failure building the intent also closes the view with code 1, so the caller still
            // hears back.
            intent = new Intent(act, PPPromotionBanner.class);
        }
        catch(Exception e)
        {
            PPLog.w("in processPromotionBanner : "+e.toString());
            JSONManager.invokeOnViewClose(1);
            return;
        }


        // Without a keyword, the banner activity opens with no index. With one,
        // `UIHelper.getKeywordBannerIdx` must find a match (index 0 or more), or the view closes
        // with code 1.
        if(bannerKeyword != null && bannerKeyword.length()>0){
            // find matched banner idx

            int idx = UIHelper.getKeywordBannerIdx(act, bannerKeyword);
            if(idx < 0){
                JSONManager.invokeOnViewClose(1);
                PPLog.w("[openPromotionBanner]. there isn't matched banner.");
                return;
            }

            intent.putExtra("APPBANNER_IDX", idx);
        }
        act.startActivity(intent);
    }

    /**
     * Open customer center
     *
     */
    @Override
    public boolean openCustomerCenter(Activity act) {
        // `SINGLE_TOP` reuses the customer-centre activity if it is already on top. The overloads
        // below differ only in the extras: `nation_cd`, or `type_cd` plus `force_lang`.
        Intent intent = new Intent(act, PPCustomerCenter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(intent);
        return true;
    }

    @Override
    public boolean openCustomerCenter(Activity act, String nationCd) {
        Intent intent = new Intent(act, PPCustomerCenter.class);
        intent.putExtra("nation_cd", nationCd);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(intent);
        return true;
    }

    @Override
    public boolean openCustomerCenter(Activity act, String forceLang, String typeCd) {
        Intent intent = new Intent(act, PPCustomerCenter.class);
        intent.putExtra("type_cd", typeCd);
        intent.putExtra("force_lang", forceLang);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(intent);
        return true;
    }

    /**
     * On `REAL` and `REAL_GLOBAL` servers this does nothing unless forced debug mode is on.
     * Otherwise it clears the stored publisher-policy agreement first, then resets the device in
     * the core.
     */
    @Override
    public void resetDevice() {
        PPConfig.ApiServer server = PPCore.getInstance().getConfig().targetServer;
        if (server == PPConfig.ApiServer.REAL || server == PPConfig.ApiServer.REAL_GLOBAL) {

            if (PPLog.checkForcedDebugMode() == false) {
                return;
            }
        }
        Utility.setAgreePublisherPolicy(false);
        PPCore.getInstance().resetDevice();
    }

    public String getOsVersion() {

        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the core's immediate `long` result and also reports the async outcome through
     * `JSONManager` to `callback`.
     */
    @Override
    public long exportContacts(final PPCallback callback) {
        return PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
            public void onError(Throwable e) {
                JSONManager.invokeOnExportContactsFail(e, callback);
            }

            @Override
            public void onSuccess(Long result) {
                JSONManager.invokeOnExportContacts(result, callback);
            }
        });
    }

    /**
     * `params` is JSON text turned into a map. `path` and `extraInfo` are echoed back with the
     * result, so one callback can tell concurrent requests apart.
     */
    @Override
    public void request(final String path, String params, String method, boolean accessToken,
                        final String extraInfo, final PPCallback callback) {

        Map<String, Object> paramMap = Utility.convertJSONStrimg(params);

        PPCore.getInstance().request(path, paramMap, method, accessToken, extraInfo,
                new ApiCallbackAdapter<String>() {
                    public void onError(Throwable e) {
                        JSONManager.invokeOnRequestFail(path, extraInfo, e, callback);
                    }

                    @Override
                    public void onSuccess(String result) {
                        JSONManager.invokeOnRequest(path, extraInfo, result, callback);
                    }
                });
    }

    @Override
    public Bitmap getContactsProfileImage(String id) {
        return PPCore.getInstance().getContactsProfileImage(id);
    }

    /**
     * Sets the same core timeout as the "request_timeout" property.
     */
    public static void setRequestTimeout(int time) {
        PPCore.setRequestTimeout(time);
    }

    /**
     * Runs the action that was waiting on the inspection check: `_login` for the login path, or
     * the banner load.
     */
    private void doActionByCheckInspection(Activity act, boolean isLoginAct,
                                           String bannerKeyword)
    {
        if (isLoginAct) {
            _login(act);
        } else {
            _openPromotionBanner(act, bannerKeyword);
        }
    }

    /**
     * Uses the cached inspection when present and otherwise fetches it once. A fetch error does
     * not block: the requested action runs directly and nothing is cached.
     */
    private void checkInspection(final Activity act,
                                 final boolean isLoginAct, final String bannerKeyword)
    {
        if(inspectionCache != null)
        {
            checkInspection(act, isLoginAct, bannerKeyword, inspectionCache);
        }
        else
        {
            PPCore.getInstance().inspectionCheck(new ApiCallbackAdapter<Inspection>() {
                @Override
                public void onError(Throwable e) {
                    doActionByCheckInspection(act, isLoginAct, bannerKeyword);
                }

                @Override
                public void onSuccess(Inspection result) {
                    inspectionCache = result;
                    checkInspection(act, isLoginAct, bannerKeyword, result);
                }
            });
        }
    }

    /**
     * Shows `PPInspection` only when `openYn` is Y and this app id is not in the disabled list.
     * The `return` inside `try` stops the pending action, so `PPInspection` receives the login
     * flag and keyword to continue later. Any exception while reading the inspection falls through
     * and runs the action.
     */
    private void checkInspection(final Activity act, final boolean isLoginAct, final String bannerKeyword, Inspection inspection)
    {
        String appId = ""+PPCore.getInstance().getConfig().appId;

        try
        {
            if(inspection.getOpenYn() == YN.Y && !inspection.isDisableApps(appId))
            {
                Intent intent = new Intent(act, PPInspection.class);
                intent.putExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", isLoginAct);
                intent.putExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD", bannerKeyword);
                intent.putExtra("BUNDLE_KEY_INSPECTION_NOTI_URL", inspection.getNotiUrl());
                intent.putExtra("BUNDLE_KEY_INSPECTION_NON_KILL", inspection.isNonKillApps(appId));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                act.startActivity(intent);

                // 항상 return..
                return;
            }
        }
        catch (Exception e) { PPLog.d("inspectionCheck error:" + e); }

        //[점검 미실시]
        doActionByCheckInspection(act, isLoginAct, bannerKeyword);
    }

    /**
     * The permission check comes before the slot claim. A missing `GET_ACCOUNTS` reports code 900
     * with the permission name straight to `completion` and leaves the `LOGIN` slot free. If a
     * login is already pending, this call returns silently and its `completion` is never called.
     */
    @Override
    public void login(final Activity act, final PPCallback completion) {
        if (hasPermission(act, "android.permission.GET_ACCOUNTS") == false) {
            completion.onError(JSONManager.composeDelegateMsg(900,
                    Util.newMap("permission", "android.permission.GET_ACCOUNTS")));
            return;
        }
        if (CallbackManager.inUse(CallbackManager.LOGIN)) {
            return;
        }
        CallbackManager.put(CallbackManager.LOGIN, completion);

        // 가상머신 접속 차단 (allow_vm 미설정 시)
        if (!PPCore.getInstance().getConfig().optionalConfig.allowVm && Util.isVM()) {
            // On a detected VM, when "allow_vm" is not set, a one-button dialog is shown. Pressing
            // the button or cancelling both end the process with `killProcess`, so the login flow
            // does not continue.
            Dialog vmDiag = UIHelper.makeConfirmDiag(act,
                    "[\ube44\uc815\uc0c1 \uc811\uc18d \uc548\ub0b4]\n\uc815\uc0c1\uc801\uc778 \uc811\uadfc \uacbd\ub85c\ub85c \uc811\uc18d\ud558\uc138\uc694.",
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, R.string.pp_close);
            vmDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            vmDiag.show();
        } else {
            // A null keyword is passed because the login path never opens a banner.
            checkInspection(act, true, null);
        }
    }

    /**
     * A non-empty external session id, set through the "external_platform_session_id" property,
     * skips the member UI and auto-logs in through the singleton. Otherwise the calling activity
     * is saved for later screens, and the device-used state decides the next step.
     */
    public void _login(Activity act) {

        loginAPICalled = true;
        String sessionId = PPCore.getInstance().getExternalSessionId();
        if(sessionId != null && sessionId.length() > 0)
        {
            // 회원인증창 없이, external 로그인 진행
            ((PPImpl) getInstanceIfValid()).autoLoginExternal(act);
        }
        else{
            final Activity currentAct = act;
            LoginControllerDataStore.saveLoginCallerActivity(act);
            // A locally stored device-used flag skips the server lookup entirely. `loginProcess`
            // sets that flag once the server reports the device as used.
            if (Utility.isDeviceUsed()) {
                PPCore.getInstance().setUsedDevice(true);
                PPLog.d("pplus_login", "will be autoLogin()");
                UIHelper.loginFlow();
            } else {
                PPLog.d("pplus_login", "getDeviceUsed");

                PPCore.getInstance().getDeviceUsed(new ApiCallbackAdapter<DeviceUsed>() {
                    @Override
                    public void onError(Throwable e) {
                        // When the lookup fails, the device is treated as unused before the
                        // failure is reported.
                        PPCore.getInstance().setUsedDevice(false);
                        PPLog.d("pplus_login", "will be onLoginFail()");
                        callDelegateLoginFail(e);
                    }

                    @Override
                    public void onSuccess(DeviceUsed result) {
                        loginProcess(currentAct, result);
                    }
                });
            }

        }


    }

    /**
     * Sets the anonymous-signup and IMEI flags from the server answer. An IMEI-used value of N
     * clears the flag; Y leaves the current value alone. Only the combination anonymous allowed,
     * device unused and IMEI used asks the user whether to restore. Every other combination goes
     * straight to `loginFlow` with the used-device flag taken from `getUsed`.
     */
    private void loginProcess(Activity act, DeviceUsed result) {
        if (result.getAllowAnonymousRegister() == YN.Y) {
            PPCore.getInstance().setAllowAnonymous(true);
            PPLog.d("pplus_login", "PPWelcome with anonymous signup button");
        } else {
            PPCore.getInstance().setAllowAnonymous(false);
            PPLog.d("pplus_login", "PPWelcome without anonymous signup button");
        }

        if (result.getImeiUsed() == YN.N) {
            PPCore.getInstance().setImeiUsed(false);
        }

        // Example: anonymous Y, used N, imei Y shows the dialog. The positive button marks IMEI as
        // used for auto-login; any other button marks the device unused so the member login screen
        // is used.
        if (result.getAllowAnonymousRegister() == YN.Y && result.getUsed() == YN.N && result.getImeiUsed() == YN.Y) {
            Dialog confirmDiag = UIHelper.makeConfirmDiag(act, act.getString(R.string.pp_login_restore_used_info), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                PPCore.getInstance().setImeiUsed(true);
                                PPLog.d("pplus_login", "will be add imei autoLogin()");
                                UIHelper.loginFlow();
                            } else {
                                PPCore.getInstance().setUsedDevice(false);
                                PPLog.d("pplus_login", "will be PPLogin()");
                                UIHelper.loginFlow();
                            }
                        }
                    }, R.string.pp_confirm);
            // The dialog cannot be dismissed, so one of the two buttons must run and `loginFlow`
            // is reached either way.
            confirmDiag.setCanceledOnTouchOutside(false);
            confirmDiag.setCancelable(false);
            confirmDiag.show();
        } else {
            if (result.getUsed() == YN.Y) {
                // Persisting the flag lets later `_login` calls skip the `getDeviceUsed` request.
                Utility.setDeviceUsed(true);
                PPCore.getInstance().setUsedDevice(true);
                PPLog.d("pplus_login", "will be autoLogin()");
            } else {
                PPCore.getInstance().setUsedDevice(false);
                PPLog.d("pplus_login", "will be PPLogin()");
            }
            UIHelper.loginFlow();
        }
    }

    /**
     * Saves the caller activity before the permission check so the failure and adult-auth paths
     * can find it. A missing permission reports code 900 through `invokeOnLoginFail`, not to a
     * direct callback. Success continues into `loginMemberAuthFlow`, and adult-auth cases open
     * `PPMemberApprove`.
     */
    public void autoLogin(final Activity act) {
        LoginControllerDataStore.saveLoginCallerActivity(act);
        if (hasPermission(act, "android.permission.GET_ACCOUNTS") == false) {
            JSONManager.invokeOnLoginFail(JSONManager.composeDelegateMsg(900, null));
            return;
        }
        PPCore.getInstance().autoLogin(new AutologinCallback() {
            @Override
            public void onLoginSuccess(Member member) {
                // 성인 인증 안해도 되는 경우
                UIHelper.loginMemberAuthFlow();
            }

            @Override
            public void onFail(Throwable throwable) {
                // Access-token and member auth errors reopen `PPLogin` with the message. Other API
                // failures with a non-empty message show an alert. Everything else, including
                // non-API throwables, goes to `callDelegateLoginFail`.
                if (throwable instanceof ApiFailException) {
                    ApiFailException exception = (ApiFailException) throwable;
                    String message = exception.getErrorMessageDetail();
                    if (exception.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code) ||
                            exception.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
                        // A null detail message falls back to the localized auto-login auth
                        // message.
                        if (message == null) {
                            message = act.getString(R.string.pp_pmang_error_msg_auto_login_auth_member);
                        }

                        // Newlines collapse to spaces only when there are at least two. "a\nb"
                        // stays as it is, while "a\nb\nc" becomes "a b c".
                        int messageIdx = message.indexOf("\n");
                        if (messageIdx != -1 && message.indexOf("\n", messageIdx+1) != -1) {
                            message = message.replace("\n", " ");
                        }

                        Intent i = new Intent(act, PPLogin.class);
                        i.putExtra("auto_login_error_str", message);
                        i.putExtra("must_login_user_cancel_callback", "true");
                        i.putExtra("PREV_ACTIVITY", "login");
                        UIHelper.goNextHistory(act, PPLogin.class, i);
                        return;
                    } else if (message != null && message.length() > 0) {
                        UIHelper.showAlertDialogInvokeLoginFail(act, throwable, message);
                        return;
                    }
                }
                // default
                callDelegateLoginFail(throwable);
            }

            @Override
            public void onAdultAuthRequired(Member lastlogintMember) {
                // Uses the activity saved at the start of `autoLogin`, not `act`, to open the
                // approval screen.
                Activity a = LoginControllerDataStore.getLoginCallerActivity();
                a.startActivity(new Intent(a, PPMemberApprove.class));
            }
        }, UIHelper.getSDKVersion());
    }

    /**
     * [publisher policy] set to show Eula and get allow from player
     *
     */
    @Override
    public void checkPublisherPolicy(final Activity act, final PPCallback completion) {
        // If all EULAs are already agreed, `completion` receives value "true" at once and no
        // screen opens. Otherwise a non-null `completion` must claim the `CHECK_TERM_AND_POLICY`
        // slot; when that slot is busy the call ends without opening anything. A null `completion`
        // still opens the policy screen, with nothing registered.
        if (Utility.isAgreeAllEula()) {
            if (completion != null) {
                completion.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
            }
        } else {
            if (completion != null) {

                if (CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY)) {
                    return;
                }
                CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, completion);
            }

            act.startActivity(new Intent(act, PPPublisherPolicy.class));
        }
    }

    /**
     * Same flow as the two-argument version, plus the `nation_cd` extra for the policy screen.
     */
    @Override
    public void checkPublisherPolicy(final Activity act, final PPCallback completion, String nation_cd) {
        if (Utility.isAgreeAllEula()) {
            if (completion != null) {
                completion.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
            }
        } else {
            if (completion != null) {

                if (CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY)) {
                    return;
                }
                CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, completion);
            }
            Intent intent = new Intent(act, PPPublisherPolicy.class);
            intent.putExtra("nation_cd", nation_cd);
            act.startActivity(intent);
        }
    }

    /**
     * [publisher policy] set if allow getting data from mobile
     *
     */
    @Override
    public void setPublisherPolicy(boolean allow) {
        // Stores only the mobile-privacy agreement flag; no server call is made here.
        Utility.setAgreePolicyMobilePrivacy(allow);
    }

    /**
     * Same as `autoLogin`, except every failure goes to `callDelegateLoginFail`. The adult-auth
     * case is only logged, so no callback follows in that case.
     */
    private void autoLoginExternal(final Activity act) {
        LoginControllerDataStore.saveLoginCallerActivity(act);
        if (hasPermission(act, "android.permission.GET_ACCOUNTS") == false) {
            JSONManager.invokeOnLoginFail(JSONManager.composeDelegateMsg(900, null));
            return;
        }
        PPCore.getInstance().autoLogin(new AutologinCallback() {
            @Override
            public void onLoginSuccess(Member member) {
                // 성인 인증 안해도 되는 경우
                UIHelper.loginMemberAuthFlow();
            }

            @Override
            public void onFail(Throwable throwable) {
                callDelegateLoginFail(throwable);
            }

            @Override
            public void onAdultAuthRequired(Member lastlogintMember) {
                // 에러
                PPLog.e("pplus", "autoLoginExternal onAdultAuthRequired! member:" + lastlogintMember);
            }
        }, UIHelper.getSDKVersion());
    }



    @Override
    public void loginByFirebaseAuth(final Activity act, final PPCallback callback, String providerName){

        // With a shared UDID a toast warns the user, but execution continues into the login below.
        if(PPDevice.getShareUdid()) {
            Toast.makeText(act, "통합멤버십을 사용하는 앱에서는 개별멤버십 메소드를 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
        }

        if (CallbackManager.inUse(CallbackManager.LOGIN)) {
            return;
        }
        CallbackManager.put(CallbackManager.LOGIN, callback);

        Intent intent = null;
        // Provider names are matched exactly and are case-sensitive. Anything other than "GOOGLE",
        // "FB" or "GUEST" fails with an `IllegalArgumentException` carrying the name, after the
        // `LOGIN` slot has already been claimed.
        if ("GOOGLE".equals(providerName))  intent = new Intent(act, GoogleAuth.class);
        if ("FB".equals(providerName))      intent = new Intent(act, FacebookAuth.class);
        if ("GUEST".equals(providerName))   intent = new Intent(act, GuestAuth.class);
        if (intent == null) {
            callDelegateLoginFail(new IllegalArgumentException(providerName));
            return;
        }

        intent.putExtra("SNS_ACTION", "signin");
        act.startActivity(intent);
    }

    /**
     * The agreement flags are captured before the async call. `thread_name`, the current time in
     * milliseconds as text, tags this attempt's `executeElk` events and is sent with the login.
     * `loginPostProcessWithGlobal` runs on success even when `completion` is null, while latency
     * is reported only when there is a callback.
     */
    @Override
    public void loginByFirebaseAuthNeon(final PPCallback completion, String provider, String uid, String firebaseidToken, String snsAction, String snsUserSrl){

        boolean TermsAgreement = Utility.isAgreeMobileServiceEula();
        boolean privacyAgreement = Utility.isAgreePrivacyEula();
        boolean advertiseAgreement = Utility.isAdvertiseTerm();
        boolean advertiseAgreement_night = Utility.isAdvertiseNightTerm();

        //set threadname
        final long c_time = System.currentTimeMillis();
        final String thread_name = Long.toString(c_time);

        PPCore.getInstance().loginByFirebaseAuth(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "regis[terWithSNS api call success!");

                final String SuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());

                 if (completion != null) {
                    //send latency
                    send_latency(SuccessMsg);
                    completion.onSuccess(SuccessMsg);
                }


                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId),
                        Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_provider", thread_name, "GoogleMarket");
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail!");
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId),
                        Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_provider", thread_name, "GoogleMarket");
                if (completion != null) {
                    final String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    send_latency(errorMsg);//send latency
                    completion.onError(errorMsg);
                }
            }
        },UIHelper.getSDKVersion(),provider,uid,firebaseidToken,TermsAgreement,privacyAgreement,advertiseAgreement,advertiseAgreement_night,thread_name,snsAction,snsUserSrl
        );
    }

    /**
     * Fails with code 300 and `ERROR_USER_NOT_FOUND` when Firebase has no current user or no
     * provider was stored under "current_firebase_provider". Otherwise it forces a fresh ID token
     * and re-runs the Neon login as "signin" with an empty user serial. `completion` is called
     * without a null check, so it must be non-null.
     */
    @Override
    public void autoLoginByFirebaseAuth(final PPCallback completion){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        if(user == null){
            PPLog.e("current_user is null");
            completion.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND") , FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString()));
        }else {

            final String provider = PPDataCacheManager.getString("current_firebase_provider", "");


            if ("".equals(provider)) {
                PPLog.e("current_firebase_provider is null");
                completion.onError(JSONManager.makeErrorMessage(300, FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND"), FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString()));
                return;
            }

            final FirebaseUser currentUser = user;
            // `getIdToken(true)` forces a token refresh instead of returning a cached token. A
            // failed task reports its exception through `composeDelegateMsg`.
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if(task.isSuccessful()){
                                PPLog.e("Firebaseauth","gettoken success");
                                getInstanceIfValid().loginByFirebaseAuthNeon(new PPCallback() {
                                    @Override
                                    public void onError(String errorMsg) {
                                        completion.onError(errorMsg);
                                    }

                                    @Override
                                    public void onSuccess(String stringResult) {
                                        completion.onSuccess(stringResult);
                                    }
                                },provider,currentUser.getUid(), task.getResult().getToken(),"signin", "");
                            }else{
                                PPLog.e("Firebaseauth","gettoken fail");
                                String errorStr = JSONManager.composeDelegateMsg(task.getException(), null);
                                completion.onError(errorStr);
                            }

                        }
                    });

        }


    }

    /**
     * Identical to `loginByFirebaseAuth` except for the "link" action. It shares the `LOGIN` slot,
     * so a link cannot start while a login callback is pending.
     */
    @Override
    public void SNSLinkWithFirebaseAuth(final Activity act, final PPCallback callback, String providerName){

        if(PPDevice.getShareUdid()) {
            Toast.makeText(act, "통합멤버십을 사용하는 앱에서는 개별멤버십 메소드를 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
        }

        if (CallbackManager.inUse(CallbackManager.LOGIN)) {
            return;
        }
        CallbackManager.put(CallbackManager.LOGIN, callback);

        Intent intent = null;
        if ("GOOGLE".equals(providerName))  intent = new Intent(act, GoogleAuth.class);
        if ("FB".equals(providerName))      intent = new Intent(act, FacebookAuth.class);
        if ("GUEST".equals(providerName))   intent = new Intent(act, GuestAuth.class);
        if (intent == null) {
            callDelegateLoginFail(new IllegalArgumentException(providerName));
            return;
        }

        intent.putExtra("SNS_ACTION", "link");
        act.startActivity(intent);

    }

    /**
     * Local cleanup (push flags and topic unsubscribes) runs first. The Firebase sign-out then
     * reports to `completion`.
     */
    @Override
    public void logoutByFirebaseAuth(final PPCallback completion){

        logoutProcessing();
        FirebaseUtil.FirebaseSignOut(completion);

    }

    /**
     * Only the two advertise flags are captured here. On success, `compeletion` is called before
     * `loginPostProcessWithGlobal`, and post-processing runs even without a callback.
     */
    @Override
    public void loginByExternProvider(final String provider, final String providerUserSrl, final String providerAccessToken, final String ci
            ,final String ciIssueDate, final PPCallback compeletion){
        boolean advertiseAgreement = Utility.isAdvertiseTerm();
        boolean advertiseAgreement_night = Utility.isAdvertiseNightTerm();
        PPCore.getInstance().loginByExternProvider(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "loginByExternPovider api call success!");
                if (compeletion != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                    compeletion.onSuccess(resultJsonStr);
                }

                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "loginByExternPovider api call fail!");
                if (compeletion != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    compeletion.onError(resultJsonStr);
                }
            }
        }, UIHelper.getSDKVersion(), provider, providerUserSrl, providerAccessToken, ci, ciIssueDate, advertiseAgreement, advertiseAgreement_night);

    }

    @Override
    public void logoutByExternProvider(final String provider, final PPCallback completion){

        // Local agreement and push flags are reset before the server call, so they stay reset even
        // if the logout request fails.
        Utility.setAgreeAllPolicy(false);
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);

        PPCore.getInstance().logoutByExternProvider(provider, new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                if(completion != null){
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(resultJsonStr);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if(completion != null){
                    // The server's boolean is sent as the text "true" or "false" in the value
                    // field.
                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, (result) ? "true" : "false");
                    completion.onSuccess(resultJsonStr);
                }
            }
        });

    }

    @Override
    public void unregisterMemberByExternProvider(final String provider, final PPCallback completion){

        PPCore.getInstance().unregisterMemberByExternProvider(provider, new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (completion != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(resultJsonStr);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                // On success this chains into `logoutByExternProvider` with the same `completion`,
                // so the caller receives the logout result rather than the unregister boolean.
                logoutByExternProvider(provider, completion);
            }
        });

    }

    @Override
    public void revokeMemberByExternProvider(final String provider, final PPCallback completion){

        PPCore.getInstance().revokeMemberByExternProvider(provider, new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(completion != null){
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(resultJsonStr);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if(completion != null){
                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, (result)?"true":"false");
                    completion.onSuccess(resultJsonStr);
                }
            }
        });

    }

    /**
     * Post-login work runs before `invokeOnLogin`, so FCM registration and the other steps start
     * before the caller is notified.
     */
    public void callDelegateLoginSuccess() {
        loginProcess();
        JSONManager.invokeOnLogin();
    }

    /**
     * Unlike `loginPostProcessWithGlobal`, this also clears the intentional-logout flag and the
     * Facebook cookie for the logged-in member before registering FCM, optionally retrying
     * purchases and sending the invitation referrer.
     */
    private void loginProcess() {
        PPCore.getInstance().setIntentionalLogout(false);
        Member loginMember = PPCore.getInstance().getLoginMember();
        UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), loginMember);
        PPFCMRegister.startFCMRegister(PPBase.getAppContext());
        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
            getInstanceIfValid().retryUnfinishedPurchase(null);
        }
        invitationReferrer();
    }

    public void welcomeToast() {
        Member loginMember = PPCore.getInstance().getLoginMember();
        // The welcome toast is skipped for external-session logins. It uses the member's nickname
        // and profile image URL.
        if (PPCore.getInstance().getExternalSessionId() == null) {
            showToast(new ExtendedToastInfo(R.drawable.pp_user_icon_small,
                    PPCore.getInstance().getCtx().getString(R.string.pp_login_success, loginMember.getNickname()),
                    loginMember.getProfileImgUrl(), true));
        }
    }

    public void callDelegateLoginFail(Throwable e) {
        JSONManager.invokeOnLoginFail(e);
    }

    /**
     * Besides storing the delegate, this registers it as the core's status listener. That is the
     * only way it reaches the core, because `PPCore.init` got null.
     */
    @Override
    public void setMainDelegate(PPDelegate delegate) {
        this.delegate = delegate;
        PPCore.getInstance().setStatusListener(delegate);
    }

    /**
     * The posted runnable has an empty body, so the only effect is a queued no-op on the main
     * looper.
     */
    private void errorHandlingForUnity() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {}
        });
    }

    /**
     * Synchronized, so concurrent calls build instances one at a time. Each call replaces the
     * singleton and re-initialises the core. The Play Services security provider update then runs
     * on the caller's thread: a repairable failure shows a notification, and an unavailable
     * provider is ignored.
     */
    public static synchronized PP initialize(Context ctx, Handler handler) {
        UIHelper.resetScreenOrientation();
        instance = new PPImpl(ctx, handler);
        try {
            ProviderInstaller.installIfNeeded(ctx);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), ctx);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Play services unavailable; continue without security provider update
        }
        return instance;
    }

    /**
     * Uses the cached list when present. Otherwise the list is fetched, cached and checked. A
     * fetch error only reaches the base adapter, so nothing is checked and the next call retries.
     */
    private void checkCrackApps(final Context ctx, final Handler handler) {
        if (crackAppListCache != null) {
            checkCrackApps(ctx, handler, crackAppListCache);
            return;
        }
        PPCore.getInstance().listCrackApps(new ApiCallbackAdapter<List<String>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(List<String> result) {
                super.onSuccess(result);
                PPLog.d("pplus", "App : " + result);
                crackAppListCache = result;
                checkCrackApps(ctx, handler, result);
            }
        });
    }

    // kill the process shortly after a listed crack app is found
    private void checkCrackApps(Context ctx, Handler handler, List<String> packageNames) {
        PackageManager packageManager = ctx.getPackageManager();
        for (String packageName : packageNames) {
            // A non-null launch intent means the package is installed with a launchable entry.
            // Only the first match is handled, because of the `break` below.
            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                // A duration of 1 is `Toast.LENGTH_LONG`, so the warning stays visible during most
                // of the 5-second delay before the process is killed.
                Toast.makeText(ctx, packageName + " " + ctx.getString(R.string.pp_error_crackapp), 1).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 5000L);
                break;
            }
        }
    }

    /**
     * Each JSON value goes through `Utility.checkEnumProperties` before use; `setPropertiesToCore`
     * casts several keys to enum types. Invalid JSON is only logged, and the config is still
     * rebuilt from whatever keys were read, possibly none. The order is: receiver check, config
     * rebuild, orientation reset, then a 300 ms delayed crack-tool check.
     */
    @Override
    public void setProperties(String properties) {
        PPLog.d("pplus", "setProperties : " + properties);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(properties);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, Utility.checkEnumProperties(key, json.get(key)));
            }
        } catch (JSONException e) {
            PPLog.e("setProperties exception : ", e);
        }
        checkReferrerReceiver(map);
        setPropertiesToCore(map);
        UIHelper.resetScreenOrientation();
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs, after `setConfig`, so the value just
                // passed in "android_check_crack_tools" applies.
                if (PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
                    checkCrackApps(PPCore.getInstance().getCtx(), PPCore.getInstance().getHandler());
                }
            }
        }, 300L);
    }

    /**
     * Skipped only when "android_disable_referrer_receiver_check" is true. A declared but
     * non-exported `ReferrerReceiver` throws a `RuntimeException` out of `setProperties` before
     * the config is rebuilt. An undeclared receiver only logs.
     */
    private void checkReferrerReceiver(Map<String, Object> map) {
        if (map.containsKey("android_disable_referrer_receiver_check")
                && (Boolean) map.get("android_disable_referrer_receiver_check")) {
            return;
        }
        Context ctx = PPCore.getInstance().getCtx();
        ComponentName receiverName = new ComponentName(ctx, ReferrerReceiver.class);
        try {
            if (!ctx.getPackageManager().getReceiverInfo(receiverName, 0).exported) {
                throw new RuntimeException(ReferrerReceiver.class.getName()
                        + " doesn't have android:exported attribute or android:exported = false");
            }
        } catch (PackageManager.NameNotFoundException e) {
            PPLog.e("Install Referrer Receiver check : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts from the current config and overrides only the keys present. App id, key, secret,
     * server and adult flag feed a new `PPConfig`, while most optional settings are written into
     * the existing `OptionalConfig` object. The method also fills store ids and external-session
     * data, shows a server toast, logs a build tag and triggers `sendReferrer`.
     */
    public void setPropertiesToCore(Map<String, Object> map) {
        PPConfig config = PPCore.getInstance().getConfig();
        long appId = config.appId;
        String appKey = config.appKey;
        String appSecret = config.appSecret;
        PPConfig.ApiServer targetServer = config.targetServer;
        boolean adultAuthRequired = config.adultAuthRequired;
        // "app_id" must arrive as an `Integer`, which JSON integers within int range become; a
        // `Long` value would throw `ClassCastException`. For example, {"app_id":12345} becomes the
        // long 12345.
        long newAppId = map.containsKey("app_id") ? ((Integer) map.get("app_id")).intValue() : appId;
        String newAppKey = map.containsKey("app_key") ? (String) map.get("app_key") : appKey;
        String newAppSecret = map.containsKey("app_secret") ? (String) map.get("app_secret") : appSecret;
        if (map.containsKey("target_server")) {
            targetServer = (PPConfig.ApiServer) map.get("target_server");
        }
        // The `Boolean` casts here and below assume `checkEnumProperties` leaves JSON booleans as
        // `Boolean`. A quoted "true" would fail the cast.
        boolean newAdultAuthRequired = map.containsKey("require_age_verification")
                ? ((Boolean) map.get("require_age_verification")).booleanValue() : adultAuthRequired;
        // This is the same object the current config holds, so the writes below take effect on the
        // live config even before `setConfig` runs.
        PPConfig.OptionalConfig optionalConfig = config.optionalConfig;
        if (map.containsKey("log_level")) {
            optionalConfig.logLevel = (LogLevel) map.get("log_level");
        }
        if (map.containsKey("android_screen_orientation")) {
            optionalConfig.screenOrientation = (PPConfig.ScreenOrientation) map.get("android_screen_orientation");
        }
        if (map.containsKey("allow_vm")) {
            optionalConfig.allowVm = (Boolean) map.get("allow_vm");
        }
        if (map.containsKey("share_udid")) {
            optionalConfig.shareUdid = (Boolean) map.get("share_udid");
        }
        if (map.containsKey("is_dsa")) {
            optionalConfig.isDsa = (Boolean) map.get("is_dsa");
        }
        if (map.containsKey("use_analytics")) {
            optionalConfig.useAnalytics = (Boolean) map.get("use_analytics");
        }
        if (map.containsKey("use_imei")) {
            optionalConfig.useImei = (Boolean) map.get("use_imei");
        }
        // The CS board orientation follows the screen orientation only when
        // "android_screen_orientation" appears in this same call without
        // "android_csboard_orientation". Setting the screen orientation in a later call leaves the
        // board unchanged.
        if (map.containsKey("android_csboard_orientation")) {
            optionalConfig.csboardOrientation = (PPConfig.ScreenOrientation) map.get("android_csboard_orientation");
        } else if (map.containsKey("android_screen_orientation")) {
            optionalConfig.csboardOrientation = optionalConfig.screenOrientation;
        }
        if (map.containsKey("android_server_client_id")) {
            optionalConfig.serverclientid = (String) map.get("android_server_client_id");
        }
        if (map.containsKey("android_target_market")) {
            optionalConfig.pg = (PPConfig.PG) map.get("android_target_market");
        }
        // Store ids are written into `purchaseInitMap`, which `initializePurchase` can later
        // replace entirely.
        if (map.containsKey("android_tstore_application_id")) {
            purchaseInitMap.put("android_tstore_application_id", map.get("android_tstore_application_id"));
        }
        if (map.containsKey("android_onestore_application_id")) {
            purchaseInitMap.put("android_onestore_application_id", map.get("android_onestore_application_id"));
        }
        // A session id set here makes later `_login` calls go down the `autoLoginExternal` path.
        if (map.containsKey("external_platform_session_id")) {
            PPCore.getInstance().setExternalSessionId((String) map.get("external_platform_session_id"));
        }
        if (map.containsKey("external_platform_code")) {
            PPCore.getInstance().setExternalPlatformCode((PlatformCode) map.get("external_platform_code"));
        }
        if (map.containsKey("external_access_token")) {
            PPCore.getInstance().setExternalAccessToken((String) map.get("external_access_token"));
        }
        if (map.containsKey("external_nickname")) {
            PPCore.getInstance().setExternalNickName((String) map.get("external_nickname"));
        }
        if (map.containsKey("external_profile_img_url")) {
            PPCore.getInstance().setExternalProfileImgUrl((String) map.get("external_profile_img_url"));
        }
        if (map.containsKey("request_timeout")) {
            PPCore.setRequestTimeout((Integer) map.get("request_timeout"));
        }
        if (map.containsKey("display_sdk_version")) {
            UIHelper.displaySDKVersion((Boolean) map.get("display_sdk_version"));
        }
        if (map.containsKey("extra_session_info")) {
            PPCore.getInstance().setSessionExtraString((String) map.get("extra_session_info"));
        }
        if (map.containsKey("android_check_crack_tools")) {
            optionalConfig.checkCrackTools = (Boolean) map.get("android_check_crack_tools");
        }
        if (map.containsKey("use_retry_unfinished_purchase_onlogin")) {
            optionalConfig.useRetryUnfinishedPurchaseOnlogin = (Boolean) map.get("use_retry_unfinished_purchase_onlogin");
        }
        if (map.containsKey("enable_camera_gallery_profile")) {
            enableCameraGalleryProfile = (Boolean) map.get("enable_camera_gallery_profile");
        }
        if (map.containsKey("develop_env_server_host")) {
            optionalConfig.developEnvServerHost = (String) map.get("develop_env_server_host");
        }
        if (map.containsKey("develop_env_server_port")) {
            optionalConfig.developEnvServerPort = (Integer) map.get("develop_env_server_port");
        }
        if (map.containsKey("develop_env_server_urlprefix")) {
            optionalConfig.developEnvUrlPrefix = (String) map.get("develop_env_server_urlprefix");
        }
        // Built with the overridden values. Keys that were absent keep the previous config's
        // values.
        PPConfig newConfig = new PPConfig(newAppId, newAppKey, newAppSecret, targetServer, newAdultAuthRequired, optionalConfig);
        PPCore.getInstance().setConfig(newConfig);
        final PPConfig.ApiServer targetServerTemp = targetServer;
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, a QA target shows "pplus QA environment" 300 ms later. `REAL` and
                // `REAL_GLOBAL` show nothing.
                if (targetServerTemp != PPConfig.ApiServer.REAL && targetServerTemp != PPConfig.ApiServer.REAL_GLOBAL) {
                    Toast.makeText(PPCore.getInstance().getCtx(),
                            "pplus " + String.valueOf(targetServerTemp) + " environment", Toast.LENGTH_LONG).show();
                }
            }
        }, 300L);
        // Builds a compact tag: "135A" + SDK version without spaces or dots + server name + log
        // level + "ED". A version "1.8 240605" on QA contributes "18240605QA".
        Log.d("pplus",
                "135A" + UIHelper.getSDKVersion().replace(" ", "").replace(".", "") + targetServer.name()
                + optionalConfig.logLevel + "ED");
        // Runs on every `setProperties`, but `sendReferrer` acts only until a successful send has
        // been recorded.
        sendReferrer();
    }

    // send the install referrer once, on the first launch after install
    private void sendReferrer() {
        final Context ctx = PPCore.getInstance().getCtx();
        String usedState = ctx.getSharedPreferences(REFPREFKEY, Context.MODE_PRIVATE)
                .getString(ISUSEDKEY, "app_is_not_used");
        PPLog.e("[installReferrer] " + usedState);
        if ("app_is_not_used".equals(usedState)) {
            PPLog.e("[InstallReferrer] \uc124\uce58\ud6c4 \ucd5c\ucd08\uc811\uadfc \uc785\ub2c8\ub2e4.");
            final ApiCallbackAdapter<String> callbackAdapter = new ApiCallbackAdapter<String>() {
                @Override
                public void onError(Throwable e) {
                    PPLog.e("saving install referrer failed", e);
                }

                @Override
                public void onSuccess(String result) {
                    PPLog.d("saving install referrer success: " + result);
                    SharedPreferences.Editor editor = ctx.getSharedPreferences(REFPREFKEY, Context.MODE_PRIVATE).edit();
                    editor.putString(ISUSEDKEY, "app_is_used");
                    editor.commit();
                }
            };
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return getAdvertisingID();
                }

                @Override
                protected void onPostExecute(String adid) {
                    getReferrer(ctx, callbackAdapter, adid);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PPLog.e("[InstallReferrer] \uc124\uce58\ud6c4 \ucd5c\ucd08\uc811\uadfc\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
        }
    }

    /**
     * Install Referrer response codes: 0 is OK, 1 means the service is unavailable, and 2 means
     * the feature is not supported. Other codes are ignored silently. The connection is ended
     * after any setup result, and exceptions from the library are swallowed.
     */
    private void getReferrer(Context ctx, final ApiCallbackAdapter<String> apiCallbackAdapter, final String adid) {
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(ctx).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode != 0) {
                        if (responseCode != 1) {
                            if (responseCode == 2) {
                                PPLog.e("API not available on the current Play Store app");
                            }
                        } else {
                            PPLog.e("Connection could not be established");
                        }
                    } else {
                        try {
                            ReferrerDetails details = referrerClient.getInstallReferrer();
                            String referrer = details.getInstallReferrer().toString();
                            // Both timestamps are in seconds, sent as decimal strings.
                            String installBegin = String.valueOf(details.getInstallBeginTimestampSeconds());
                            String referrerClick = String.valueOf(details.getReferrerClickTimestampSeconds());
                            PPLog.e("[InstallReferrer] Adid : " + adid);
                            PPLog.e("[InstallReferrer] GetInstallReferrer : " + referrer);
                            PPLog.e("[InstallReferrer] GetReferrerClickTime : "
                                    + String.valueOf(details.getReferrerClickTimestampSeconds()));
                            PPLog.e("[InstallReferrer] GetBeginInstallReferrer : " + installBegin);
                            PPCore.getInstance().sendReferrer(adid, referrer, referrerClick, installBegin, apiCallbackAdapter);
                        } catch (Exception e) {
                            PPLog.e("Get Install referrer result Exception");
                        }
                    }
                    // Runs after either branch, so the client is released whether or not the
                    // referrer was read.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    PPLog.e("onInstallReferrerServiceDisconnected");
                }
            });
        } catch (Exception e) {
            // install referrer library unavailable; nothing to send
        }
    }

    /**
     * Builds a top-of-screen toast from `pp_noti_welcome`, with side and top padding from
     * dimension resources. On non-`REAL` servers the text gets a "[SERVER, appId] " prefix; for
     * example, QA with app id 12 gives "[QA, 12] " before the message. With an image URL, the
     * toast is shown from `onLoad`, after the downloaded bitmap replaces the resource icon.
     */
    public void showToast(ExtendedToastInfo info) {
        Context ctx = PPCore.getInstance().getCtx();
        View view = LayoutInflater.from(ctx).inflate(R.layout.pp_noti_welcome, null);
        TextView textView = (TextView) view.findViewById(R.id.pp_noti_welcome_text);
        PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
        if (targetServer != PPConfig.ApiServer.REAL && targetServer != PPConfig.ApiServer.REAL_GLOBAL) {
            textView.setText("[" + targetServer.name() + ", " + PPCore.getInstance().getConfig().appId + "] " + info.msg);
        } else {
            textView.setText(info.msg);
        }
        final ImageView profile = (ImageView) view.findViewById(R.id.pp_noti_welcome_img);
        profile.setImageDrawable(ctx.getResources().getDrawable(info.imgRes));
        final Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int sidePadding = PPCore.getInstance().getCtx().getResources()
                .getDimensionPixelSize(R.dimen.pp_noti_side_padding);
        layout.setPadding(sidePadding,
                PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_top_padding),
                sidePadding, 0);
        toast.setView(layout);
        if (info.imgUrl != null) {
            ImageGetter.getImage(new ImageCallbackAdapter() {
                @Override
                public void onLoad(Bitmap bitmap) {
                    profile.setImageBitmap(bitmap);
                    toast.show();
                }
            }, info.imgUrl, true);
        } else {
            toast.show();
        }
    }


    /**
     * Connect 이벤트 콜백 설정 및 Connect페이지 오픈
     * @param act 호출할 Activity
     * @param snsType 원하는 SNS
     * @param completion 성공, 실패 콜백 함수
     */
    @Override
    public void connect(final Activity act, String snsType, final PPCallback completion){
        if (CallbackManager.inUse(CallbackManager.SNS_OAUTH)) {
            return;
        }

        CallbackManager.put(CallbackManager.SNS_OAUTH, completion);
        Intent intent = new Intent(act, Connect.class);
        intent.putExtra("SNS_PROVIDER", snsType);
        act.startActivity(intent);
    }

    /**
     * Open LoginWithSNS page
     *
     * @param act    Activity opening LoginWithSNS page
     * @param snsType sns provider
     */
    @Override
    public void loginBySNS(final Activity act, final String snsType, final PPCallback completion) {

        if (CallbackManager.inUse(CallbackManager.SNS_OAUTH)) {
            return;
        }

        CallbackManager.put(CallbackManager.SNS_OAUTH, completion);
        Intent intent = new Intent(act, PPSnsOAuth.class);
        intent.putExtra("SNS_PROVIDER", snsType);
        intent.putExtra("SNS_ACTION", "register");
        act.startActivity(intent);

    }


    /**
     * Only "google" requires `GET_ACCOUNTS`. A missing permission reports code 900 straight to
     * `completion`, before the slot is claimed. Other providers behave exactly like `loginBySNS`.
     */
    @Override
    public void loginBySNS_share(final Activity act, final String snsType, final PPCallback completion) {

        if ("google".equals(snsType)) {
            if (hasPermission(act, "android.permission.GET_ACCOUNTS") == false) {
                final String error = JSONManager.composeDelegateMsg(900,
                        Util.newMap("permission",
                                "android.permission.GET_ACCOUNTS"));

                completion.onError(error);
                return;
            }
        }
        if (CallbackManager.inUse(CallbackManager.SNS_OAUTH)) {
            return;
        }

        CallbackManager.put(CallbackManager.SNS_OAUTH, completion);
        Intent intent = new Intent(act, PPSnsOAuth.class);
        intent.putExtra("SNS_PROVIDER", snsType);
        intent.putExtra("SNS_ACTION", "register");
        act.startActivity(intent);

    }

    /**
     * Stores the provider and token first; `loginByMemberChoice` and `isAvailableGuestLogin` read
     * them later. Agreement flags are captured, and a call event is logged under `thread_name`. On
     * success the success event is logged before the callback, and post-login processing runs even
     * when `completion` is null.
     */
    @Override
    public void loginBySNS(final Activity act, final String snsType, String snsAccessToken, final PPCallback completion) {

        PPLog.d("pplus_login", "loginBySNS with access token! provider:"+snsType);

        Utility.setSnsOAuthProvider("snsOAuthProvider",snsType);//set Sns OAuth Provider info
        Utility.setSnsOAuthProvider("snsOAuthProviderAccessToken",snsAccessToken);//set Sns OAuth AccessToken info

        boolean TermsAgreement = Utility.isAgreeMobileServiceEula();
        boolean privacyAgreement = Utility.isAgreePrivacyEula();
        boolean advertiseAgreement = Utility.isAdvertiseTerm();
        boolean advertiseAgreement_night = Utility.isAdvertiseNightTerm();

        //set threadname
        final long c_time = System.currentTimeMillis();
        final String thread_name = Long.toString(c_time);

        PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_call_sns", thread_name, "GoogleMarket");

        PPCore.getInstance().loginWithSNS(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "registerWithSNS api call success!");

                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_sns", thread_name, "GoogleMarket");
                if (completion != null) {
                    String SuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                    completion.onSuccess(SuccessMsg);
                }

                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail!");
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_sns", thread_name, "GoogleMarket");
                if (completion != null) {
                    String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(errorMsg);
                }
            }
        }, UIHelper.getSDKVersion(), snsType, snsAccessToken, TermsAgreement, privacyAgreement, advertiseAgreement, advertiseAgreement_night, thread_name);




    }

    @Override
    public void loginByAccessToken(final String accessToken, final PPCallback completion) {
        PPCore.getInstance().loginByAccessToken(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "loginByAccessToken api call success!");
                if (completion != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                    completion.onSuccess(resultJsonStr);
                }
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "loginByAccessToken api call fail!");
                if (completion != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(resultJsonStr);
                }
            }
        }, UIHelper.getSDKVersion(), accessToken);
    }

    /**
     * The stored access token is removed before the slot check, so it is cleared even when another
     * logout is pending and this call returns early. On success, local push cleanup runs before
     * `invokeOnLogout`.
     */
    @Override
    public void logoutWithSNS(Activity act, final PPCallback completion){

        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");
        if (CallbackManager.inUse(CallbackManager.LOGOUT)) {
            return;
        }

        CallbackManager.put(CallbackManager.LOGOUT, completion);
        PPCore.getInstance().logoutWithSNS(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnLogoutFail(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                logoutProcessing();
                JSONManager.invokeOnLogout();
            }
        });





    }

    /**
     * Connect log out
     * provider session을 disconnect 시키고 Connect 관련 캐시를 모두 삭제한다.
     *
     */
    @Override
    public void logoutWithConnect(String snsType) {

        final Context fContext = PPCore.getInstance().getCtx();
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    PPLog.e("logoutWithConnect is failed!! Exception occured");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                PPLog.e("Provider session is disconnected");

                PPLog.e("clear connect cache");
                SharedPreferences connectSharedPref2 = fContext.getSharedPreferences("connect", Context.MODE_PRIVATE);
                SharedPreferences.Editor connectSharedPrefEditor2 = connectSharedPref2.edit();
                connectSharedPrefEditor2.clear();
                connectSharedPrefEditor2.commit();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 구글 플레이 스토어 로그아웃
     * 로그아웃이 완료된 후 게임플레이 로그인 화면으로 전환된다.
     *
     * @param activity
     */
    @Override
    public void logoutWithGooglePlay(Activity activity, PPCallback completion) {
        // Token removal and local push cleanup happen before the slot check, so they run even if
        // another logout is pending. On success, `invokeOnLogout` runs first, then `GamePlayLogin`
        // opens in logout mode from `activity`.
        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");
        logoutProcessing();

        if (CallbackManager.inUse(CallbackManager.LOGOUT)) {
            return;
        }

        final Activity FACTIVITY = activity;
        CallbackManager.put(CallbackManager.LOGOUT, completion);

        PPCore.getInstance().logoutWithGooglePlay(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnLogoutFail(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                JSONManager.invokeOnLogout();

                //게임플레이 로그인 화면 started
                Intent loginIntent = new Intent(FACTIVITY, GamePlayLogin.class);
                loginIntent.putExtra("loginout", "logout");
                FACTIVITY.startActivity(loginIntent);

            }
        });
    }

    /**
     * @return
     * @see <p>유저정보 삭제 </p>
     */
    @Override
    public boolean userInfoClear() {
        try {
            PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO",null);
            PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
            PPDataCacheManager.clear();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 회원탈퇴하기.
     * @param callback
     */
    @Override
    public void unregisterBySNS(final PPCallback callback){//회원탈퇴

        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

        PPCore.getInstance().unregisterBySNS(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                if(callback != null){
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(resultJsonStr);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if(callback != null){
                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, (result)?"true" : "false");
                    callback.onSuccess(resultJsonStr);
                }
            }
        });
    }

    /**
     * 회원 revoke 하기.
     * @param callback
     */
    @Override
    public void revokeBySNS(final PPCallback callback){

        PPCore.getInstance().revokeBySNS(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(resultJsonStr);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, (result) ? "true" : "false");
                    callback.onSuccess(resultJsonStr);
                }
            }
        });
    }

    /**
     * Listens for `com.android.vending.billing.PURCHASES_UPDATED` on `act`. Each broadcast retries
     * unfinished purchases, reporting to `completion`. Assigning `mReceiver` drops the reference
     * to any receiver registered earlier.
     */
    @Override
    public void registerpromotion(Activity act, PPCallback completion){
        PPLog.e("[프로모션] NEON_SDK: Call registerpromotion, API is called");
        PPLog.e("[프로모션] Call registerpromotion, API is called");
        final PPCallback callback = completion;
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PPLog.e("[프로모션] PURCHASES_UPDATED BroadcastReceiver onReceive");
                PPLog.e("[프로모션] retryUnfinishedPurchase is satrted");
                retryUnfinishedPurchase(callback);
            }
        };
        PPLog.e("[프로모션] registerReceiver is started");
        act.registerReceiver(mReceiver, filter);
    }
    /**
     * Holds the receiver from the latest `registerpromotion` call; it is null until then.
     * `unregisterpromotion` can only remove this one.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Must be called on the same `Context` that registered the receiver. Otherwise, or with a null
     * receiver, the exception is caught and logged, and nothing else happens.
     */
    @Override
    public void unregisterpromotion(Activity act){

        PPLog.e("[프로모션] unregisterpromotion API is called");
        try{
            act.unregisterReceiver(mReceiver);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            PPLog.e("[프로모션] unregisterpromotion is failed (wrong mReceiver)");
        }catch(Exception e){
            e.printStackTrace();
            PPLog.e("[프로모션] unregisterpromotion is failed (unknown)");
        }
    }



    /**
     * 현재 로그인 된 회원의 프로필 화면을 호출합니다.
     * @param act
     * @param profileType
     * @param completion
     */

    @Override
    public void openProfile(Context act, final String profileType, final PPCallback completion) {
        if (PPCore.getInstance().isLoggedIn() == false) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return;
        }

        if (CallbackManager.inUse(CallbackManager.OPEN_PROFILE)) {
            return;
        }

        UIHelper.openProfile(act, profileType, completion);

    }

    /**
     * 회원에 설정되어있는 지정된 프로필 정보를 리턴합니다.
     * @param profileKey
     * @param completion
     */

    @Override
    public void getProfile(String profileKey, final PPCallback completion) {

        if(TextUtils.isEmpty(profileKey)) {
            throw new IllegalArgumentException("profileType must required.");
        }
        Utility.getProfile(profileKey, completion);

    }

    /**
     * True only while no provider is stored. Guest logins store "guest", so this returns false
     * after any successful guest login until the provider entry is removed.
     */
    @Override
    public boolean isAvailableGuestLogin() {
        String snsOAuthProvider = Utility.getSnsOAuthProvider("snsOAuthProvider");
        if( snsOAuthProvider == null) return true;
        return false;
    }

    /**
     * 게임플레이팝업 설정 메서드
     * */
    @Override
    public void SetGamePlayPopup(boolean pop) {

        SharedPreferences GamePlayPopupPref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor GamePlayPopupPrefEditor = GamePlayPopupPref.edit();

        if(!pop){

            GamePlayPopupPrefEditor.putBoolean("googleplay_huddle", false);
            GamePlayPopupPrefEditor.commit();
            Log.d("googleplay_huddle", "google-play huddle : false");

        }

        if(pop){

            GamePlayPopupPrefEditor.putBoolean("googleplay_huddle", true);
            GamePlayPopupPrefEditor.commit();
            Log.d("googleplay_huddle", "google-play huddle : true");

        }

    }


    /**
     * 해당 멤버가 구회원인지 여부를 확인합니다.
     */
    @Override
    public void checkOldMember(String pmangId, String pmanfPw, final PPCallback callback) {
        PPCore.getInstance().checkOldMember(new ApiCallbackAdapter<String>() {
            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "checkOldMember api call fail!");
                if (callback != null) {
                    String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(errorMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                PPLog.d("pplus_login", "checkOldMember api call success!");
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        },pmangId, pmanfPw);
    }

    /**
     * Marks the device as used locally before logging in, so a later `_login` skips the server
     * device lookup. The guest login gets a fresh `thread_name`.
     */
    @Override
    public void loginByGlobalGuest(final Activity activity, final PPCallback callback) {

        // set device_used
        Utility.setDeviceUsed(true);
        //set threadname
        final long c_time = System.currentTimeMillis();
        final String thread_name = Long.toString(c_time);

        loginByGuest_share(thread_name, activity, callback);

    }


    // 게임 플레이 ID 로그인 실패 시 게스트 로그인(loginByGuest_share)으로 재시도
    @Override
    public void loginByGamePlayIdGuest(final Activity activity, final PPCallback callback) {

        // set device_used
        Utility.setDeviceUsed(true);
        //set threadname
        final long c_time = System.currentTimeMillis();
        final String thread_name = Long.toString(c_time);


        loginByGamePlayId(thread_name, activity, new PPCallback() {
            @Override
            public void onError(String errorMsg) {

                Log.d(getClass().getSimpleName(), "Login failed. :" + errorMsg);

                send_latency(errorMsg);

                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_share", thread_name, "GoogleMarket");

                loginByGuest_share(thread_name, activity, callback);

            }

            @Override
            public void onSuccess(String stringResult) {
                Log.d(getClass().getSimpleName(), "Login success check. :" + stringResult);

                //send latency
                send_latency(stringResult);

                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_share", thread_name, "GoogleMarket");

                callback.onSuccess(stringResult);

            }
        });
    }

    /**
     * Returns the cached login info immediately (null when none is stored) and starts
     * `LoginAsyncTask` on the thread pool with the activity and callback. The fresh result arrives
     * later through that callback.
     */
    @Override
    public String loginByGamePlayIdGuestCache(Activity activity, final PPCallback callback){

        String cache_data = PPDataCacheManager.getString("KEY_SHARED_LOGIN_INFO",null);

        LoginAsyncTask mLogintask = new LoginAsyncTask();
        mLogintask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{Util.newMap("activity", activity, "callback", callback)});

        return cache_data;
    }




    // 게임 플레이 ID로 로그인
    @Override
    public void loginByGamePlayId(String thread_name, final Activity activity, final PPCallback callback) {

        if (CallbackManager.inUse(CallbackManager.LOGIN)) {
            return;
        }
        CallbackManager.put(CallbackManager.LOGIN, callback);

        Intent intent = new Intent(activity, GamePlayLogin.class);
        intent.putExtra("loginout", "login");
        intent.putExtra("thread_name", thread_name);
        activity.startActivity(intent);

    }

    // 로그인 성공 후 처리 (FCM 등록, 미완료 결제 재시도, 초대 referrer 전송)
    @Override
    public void loginPostProcessWithGlobal() {
        PPLog.d("pplus_login", "loginPostProcessWithGlobal called!");
        PPFCMRegister.startFCMRegister(PPBase.getAppContext());
        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
            getInstanceIfValid().retryUnfinishedPurchase(null);
        }
        invitationReferrer();

    }

    /**
     * Resets both push-allow flags to true, then unsubscribes from every topic stored under
     * "pp_sub_topic" as a JSON string array. For example, ["a","b"] unsubscribes "a" and "b". An
     * empty value skips the unsubscribe. The stored topic list itself is left as it is.
     */
    public static void logoutProcessing(){
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);
        String pushTopic = PPDataCacheManager.getString("pp_sub_topic", "");

        if(!pushTopic.isEmpty()) {
            String[] topics = PPGsonManager.getInstance().fromJson(pushTopic, String[].class);
            HashSet<String> topicList = new HashSet<String>(Arrays.asList(topics));
            PPPushRemote.Factory.getInstance().unsubscribeFromTopicWithHashSet(topicList);
        }
    }

    @Override
    public void setpushgroup(final PPCallback completion, String locale, String pushGroup){

        PPCore.getInstance().setpushgroup(new ApiCallbackAdapter<String>(){

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "Set_push_group api call fail!");
                if(completion != null){
                    String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(errorMsg);
                }
            }

            @Override
            public void onSuccess(String stringResult) {
                PPLog.d("pplus_login", "Set_push_group api call success");
                if(completion != null){
                    completion.onSuccess(stringResult);
                    // The cached login info is removed only on success with a non-null
                    // `completion`, after the callback has run.
                    PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
                }
            }}
        ,PPCore.getInstance().getAccessToken(),locale,pushGroup);

    }

    /**
     * Success forwards the server `JSONObject` as plain text. Errors are wrapped by
     * `composeDelegateMsg`.
     */
    @Override
    public void getpushgroup(final PPCallback completion){

        PPCore.getInstance().getpushgroup(new ApiCallbackAdapter<JSONObject>(){


            @Override
            public void onSuccess(JSONObject stringResult) {
                PPLog.d("pplus_login", "Get_push_group api call success");
                if(completion != null){
                    completion.onSuccess(stringResult.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "Get_push_group api call fail!");
                if(completion != null){
                    String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(errorMsg);
                }
            }

        },PPCore.getInstance().getAccessToken());

    }

    /**
     * Returns "" when `getAdid` throws; otherwise it returns whatever the core gives.
     * `sendReferrer` calls this on a pool thread.
     */
    public String getAdvertisingID()
    {
        String advertisingID = "";
        try{
            advertisingID = PPCore.getInstance().getAdid();//get AdvertisingID
        }
        catch (Exception e) {PPLog.d("pplus","getAdvertisingID exception:" + e.getMessage());}

        return advertisingID;
    }


    private boolean hasPermission(Activity activity, String per) {
        // Only checks the permission and never requests it, so callers must obtain runtime
        // permissions beforehand.
        int checkPermission = activity.checkCallingOrSelfPermission(per);
        if (checkPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    //-------------------------------------------
    // BEGIN        send invitation               
    //-------------------------------------------
    @Override
    public void sendInvitation(final Activity act, final String packageName, final String referrer, final String msg, final boolean enforce, final PPCallback completion) {
        if (hasPermission(act, "android.permission.READ_CONTACTS") == false) {
            completion.onError(JSONManager.composeDelegateMsg(900, null));
            return;
        }
        if (CallbackManager.inUse(CallbackManager.SEND_INVITATION)) {
            return;
        }
        CallbackManager.put(CallbackManager.SEND_INVITATION, completion);
        Utility.sendInvitation(act, packageName, referrer, msg, enforce);
    }

    /**
     * Mutates the live optional config in place. The CS board orientation is not touched, unlike
     * the `setProperties` fallback.
     */
    public void changeOrientation(PPConfig.ScreenOrientation orientationType){
        PPCore.getInstance().getConfig().optionalConfig.screenOrientation = orientationType;
    }
    //-------------------------------------------
    // END          send invitation               
    //-------------------------------------------

    //-------------------------------------------
    // BEGIN        share invitation               
    //-------------------------------------------
    @Override
    public void shareInvitation(Activity act, boolean enforce, PPCallback callback) {
        if (CallbackManager.inUse(CallbackManager.SHARE_INVITATION)) {
            return;
        }
        CallbackManager.put(CallbackManager.SHARE_INVITATION, callback);
        Utility.shareInvitation(act, enforce);
    }
    //-------------------------------------------
    // END          share invitation
    //-------------------------------------------

    //-------------------------------------------
    // BEGIN        sendSMS
    //-------------------------------------------
    @Override
    public boolean checkSMSEnable(Activity act) {
        // Returns false without `READ_PHONE_STATE`, before `Utility` is consulted.
        if (hasPermission(act, "android.permission.READ_PHONE_STATE") == false) {
            return false;
        }
        return Utility.checkSMSEnabled(act);
    }
    //-------------------------------------------
    // END          sendSMS               
    //-------------------------------------------

    @Override
    public int checkNetworkStatus() {
        return Utility.checkNetworkStatus();
    }

    //-------------------------------------------------------
    // BEGIN        local push              
    //-------------------------------------------------------

    /**
     * Alarm 등록
     * alarmID : alarm identifier
     * time : delay time to go alarm
     * message : alarm message
     */
    @Override
    public void registerAlarm(int alarmID, long time, String message){

        // A null core makes the call a no-op. `time` is passed through as the alarm delay.
        PPCore core = PPCore.getInstance();
        if(core == null) {
            return;
        }

        PPPushLocal.Factory.getInstance().registerAlarm(core.getCtx(), alarmID, time, message);
    }

    /**
     * Alarm 삭제
     * alarmID : 이전에 등록했던 alarm identifier
     */
    @Override
    public void cancelAlarm(int alarmID){

        PPCore core = PPCore.getInstance();
        if(core == null) {
            return;
        }

        PPPushLocal.Factory.getInstance().cancelAlarm(core.getCtx(), alarmID);
    }


    @Override
    public boolean checkScheduleExactAlarms(Context act){
        return PPPushLocal.Factory.getInstance().checkScheduleExactAlarms(act);
    }

    @Override
    public void requestScheduleExactAlarm(Activity act){
        PPPushLocal.Factory.getInstance().requestScheduleExactAlarm(act);
    }

    //-------------------------------------------------------
    // END          local push              
    //-------------------------------------------------------

    //-------------------------------------------------------
    // BEGIN        remote push              
    //-------------------------------------------------------

    @Override
    public void setPushAllow(boolean allow){
        // FCM
        PPLog.d("setPushAllow "+Boolean.toString(allow));
        // The local flag and the "AOS_AD" topic change before the server call. A server failure is
        // only logged, so local and server state can differ afterwards. `setAdvertisePolicy`
        // toggles the same topic.
        Utility.savePushAllow(allow);

        if(!allow){
            PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
        } else {
            PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
        }
        
        // API
        PPCore.getInstance().setPushAllow(new ApiCallbackAdapter<String>() {
            @Override
            public void onSuccess(String result) {}

            @Override
            public void onError(Throwable e) {
                PPLog.e("setAllow request failed"+e.toString());
                return;
            }
        }, allow);
    }

    @Override
    public boolean isPushAllow(){
        return Utility.isPushAllow();
    }

    @Override
    public void setLocalPushAllow(boolean allow){
        // Stored locally only; no server call or topic change is made.
        PPLog.d("setLocalPushAllow "+ Boolean.toString(allow));
        Utility.saveLocalPushAllow(allow);
    }

    @Override
    public boolean isLocalPushAllow(){
        return Utility.isLocalPushAllow();
    }
    //-------------------------------------------------------
    // END          remote push              
    //-------------------------------------------------------

    /**
     * 회원 프로필 정보를 모두 리턴합니다.
     * @param completion
     */
    @Override
    public void getProfileAll(final PPCallback completion) {
        Utility.getProfileAll(completion);
    }

    /**
     * 게임플레이 > 차단 친구 목록
     *
     * @param ctx
     */
    @Override
    public void openFriendBlock(Context ctx) {
        UIHelper.openFriendBlock(ctx);
    }

    /*
     * 약관 보기 호출
     */
    @Override
    public void openTermsAndPolicy(Activity act) {
        // Orientation is reset before opening the terms screen.
        UIHelper.resetScreenOrientation();
        act.startActivity(new Intent(act, PPTermsAndPolicy.class));
    }

    /*
     * 통합멤버십 가입하기
     */
    @Override
    public void openMergeToPmangID(final Activity activity) {
        // Requires a logged-in anonymous member. Nobody logged in reports `API_ERR_CONDITION`
        // through `invokeOnLoginFail`, and a non-anonymous member gets an alert. Otherwise it
        // fetches `AuthInfo` and opens `PPMemberMerge` with it.
        if(!PPCore.getInstance().isLoggedIn()){
            JSONManager.invokeOnLoginFail(new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, ""));
            return;
        }

        if(PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N){
            // 이미 로그인 중일때

            UIHelper.showAlertDialogInvokeLoginFail(activity,
                    new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, ""),
                    activity.getString(R.string.pp_pmang_error_msg_already_pmang_loggedin));
            return;
        }
        PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnLoginFail(e);
            }

            @Override
            public void onSuccess(AuthInfo result) {
                Intent intent = new Intent(activity, PPMemberMerge.class);
                intent.putExtra("merge_auth_info", result);
                intent.putExtra("PREV_ACTIVITY", "apicall");
                activity.startActivity(intent);
            }
        });
    }


    /*
     * 디바이스의 연락처를 추출한다.
     */
    @Override
    public void checkDeviceContacts(Activity act) {
        CheckDeviceContacts.run(act);
    }


    /**
     * 회원정보 보기 화면 호출 (state: custom)
     *
     * @param activity
     */
    @Override
    public void openMemberApprove(Activity activity) {
        Intent i = new Intent(activity, PPMemberApprove.class);
        // The "custom" state extra tells `PPMemberApprove` this was opened by API call, not from
        // the login flow.
        i.putExtra("state", "custom");
        activity.startActivity(i);
    }

    /**
     * Logout
     *
     * @param completion called completion when logout is success
     */
    @Override
    public void logout(final PPCallback completion) {
        Utility.logout(completion);
    }

    /**
     * get udid / imei / phone
     *
     * @param key
     * @return udid / imei / phone
     */
    @Override
    public String getInfoFromDevice(String key) {

        if(TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("itemKey must required.");
        }

        if(key.equalsIgnoreCase("udid")) {
            return PPCore.getInstance().getUdid();
        } else if(key.equalsIgnoreCase("imei")){
            return PPCore.getInstance().getTelephonyDeviceId();
        } else if(key.equalsIgnoreCase("phone")){
            return PPCore.getInstance().getPhoneNumber();
        } else {
            return null;
        }
    }

    /**
     * timezoneOffset 얻기
     * @return String timezoneOffset
     */
    @Override
    public String getTimeZoneOffset(){
        TimeZone tz = TimeZone.getDefault();
        PPLog.d("pplus", "[getTimeZoneOffset]"+" timezone:"+tz.getDisplayName()+",offset(in seconds):"+tz.getRawOffset()/1000+",offset(in hours):"+tz.getRawOffset()/1000/3600);
        return Long.toString(tz.getRawOffset()/1000);
    }

    /**
     * 익명 유저의 계정을 모두 삭제하기
     */
    @Override
    public void unregisterAnonymousUser(final PPCallback callback){

        Utility.unsetDeviceUsed();
        PPCore.getInstance().setUsedDevice(false);

        Utility.setAgreeAllPolicy(false);
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);

        PPCore.getInstance().unRegisterUserData(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(resultJsonStr);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                PPCore.getInstance().logout();
                if(callback != null){
                    String resultJsonStr = JSONManager.composeDelegateMsg(0, null);
                    callback.onSuccess(resultJsonStr);
                }
            }
        });
    }

    /*
     * 구매 완료 처리 (GOOGLEPLAY: transaction id / pay id, ONESTORE: pay id)
     */
    @Override
    public void finishPurchase(String transaction_id, String pay_id) {
        PPLog.w("pplus", "called finishPurchase transaction_id: "+transaction_id+", pay_id:"+pay_id);

        if(TextUtils.isEmpty(transaction_id) && TextUtils.isEmpty(pay_id)) {
            throw new IllegalArgumentException("Transaction id or payId must required.");
        }
        PPCore pp = PPCore.getInstance();
        if(pp == null) {
            PPLog.w("pplus", "PPCore is null");
            return;
        }

        PPConfig.PG pg = pp.getConfig().optionalConfig.pg;
        switch(pg){
            case GOOGLEPLAY:
                PPBillingUtil.finishPurchase(transaction_id, pay_id);
                break;
            case ONESTORE:
                Utility.removeTransaction(pay_id);
                break;
            default:
                break;
        }
    }

    /**
     * google IAB 로컬 가격 받아오기
     * INAPP_ID = ArrayListType의 String 형으로 전송해야 합니다.
     * @param InappIdArraylist String[]
     */
    @Override
    public void getPriceLocalization(final Activity act, String[] InappIdArraylist){
        getPriceLocalization(act, InappIdArraylist, 0L);
    }

    @Override
    public void getPriceLocalization(final Activity act, String[] InappIdArraylist, final long measureTime){

            // Portrait configs open the portrait activity with no transition animation. Every
            // other orientation opens the default activity. Both use `REORDER_TO_FRONT` to bring
            // an existing instance forward.
            if (PPCore.getInstance().getConfig().optionalConfig.screenOrientation == PPConfig.ScreenOrientation.PORTRAIT) {


                // The array is copied into an `ArrayList` because the string-list extra needs that
                // type, which also makes the cast below valid. A null array throws here.
                List<String> InappId = new ArrayList<String>(Arrays.asList(InappIdArraylist));

                final Intent intent = new Intent(act, PPPurchaseGoogleLocalPrice_port.class);
                intent.putExtra("INAPP_ID", (ArrayList<String>)InappId);
                intent.putExtra("measure",measureTime);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                act.startActivity(intent);

                act.overridePendingTransition(0,0);

            } else {

                List<String> InappId = new ArrayList<String>(Arrays.asList(InappIdArraylist));

                final Intent intent = new Intent(act, PPPurchaseGoogleLocalPrice.class);

                intent.putExtra("INAPP_ID", (ArrayList<String>)InappId);
                intent.putExtra("measure",measureTime);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                act.startActivity(intent);

            }

    }

    /**
     * Calls the static `setExternReferrer(Activity)` through reflection when
     * `com.brareno.sns.ExternReferrer` is on the classpath. When it is absent, `loadClass` prints
     * the stack trace, returns null, and nothing else happens.
     */
    @Override
    public void setExternReferrer(Activity act) {
        Class<?> externReferrer = loadClass("com.brareno.sns.ExternReferrer");
        if(externReferrer != null) {
            try {
                Method method = externReferrer.getMethod("setExternReferrer", Activity.class);
                if(method != null) method.invoke(null, act);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // set push policy
    @Override
    public void setAdvertisePolicy(final boolean advertiseAgreement, final boolean advertiseAgreement_night){

        setAdvertisePolicy(advertiseAgreement, advertiseAgreement_night, true);
    }

    @Override
    public void setAdvertisePolicy(final boolean advertiseAgreement, final boolean advertiseAgreement_night, final boolean toasts){

        // Both topics change immediately. Only a successful server call stores the agreement with
        // the current time in seconds and shows the optional toast. A failure leaves the topics
        // changed but the stored agreement as it was.
        if(!advertiseAgreement) PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
        else                    PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
        if(!advertiseAgreement_night) PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
        else                    PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");

        PPCore.getInstance().setAdvertisePolicy(advertiseAgreement, advertiseAgreement_night, new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                long epoch = System.currentTimeMillis()/1000;
                Utility.setAgreeAdvertise(advertiseAgreement, advertiseAgreement_night, epoch);
                if(toasts) UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), advertiseAgreement, advertiseAgreement_night);
            }
        });
    }

    /**
     * Same as the toast variant, but it always shows the toast and passes `nation_cd` for its
     * wording.
     */
    @Override
    public void setAdvertisePolicy(final boolean advertiseAgreement, final boolean advertiseAgreement_night, final String nation_cd){

        if(!advertiseAgreement) PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
        else                    PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
        if(!advertiseAgreement_night) PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
        else                    PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");

        PPCore.getInstance().setAdvertisePolicy(advertiseAgreement, advertiseAgreement_night, new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                long epoch = System.currentTimeMillis()/1000;
                Utility.setAgreeAdvertise(advertiseAgreement, advertiseAgreement_night, epoch);
                UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), advertiseAgreement, advertiseAgreement_night, nation_cd);
            }
        });
    }

    /**
     * Stores the agreement with the current time in seconds locally, with no topic change or
     * server call.
     */
    @Override
    public void setAdvertisePolicyLocal(boolean advertiseAgreement, boolean advertiseAgreement_night){
        long epoch = System.currentTimeMillis()/1000;
        Utility.setAgreeAdvertiseLocal(advertiseAgreement, advertiseAgreement_night, epoch);
    }

    @Override
    public boolean isAdvertiseTerm(){
        return Utility.isAdvertiseTerm();
    }

    @Override
    public boolean isAdvertiseNightTerm(){
        return Utility.isAdvertiseNightTerm();
    }

    /**
     * Returns null when the class is missing, after printing the stack trace.
     */
    private Class<?> loadClass(String className) {
        try {return Class.forName(className);} catch (ClassNotFoundException e) {e.printStackTrace();}
        return null;
    }

    /**
     * On success with a non-null `completion`, the connected provider and user serial are stored
     * in the "connect" preferences when both are non-empty, and the whole result is forwarded.
     * Failures are sent to the callback held in the `SNS_OAUTH` slot, not to `completion`.
     */
    @Override 
    public void connectwithcheck(final PPCallback completion){
        PPCore.getInstance().connectCheck(new ApiCallbackAdapter<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if(completion != null){
                    try{
                        PPLog.e(result.toString());
                        JsonObject memberObj = result.getAsJsonObject("member");

                        // Gson's `toString` returns JSON text, so string values keep their quotes;
                        // for example, a JSON string google becomes "\"google\"", and the quotes
                        // are stripped before saving. A missing member or key throws, is caught,
                        // and the success callback still runs.
                        String ConnectSNS = memberObj.get("connecter").toString();
                        String ConnectPMave = memberObj.get("connecter_user_srl").toString();

                        if (!ConnectSNS.isEmpty() && !ConnectPMave.isEmpty()) {
                            //Save the result in preferences.
                            SharedPreferences connectSharedPref = PPCore.getInstance().getCtx().getSharedPreferences("connect", Context.MODE_PRIVATE);
                            SharedPreferences.Editor connectSharedPrefEditor = connectSharedPref.edit();

                            connectSharedPrefEditor.putString("connecter", ConnectSNS.replace("\"",""));
                            connectSharedPrefEditor.putString("connecter_user_srl", ConnectPMave.replace("\"",""));
                            connectSharedPrefEditor.commit();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    String resultJsonStr = JSONManager.composeDelegateMsgWithValue(0, result.toString());
                    completion.onSuccess(resultJsonStr);
                }
            }

            @Override
            public void onError(Throwable e) {
                final PPCallback conversionCallback = CallbackManager.getAndRemove(CallbackManager.SNS_OAUTH);
                if(conversionCallback != null){
                    // 외부로 에러 보낼때는 json 형식으로....
                    String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    conversionCallback.onError(errorMsg);
                }
            }
        }, UIHelper.getSDKVersion());
    }

    // Save the user's connect choice
    @Override
    public void connectwithchoice(String connecter, String connecterUserSrl) {
        // save platform, connecterusersrl
        SharedPreferences connectSharedPref = PPCore.getInstance().getCtx().getSharedPreferences("connect", Context.MODE_PRIVATE);
        // Writes the same two keys that `connectwithcheck` stores, taking the values as given with
        // no quote stripping.
        SharedPreferences.Editor connectSharedPrefEditor = connectSharedPref.edit();
        connectSharedPrefEditor.putString("connecter", connecter);
        connectSharedPrefEditor.putString("connecter_user_srl", connecterUserSrl);
        connectSharedPrefEditor.commit();
    }

    @Override
    public void conflictwithcheckFirebase(String conProvider, String conSnsUid, final PPCallback completion){
        PPCore.getInstance().conflictCheckFirebase(new ApiCallbackAdapter<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                PPLog.e("pplus_login", "ConflictCheck api call success!");
                // The result object is embedded as JSON, not as a quoted string. For example,
                // {"a":1} gives {"response_code":0,"value":{"a":1}}.
                String resultJsonStr = "{\"response_code\":0,\"value\":"+result+"}";
                completion.onSuccess(resultJsonStr);
                PPLog.e(resultJsonStr);
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "ConflictCheck api call fail!");
                String resultJsonStr = JSONManager.composeDelegateMsg(e, null);
                completion.onError(resultJsonStr);
            }
        }, UIHelper.getSDKVersion(), conProvider, conSnsUid);
    }

    /**
     * `completion` is called without a null check. A cache failure produces the dedicated
     * connect-cache message, and other errors use `composeDelegateMsg`.
     */
    @Override
    public void autologinwithconnect(final Activity activity, final PPCallback completion){
        PPCore.getInstance().autoConnectWithSNS(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "autologinWithSNS api call success!");
                String SuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                completion.onSuccess(SuccessMsg);//callback
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "autologinWithSNS api call fail!");
                String errorMsg = "";
                if (e instanceof CacheFailException) {
                    errorMsg = JSONManager.ResultOnCoonectCacheFail();
                } else {
                    errorMsg = JSONManager.composeDelegateMsg(e, null);
                }
                completion.onError(errorMsg);
            }
        }, UIHelper.getSDKVersion());

    }

    /**
     * Logs a call event, then a success or failure event under the same `thread_name`. Success
     * logs before the callback and runs post-login processing afterwards. `completion` must be
     * non-null.
     */
    @Override
    public void autologinWithSNS(final Activity act, final PPCallback completion){

        final long c_time = System.currentTimeMillis();
        final String thread_name = Long.toString(c_time);

        PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_call_autosns", thread_name, "GoogleMarket");

        PPCore.getInstance().autoLoginWithSNS(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "autologinWithSNS api call success!");
                String SuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_autosns", thread_name, "GoogleMarket");
                completion.onSuccess(SuccessMsg);//callback
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "autologinWithSNS api call fail!");
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_autosns", thread_name, "GoogleMarket");
                String errorMsg = JSONManager.composeDelegateMsg(e, null);
                completion.onError(errorMsg);
            }
        }, UIHelper.getSDKVersion());

    }

    /**
     * Uses the caller's `thread_name` so its events join the caller's attempt. Success stores
     * "guest" as the provider and calls back before the success event and post-processing.
     */
    @Override
    public void loginByGuest_share(final String thread_name, final Activity act, final PPCallback completion){

        boolean TermsAgreement = Utility.isAgreeMobileServiceEula();
        boolean privacyAgreement = Utility.isAgreePrivacyEula();
        boolean advertiseAgreement = Utility.isAdvertiseTerm();
        boolean advertiseAgreement_night = Utility.isAdvertiseNightTerm();

        PPCore.getInstance().loginByGuest_share(new ApiCallbackAdapter<Member>() {

            @Override
            public void onSuccess(Member result) {

                PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share] ");
                Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());

                final String isSuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());

                completion.onSuccess(isSuccessMsg);
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_share", thread_name, "GoogleMarket");

                PPLog.e("게스트 로그인 성공 loginpostprocess with global 호출");
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share]");

                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_share", thread_name, "GoogleMarket");
                final String errorMsg = JSONManager.composeDelegateMsg(e, null);
                completion.onError(errorMsg);

            }
        }, UIHelper.getSDKVersion(), TermsAgreement, privacyAgreement, advertiseAgreement, advertiseAgreement_night ,thread_name);
    }

    /**
     * Generates its own `thread_name` and logs a call event. On success the success event precedes
     * the callback; on failure the message is built before the failure event.
     */
    @Override
    public void loginByGuest(final Activity act, final PPCallback completion){

        boolean TermsAgreement = Utility.isAgreeMobileServiceEula();
        boolean privacyAgreement = Utility.isAgreePrivacyEula();
        boolean advertiseAgreement = Utility.isAdvertiseTerm();
        boolean advertiseAgreement_night = Utility.isAdvertiseNightTerm();

        //set threadname
        final long c_time = System.currentTimeMillis();
        final String thread_name = Long.toString(c_time);

        PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_call_guest", thread_name, "GoogleMarket");

        PPCore.getInstance().loginByGuest(new ApiCallbackAdapter<Member>() {

            @Override
            public void onSuccess(Member result) {

                PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest]");
                Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());

                final String isSuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());

                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_guest", thread_name, "GoogleMarket");
                completion.onSuccess(isSuccessMsg);
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest]");
                final String errorMsg = JSONManager.composeDelegateMsg(e, null);
                PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_guest", thread_name, "GoogleMarket");
                completion.onError(errorMsg);
            }
        }, UIHelper.getSDKVersion(), TermsAgreement, privacyAgreement, advertiseAgreement, advertiseAgreement_night);

    }

    /**
     * Needs both the provider and the token stored by `loginBySNS` with a token. If either is
     * missing, for example after `logoutWithSNS` removed the token, it reports
     * `API_ERR_AUTH_SSN_PROVIDER_FAULT` without a server call.
     */
    @Override
    public void loginByMemberChoice(Activity act, Long memberSrl, final PPCallback completion){

        final String provider = Utility.getSnsOAuthProvider("snsOAuthProvider");
        final String token = Utility.getSnsOAuthProvider("snsOAuthProviderAccessToken");

        if(provider != null && token != null) {
            PPCore.getInstance().loginByMemberChoice(new ApiCallbackAdapter<Member>() {

                @Override
                public void onSuccess(Member result) {
                    PPLog.d("pplus_login", "registerWithSNS api call success! [loginByMemberChoice]");

                    final String isSuccessMsg = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());

                    completion.onSuccess(isSuccessMsg);
                    loginPostProcessWithGlobal();
                }

                @Override
                public void onError(Throwable e) {
                    PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByMemberChoice]");
                    final String errorMsg = JSONManager.composeDelegateMsg(e, null);
                    completion.onError(errorMsg);
                }
            }, UIHelper.getSDKVersion(), provider, token, memberSrl);
        }else{

            PPLog.d("pplus_login", "fail to call loginByMemberChoice: no provider or provider access token!");
            completion.onError(JSONManager.composeDelegateMsg(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT), null));
        }
    }

    // send diff_time..
    public void send_latency(final String netMsg){

        JSONObject logObject = new JSONObject();

        try {
            JSONObject requestObj = new JSONObject(netMsg);
            final JSONObject resultObj = requestObj.getJSONObject("value");

            long diff_time = System.currentTimeMillis() - resultObj.getLong("callTime");

            logObject.put("time_diff_value",String.valueOf(diff_time));
            logObject.put("os_type","android");
            logObject.put("time_diff_step","time_diff_rtt");

            PPCore.getInstance().executeElk_CustomSend("latency", String.valueOf(logObject));

        } catch (Exception e) {
            PPLog.e("loginByGamePlayId failed to send diff_time");
            e.printStackTrace();
        }

    }

    //[Begin]set the invitation referrer from the google play store (for friend invitation/share)
    private void invitationReferrer() {
        SharedPreferences preferences = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference_for_invitation", android.content.Context.MODE_PRIVATE);

        String timestamp = preferences.getString("timestamp", "");

        if (timestamp.length() > 0) {

            String referrer = preferences.getString("referrer", "");
            PPLog.d("invitation referrer: " + referrer + ", timestamp: " + timestamp);

            PPCore.getInstance().sendInvitationReferrer(referrer, new ApiCallbackAdapter<String>() {
                @Override
                public void onError(Throwable e) {
                    PPLog.e("saving invitation referrer failed", e);
                }

                @Override
                public void onSuccess(String result) {
                    PPLog.d("saving invitation referrer success: " + result);

                    SharedPreferences.Editor editor = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference_for_invitation", android.content.Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                }
            });
        }
    }
    //[End] invitation referrer

    @Override
    public void logTrackingEvent(final String category, final String action) {
        if (TextUtils.isEmpty(category)) {
            PPLog.d("pplus", "logTrackingEvent no category");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PPCore core = PPCore.getInstance();
                    JSONObject trackingObj = new JSONObject();
                    String adid = core.getAdid();
                    if (TextUtils.isEmpty(adid)) {
                        return;
                    }
                    trackingObj.put("tracking_id", adid);
                    trackingObj.put("app_id", core.getConfig().appId);
                    trackingObj.put("category", category);
                    trackingObj.put("action", action);
                    getInstanceIfValid().request("/members/analytics/referrer/ANDROID", trackingObj.toString(), "POST",
                            core.isLoggedIn(), null, new PPCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    PPLog.d("pplus", "logTrackingEvent success:" + result);
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    PPLog.d("pplus", "logTrackingEvent fail:" + errorMsg);
                                }
                            });
                } catch (Exception e) {
                    PPLog.e("pplus", "logTrackingEvent exception:" + e.getMessage());
                }
            }
        }).start();
    }
}
