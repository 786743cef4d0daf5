package com.brareno.ui.activity.login;

import android.app.Activity;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * What the login screens hand on to each other.
 */
public final class LoginControllerDataStore {
    private static long memberSettingBeforeMemberId;
    private static ArrayList<App> mergedApps;

    private LoginControllerDataStore() {
    }

    /** The activity the login was started from; PPCore keeps it. */
    public static void saveLoginCallerActivity(Activity activity) {
        PPCore.getInstance().setLoginCallerActivity(activity);
    }

    public static Activity getLoginCallerActivity() {
        return PPCore.getInstance().getLoginCallerActivity();
    }

    public static void setMemberSettingBeforeMemberId(long memberId) {
        memberSettingBeforeMemberId = memberId;
    }

    public static long getMemberSettingBeforeMemberId() {
        return memberSettingBeforeMemberId;
    }

    /**
     * @param appsJson the json array of the "apps" error param
     */
    public static void saveMergedApps(String appsJson) {
        mergedApps = Util.getGson().fromJson(appsJson, new TypeToken<ArrayList<App>>() {
        }.getType());
    }

    public static void saveMergedApps(ArrayList<App> apps) {
        mergedApps = apps;
    }

    public static ArrayList<App> getMergedApps() {
        return mergedApps;
    }
}
