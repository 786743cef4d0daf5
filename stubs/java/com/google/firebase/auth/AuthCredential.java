// Stand-in for Firebase's com.google.firebase.auth.AuthCredential: a provider's token.
package com.google.firebase.auth;

public class AuthCredential {
    final String key;

    AuthCredential(String provider, String token) {
        key = provider + ":" + token;
    }
}
