// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth: keeps its users in memory.
// A credential signs in the user it was first used or linked with (a new user the first time).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /** The user of each credential that signed in or was linked. */
    final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = users.get(credential.key);
        if (user == null) {
            user = new FirebaseUser();
            users.put(credential.key, user);
        }
        return signIn(user);
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return new Task<>(() -> user, null);
    }
}
