package com.velrovo.megaindustrial

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where Volley answers, until [hecho] holds or 10 s have passed. */
fun esperar(hecho: () -> Boolean) {
    val limite = System.currentTimeMillis() + 10000
    // A timeout returns without failing; only the caller's own checks notice it.
    while (!hecho() && System.currentTimeMillis() < limite) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
