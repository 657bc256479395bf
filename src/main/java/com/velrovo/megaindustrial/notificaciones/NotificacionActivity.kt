/*
 * Shows the notifications under IFirebaseDatabase.DDBB_REF as a list, one row for each child that
 * maps to a Notificacion. The adapter and the database listener share the notificaciones list: the
 * listener refills it on each snapshot and tells the adapter, which reads rows from it by
 * position. The listener is attached in onCreate and removed in onDestroy, so the list follows the
 * database only while the activity exists.
 */
package com.velrovo.megaindustrial.notificaciones

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.velrovo.megaindustrial.R
import com.velrovo.megaindustrial.data.Notificacion
import com.velrovo.megaindustrial.firebase.IFirebaseDatabase

class NotificacionActivity : AppCompatActivity() {

    private val notificaciones = ArrayList<Notificacion>()
    /**
     * Kept so that onDestroy can remove the same listener object that onCreate registered.
     */
    private var oyente: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacion)

        val adaptador = object : ArrayAdapter<Notificacion>(this, R.layout.item_notificacion, notificaciones) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses the row the ListView hands back when there is one and inflates
                // item_notificacion only otherwise, so every field below is set again because a
                // reused row still shows an earlier notification.
                val fila = convertView ?: layoutInflater.inflate(R.layout.item_notificacion, parent, false)
                val notificacion = notificaciones[position]
                fila.findViewById<TextView>(R.id.titulo).text = notificacion.getTitulo()
                fila.findViewById<TextView>(R.id.descripcion).text = notificacion.getDescripcion()
                fila.findViewById<TextView>(R.id.fechaexpira).text = notificacion.getFechaexpira()
                // The discount line only shows when the notification has one.
                val descuento = fila.findViewById<TextView>(R.id.descuento)
                descuento.text = notificacion.getDescuento()
                // Visibility is set both ways because a recycled row may have been hidden for an
                // earlier notification that had no discount.
                descuento.visibility = if (notificacion.getDescuento().isEmpty()) View.GONE else View.VISIBLE
                return fila
            }
        }
        findViewById<ListView>(R.id.listaNotificaciones).adapter = adaptador

        // Each change under the node rebuilds the list, until onDestroy releases the listener.
        oyente = IFirebaseDatabase.DDBB_REF.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                notificaciones.clear()
                // The list is cleared first so that it holds only the latest snapshot and not an
                // append; children whose getValue gives null are dropped by mapNotNullTo.
                dataSnapshot.children.mapNotNullTo(notificaciones) { it.getValue(Notificacion::class.java) }
                adaptador.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The let skips the removal when no listener was stored.
        oyente?.let { IFirebaseDatabase.DDBB_REF.removeEventListener(it) }
    }
}
