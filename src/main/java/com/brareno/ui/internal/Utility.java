package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local state of the sdk (kept with PPDataCacheManager) and small helpers of the screens.
 */
public final class Utility {
    public static final Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;

    private static final String KEY_AGREE_POLICY = "pp_agree_policy";
    private static final String KEY_ADVERTISE = "pp_advertise_term";
    private static final String KEY_ADVERTISE_NIGHT = "pp_advertise_night_term";
    private static final String KEY_DEVICE_USED = "pp_device_used";
    private static final String KEY_PROMOTION_PAYLOAD = "pp_promotion_banner_payload";
    private static final String KEY_CERT_INFO = "pp_member_approve_cert_info";
    private static final String KEY_TRANSACTIONS = "pp_onestore_transactions";

    private Utility() {
    }

    // ---- sdk state

    /**
     * @param needLogin also require a logged-in member
     * @return whether PPImpl (and with it PPCore) is initialized
     */
    public static boolean checkValidInstance(boolean needLogin) {
        if (PPImpl.getInstanceIfValid() == null || PPCore.getInstance() == null) {
            return false;
        }
        return !needLogin || PPCore.getInstance().isLoggedIn();
    }

    /** Like {@link #checkValidInstance(boolean)}; a failure is kept for the next start's report. */
    public static boolean checkValidInstance_activity(Activity act) {
        if (checkValidInstance(false)) {
            return true;
        }
        saveErrorInfo(act.getApplicationContext(), String.valueOf(System.currentTimeMillis()),
                ErrorCode.API_ERR_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPIMPL_EMPTY.code);
        return false;
    }

    /** Kept where PPCore.setConfig reads and reports it ("instance_anr"). */
    public static void saveErrorInfo(Context ctx, String time, String message, String code) {
        ctx.getSharedPreferences("instance_anr", Context.MODE_PRIVATE).edit().putString("error_time", time)
                .putString("error_message", message).putString("error_code", code).apply();
    }

    public static void setPref(Context ctx, String key, String value) {
        PPDataCacheManager.initialize(ctx);
        PPDataCacheManager.putString(key, value);
    }

    /**
     * Turns the setProperties values that PPImpl.setPropertiesToCore casts to enums into those enums.
     */
    public static Object checkEnumProperties(String key, Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String name = ((String) value).toUpperCase(Locale.US);
        if ("target_server".equals(key)) {
            return PPConfig.ApiServer.valueOf(name);
        } else if ("log_level".equals(key)) {
            return LogLevel.valueOf(name);
        } else if ("android_screen_orientation".equals(key) || "android_csboard_orientation".equals(key)) {
            return PPConfig.ScreenOrientation.valueOf(name);
        } else if ("android_target_market".equals(key)) {
            return PPConfig.PG.valueOf(name);
        } else if ("external_platform_code".equals(key)) {
            return PlatformCode.valueOf(name);
        }
        return value;
    }

    /** The params of PPImpl.request; empty when there are none. */
    public static Map<String, Object> convertJSONStrimg(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            PPLog.e("convertJSONStrimg", e);
        }
        return map;
    }

    // ---- agreements and flags

    /** The publisher policy (terms of the mobile service and privacy) is one agreement. */
    public static void setAgreePolicyMobilePrivacy(boolean agree) {
        PPDataCacheManager.putBoolean(KEY_AGREE_POLICY, agree);
    }

    public static void setAgreePublisherPolicy(boolean agree) {
        setAgreePolicyMobilePrivacy(agree);
    }

    public static void setAgreeAllPolicy(boolean agree) {
        setAgreePolicyMobilePrivacy(agree);
    }

    public static boolean isAgreeAllEula() {
        return PPDataCacheManager.getBoolean(KEY_AGREE_POLICY, false);
    }

    public static boolean isAgreeMobileServiceEula() {
        return isAgreeAllEula();
    }

    public static boolean isAgreePrivacyEula() {
        return isAgreeAllEula();
    }

    /** Advertising push consent, after the server took it. */
    public static void setAgreeAdvertise(boolean day, boolean night, long epochSeconds) {
        setAgreeAdvertiseLocal(day, night, epochSeconds);
    }

    public static void setAgreeAdvertiseLocal(boolean day, boolean night, long epochSeconds) {
        PPDataCacheManager.putBoolean(KEY_ADVERTISE, day);
        PPDataCacheManager.putBoolean(KEY_ADVERTISE_NIGHT, night);
    }

    public static boolean isAdvertiseTerm() {
        return PPDataCacheManager.getBoolean(KEY_ADVERTISE, false);
    }

    public static boolean isAdvertiseNightTerm() {
        return PPDataCacheManager.getBoolean(KEY_ADVERTISE_NIGHT, false);
    }

    /** Same key and form as PPPushRemoteImpl. */
    public static void savePushAllow(boolean allow) {
        PPDataCacheManager.putString(PPCore.KEY_SHARED_PUSH_ALLOW, Boolean.toString(allow));
    }

    public static boolean isPushAllow() {
        return "true".equals(PPDataCacheManager.getString(PPCore.KEY_SHARED_PUSH_ALLOW, "true"));
    }

    /** Same key and form as PPPushLocalImpl. */
    public static void saveLocalPushAllow(boolean allow) {
        PPDataCacheManager.putString(PPCore.KEY_SHARED_LOCAL_PUSH_ALLOW, Boolean.toString(allow));
    }

    public static boolean isLocalPushAllow() {
        return "true".equals(PPDataCacheManager.getString(PPCore.KEY_SHARED_LOCAL_PUSH_ALLOW, "true"));
    }

    public static void setDeviceUsed(boolean used) {
        PPDataCacheManager.putBoolean(KEY_DEVICE_USED, used);
    }

    public static void unsetDeviceUsed() {
        PPDataCacheManager.remove(KEY_DEVICE_USED);
    }

    public static boolean isDeviceUsed() {
        return PPDataCacheManager.getBoolean(KEY_DEVICE_USED, false);
    }

    /** key: "snsOAuthProvider" or "snsOAuthProviderAccessToken" */
    public static void setSnsOAuthProvider(String key, String value) {
        PPDataCacheManager.putString(key, value);
    }

    public static String getSnsOAuthProvider(String key) {
        return PPDataCacheManager.getString(key, null);
    }

    public static void removeSnsOAuthProvider(String key) {
        PPDataCacheManager.remove(key);
    }

    public static void setPromotionBannerPayload(String payload) {
        PPDataCacheManager.putString(KEY_PROMOTION_PAYLOAD, payload);
    }

    public static String getPromotionBannerPayload() {
        return PPDataCacheManager.getString(KEY_PROMOTION_PAYLOAD, null);
    }

    public static void setMemberApproveCertInfo(String certInfo) {
        PPDataCacheManager.putString(KEY_CERT_INFO, certInfo);
    }

    public static String getMemberApproveCertInfo() {
        return PPDataCacheManager.getString(KEY_CERT_INFO, null);
    }

    // ---- member

    public static void logout(final PPCallback callback) {
        if (CallbackManager.inUse(CallbackManager.LOGOUT)) {
            return;
        }
        CallbackManager.put(CallbackManager.LOGOUT, callback);
        PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                PPImpl.logoutProcessing();
                JSONManager.invokeOnLogout();
            }

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnLogoutFail(e);
            }
        });
    }

    /**
     * @param profileKey nickname, gender, area or image
     */
    public static void getProfile(String profileKey, PPCallback callback) {
        PPCore core = PPCore.getInstance();
        if ("nickname".equals(profileKey)) {
            core.getProfileNickname(profileCallback(profileKey, callback));
        } else if ("gender".equals(profileKey)) {
            core.getProfileGender(profileCallback(profileKey, callback));
        } else if ("area".equals(profileKey)) {
            core.getProfileArea(profileCallback(profileKey, callback));
        } else if ("image".equals(profileKey)) {
            Member member = core.getLoginMember();
            JSONManager.invokeOnProfile(profileKey, Util.getGson().toJson(
                    Util.newMap("profile_img_url", member == null ? null : member.getProfileImgUrl())), callback);
        } else {
            JSONManager.invokeOnProfileFail(profileKey, false, new IllegalArgumentException(profileKey), callback);
        }
    }

    private static <T> ApiCallback<T> profileCallback(final String profileKey, final PPCallback callback) {
        return new ApiCallbackAdapter<T>() {
            @Override
            public void onSuccess(T result) {
                JSONManager.invokeOnProfile(profileKey, Util.getGson().toJson(result), callback);
            }

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnProfileFail(profileKey, false, e, callback);
            }
        };
    }

    public static void getProfileAll(final PPCallback callback) {
        PPCore.getInstance().getProfileAll(new ApiCallbackAdapter<ProfileAll>() {
            @Override
            public void onSuccess(ProfileAll result) {
                JSONManager.invokeOnProfileAll(Util.getGson().toJson(result), callback);
            }

            @Override
            public void onError(Throwable e) {
                JSONManager.invokeOnProfileAllFail(e, callback);
            }
        });
    }

    /** The server's message for the user, null when it gave none. */
    public static String getLoginErrorString(Context ctx, ApiFailException e) {
        return e.getErrorMessageDetail();
    }

    /** Whether the device is in Korea (by its sim or network country). */
    public static boolean isDomesticIP() {
        return "KR".equals(PPDeviceUtil.getCountryISO(PPCore.getInstance().getCtx()));
    }

    public static String getAreaNameTxt(Resources res) {
        String areaName = PPCore.getInstance().getAreaName();
        return areaName != null ? areaName : res.getString(R.string.pp_district_global);
    }

    // ---- invitations

    /**
     * @param sns true: any app through the share chooser, false: sms
     */
    public static void sendInvitation(Activity act, String packageName, String referrer, String msg, boolean sns) {
        try {
            startInvitation(act, msg + "\n" + storeLink(packageName, referrer), sns);
            JSONManager.invokeOnSendInvitation();
        } catch (ActivityNotFoundException e) {
            JSONManager.invokeOnSendInvitationFail(e);
        }
    }

    public static void shareInvitation(Activity act, boolean sns) {
        try {
            startInvitation(act, storeLink(act.getPackageName(), null), sns);
            JSONManager.invokeOnShareInvitation();
        } catch (ActivityNotFoundException e) {
            JSONManager.invokeOnShareInvitationFail(e);
        }
    }

    private static String storeLink(String packageName, String referrer) {
        return "https://play.google.com/store/apps/details?id=" + packageName
                + (referrer == null ? "" : "&referrer=" + Uri.encode(referrer));
    }

    private static void startInvitation(Activity act, String text, boolean sns) {
        if (sns) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            act.startActivity(Intent.createChooser(send, null));
        } else {
            act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text));
        }
    }

    public static boolean checkSMSEnabled(Activity act) {
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** @return the ConnectivityManager type of the connected network, -1 when offline */
    public static int checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) PPCore.getInstance().getCtx()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    // ---- google play purchases

    /** Retries the unfinished Play purchases; the results go to the delegate. */
    public static void checkUnfinishedTransaction() {
        PPDelegate delegate = delegate();
        if (delegate != null) {
            delegate.onRetryUnfinishedPurchaseStart();
        }
        PPBillingUtil.retryUnfinishedTransaction();
    }

    public static void checkUnfinishedTransaction(PPCallback callback) {
        PPBillingUtil.retryUnfinishedTransaction(callback);
    }

    public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
        PPDelegate delegate = delegate();
        if (delegate != null) {
            delegate.onRetryUnfinishedPurchaseEnd();
        }
    }

    private static PPDelegate delegate() {
        PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
        return impl == null ? null : impl.getDelegate();
    }

    /**
     * Adds a purchase to the "orders" the server's market verify takes: {"receipt": the purchase's json,
     * "signature": its signature}.
     */
    public static JSONArray getAccArrayParamsOne(JSONArray orders, String receipt, String signature) {
        return (orders == null ? new JSONArray() : orders).put(order(receipt, signature, null));
    }

    /** The signed data of the verify call for one purchase, "" when there is no receipt. */
    public static String convertToGoogleOrder(String receipt, String signature) {
        return convertToGoogleOrder(receipt, signature, null);
    }

    public static String convertToGoogleOrder(String receipt, String signature, String developerPayload) {
        if (TextUtils.isEmpty(receipt)) {
            return "";
        }
        JSONArray orders = new JSONArray().put(order(receipt, signature, developerPayload));
        return new JSONObject(Util.newMap("orders", orders)).toString();
    }

    private static JSONObject order(String receipt, String signature, String developerPayload) {
        Map<String, Object> order = Util.newMap("receipt", receipt, "signature", signature);
        if (developerPayload != null) {
            order.put("developer_payload", developerPayload);
        }
        return new JSONObject(order);
    }

    // ---- onestore transactions, kept on the device until finishPurchase

    public static TreeMap<String, String> generateTransaction(TreeMap<String, String> data) {
        return new TreeMap<String, String>(data);
    }

    public static void saveTransaction(String payId, TreeMap<String, String> transaction) {
        TreeMap<String, TreeMap<String, String>> all = transactions();
        all.put(payId, transaction);
        PPDataCacheManager.putString(KEY_TRANSACTIONS, Util.getGson().toJson(all));
    }

    public static void removeTransaction(String payId) {
        TreeMap<String, TreeMap<String, String>> all = transactions();
        all.remove(payId);
        PPDataCacheManager.putString(KEY_TRANSACTIONS, Util.getGson().toJson(all));
    }

    /** @return the transaction, empty when there is none */
    public static TreeMap<String, String> getTransactionMap(String payId) {
        TreeMap<String, String> transaction = transactions().get(payId);
        return transaction != null ? transaction : new TreeMap<String, String>();
    }

    public static void queryInventory(PPCallbackAdapter<List<TreeMap<String, String>>> callback) {
        callback.onSuccess(new ArrayList<TreeMap<String, String>>(transactions().values()));
    }

    private static TreeMap<String, TreeMap<String, String>> transactions() {
        TreeMap<String, TreeMap<String, String>> all = Util.getGson().fromJson(
                PPDataCacheManager.getString(KEY_TRANSACTIONS, null),
                new TypeToken<TreeMap<String, TreeMap<String, String>>>() {
                }.getType());
        return all != null ? all : new TreeMap<String, TreeMap<String, String>>();
    }

    /** An earlier purchase the server verified: sent to the game as already purchased. */
    public static void verifyStoreAfterPurchase(IAPResult result) {
        TreeMap<String, String> transaction = getTransactionMap(result.getPayId());
        transaction.put("developer_payload", result.getDeveloperPayload());
        transaction.put("purchase_token", result.getPurchaseToken());
        saveTransaction(result.getPayId(), transaction);
        invokeOnPurchase(result.getPayId(), true);
    }

    public static void verifyStoreAfterPurchase(String payId) {
        invokeOnPurchase(payId, false);
    }

    private static void invokeOnPurchase(String payId, boolean alreadyPurchased) {
        TreeMap<String, String> t = getTransactionMap(payId);
        String time = t.get("current_time");
        JSONManager.invokeOnPurchase(t.get("inapp_id"), t.get("tid"), t.get("product_type"), payId,
                t.get("developer_payload"), t.get("user_payload"), t.get("purchase_token"),
                time == null ? 0L : Long.parseLong(time), null, null, null, alreadyPurchased);
    }

    // ---- views

    public static String getResourceSafely(Resources res, int id) {
        try {
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public static BitmapDrawable getBitmapDrawable(int id, Resources res) {
        return new BitmapDrawable(res, BitmapFactory.decodeResource(res, id));
    }

    public static int[] getBigProfileImageCoord(Resources res) {
        int size = res.getDimensionPixelSize(R.dimen.pp_img_profile_middle);
        return new int[] { size, size };
    }

    /** Sets {@link #PP_DEFAULT_FONT} on every text of the view, keeping bold and italic. */
    public static void setGlobalFont(View view) {
        if (view instanceof TextView) {
            Typeface current = ((TextView) view).getTypeface();
            ((TextView) view).setTypeface(PP_DEFAULT_FONT, current == null ? Typeface.NORMAL : current.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setGlobalFont(group.getChildAt(i));
            }
        }
    }

    /** Makes a list inside a scroll view as tall as its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean rowsHaveSameHeight) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int height = 0;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0 || !rowsHaveSameHeight) {
                View row = adapter.getView(i, null, listView);
                row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                rowHeight = row.getMeasuredHeight();
            }
            height += rowHeight;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void clearWebView(WebView webView) {
        webView.clearCache(true);
    }

    /** Asks whether to go on despite the certificate error; the listener gets either button. */
    public static void showSSLErrorPopup(Activity act, SslError error, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(act).setTitle(R.string.pp_alert).setMessage(R.string.pp_ssl_error)
                .setPositiveButton(R.string.pp_confirm, listener).setNegativeButton(R.string.pp_cancel, listener)
                .setCancelable(false).show();
    }
}
