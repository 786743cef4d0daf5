// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: a device that has the services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The services are present and current, so no error is there for the user to resolve. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
