// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient.
// The sign-in intent already carries the account that the sign-in screen would hand back: the device's one Google
// account (an id derived from the app's package), with the id token and server auth code "<client id>.<account id>"
// for the client ids the options ask them for. A host or test returns that intent as the activity result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String id = UUID.nameUUIDFromBytes(("google:" + activity.getPackageName()).getBytes()).toString();
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                options.idTokenClientId == null ? null : options.idTokenClientId + "." + id,
                options.email ? id + "@gmail.com" : null,
                options.serverClientId == null ? null : options.serverClientId + "." + id);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
    }

    /** The stand-in keeps no signed-in state, so signing out only completes. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
