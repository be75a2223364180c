/*
 * Stand-in for Firebase Auth (not served by any registry), a sign-in service: anonymous sign-in
 * completes at once.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public Task<Void> signInAnonymously() {
        return Tasks.forResult(null);
    }
}
