// Stand-in for firebase-database's DatabaseReference: a path in the tree of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.escuchar(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes the listener from every path, not only from this reference.
        database.dejarDeEscuchar(listener);
    }

    public void setValue(Object value) {
        database.escribir(path, value);
    }
}
