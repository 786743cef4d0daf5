// Stand-in for the Facebook SDK's com.facebook.internal.Utility.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utility {
    /** The app id in the manifest's meta-data com.facebook.sdk.ApplicationId. */
    public static String getMetadataApplicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
