package com.velrovo.megaindustrial

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import botones.ServicioBotones
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The start, not a test (`mvn test -Dtest=Arranque`): Robolectric is the Android host. It opens the
 * launcher activity as Android would, with the menu-buttons stand-in up, prints the page and the
 * buttons, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @Test
    fun arrancar() {
        val app = RuntimeEnvironment.getApplication()
        // The server is up before the activity opens, since the first button request goes out on
        // open; a second call does nothing.
        ServicioBotones.iniciar(app.getString(R.string.urlBotones))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clase = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(clase, intent).setup().get()
        val barra = activity.findViewById<ViewGroup>(R.id.barraBotones)
        // Buttons come through Volley; after 10 s this goes on even with an empty bar.
        esperar { barra.childCount > 0 }
        println("WebView: " + shadowOf(activity.findViewById<WebView>(R.id.navegador)).lastLoadedUrl)
        for (i in 0 until barra.childCount) println("Botón: " + barra.getChildAt(i).findViewById<TextView>(R.id.textoboton).text)
        val pantalla = activity.window.decorView
        val imagen = Bitmap.createBitmap(pantalla.width, pantalla.height, Bitmap.Config.ARGB_8888)
        pantalla.draw(Canvas(imagen))
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        FileOutputStream("target/screen.png").use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
