// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (used as a type only).
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
