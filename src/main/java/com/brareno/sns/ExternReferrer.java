package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.applinks.AppLinkData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extern tracker 로부터 유입된 경우, 실행된 액티비티의 referring parameter 에서 invitecode 를 읽어 shared preference 로 저장
 */
public class ExternReferrer {

    /**
     * 외부 트래킹 추적 유입 체크
     * 실행 intent 의 data 에 invitecode 가 있으면 저장하고, 없으면 facebook deferred app link 에서 invitecode 를 찾아 저장
     *
     * @param activity 실행된 액티비티
     */
    public static void setExternReferrer(final Activity activity) {

        // app link 로 invitecode 파라미터가 있을 때
        if (null != activity.getIntent() && null != activity.getIntent().getData() && !TextUtils.isEmpty(activity.getIntent().getData().getQueryParameter("invitecode"))) {
            saveReferrer(activity, activity.getIntent().getData().getQueryParameter("invitecode"), false);

        }
        // 앱 인스톨 후 invitecode 가 전달 받았는지 확인
        else {
            // Class.forName is checked first so the deferred lookup runs only when the Facebook
            // SDK is on the runtime classpath.
            if(loadClass("com.facebook.applinks.AppLinkData")) {
                AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // The callback runs later and off this call. No data, no target URI or an
                        // empty invitecode saves nothing and keeps any earlier value.
                        if (null != appLinkData && null != appLinkData.getTargetUri() && !TextUtils.isEmpty(appLinkData.getTargetUri().getQueryParameter("invitecode"))) {
                            saveReferrer(activity, appLinkData.getTargetUri().getQueryParameter("invitecode"), true);
                        }
                    }
                });
            }
        }
    }

    /**
     * invitecode 를 추출하여 shared preference 로 저장
     *
     * @param activity
     * @param invitecode
     * @param installReferrer 설치 후 유입 여부 (false: 실행 레퍼러, true: 설치 레퍼러)
     */
    private static void saveReferrer(Activity activity, String invitecode, boolean installReferrer) {
        SharedPreferences prefs = activity.getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The stored value has the form "invitecode=<code>&install=<true|false>". Each save
        // overwrites the previous referrer and timestamp.
        editor.putString("referrer", "invitecode=" + invitecode + "&install=" + installReferrer);
        editor.putString("timestamp", generateTimestamp());
        // commit writes synchronously, so the values are persisted by the time this method
        // returns.
        editor.commit();
    }

    /**
     * 클래스 존재여부 확인
     *
     * @param name
     * @return
     */
    private static boolean loadClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 타임스탬프 생성
     * 
     * @return YYYYMMDDHH24MISS
     */
    private static String generateTimestamp() {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        // The zone is fixed to GMT+9 so the 14-digit stamp does not depend on the device time
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return format.format(now);
    }
}
