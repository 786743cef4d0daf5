/*
 * Bridges Unity game scripts to an Android SDK object: Unity calls methods here, each forwards to
 * ppSDK using the stored activity, and results return to Unity as text messages. Most asynchronous
 * calls wrap a PPCallback that tags the reply with the caller's request key and a success or
 * failure function name. Events not tied to a request arrive through PPDelegateImpl and are sent
 * with the fixed target "main". initialize must run first, because it creates the main-thread
 * handler, picks the shared static activity and builds the SDK that nearly every other method
 * dereferences. Outgoing bodies are split into numbered chunks by UnityMessage, and runtime
 * permissions are requested through a headless fragment added per request.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PPFacade {
    /**
     * SDK handle created in initialize; most bridge methods dereference it, so calling them before
     * initialize throws NullPointerException.
     */
    private PP ppSDK;
    /**
     * Handler on the main looper. It is passed to the SDK, used by login and loginByExternProvider
     * to run work on the UI thread, and doubles as the once-only guard in initialize.
     */
    private Handler m_Handler = null;
    /**
     * Static, so the permission fragment and every facade instance share one activity; a second
     * instance that initializes replaces it for all of them.
     */
    private static Activity m_Activity;
    /**
     * Static reference to the latest permission fragment; each grantPermissions call replaces it
     * with a fresh one.
     */
    private static GrantPermissionFragment m_Fragment;

    /**
     * Maximum characters per chunk sent to Unity; for example, a 2000-character body goes out as
     * 850, 850 and 300 characters.
     */
    private static final int MESSAGE_LIMIT_LENGTH = 850;
    /**
     * Separator between the target, function, chunk index, chunk total and chunk text; the chunk
     * text itself is not escaped, so it may contain this character too.
     */
    private static final String MESSAGE_SPLIT = "|";

    private PPDelegateImpl delegate = null;

    public static String sFunc = "";
    public static String sMsg = "";

    /**
     * Request code passed by onResume and checked in onRequestPermissionsResult; both read this
     * same non-final field, so changing it at runtime between the two calls would send the result
     * to the super branch instead.
     */
    public static int REQUEST_PERMISSION_CODE = 100;

    /**
     * Both log helpers use the fixed tag "pplus_unity", so facade logs can be filtered apart from
     * the SDK's own.
     */
    public static void loge(String msg) {
        PPLog.e("pplus_unity", msg);
    }

    public static void logd(String msg) {
        PPLog.d("pplus_unity", msg);
    }

    /**
     * Inner (non-static) class registered as the SDK's main delegate in initialize. Event
     * callbacks here are sent to Unity with target "main" and the event's own name as the
     * function, passing the SDK string through unchanged, so the Unity side routes them by
     * function name rather than by request key.
     */
    public class PPDelegateImpl implements PPDelegate {

        @Override
        public void onInspection(String responseMsg) {
            PPFacade.UnityMessageToMain("onInspection", responseMsg);
        }

        @Override
        public void onLogin(String responseMsg) {
            PPFacade.UnityMessageToMain("onLogin", responseMsg);
        }

        @Override
        public void onReceiveNotification(String responseMsg) {
            // Forwards first, then also writes the raw body to the Android log under its own tag.
            PPFacade.UnityMessageToMain("onReceiveNotification", responseMsg);
            Log.d("onReceiveNotification", responseMsg);
        }

        @Override
        public void onLoginFail(String responseMsg) {
            PPFacade.UnityMessageToMain("onLoginFail", responseMsg);
        }

        @Override
        public void onLogout(String responseMsg) {
            PPFacade.UnityMessageToMain("onLogout", responseMsg);
        }

        @Override
        public void onProfileChange(String responseMsg) {
            PPFacade.UnityMessageToMain("onProfileChange", responseMsg);
        }

        @Override
        public void onViewClose( String responseMsg) {
            PPFacade.UnityMessageToMain("onViewClose", responseMsg);
        }

        @Override
        public void onForceClose(String responseMsg) {
            PPFacade.UnityMessageToMain("onForceClose", responseMsg);
        }

        @Override
        public void onViewError(String responseMsg) {
            PPFacade.UnityMessageToMain("onViewError", responseMsg);
        }

        @Override
        public void onPriceLocalization(String jsonString) {
            PPFacade.UnityMessageToMain("onPriceLocalization", jsonString);
        }

        @Override
        public void onPriceLocalizationFail(String ppOseErrorString) {
            PPFacade.UnityMessageToMain("onPriceLocalizationFail", ppOseErrorString);
        }

        @Override
        public void onPurchase(String responseMsg) {
            PPFacade.UnityMessageToMain("onPurchase", responseMsg);
        }

        @Override
        public void onPurchaseFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onPurchaseFail", errorMsg);
        }
        @Override
        public void onRequest(String responseMsg) {
            PPFacade.UnityMessageToMain("onRequest", responseMsg);
        }

        @Override
        public void onRequestFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onRequestFail", errorMsg);
        }

        @Override
        public void onRetryUnfinishedPurchaseStart() {
            // With an empty body, UnityMessage sends a single header-only message:
            // "main|onRetryUnfinishedPurchaseStart|1|1|".
            PPFacade.UnityMessageToMain("onRetryUnfinishedPurchaseStart", "");
        }

        @Override
        public void onRetryUnfinishedPurchaseEnd() {
            PPFacade.UnityMessageToMain("onRetryUnfinishedPurchaseEnd", "");
        }

        @Override
        public void onUnfinishedPurchaseItemCount(long count) {
            // String concatenation turns the count into decimal text, so a count of 3 is sent as
            // "3".
            PPFacade.UnityMessageToMain("onUnfinishedPurchaseItemCount", count+"");
        }

        @Override
        public void onExportContacts(String jsonString) {
            PPFacade.UnityMessageToMain("onExportContacts", jsonString);
        }

        @Override
        public void onExportContactsFail(String errorString) {
            PPFacade.UnityMessageToMain("onExportContactsFail", errorString);
        }

        @Override
        public void onSendInvitation(String responseMsg) {
            PPFacade.UnityMessageToMain("onSendInvitation", responseMsg);
        }

        @Override
        public void onSendInvitationFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onSendInvitationFail", errorMsg);
        }

        @Override
        public void onShareInvitation(String responseMsg) {
            PPFacade.UnityMessageToMain("onShareInvitation", responseMsg);
        }

        @Override
        public void onShareInvitationFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onShareInvitationFail", errorMsg);
        }

        @Override
        public void onProfile(String responseMsg) {
            PPFacade.UnityMessageToMain("onProfile", responseMsg);
        }

        @Override
        public void onProfileFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onProfileFail", errorMsg);
        }

        @Override
        public void onProfileAll(String responseMsg) {
            PPFacade.UnityMessageToMain("onProfileAll", responseMsg);
        }

        @Override
        public void onProfileAllFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onProfileAllFail", errorMsg);
        }

        @Override
        public void onCheckDeviceContacts(String jsonString) {
            PPFacade.UnityMessageToMain("onCheckDeviceContacts", jsonString);
        }

        @Override
        public void onCheckDeviceContactsFail(String errorString) {
            PPFacade.UnityMessageToMain("onCheckDeviceContactsFail", errorString);
        }

        @Override
        public void onMemberApproved(String responseMsg) {
            PPFacade.UnityMessageToMain("onMemberApproved", responseMsg);
        }

        @Override
        public void onMemberApprovedFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onMemberApprovedFail", errorMsg);
        }

        @Override
        public void onLogoutFail(String errorMsg) {
            PPFacade.UnityMessageToMain("onLogoutFail", errorMsg);
        }

        @Override
        public void onRetryPurchase(String responseMsg) {
            PPFacade.UnityMessageToMain("onRetryPurchase", responseMsg);
        }

        @Override
        public void onSnsConnectStatusChanged(SnsService service, boolean isConnected) {

        }
    }

    /**
     * Only the first call on this instance sets things up, because m_Handler is non-null
     * afterwards. A null activity falls back to the activity Unity reports as current. The SDK is
     * built from the application context and the main handler, then this facade's delegate is
     * registered as its main delegate.
     */
    public void initialize(Activity activity) {
        logd("initialize");

        if (m_Handler==null) {
            m_Handler = new Handler(Looper.getMainLooper());

            // Chooses between the caller's activity and the current Unity activity; everything
            // later (UI calls, permission checks, the fragment manager) uses whichever is stored
            // here.
            m_Activity = activity == null ? UnityPlayer.currentActivity : activity;
            m_Fragment = new GrantPermissionFragment();
            // Calls the activity's attach hook directly with a new fragment; this does not add the
            // fragment through the FragmentManager. grantPermissions does that later with a fresh
            // fragment.
            m_Activity.onAttachFragment(m_Fragment);

            // The SDK receives the application context rather than the activity, while UI-opening
            // calls below pass m_Activity explicitly on each call.
            ppSDK = PPImpl.initialize(m_Activity.getApplicationContext(), m_Handler);
            delegate = new PPDelegateImpl();
            ppSDK.setMainDelegate(delegate);
        }
    }

    /**
     * The properties string is handed to the SDK unchanged; its format is decided by the SDK.
     */
    void setProperties(String properties) {
        logd("setProperties");
        ppSDK.setProperties(properties);
    }

    /**
     * Posts the SDK call to the main-thread handler so the login runs on the UI thread whichever
     * thread calls this. The reply uses the caller's requestKey with "onLogin" or "onLoginFail",
     * letting Unity match it to its request.
     */
    void login(final String requestKey) {
        logd("login");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ppSDK.login(m_Activity, new PPCallback() {
                    @Override
                    public void onError(final String errorMsg) {
                        UnityMessage(requestKey, "onLoginFail", errorMsg);
                    }

                    @Override
                    public void onSuccess(final String profileMsg) {
                        UnityMessage(requestKey, "onLogin", profileMsg);
                    }
                });
            }
        });
    }

    /**
     * Unlike login, this calls the SDK on the calling thread. The provider name is passed after
     * the callback, and the replies reuse the "onLogin"/"onLoginFail" names.
     */
    void loginByFirebaseAuth(final String requestKey, String providerName) {
        ppSDK.loginByFirebaseAuth(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        }, providerName);
    }

    /**
     * Success is reported as "onLogout" with whatever string the SDK supplies, which UnityMessage
     * sends as a header-only message when it is empty or null.
     */
    void logoutByFirebaseAuth(final String requestKey) {
        ppSDK.logoutByFirebaseAuth(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLogoutFail", errorMsg);
            }

            @Override
            public void onSuccess(final String empty) {
                UnityMessage(requestKey, "onLogout", empty);
            }
        });
    }

    /**
     * Needs no activity. Results reuse the login function names, so Unity handles automatic and
     * manual login replies the same way.
     */
    void autoLoginWithFirebaseAuth(final String requestKey) {
        ppSDK.autoLoginByFirebaseAuth(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Reports "onLink"/"onLinkFail", names not used by any other bridge here, so link results are
     * not confused with login results.
     */
    void linkSNSWithFirebaseAuth(final String requestKey, String providerName) {
        ppSDK.SNSLinkWithFirebaseAuth(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLinkFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLink", profileMsg);
            }
        }, providerName);
    }

    /**
     * Posted to the main handler like login. The five provider values are forwarded in the same
     * order, with the callback last.
     */
    void loginByExternProvider(final String requestKey, final String provider, final String providerUserSrl, final String providerAccessToken, final String ci, final String ciIssueDate) {
        logd("loginByExternProvider");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ppSDK.loginByExternProvider(provider, providerUserSrl, providerAccessToken, ci, ciIssueDate, new PPCallback() {

                    @Override
                    public void onError(final String errorMsg) {
                        UnityMessage(requestKey, "onLoginFail", errorMsg);
                    }

                    @Override
                    public void onSuccess(final String profileMsg) {
                        UnityMessage(requestKey, "onLogin", profileMsg);
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread. Replies reuse the "onLogout"/"onLogoutFail" names shared by the
     * other logout variants.
     */
    public void logoutByExternProvider(final String requestKey, final String provider) {
        logd("logoutByExternProvider");
        ppSDK.logoutByExternProvider(provider, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLogoutFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogout", profileMsg);
            }
        });
    }

    /**
     * Uses "onUnregister"/"onUnregisterFail", the same names as unregisterBySNS, so only the
     * request key distinguishes the two paths.
     */
    public void unregisterMemberByExternProvider(final String requestKey, final String provider) {
        logd("unregisterMemberByExternProvider");
        ppSDK.unregisterMemberByExternProvider(provider, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onUnregisterFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onUnregister", profileMsg);
            }
        });
    }

    /**
     * Uses "onRevoke"/"onRevokeFail", shared with revokeBySNS.
     */
    public void revokeMemberByExternProvider(final String requestKey, final String provider) {
        logd("revokeMemberByExternProvider");
        ppSDK.revokeMemberByExternProvider(provider, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onRevokeFail", errorMsg);
            }

            @Override
            public void onSuccess(final String empty) {
                UnityMessage(requestKey, "onRevoke", empty);
            }
        });
    }


    /**
     * Plain logout. The function names match the other logout bridges, so Unity can treat every
     * logout reply alike.
     */
    void logout(final String requestKey) {
        logd("logout");
        ppSDK.logout(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLogoutFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogout", profileMsg);
            }
        });
    }

    /**
     * Starts the SDK's banner routine for the stored activity. No callback or request key is
     * passed, and nothing is returned.
     */
    void checkInspection() {
        ppSDK.getBannerRoutine(m_Activity);
    }

    /**
     * Returns the SDK's boolean unchanged; the flag is forwarded without checking.
     */
    boolean openDashboard(int flag) {
        logd("openDashboard");
        return ppSDK.openDashboard(m_Activity, flag);
    }

    /**
     * The one-argument overload logs itself as deprecated and omits the payload; the two-argument
     * overload below forwards one.
     */
    boolean openPromotionBanner(final String bannerKeyword) {
        logd("openPromotionBanner(deprecated)");
        return ppSDK.openPromotionBanner(m_Activity, bannerKeyword);
    }

    boolean openPromotionBanner(final String bannerKeyword, final String payload) {
        logd("openPromotionBanner");
        return ppSDK.openPromotionBanner(m_Activity, bannerKeyword, payload);
    }

    /**
     * The three customer-center overloads differ only in the extra arguments forwarded; each logs
     * a distinct tag so logs show which one ran.
     */
    boolean openCustomerCenter() {
        logd("openCustomerCenter");
        return ppSDK.openCustomerCenter(m_Activity);
    }

    boolean openCustomerCenter(String nationcd_set) {
        logd("openCustomerCenter-exist_nationcd");
        return ppSDK.openCustomerCenter(m_Activity, nationcd_set);
    }

    boolean openCustomerCenter(String forceLang, String typeCd) {
        logd("openCustomerCenter-exist_force_lang");
        return ppSDK.openCustomerCenter(m_Activity, forceLang, typeCd);
    }

    /**
     * If PPCore reports no logged-in user, this returns false and the SDK is never called. true
     * only means the purchase was handed to the SDK; the outcome does not come back through this
     * return value.
     */
    boolean purchase(final String productId) {
        logd("purchase");
        if( !PPCore.getInstance().isLoggedIn() ) return false;
        ppSDK.purchase(m_Activity, productId);
        return true;
    }

    /**
     * Same login gate as above; the pricing flag is forwarded as given.
     */
    boolean purchase(final String productId, boolean force_recovery_pricing) {
        logd("purchase with first pay");
        if( !PPCore.getInstance().isLoggedIn() ) return false;
        ppSDK.purchase(m_Activity, productId, force_recovery_pricing);
        return true;
    }

    /**
     * Same login gate; the user payload string is forwarded unchanged.
     */
    boolean purchase(final String productId, final String userPayload) {
        logd("purchase with first pay and userPayload");
        if( !PPCore.getInstance().isLoggedIn() ) return false;
        ppSDK.purchase(m_Activity, productId, userPayload);
        return true;
    }

    /**
     * Same login gate. The log text is identical to the three-argument overload, so the logs
     * cannot tell the two apart.
     */
    boolean purchase(final String productId, final boolean force_recovery_pricing,  final String userPayload, final String product_name, final String product_image_url) {
        logd("purchase with first pay and userPayload");
        if( !PPCore.getInstance().isLoggedIn() ) return false;
        ppSDK.purchase(m_Activity, productId, force_recovery_pricing, userPayload, product_name, product_image_url);
        return true;
    }

    /**
     * Forwards the purchase parameter as given; the two-argument overload logs "finishPurchaseV2"
     * and adds an extra string.
     */
    void finishPurchase(String param) {
        logd("finishPurchase");
        ppSDK.finishPurchase(param);
    }

    void finishPurchase(String param, String extra) {
        logd("finishPurchaseV2");
        ppSDK.finishPurchase(param, extra);
    }

    /**
     * Reports "onRetryUnfinishedPurchase"/"onRetryUnfinishedPurchaseFail" under the caller's key.
     * These are separate from the delegate's Start/End/Count events, which go to "main".
     */
    void retryUnfinishedPurchase(final String requestKey) {
        logd("retryUnfinishedPurchase");
        ppSDK.retryUnfinishedPurchase(new PPCallback() {

            @Override
            public void onSuccess(String jsonString) {
                UnityMessage(requestKey, "onRetryUnfinishedPurchase", jsonString);
            }

            @Override
            public void onError(String errorString) {
                UnityMessage(requestKey, "onRetryUnfinishedPurchaseFail", errorString);
            }

        });
    }

    /**
     * Returns the SDK's long at once, while the contacts JSON arrives later through the callback.
     * The function names match the delegate's export events, but here the target is requestKey
     * rather than "main".
     */
    long exportContacts(final String requestKey) {
        logd("exportContacts");
        return ppSDK.exportContacts(new PPCallback() {

            @Override
            public void onSuccess(String jsonString) {
                UnityMessage(requestKey, "onExportContacts", jsonString);
            }

            @Override
            public void onError(String errorString) {
                UnityMessage(requestKey, "onExportContactsFail", errorString);
            }

        });
    }

    /**
     * No callback or request key is given, so nothing is reported to Unity from this method
     * itself.
     */
    void getPriceLocalization(String[] product_id_ary) {
        ppSDK.getPriceLocalization(m_Activity, product_id_ary);
    }

    /**
     * Same as above, with measureTime forwarded as a third argument.
     */
    void getPriceLocalization(String[] product_id_ary, long measureTime) {
        ppSDK.getPriceLocalization(m_Activity, product_id_ary, measureTime);
    }

    /**
     * requestKey comes last here, unlike most bridges, where it is first. The success parameter is
     * named profileMsg but carries whatever response the SDK returns for the path.
     */
    void request(final String path, final String params, final String method, final boolean accessToken, final String extraInfo, final String requestKey) {
        logd("request");
        ppSDK.request(path, params, method, accessToken, extraInfo, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onRequestFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onRequest", profileMsg);
            }
        });
    }

    /**
     * Goes through the PPCore singleton rather than ppSDK, so it reads none of this facade's
     * fields.
     */
    void sendelk(String category, String msg) {
        PPCore.getInstance().executeElk_CustomSend(category, msg);
    }

    /**
     * Forwards directly; no result is reported to Unity.
     */
    void resetDevice() {
        logd("resetDevice");
        ppSDK.resetDevice();
    }

    /**
     * Five values are forwarded in order, with requestKey last and used only for the reply target.
     */
    void sendInvitation(String packageName, String referrer, String msg, boolean sns, final String requestKey) {
        logd("sendInvitation");
        ppSDK.sendInvitation(m_Activity, packageName, referrer, msg, sns, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onSendInvitationFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onSendInvitation", profileMsg);
            }
        });
    }

    /**
     * Reports "onShareInvitation"/"onShareInvitationFail" under the caller's key.
     */
    void shareInvitation(boolean isSNS, final String requestKey) {
        logd("shareInvitation");
        ppSDK.shareInvitation(m_Activity, isSNS, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onShareInvitationFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onShareInvitation", profileMsg);
            }
        });
    }

    /**
     * Opens SDK UI on the stored activity; no result is reported from here.
     */
    void openFriendBlock() {
        logd("openFriendBlock");
        ppSDK.openFriendBlock(m_Activity);
    }

    /**
     * The profile type is included in the log line; replies use "onProfile"/"onProfileFail".
     */
    void openProfile(String profileType, final String requestKey) {
        logd("openProfile:"+profileType);
        ppSDK.openProfile(m_Activity, profileType, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onProfileFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onProfile", profileMsg);
            }
        });
    }

    /**
     * Shares the "onProfile"/"onProfileFail" names with openProfile, so only the request key tells
     * the two replies apart.
     */
    void getProfile(String profileKey, final String requestKey) {
        logd("getProfile:"+profileKey);
        ppSDK.getProfile(profileKey, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onProfileFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onProfile", profileMsg);
            }
        });
    }

    /**
     * Replies use "onProfileAll"/"onProfileAllFail", the same names as the delegate events, but
     * are addressed to the caller's key.
     */
    void getProfileAll(final String reqeustKey) {
        logd("getProfileAll");
        ppSDK.getProfileAll(new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(reqeustKey, "onProfileAllFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(reqeustKey, "onProfileAll", profileMsg);
            }
        });
    }

    /**
     * Returns the SDK's integer status unchanged; its meaning is defined by the SDK.
     */
    int checkNetworkStatus() {
        logd("checkNetworkStatus");
        return ppSDK.checkNetworkStatus();
    }

    /**
     * alarmId is the handle later passed to cancelAlarm; the time and message are forwarded
     * unchanged.
     */
    void registerAlarm(int alarmId, long timeMillis, String message) {
        logd("registerAlarm");
        ppSDK.registerAlarm(alarmId, timeMillis, message);
    }

    void cancelAlarm(int alarmId) {
        logd("cancelAlarm");
        ppSDK.cancelAlarm(alarmId);
    }

    /**
     * Uses the application context, while requestScheduleExactAlarm below needs the activity
     * itself.
     */
    boolean checkScheduleExactAlarms() {
        logd("checkScheduleExactAlarms");
        return ppSDK.checkScheduleExactAlarms(m_Activity.getApplicationContext());
    }

    void requestScheduleExactAlarm() {
        logd("requestScheduleExactAlarm");
        ppSDK.requestScheduleExactAlarm(m_Activity);
    }

    /**
     * These open-style methods pass the stored activity and report nothing to Unity themselves.
     */
    void openTermsAndPolicy() {
        logd("openTermsAndPolicy");
        ppSDK.openTermsAndPolicy(m_Activity);
    }

    void openMergeToPmangID() {
        logd("openMergeToPmangID");
        ppSDK.openMergeToPmangID(m_Activity);
    }

    void checkDeviceContacts() {
        logd("checkDeviceContacts");
        ppSDK.checkDeviceContacts(m_Activity);
    }

    void openMemberApprove() {
        logd("openMemberApprove");
        ppSDK.openMemberApprove(m_Activity);
    }

    /**
     * Returns the SDK's boolean for the stored activity.
     */
    boolean checkSMSEnable() {
        logd("checkSMSEnable");
        return ppSDK.checkSMSEnable(m_Activity);
    }

    /**
     * The key is logged and forwarded; the returned string comes straight from the SDK.
     */
    String getInfoFromDevice(String key) {
        logd("getInfoFromDevice:"+key);
        return ppSDK.getInfoFromDevice(key);
    }

    /**
     * Passes the stored activity and reports nothing back.
     */
    void setExternReferrer() {
        ppSDK.setExternReferrer(m_Activity);
    }

    /**
     * The advertise-policy overloads forward the two agreement flags plus, when given, a toast
     * flag or a nation code; the Local variant calls a separate SDK method.
     */
    void setAdvertisePolicy(boolean advertiseAgreement, boolean advertiseAgreementNight) {
        ppSDK.setAdvertisePolicy(advertiseAgreement, advertiseAgreementNight);
    }

    void setAdvertisePolicyLocal(boolean advertiseAgreement, boolean advertiseAgreementNight) {
        ppSDK.setAdvertisePolicyLocal(advertiseAgreement, advertiseAgreementNight);
    }

    void setAdvertisePolicy(boolean advertiseAgreement, boolean advertiseAgreementNight, boolean toasts) {
        ppSDK.setAdvertisePolicy(advertiseAgreement, advertiseAgreementNight, toasts);
    }
    void setAdvertisePolicy(boolean advertiseAgreement, boolean advertiseAgreementNight, String nationCd) {
        ppSDK.setAdvertisePolicy(advertiseAgreement, advertiseAgreementNight, nationCd);
    }
    /**
     * Both term checks return the SDK's booleans unchanged.
     */
    boolean isAdvertiseTerm() {
        return ppSDK.isAdvertiseTerm();
    }

    boolean isAdvertiseNightTerm() {
        return ppSDK.isAdvertiseNightTerm();
    }

    /**
     * Replies use "onUnregisterAnonymousUser"/"onUnregisterAnonymousUserFail" under the caller's
     * key.
     */
    void unregisterAnonymousUser(final String requestKey) {
        logd("unregisterAnonymousUser");
        ppSDK.unregisterAnonymousUser(new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onUnregisterAnonymousUserFail", errorMsg);
            }

            @Override
            public void onSuccess(final String empty) {
                UnityMessage(requestKey, "onUnregisterAnonymousUser", empty);
            }
        });
    }

    /**
     * Replies use "onCheckPublisherPolicy"/"onCheckPublisherPolicyFail"; the overload below sends
     * the same names and also passes a nation code after the callback.
     */
    void checkPublisherPolicy(final String requestKey) {
        logd("checkPublisherPolicy");
        ppSDK.checkPublisherPolicy(m_Activity, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onCheckPublisherPolicyFail", errorMsg);
            }

            @Override
            public void onSuccess(final String policyInfo) {
                UnityMessage(requestKey, "onCheckPublisherPolicy", policyInfo);
            }
        });
    }

    void checkPublisherPolicy(final String requestKey, String nationCd) {
        logd("checkPublisherPolicy");
        ppSDK.checkPublisherPolicy(m_Activity, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onCheckPublisherPolicyFail", errorMsg);
            }

            @Override
            public void onSuccess(final String policyInfo) {
                UnityMessage(requestKey, "onCheckPublisherPolicy", policyInfo);
            }
        }, nationCd);
    }

    /**
     * Forwards the agreement flag; nothing is reported back.
     */
    void setPublisherPolicy(boolean agree) {
        logd("setPublisherPolicy");
        ppSDK.setPublisherPolicy(agree);
    }

    /**
     * Automatic login variant; replies reuse "onLogin"/"onLoginFail".
     */
    void autologinWithSNS(final String requestKey) {
        logd("autologinWithSNS");
        ppSDK.autologinWithSNS(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Guest login on the stored activity, with the shared login function names.
     */
    void loginByGuest(final String requestKey) {
        logd("loginByGuest");
        ppSDK.loginByGuest(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * The chosen member id is logged and forwarded; replies use the shared login names.
     */
    void loginByMemberChoice(final String requestKey, long memberId) {
        logd("loginByMemberChoice target member_id:"+memberId);
        ppSDK.loginByMemberChoice(m_Activity, memberId, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Logs "autoconnectWithSNS" although it calls the SDK's autologinwithconnect; replies use the
     * login names.
     */
    void AutoLoginWithConnect(final String requestKey) {
        logd("autoconnectWithSNS");
        ppSDK.autologinwithconnect(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Reports "onConnect"/"onConnectFail", shared with ConnectCheck.
     */
    void Connect(final String requestKey, String snsType) {
        logd("ConnectBySNS");
        ppSDK.connect(m_Activity, snsType, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onConnectFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onConnect", profileMsg);
            }
        });
    }

    /**
     * Needs no activity and writes no log line. Replies share the connect names with Connect.
     */
    void ConnectCheck(final String requestKey) {
        ppSDK.connectwithcheck(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onConnectFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onConnect", profileMsg);
            }
        });
    }

    /**
     * No callback, so nothing is reported to Unity. It logs the same tag as Connect.
     */
    void ConnectByChoice(String snsType, String connecterUserSrl) {
        logd("ConnectBySNS");
        ppSDK.connectwithchoice(snsType, connecterUserSrl);
    }

    /**
     * The two loginBySNS overloads differ only by an optional provider access token passed before
     * the callback.
     */
    void loginBySNS(final String requestKey, String snsType) {
        logd("loginBySNS");
        ppSDK.loginBySNS(m_Activity, snsType, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Forwards the type string; nothing is reported back.
     */
    void logoutWithConnect(final String type) {
        logd("logoutWithConnect call");
        ppSDK.logoutWithConnect(type);
    }

    void loginBySNS(final String requestKey, String snsType, String providerAccessToken) {
        logd("loginBySNS with provider access token");
        ppSDK.loginBySNS(m_Activity, snsType, providerAccessToken, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Needs no activity; the token is forwarded and replies use the login names.
     */
    void loginByAccessToken(final String requestKey, String accessToken) {
        logd("loginByAccessToken with access token");
        ppSDK.loginByAccessToken(accessToken, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Replies reuse "onLogout"/"onLogoutFail".
     */
    void logoutWithSNS(final String requestKey) {
        logd("logoutWithSNS");
        ppSDK.logoutWithSNS(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLogoutFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogout", profileMsg);
            }
        });
    }

    /**
     * Replies use the same unregister names as unregisterMemberByExternProvider.
     */
    void unregisterBySNS(final String requestKey) {
        logd("unregisterBySNS");
        ppSDK.unregisterBySNS(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onUnregisterFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onUnregister", profileMsg);
            }
        });
    }

    /**
     * Replies use the same revoke names as revokeMemberByExternProvider.
     */
    void revokeBySNS(final String requestKey) {
        logd("revokeBySNS");
        ppSDK.revokeBySNS(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onRevokeFail", errorMsg);
            }

            @Override
            public void onSuccess(final String empty) {
                UnityMessage(requestKey, "onRevoke", empty);
            }
        });
    }

    /**
     * Returns the SDK's boolean unchanged.
     */
    boolean isAvailableGuestLogin() {
        return ppSDK.isAvailableGuestLogin();
    }

    /**
     * Builds a name from the current time in milliseconds as decimal text (a value of 12345
     * becomes "12345") and passes it to the SDK as the first argument.
     */
    void loginByGamePlayId(final String requestKey) {
        String threadName = Long.toString(System.currentTimeMillis());
        ppSDK.loginByGamePlayId(threadName, m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Takes no request key; replies always go to target "main" as "onPromotion" or
     * "onPromotionFail".
     */
    void registerpromotion(){
        ppSDK.registerpromotion(m_Activity, new PPCallback(){
            @Override
            public void onError(final String errorMsg) {
                UnityMessage("main", "onPromotionFail", errorMsg);
            }

            @Override
            public void onSuccess(final String empty) {
                UnityMessage("main", "onPromotion", empty);
            }
        });
    }

    /**
     * Forwards the stored activity; nothing is reported back.
     */
    void unregisterpromotion(){
        ppSDK.unregisterpromotion(m_Activity);
    }

    /**
     * The id and password are forwarded to the SDK; replies use
     * "onCheckmemberid"/"onCheckmemberidFail".
     */
    void checkOldMember(final String requestKey, String pmangId, String password) {
        ppSDK.checkOldMember(pmangId, password, new PPCallback() {

            @Override
            public void onError(String errorMsg) {
                UnityMessage(requestKey, "onCheckmemberidFail", errorMsg);
            }

            @Override
            public void onSuccess(String profileMsg) {
                UnityMessage(requestKey, "onCheckmemberid", profileMsg);
            }
        });
    }

    /**
     * The function names here contain a space and a trailing word, for example "key|setPushGroup
     * success|1|1|...". Unity must match these exact strings. The locale and group are passed
     * after the callback.
     */
    void setPushGroup(final String requestKey, String locale, String pushGroup) {
        ppSDK.setpushgroup(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "setPushGroup fail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "setPushGroup success", profileMsg);
            }
        }, locale, pushGroup);
    }

    /**
     * Same naming style as setPushGroup: "getPushGroup success" or "getPushGroup fail".
     */
    void getPushGroup(final String requestKey) {
        ppSDK.getpushgroup(new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "getPushGroup fail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "getPushGroup success", profileMsg);
            }
        });
    }

    /**
     * Global guest login; replies use the shared login names.
     */
    void loginByGlobalGuest(final String requestKey) {
        ppSDK.loginByGlobalGuest(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Replies use the shared login names.
     */
    void loginByGamePlayIdGuest(final String requestKey) {
        ppSDK.loginByGamePlayIdGuest(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Returns the SDK's string at once and may also report later through the callback with the
     * login names.
     */
    String loginByGamePlayIdGuestCache(final String requestKey) {
      return  ppSDK.loginByGamePlayIdGuestCache(m_Activity, new PPCallback() {
            @Override
            public void onError(final String errorMsg) {
                UnityMessage(requestKey, "onLoginFail", errorMsg);
            }

            @Override
            public void onSuccess(final String profileMsg) {
                UnityMessage(requestKey, "onLogin", profileMsg);
            }
        });
    }

    /**
     * Replies reuse "onLogout"/"onLogoutFail".
     */
    void logoutWithGooglePlay(final String requestKey) {
        logd("logoutWithGooglePlay");
        ppSDK.logoutWithGooglePlay(m_Activity, new PPCallback() {

            @Override
            public void onError(String errorMsg) {
                UnityMessage(requestKey, "onLogoutFail", errorMsg);
            }

            @Override
            public void onSuccess(String profileMsg) {
                UnityMessage(requestKey, "onLogout", profileMsg);
            }
        });
    }

    /**
     * Returns the SDK's boolean unchanged.
     */
    boolean userInfoClear() {
        return ppSDK.userInfoClear();
    }

    /**
     * Logs and forwards the popup flag.
     */
    void SetGamePlayPopup(boolean isOn) {
        logd("setGamePlayPopup : " + isOn);
        ppSDK.SetGamePlayPopup(isOn);
    }

    /**
     * The push and local-push getters and setters log and pass straight through to the SDK.
     */
    boolean isPushAllow() {
        logd("isPushAllow");
        return ppSDK.isPushAllow();
    }

    void setPushAllow(boolean isAllow) {
        logd("setPushAllow : " + isAllow);
        ppSDK.setPushAllow(isAllow);
    }

    boolean isLocalPushAllow() {
        logd("isLocalPushAllow");
        return ppSDK.isLocalPushAllow();
    }

    void setLocalPushAllow(boolean isAllow) {
        logd("setLocalPushAllow : " + isAllow);
        ppSDK.setLocalPushAllow(isAllow);
    }

    /**
     * The permissions arrive as one colon-separated string. String.split drops trailing empty
     * pieces, so ":" yields zero names and takes the failure branch. An empty string yields one
     * empty name and goes on to the fragment. The actual request happens later, in the fragment's
     * onResume.
     */
    void grantPermissions(final String requestKey, String listPermissions) { //name:name:...:name
        logd("grantPermissions : " + listPermissions);
        String[] permissions = listPermissions.split(":");
        if (permissions.length<=0){
            // This early failure is sent to target "main" with code 500, not to requestKey.
            UnityMessageToMain("onGrantPermissionsFail", JSONManager.composeDelegateMsg(500, null));
            return;
        }
        // A fresh fragment is used for each request; setGrantPermissions must run before the add
        // below, because onResume reads the fields it sets.
        m_Fragment = new GrantPermissionFragment();
        m_Fragment.setGrantPermissions(requestKey, permissions);
        FragmentManager manager = m_Activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Container id 0 adds the fragment without a view; it exists only to receive the
        // permission callbacks.
        transaction.add(0, m_Fragment);
        transaction.commit();
    }

    /**
     * Synchronous check against the stored activity; true only when the platform reports
     * PERMISSION_GRANTED.
     */
    boolean hasPermission(String permission) {
        logd("hasPermission : " + permission);
        return m_Activity.checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Headless fragment that owns one permission request: its onResume asks for the permissions,
     * its result callback replies to Unity, and then it removes itself.
     */
    public static class GrantPermissionFragment extends Fragment {
        private String requestKey;
        private String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            PPLog.d("GrantPermissionFragment", "onRequestPermissionsResult : " + requestCode);
            if (requestCode == REQUEST_PERMISSION_CODE) {
                // Starts false when the results array is empty, so an empty result counts as
                // failure. Each entry must be granted; for example, [GRANTED, DENIED] gives false
                // and code 900.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    UnityMessage(requestKey, "onGrantPermissions", JSONManager.composeDelegateMsg(0, null));
                } else {
                    UnityMessage(requestKey,"onGrantPermissionsFail", JSONManager.composeDelegateMsg(900, null));
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // Runs after every result, so each fragment serves exactly one request.
            finishTransaction();
        }

        /**
         * Stores the reply key and the names read later by onResume.
         */
        public void setGrantPermissions(String requestKey, String[] permissions) {
            this.requestKey = requestKey;
            this.permissions = permissions;
        }

        /**
         * Clears the permissions before removing the fragment, so any later onResume takes the
         * else branch instead of asking again.
         */
        private void finishTransaction() {
            permissions = null;
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }

        @Override
        public void onResume() {
            super.onResume();
            PPLog.d("GrantPermissionFragment", "onResume");
            if (permissions != null && permissions.length > 0) {
                requestPermissions(permissions, REQUEST_PERMISSION_CODE);
            } else {
                finishTransaction();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            PPLog.d("GrantPermissionFragment", "onPause");
        }
    }

    /**
     * Cuts the body into pieces of MESSAGE_LIMIT_LENGTH. A 2000-character body gives 850, 850 and
     * 300. A body that is an exact multiple, such as 1700, ends with rest "" and still adds it,
     * giving three chunks, the last one empty. An empty string gives an empty list.
     */
    private static List<String> makeUnityMsgBody(String msgBody) {
        String rest = msgBody;
        // A null or empty body becomes "" so the length checks below work on a string.
        if (TextUtils.isEmpty(msgBody)) {
            rest = "";
        }

        List<String> msgBodyList = new ArrayList<String>();
        while (rest.length() > MESSAGE_LIMIT_LENGTH) {
            msgBodyList.add(rest.substring(0, MESSAGE_LIMIT_LENGTH));
            rest = rest.substring(MESSAGE_LIMIT_LENGTH);
        }
        // The test uses the original body, so any non-empty body always gets a final chunk, even
        // when that chunk is empty.
        if (msgBody.length() > 0) {
            msgBodyList.add(rest);
        }

        return msgBodyList;
    }

    /**
     * Sends each chunk with a 1-based index and the total count. For a 2000-character body under
     * key "k" and function "f": "k|f|1|3|...", "k|f|2|3|...", "k|f|3|3|...". Each full message is
     * also logged.
     */
    private static void sendUnitySplitsMessage(String preMsg, List<String> msgBodyList) {
        int total = msgBodyList.size();
        for (int i = 0; i < total; i++) {
            String msg = preMsg + (i + 1) + MESSAGE_SPLIT + total + MESSAGE_SPLIT + msgBodyList.get(i);
            logd("[UnitySplitMessage]" + msg);
            // Unity's standard send call: game object "BrareNo", method "OnEvent2", one string
            // argument.
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", msg);
        }
    }

    private static void UnityMessage(String unityTarget, String function, String msgBody) {
        // Message body is sent in numbered chunks of at most MESSAGE_LIMIT_LENGTH chars:
        // target|function|index|total|chunk
        String prefix = unityTarget + MESSAGE_SPLIT + function + MESSAGE_SPLIT;
        // A null or empty body skips chunking and sends only the header, with index 1 of 1 and
        // nothing after the last separator.
        if (TextUtils.isEmpty(msgBody)) {
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", prefix + "1" + MESSAGE_SPLIT + "1" + MESSAGE_SPLIT);
        } else {
            sendUnitySplitsMessage(prefix, makeUnityMsgBody(msgBody));
        }
    }

    /**
     * Used by the delegate events and by the early permission failure; it fixes the target to
     * "main".
     */
    static public void UnityMessageToMain(String function, String msgBody) {
        UnityMessage("main", function, msgBody);
    }

    /**
     * Logs both values and forwards them unchanged to the SDK.
     */
    public void logTrackingEvent(String category, String action) {
        logd("logTrackingEvent category:"+category+",action:"+action);
        ppSDK.logTrackingEvent(category, action);
    }
}
