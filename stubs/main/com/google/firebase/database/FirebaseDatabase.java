/*
 * Stand-in for the Firebase Realtime Database (not served by any registry; its server can't be
 * reached here): one in-memory tree of maps for the process, read and written through
 * DatabaseReference.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();
    final Map<String, Object> mRoot = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
