/*
 * Stand-in for a Realtime Database error (see FirebaseDatabase); the in-memory tree cancels no
 * read, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
