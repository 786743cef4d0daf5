// Stand-in for Firebase's com.google.firebase.auth.FirebaseUser: a user with a new id and no profile.
// Its id token is "firebase.<uid>".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString();

    FirebaseUser() {
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return new Task<>(new GetTokenResult("firebase." + uid), null);
    }

    /** Fails when the credential already belongs to another user. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        Map<String, FirebaseUser> users = FirebaseAuth.getInstance().users;
        FirebaseUser owner = users.get(credential.key);
        if (owner != null && owner != this) {
            return new Task<>(null, new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        users.put(credential.key, this);
        return new Task<>(() -> this, null);
    }
}
