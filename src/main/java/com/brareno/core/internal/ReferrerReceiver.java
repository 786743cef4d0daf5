/*
 * Handles an install-referrer broadcast. When the intent carries a non-empty "referrer" extra, it
 * stores that value with a timestamp in two private preference files. It then passes the same
 * intent to the receiver classes listed under the "forward" meta-data of this receiver's manifest
 * entry. Forwarding still runs when storing fails, and the storing exception is then rethrown.
 * generateTimestamp and parseTimestamp share one format and zone, so stored timestamps read back
 * as the same instant.
 */
package com.brareno.core.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Both preference files get identical REFERRER and TIMESTAMP keys on each accepted broadcast.
     */
    public static final String PREFKEY = "referrer_shared_preference";
    public static final String PREFKEY_INVITATION = "referrer_shared_preference_for_invitation";
    public static final String REFERRER = "referrer";
    public static final String TIMESTAMP = "timestamp";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String referrer = intent.getStringExtra(REFERRER);
        // TextUtils.isEmpty also rejects null, so an empty or missing extra takes the else branch
        // and nothing is stored or forwarded.
        if (referrer != null && !TextUtils.isEmpty(referrer)) {
            Log.d(PPConstant.LOG_TAG, "install referrer received: " + referrer);
            try {
                SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE).edit();
                editor.putString(REFERRER, referrer);
                editor.putString(TIMESTAMP, generateTimestamp());
                editor.commit();

                SharedPreferences.Editor invitationEditor = ctx.getSharedPreferences(PREFKEY_INVITATION, Context.MODE_PRIVATE).edit();
                invitationEditor.putString(REFERRER, referrer);
                // Each file calls generateTimestamp separately, so the two stored values can
                // differ by a second if the clock ticks between the calls.
                invitationEditor.putString(TIMESTAMP, generateTimestamp());
                invitationEditor.commit();
            } catch (RuntimeException e) {
                try {
                    // Forward first so chained receivers still see the referrer, and only log a
                    // chain failure so the storing exception is the one that propagates.
                    executeReceiverChains(ctx, intent);
                } catch (RuntimeException e1) {
                    Log.e(PPConstant.LOG_TAG, "referrer receiver chain throwed error", e1);
                }
                throw e;
            }
            executeReceiverChains(ctx, intent);
        } else {
            Log.d(PPConstant.LOG_TAG, "install referrer received! no referer data");
        }
    }

    private static String generateTimestamp() {
        Date date = new Date();
        // Fourteen digits: year, month, day, hour, minute and second at a fixed GMT+9 offset, so
        // an instant at 00 hours UTC is stored with hour 09.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return sdf.format(date);
    }

    /**
     * Uses the same pattern and zone as generateTimestamp; text that does not match throws
     * ParseException.
     */
    public static Date parseTimestamp(String timestamp) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return sdf.parse(timestamp);
    }

    private static void executeReceiverChains(Context ctx, Intent intent) {
        ComponentName component = new ComponentName(ctx, ReferrerReceiver.class);
        try {
            PackageManager manager = ctx.getPackageManager();
            // Reads this class's own receiver entry; if it is not declared in the manifest,
            // NameNotFoundException is logged and nothing is forwarded.
            ActivityInfo receiverInfo = manager.getReceiverInfo(component, PackageManager.GET_META_DATA);
            Bundle metaData = receiverInfo.metaData;

            if (metaData == null) {
                Log.d(PPConstant.LOG_TAG, "[ReferrerReceiver] no meta-data");
                return;
            }

            String[] forwards = getForwards(metaData);
            if (forwards == null) {
                Log.d(PPConstant.LOG_TAG, "[ReferrerReceiver] no forward value");
                return;
            }

            // Each class runs on its own, so one failing receiver is logged and the rest still
            // run.
            for (int i = 0; i < forwards.length; i++) {
                String className = forwards[i];
                try {
                    executeReceiverChain(className, ctx, intent);
                } catch (Exception e) {
                    Log.e(PPConstant.LOG_TAG, "[ReferrerReceiver] execution of " + className + " failed", e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(PPConstant.LOG_TAG, component.getClassName() + " is not registered as INSTALL_REFERRER's receiver:" + e.getMessage());
        }
    }

    private static String[] getForwards(Bundle metaData) {
        // A semicolon-separated string such as "a.B ; c.D" splits into "a.B" and "c.D". A leading
        // ";" yields an empty name, which executeReceiverChain skips. Any other value type throws
        // a RuntimeException, which executeReceiverChains does not catch.
        Object forwardsValue = metaData.get("forward");
        if (forwardsValue == null) {
            return null;
        }

        if (forwardsValue instanceof String[]) {
            return (String[]) forwardsValue;
        } else if (forwardsValue instanceof String) {
            String forwardsString = (String) forwardsValue;
            return forwardsString.split("\\s*;\\s*");
        } else {
            throw new RuntimeException("forward value should be either string or string-array");
        }
    }

    private static void executeReceiverChain(String className, Context ctx, Intent intent) throws ClassNotFoundException, IllegalAccessException,
                                                                                          InstantiationException {
        if (className.length() == 0) {
            return;
        }
        // The class must be a BroadcastReceiver with an accessible no-argument constructor;
        // otherwise the cast or newInstance throws, and the caller's catch logs it.
        Class<?> referrerReceiverClass = Class.forName(className);

        // Skipping this class prevents the chain from forwarding to itself without end.
        if (referrerReceiverClass.equals(ReferrerReceiver.class)) {
            Log.e(PPConstant.LOG_TAG, "[ReferrerReceiver] self recursive chain found");
            return;
        }

        BroadcastReceiver instance = (BroadcastReceiver) referrerReceiverClass.newInstance();
        instance.onReceive(ctx, intent);
    }
}
