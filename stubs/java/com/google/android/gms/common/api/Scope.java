// Stand-in for Google Play services' com.google.android.gms.common.api.Scope.
package com.google.android.gms.common.api;

public class Scope {
    /** Scopes do not change the stand-in's account. */
    public Scope(String scopeUri) {
    }
}
