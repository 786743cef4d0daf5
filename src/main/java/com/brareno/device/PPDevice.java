/*
 * Supplies device identifiers to the library as static values, obtained through PPDeviceUtil with
 * the application context from PPBase. A udid is a SHA-1 hex digest of a uuid plus the telephony
 * device id, and the shareUdid flag picks the uuid source: the file-backed shared uuid or an
 * app-local one. getUdid caches into the udid field, the login variants recompute and overwrite
 * that same field, and setShareUdid clears it so the next getUdid rebuilds from the new source.
 */
package com.brareno.device;

import android.provider.Settings;

import com.brareno.base.PPBase;
import com.brareno.core.internal.util.PPLog;
import com.brareno.device.util.PPDeviceUtil;

public class PPDevice {
    
    /**
     * Lazily filled: each field stays null until its getter gets a non-null value, after which
     * that value is returned without asking the system again.
     */
    private static String androidId;
    private static String deviceId;
    private static String udid;
    private static String udid_share;
    private static String email;
    private static String phoneNumber;
    /**
     * volatile so a change made by setShareUdid is visible to other threads; sharing is on by
     * default.
     */
    private static volatile boolean shareUdid = true;
    private static final String FILE_NAME_DEVICE_UDID_SHARE = "brareno_share_udid.uuid";

    public static String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(PPBase.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getDeviceId() {
        // The default passed here is "", so a telephony failure caches an empty id, while a null
        // result leaves the field null and is retried on the next call.
        if (deviceId == null) {
            deviceId = PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "");
        }
        return deviceId;
    }

    /**
     * firebase 인증용 별도 uuid로 udid를 생성하여 return 하는 method
     *
     * @return firebase 인증용 udid
     */

    public static String getUdid_firebaseAuth(){
        // Uses the Firebase-only uuid whatever shareUdid is, and recomputes on every call; the
        // result also lands in udid, so getUdid() returns it until setShareUdid clears the field.
        PPLog.w("getUdid_forlogin start!!!");
        String uuid;
        uuid = PPDeviceUtil.getAloneUuidFirebase();
        udid = PPDeviceUtil.getUdid(uuid,
                                    PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));
        PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid);
        return udid;
    }

    /**
     * 캐시 여부와 관계없이 udid를 새로 계산하여 return 하는 method
     *
     * @return  SNS 로그인용 udid
     */
    public static String getUdid_providerSNSlogin(){
        PPLog.w("getUdid_forlogin start!!!");
        String uuid;
        // Same derivation as getUdid, but it ignores the cached value and overwrites udid each
        // time.
        if (shareUdid) {
            uuid = PPDeviceUtil.getShareUuid(PPBase.getAppContext());
        } else {
            uuid = PPDeviceUtil.getAloneUuid();
        }
        udid = PPDeviceUtil.getUdid(uuid, PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));
        PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid);
        return udid;
    }

    public static String getUdid() {
        if (udid == null) {
            String uuid;
            if (shareUdid) {
                uuid = PPDeviceUtil.getShareUuid(PPBase.getAppContext());
            } else {
                uuid = PPDeviceUtil.getAloneUuid();
            }
            udid = PPDeviceUtil.getUdid(uuid, PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));

            PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid);
        }

        PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " udid : " + udid);
        return udid;
    }

    public static String getUdid_share(){
        String share_uuid;
        share_uuid = PPDeviceUtil.getShareUuid_share();
        PPLog.w(share_uuid + "in getUuid_share()");
        // The device-id part is the fixed text "DEFAULT", so this udid depends only on the share
        // uuid.
        udid_share = PPDeviceUtil.getUdid(share_uuid, "DEFAULT");
        PPLog.e("pplus","getUdid shareUdid : " + shareUdid + " uuid : " + share_uuid + " udid : " + udid_share);

        return udid_share;
    }

    /**
     * Old DMQ 시스템을 위해 만들어져 있음.
     * 의도값은 getUdid() 사용
     * @return DMQ 기존값
     */
    public static String getUdid_forDmq() {
        String DMQ_old_uuid;
        String DMQ_old_udid;
        DMQ_old_uuid = PPDeviceUtil.getAloneUuid_test();
        // Never creates an alone uuid; with none stored the result is an empty string, not a hash.
        if (DMQ_old_uuid == null) {
            PPLog.e("old uuid is empty");
            DMQ_old_udid = "";
        } else {
            DMQ_old_udid = PPDeviceUtil.getUdid(DMQ_old_uuid, PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));
        }
        PPLog.e("pplus","getUdid shareUdid : " + shareUdid + " DMQ_old_uuid : " + DMQ_old_uuid + " DMQ_old_udid : " + DMQ_old_udid+ " {FOR DMQ}");
        PPLog.d("(compose result)ppplus" + " Old DMQ udid is : " + DMQ_old_udid + " (by xyz) {FOR DMQ}");

        return DMQ_old_udid;
    }

    public static String getPhoneNumber() {
        // A null number is not cached and is looked up again on the next call.
        if (phoneNumber == null) {
            phoneNumber = PPDeviceUtil.getMyNumber(PPBase.getAppContext());
        }
        return phoneNumber;
    }

    /**
     * 다른 플러그인과 UDID 밸류를 공유할지 지정합니다.<br/>
     * default value는 true 입니다.
     *
     * @param shareUdid 공유 여부
     */
    public static void setShareUdid(boolean shareUdid) {
        // udid is dropped only on a real change, so the next getUdid() recomputes from the other
        // uuid source; setting the current value keeps the cache.
        if (PPDevice.shareUdid != shareUdid) {
            PPDevice.shareUdid = shareUdid;
            udid = null;
        }
    }

    /**
     * 다른 플러그인과 UDID 밸류를 공유하는지 여부를 반환합니다.<br/>
     * default value는 true 입니다.
     * @return 공유 여부
     */
    public static boolean getShareUdid() {
        return shareUdid;
    }
}
