/*
 * Signs the app into Firebase Authentication with one fixed email and password and logs the
 * result. inicioSesionBBDD keeps the FirebaseAuth instance in mAuth, whose sign-in completes
 * asynchronously. It also builds mAuthListener to log the current uid or a signed-out state, and
 * that listener fires only after it is passed to addAuthStateListener.
 */
package com.velrovo.megaindustrial.firebase

import android.util.Log
import com.google.firebase.auth.FirebaseAuth

object IFirebaseAuth{
    private val TAG = IFirebaseAuth::class.java.simpleName
    var mAuth: FirebaseAuth? = null
    var mAuthListener: FirebaseAuth.AuthStateListener? = null

    fun inicioSesionBBDD(){
        mAuth = FirebaseAuth.getInstance()
        mAuth?.
            signInWithEmailAndPassword("app.account@example.com", "PASSWORD_PLACEHOLDER")
            ?.addOnCompleteListener() { task ->
                Log.e(TAG, "signInWithEmail:onComplete:" + task.isSuccessful)
                if (!task.isSuccessful) {
                    // On failure, signing out leaves no earlier session active.
                    mAuth?.signOut()
                    Log.e(TAG, "signInWithEmail:failed", task.exception)
                }
            }
        // Creates auth listener
        mAuthListener =
            FirebaseAuth.AuthStateListener { firebaseAuth: FirebaseAuth ->
                val user = firebaseAuth.currentUser
                user?.let {
                    Log.e(TAG, "onAuthStateChanged:signed_in:" + user.uid)
                } ?: Log.e(TAG, "onAuthStateChanged:signed_out")
            }

    }
}
