// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** Nothing to show: the stand-in services never need repair. */
    public static void showErrorNotification(int errorCode, Context context) {
    }
}
