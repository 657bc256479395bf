/*
 * Robolectric tests that open MainActivity through its lifecycle and check the web view and its
 * link handling, the button bar, the no-network notice, the update prompt, sign-in, and the
 * notification badge and screen. Database, network and Snackbar work is posted to the main looper,
 * so tests run that looper with idle or esperar before they assert. Tests that change static
 * state, such as AppUpdater's store version or an account's password, undo it in a finally block
 * so that later tests see the defaults. Notification tests first write the whole client node, so
 * they do not depend on what earlier writes left there.
 */
package com.velrovo.megaindustrial

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import botones.ServicioBotones
import com.github.javiersantos.appupdater.AppUpdater
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.velrovo.megaindustrial.data.BotonMenu
import com.velrovo.megaindustrial.data.Notificacion
import com.velrovo.megaindustrial.firebase.IFirebaseAuth
import com.velrovo.megaindustrial.firebase.IFirebaseDatabase
import com.velrovo.megaindustrial.notificaciones.NotificacionActivity
import com.velrovo.megaindustrial.utils.RequestVolley
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The badge and notification-screen tests expect the activities to follow writes made to this
     * node.
     */
    private val nodo = FirebaseDatabase.getInstance().getReference(IFirebaseDatabase.NODO_CLIENTE_BBDD)

    /**
     * setup runs create, start, postCreate, resume and visible, so each test gets an activity that
     * is already shown.
     */
    private fun abrir() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The dates are fixed and only the id and descuento vary; an empty descuento is the case in
     * which the list row hides its discount line.
     */
    private fun notificacion(id: String, descuento: String) =
        Notificacion(id, "Título $id", "Descripción $id", "2027-01-31", descuento, "2027-02-15")

    @Test
    fun abreLaAppConSuAplicacionYLaPaginaDeInicio() {
        val activity = abrir().get()
        assertSame(app, RequestVolley.request)
        assertEquals("https://tienda.example.com/", shadowOf(activity.findViewById<WebView>(R.id.navegador)).lastLoadedUrl)
    }

    @Test
    fun barraDeBotonesDelServicioSinDuplicarYSusEnlaces() {
        // iniciar returns at once when the server is already running, so this test can run after
        // another one has started it.
        ServicioBotones.iniciar(app.getString(R.string.urlBotones))
        val controller = abrir()
        val activity = controller.get()
        val barra = activity.findViewById<ViewGroup>(R.id.barraBotones)
        // Buttons arrive asynchronously, so the test waits for the first one, then checks that
        // pause and resume put new views in the bar.
        esperar { barra.childCount > 0 }
        val primero = barra.getChildAt(0)
        controller.pause().resume()
        esperar { barra.getChildAt(0) !== primero }
        // Exactly four labels after the resume show that the bar is rebuilt rather than appended
        // to.
        assertEquals(listOf("Herramientas", "Ayuda", "Avisos", "Mi cuenta"),
            (0 until barra.childCount).map { barra.getChildAt(it).findViewById<TextView>(R.id.textoboton).text.toString() })
        assertSame(activity.fontAwesomeFont, barra.getChildAt(0).findViewById<TextView>(R.id.iconoBoton).typeface)

        val navegador = shadowOf(activity.findViewById<WebView>(R.id.navegador))
        barra.getChildAt(0).findViewById<View>(R.id.botonBoton).performClick()
        assertEquals("https://tienda.example.com/herramientas", navegador.lastLoadedUrl)
        barra.getChildAt(1).findViewById<View>(R.id.botonBoton).performClick()
        assertEquals("https://ayuda.example.com/", navegador.lastLoadedUrl)
        barra.getChildAt(2).findViewById<View>(R.id.botonBoton).performClick()
        // The third button is expected to leave the progress bar hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // A link button built with only empty or null fields is expected to load the home address
        // without the trailing slash of the start page.
        activity.cargarPagina(BotonMenu("link", null, "", ""))
        assertEquals("https://tienda.example.com", navegador.lastLoadedUrl)
    }

    @Test
    fun enlaceHttpSeQuedaEnElWebViewConSuProgreso() {
        val activity = abrir().get()
        val webView = activity.findViewById<WebView>(R.id.navegador)
        val cliente = shadowOf(webView).webViewClient
        // Returning false still leaves the URL loaded in the web view, so the client loads http
        // links itself.
        assertFalse(cliente.shouldOverrideUrlLoading(webView, "http://tienda.example.com/a"))
        assertEquals("http://tienda.example.com/a", shadowOf(webView).lastLoadedUrl)

        val barra = activity.findViewById<ProgressBar>(R.id.progressBar)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 45)
        // Progress 45 out of 100 is expected to appear as 45000, so the bar runs on a scale a
        // thousand times the web percentage; at 100 it hides.
        assertEquals(45000, barra.progress)
        assertEquals(View.VISIBLE, barra.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, barra.visibility)

        CookieManager.getInstance().setCookie("http://tienda.example.com/a", "sesion=1")
        cliente.onPageFinished(webView, "http://tienda.example.com/a")
        // With a cookie set for the page, onPageFinished is expected to log that cookies are
        // present under the MainActivity tag.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.endsWith("Cookies present: true") })
    }

    @Test
    fun enlacesDeOtrosEsquemasYDeIntent() {
        val activity = abrir().get()
        val webView = activity.findViewById<WebView>(R.id.navegador)
        val cliente = shadowOf(webView).webViewClient
        // nextStartedActivity hands back the started intents one at a time, oldest first, and
        // gives null when none are left.
        val abiertas = shadowOf(activity)
        // Registers a handling activity for the intent so that the package manager's lookups from
        // the client find one.
        fun resuelve(intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "otra.app"; name = "Otra" } })

        resuelve(Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")))
        assertTrue(cliente.shouldOverrideUrlLoading(webView, "tel:123"))
        assertEquals("tel:123", abiertas.nextStartedActivity.dataString)

        val conAlternativa = "intent://x#Intent;scheme=app;S.browser_fallback_url="
        // No handler is registered yet for the app scheme, so the URL-decoded browser_fallback_url
        // is loaded in the web view.
        assertTrue(cliente.shouldOverrideUrlLoading(webView, conAlternativa + "https%3A%2F%2Fayuda.example.com%2F;end"))
        assertEquals("https://ayuda.example.com/", shadowOf(webView).lastLoadedUrl)
        // A javascript: fallback is still consumed but is not loaded, so the last URL stays at the
        // help page.
        assertTrue(cliente.shouldOverrideUrlLoading(webView, conAlternativa + "javascript%3Aalert(1);end"))
        assertEquals("https://ayuda.example.com/", shadowOf(webView).lastLoadedUrl)

        resuelve(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=otra.app")))
        // An intent URL with a package is expected to open that package's market page when nothing
        // handles its target.
        assertTrue(cliente.shouldOverrideUrlLoading(webView, "intent://x#Intent;package=otra.app;end"))
        assertEquals("market://details?id=otra.app", abiertas.nextStartedActivity.dataString)
        // Without the closing ;end the URL is still consumed, but nothing is started.
        assertTrue(cliente.shouldOverrideUrlLoading(webView, "intent://x#Intent;package=otra.app"))
        assertNull(abiertas.nextStartedActivity)

        resuelve(Intent(Intent.ACTION_VIEW, Uri.parse("app://x")))
        assertTrue(cliente.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=app;end"))
        assertEquals("app://x", abiertas.nextStartedActivity.dataString)
    }

    @Test
    fun atrasRecorreElHistorialYLuegoCierra() {
        val activity = abrir().get()
        val navegador = shadowOf(activity.findViewById<WebView>(R.id.navegador))
        navegador.pushEntryToHistory("https://tienda.example.com/")
        navegador.pushEntryToHistory("https://tienda.example.com/herramientas")
        activity.onBackPressed()
        // With two history entries, the first back is expected to call goBack once and keep the
        // activity open; after that the history sits at its first entry, so the second back closes
        // it.
        assertEquals(1, navegador.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sinRedAvisaConAccesoAjustesYNoCarga() {
        // A null active network makes the app report that there is no connection; idle lets the
        // posted Snackbar appear.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = abrir().get()
        idle()
        assertEquals(app.getString(R.string.noHayConexion),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        val accion = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals(app.getString(R.string.activar), accion.text.toString())
        accion.performClick()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Without a network, no page is ever loaded.
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.navegador)).lastLoadedUrl)
    }

    @Test
    fun actualizacionSoloCuandoLaTiendaTieneUnaVersionMasNueva() {
        AppUpdater.setVersionEnTienda("1.0")
        abrir()
        // No dialog at 1.0 and a dialog at 1.0.1 only hold when the installed versionName is at
        // least 1.0 and below 1.0.1; against 1.0, the parts compare 1 and 1, then 0 and 0, then 1
        // and 0.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        AppUpdater.setVersionEnTienda("1.0.1")
        try {
            abrir()
        } finally {
            // Resetting to null keeps other tests from seeing an update.
            AppUpdater.setVersionEnTienda(null)
        }
        val dialogo = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialogo.isShowing)
        assertFalse(shadowOf(dialogo).isCancelable)
        assertEquals(app.getString(R.string.actualizacion), shadowOf(dialogo).message.toString())
    }

    @Test
    fun inicioDeSesionYSuOyenteSoloMientrasEstaVisible() {
        val controller = abrir()
        idle()
        val auth = FirebaseAuth.getInstance()
        assertEquals("k2Rw7vQ9mZ", auth.currentUser!!.uid)
        // Clearing the log just before resume isolates what resume itself logs, which shows that
        // the auth listener is active again.
        controller.pause().stop().restart().start()
        ShadowLog.clear()
        controller.resume()
        assertTrue(ShadowLog.getLogsForTag("IFirebaseAuth").any { it.msg == "onAuthStateChanged:signed_in:k2Rw7vQ9mZ" })
        controller.pause().stop()
        ShadowLog.clear()
        // Signing out after pause and stop must log nothing, which shows that the listener was
        // removed.
        auth.signOut()
        assertTrue(ShadowLog.getLogsForTag("IFirebaseAuth").isEmpty())
    }

    @Test
    fun inicioDeSesionFallidoCierraLaSesion() {
        IFirebaseAuth.inicioSesionBBDD()
        idle()
        val usuario = FirebaseAuth.getInstance().currentUser!!
        // The stub's FirebaseUser is the same object the account list holds, so this change makes
        // the next sign-in with the app's stored password fail.
        usuario.updatePassword("otra")
        try {
            IFirebaseAuth.inicioSesionBBDD()
            idle()
            // After a failed sign-in the app is expected to sign the current user out.
            assertNull(FirebaseAuth.getInstance().currentUser)
        } finally {
            usuario.updatePassword("PASSWORD_PLACEHOLDER")
        }
    }

    @Test
    fun insigniaCuentaLasNotificacionesYSigueLosCambios() {
        nodo.setValue(mapOf("a" to notificacion("a", "10%"), "b" to notificacion("b", "")))
        // A recreated screen's badge takes over from the old one, which stops following.
        val controller = abrir()
        val anterior = controller.get().window.decorView.findViewById<TextView>(R.id.cart_badge)
        val insignia = controller.recreate().get().window.decorView.findViewById<TextView>(R.id.cart_badge)
        idle()
        // Two children give a count of 2; removing the node hides the badge, and one new child
        // gives 1.
        assertEquals("2", insignia.text.toString())
        assertEquals(View.VISIBLE, insignia.visibility)
        nodo.setValue(null)
        idle()
        assertEquals(View.GONE, insignia.visibility)
        nodo.child("c").setValue(notificacion("c", ""))
        idle()
        assertEquals("1", insignia.text.toString())
        assertEquals(View.VISIBLE, insignia.visibility)
        // The old badge still shows 2, so it heard none of the later writes.
        assertEquals("2", anterior.text.toString())
    }

    @Test
    fun pantallaDeNotificacionesDesdeLaInsignia() {
        nodo.setValue(mapOf("a" to notificacion("a", "10%"), "b" to notificacion("b", "")))
        val activity = abrir().get()
        (activity.window.decorView.findViewById<View>(R.id.cart_badge).parent as View).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NotificacionActivity::class.java.name, intent.component!!.className)
        val pantalla = Robolectric.buildActivity(NotificacionActivity::class.java, intent).setup()
        val lista = pantalla.get().findViewById<ListView>(R.id.listaNotificaciones)
        idle()
        // Passing a null convertView makes getView inflate a fresh row on every call.
        fun fila(i: Int) = lista.adapter.getView(i, null, lista)
        assertEquals(listOf("Título a", "Título b"), (0..1).map { fila(it).findViewById<TextView>(R.id.titulo).text.toString() })
        assertEquals("10%", fila(0).findViewById<TextView>(R.id.descuento).text.toString())
        assertEquals(View.GONE, fila(1).findViewById<View>(R.id.descuento).visibility)
        nodo.child("c").setValue(notificacion("c", ""))
        idle()
        assertEquals(3, lista.adapter.count)
        pantalla.pause().stop().destroy()
        nodo.child("d").setValue(notificacion("d", ""))
        idle()
        // After destroy the listener has been removed, so the write of d does not reach the list
        // and the count stays at 3.
        assertEquals(3, lista.adapter.count)
    }
}
