// Stand-in for firebase-auth's FirebaseUser: an account of stubs/cuentas.json (see FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseUser {
    String uid;
    String email;
    String password;

    public String getUid() {
        return uid;
    }

    /**
     * Returns nothing here; Firebase returns a Task.
     */
    public void updatePassword(String password) {
        this.password = password;
    }
}
