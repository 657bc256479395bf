// Stand-in for firebase-database's DatabaseError; the in-memory FirebaseDatabase never cancels.
package com.google.firebase.database;

public class DatabaseError {
}
