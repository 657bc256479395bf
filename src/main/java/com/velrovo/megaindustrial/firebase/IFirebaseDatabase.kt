package com.velrovo.megaindustrial.firebase

import android.view.View
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velrovo.megaindustrial.MainActivity

object IFirebaseDatabase{
    // Last segment of the app package name
    val NODO_CLIENTE_BBDD: String
        get() = MainActivity::class.java.getPackage()!!.name.substring(MainActivity::class.java.getPackage()!!.name.lastIndexOf(".") + 1)
    /**
     * Resolved on every access, so each use rebuilds the reference from the package name.
     */
    val DDBB_REF: DatabaseReference
        get() = FirebaseDatabase.getInstance().getReference(NODO_CLIENTE_BBDD)

    // The badge's listener, so the next call can release the previous screen's one.
    private var oyenteNotificaciones: ValueEventListener? = null

    fun obtenerNumeoNotificaciones(textCartItemCount : TextView){
        // Stays attached until the next call replaces it, and every change under the node
        // triggers a fresh count.
        oyenteNotificaciones?.let { DDBB_REF.removeEventListener(it) }
        oyenteNotificaciones = DDBB_REF.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Any exception while updating the view is swallowed, leaving the badge as it was.
                try {
                    // Counts only direct children of the node; for example three child entries
                    // show "3".
                    var count = dataSnapshot.children.count()
                    // With zero entries the badge is hidden rather than showing "0".
                    if (count == 0) {
                        textCartItemCount.visibility = View.GONE
                    } else {
                        textCartItemCount.text = count.toString()
                        textCartItemCount.visibility = View.VISIBLE
                    }
                }catch (e : Exception){}
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }
}
