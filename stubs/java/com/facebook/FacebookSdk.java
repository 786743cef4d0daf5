// Stand-in for the Facebook SDK's com.facebook.FacebookSdk.
package com.facebook;

import android.content.Context;

import com.facebook.internal.Utility;

public class FacebookSdk {
    private static String applicationId;

    /** Reads the app id from the manifest, as the SDK does. */
    public static void sdkInitialize(Context context) {
        applicationId = Utility.getMetadataApplicationId(context);
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /** The client token signs Graph calls to Facebook, which the stand-in does not make. */
    public static void setClientToken(String clientToken) {
    }
}
