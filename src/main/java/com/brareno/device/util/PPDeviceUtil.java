/*
 * Static helpers for device identity and environment: the telephony device id, random uuids kept
 * under separate PPDataCacheManager keys (one also mirrored to a file), the SHA-1 udid built from
 * them, locale, country and phone number, emulator and root checks, and vibration. Identity
 * getters read their cache key and, on a miss, derive or generate a value and store it, so later
 * calls see the same value. Telephony, hashing and vibration failures are caught and logged,
 * yielding a default or null instead of an exception.
 */
package com.brareno.device.util;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.base.util.PPLogger;
import com.brareno.device.model.LocalCd;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class PPDeviceUtil {
    /**
     * Appended last to the hashed text in getUdid; changing it changes every udid derived from it.
     */
    private static final String DEVICE_ID_SALT = "BrareNo!";
    private static PPLogger logger = PPLoggerManager.getLogger(PPDeviceUtil.class);

    private static final String PP_CONTENT_UUID_URI = "content://%s/uuid";
    private static final String CONTENTS_PROVIDER_NAME = "com.brareno.ui.internal.PPProvider";
    
    /**
     * getAloneUuid and the _test methods share KEY_DEVICE_ALONE_UUID, so they read and write the
     * same uuid.
     */
    private static final String KEY_DEVICE_UUID = "pp_uuid";
    public static final String KEY_DEVICE_UUID_SHARE = "pp_uuid_share";
    private static final String KEY_DEVICE_ALONE_UUID = "pp_alone_uuid";
    private static final String KEY_DEVICE_ALONE_UUID_FIREBASE = "pp_alone_uuid_firebase";
    private static final String KEY_DEVICE_ID = "pp_device_id";
    
    private static final String FILE_NAME_DEVICE_UUID = "brareno.uuid";
    private static final String FILE_NAME_DEVICE_UUID_SHARE = "brareno_share.uuid";
    private static final String FILE_NAME_DEVICE_UUID_SHARE_BACKUP = "brareno_share_backup.uuid";

    /**
     * A non-null telephony answer is cached; defaultValue is used only when the lookup throws (for
     * example without phone permission), and a plain null is returned uncached so the next call
     * tries again.
     */
    public static String getTelephonyDeviceId(Context context, String defaultValue) {
        String deviceId = PPDataCacheManager.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                if (deviceId != null) {
                    PPDataCacheManager.putString(KEY_DEVICE_ID, deviceId);
                }
            } catch (Throwable t) {
                logger.w("failed to get telephony device id", t);
                deviceId = defaultValue;
            }
        }
        return deviceId;
    }

    /**
     * Lookup order is cache, this app's uuid file, the same file read through another app's
     * context, then a new random UUID. On any file miss the value is written to this app's file (a
     * failed write is only logged) and then cached, so later calls stop at the cache.
     */
    public static String getShareUuid(Context context) {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID);
            if (uuid == null) {
                uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID);

                if(uuid == null){
                    uuid = UUID.randomUUID().toString();
                    logger.d("generate new uuid");
                }

                try {
                    PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID, uuid);
                } catch (Exception e) {
                    logger.d("uuid file writing error" + e);
                    e.printStackTrace();
                }
            }

            PPDataCacheManager.putString(KEY_DEVICE_UUID, uuid);
        }

        return uuid;
    }

    public static String getShareUuid_share() {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID_SHARE, null);
        // Unlike the other getters, an empty stored string also counts as missing and is replaced.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PPDataCacheManager.putString(KEY_DEVICE_UUID_SHARE, uuid);
            logger.d("generate new uuid, " + uuid);
        }
        return uuid;
    }
    /**
     * 의도값은 아니고 dmq 기존코드 지원용
     *
     * FOR QA
     */
    public static String getAloneUuid_test() {
        // Read-only: returns null when no alone uuid was ever stored, which getUdid_forDmq turns
        // into an empty udid.
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
        return uuid;
    }
    /**
     * 의도값은 아니고 dmq 기존코드 지원용
     *
     * FOR QA
     */
    public static String setAloneUuid_test() {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            logger.d("generate new uuid");
            PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
        }
        return uuid;
    }
    /**
     * 의도값은 아니고 dmq 기존코드 지원용
     *
     * FOR QA
     */
    public static void clearAloneUuid_test() {
        // Calls the cache manager's clear() instead of removing one key, so the getters here
        // rebuild or refetch whatever it drops.
        PPDataCacheManager.clear();
    }
    /**
     * firebase 인증용 별도 uuid를 캐시에서 가져오고, 없으면 새로 생성하여 저장한다.
     */
    public static String getAloneUuidFirebase() {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID_FIREBASE, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            logger.d("generate new uuid");
            PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID_FIREBASE, uuid);
        }
        return uuid;
    }

    public static String getAloneUuid() {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            logger.d("generate new uuid");
            PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Hashes uuid + "android_id" + deviceId + salt, encoded with the platform default charset; a
     * null deviceId becomes the text "null". The 20-byte digest yields 40 lowercase hex
     * characters, matching the builder capacity digest.length << 1. Returns null if anything
     * throws.
     */
    public static String getUdid(String uuid, String deviceId) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] digest = null;
            String hashString = uuid + "android_id" + deviceId + DEVICE_ID_SALT;
            digest = messageDigest.digest(hashString.getBytes());
            StringBuilder sb = new StringBuilder(digest.length << 1);
            // Each byte becomes two hex digits, high nibble first, and masking avoids sign
            // extension: byte 0xA3 (-93) gives 0xA0 >> 4 = 10 -> 'a', then 0x03 -> '3'.
            for (byte b : digest) {
                sb.append(Character.forDigit((b & 0xF0) >> 4, 16));
                sb.append(Character.forDigit((b & 0x0F), 16));
            }
            return sb.toString();
        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * SIM country first, then network country, both uppercased; if both are empty or the lookup
     * throws, the result is "KR".
     */
    public static String getCountryISO(Context context) {
        String countryIso;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            countryIso = manager.getSimCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                return countryIso.toUpperCase();
            }

            // CDMA 에서는 sim이 없는 경우에도 countryIso를 얻을 수 있음
            countryIso = manager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                return countryIso.toUpperCase();
            }
            logger.e("countryIso is null in initContacts");
        } catch (Exception e) {
            logger.w(e);
        }
        return "KR";
    }

    public static String getMyNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line = manager.getLine1Number();

            // Lines under three characters can't hold a country prefix, so they count as
            // unavailable.
            if (TextUtils.isEmpty(line) || line.length() < 3) {
                return null;
            }

            String countryIso = PPDeviceUtil.getCountryISO(context);
            if ("kr".equalsIgnoreCase(countryIso) || "kor".equalsIgnoreCase(countryIso)) {
                // 대한민국이면 번호 앞의 국가번호를 제거한다.
                if (line.startsWith("01")) {
                    return line;
                }

                // Drops "+" and a two-digit country code, then restores the leading zero:
                // "+821012345678" becomes "01012345678".
                if (line.startsWith("+")) {
                    return "0" + line.substring(3, line.length());
                }
                // Otherwise the first two characters are taken as the country code: "821012345678"
                // becomes "01012345678".
                return "0" + line.substring(2, line.length());

            } else {
                return line;
            }
        } catch (Exception e) {
            logger.w(e);
        }
        return null;
    }

    /**
     * Always gives language_country, filling a blank part with en or US; a locale with only "ko"
     * gives "ko_US".
     */
    public static String getLocale() {
        Locale in = Locale.getDefault();

        String lang = in.getLanguage();
        String country = in.getCountry();

        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }

        if (TextUtils.isEmpty(country)) {
            country = "US";
        }

        return lang + "_" + country;
    }

    public static LocalCd getLocaleCode() {
        Locale defaultLocale = Locale.getDefault();

        if (defaultLocale.getLanguage() != null) {
            return LocalCd.getLocalCdByLangCd(defaultLocale.getLanguage());
        }

        return LocalCd.ENG;
    }

    /**
     * Brand, product and kernel checks run in that order and stop at the first match.
     */
    public static boolean isVM() {
        return (isVmBrand() || isVmProduct() || isVmKernel());
    }

    private static boolean isVmBrand() {
        return "generic".equals(Build.BRAND.toLowerCase());
    }

    private static boolean isVmProduct() {
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || Build.PRODUCT.toLowerCase().contains("bluestacks");
    }

    private static boolean isVmKernel() {
        String kernelVersion = System.getProperty("os.version");
        if (kernelVersion != null) {
            logger.d("isVM kernelVersion:" + kernelVersion);
        }
        return (kernelVersion != null && kernelVersion.contains("android-x86"));
    }

    /**
     * Cheapest checks run first and short-circuit, so the su process in checkRootRuntime starts
     * only when build tags and file paths show nothing.
     */
    public static boolean isRootedDevice() {
        boolean result = false;

        if (checkRootTag() || checkRootFiles() || checkRootRuntime()) {
            result = true;
        }

        logger.d("RootedDevice : %s", Boolean.toString(result));
        return result;
    }

    private static boolean checkRootTag() {
        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        return false;
    }

    private static boolean checkRootFiles() {
        boolean result = false;

        String[] rootFileList = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/data/com.noshufou.android.su"};

        for (String rootFile : rootFileList) {
            if ((new File(rootFile)).exists()) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean checkRootRuntime() {
        boolean result = false;

        try {
            // Success means an su binary could be launched; the process is destroyed at once
            // without waiting, and any exception means false.
            Runtime.getRuntime().exec("su").destroy();
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Per the Android Vibrator API, repeat is the index in pattern where repetition restarts, and
     * -1 plays the pattern once.
     */
    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
        } catch (Exception e) {
            // vibrate 실패는 로그만 남기고 예외 처리하지 않음
            logger.w("vibrate pattern failed", e);
        }
    }

    public static void vibrate(Context context, long milliseconds) {
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
        } catch (Exception e) {
            // vibrate 실패는 로그만 남기고 예외 처리하지 않음
            logger.w("vibrate failed ", e);
        }
    }

    public static void vibrateCancel(Context context) {
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        } catch (Exception e) {
            // vibrate 실패는 로그만 남기고 예외 처리하지 않음
            logger.w("vibrate cancel failed", e);
        }
    }
}
