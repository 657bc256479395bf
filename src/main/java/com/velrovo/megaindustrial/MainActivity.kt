/*
 * Shows a website inside a WebView and builds a bottom button bar from a JSON list fetched over
 * the network. onCreate loads the icon font, finds the views and sets up the WebView clients. Each
 * onResume with a connection runs Conexion's update check, rebuilds the buttons, loads the site
 * root and calls IFirebaseAuth.inicioSesionBBDD. onStart and onStop add and remove the auth
 * listener held by IFirebaseAuth as a pair. The options menu shows a notification badge and opens
 * NotificacionActivity.
 */
package com.velrovo.megaindustrial

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuItemCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrovo.megaindustrial.data.BotonMenu
import com.velrovo.megaindustrial.firebase.IFirebaseAuth
import com.velrovo.megaindustrial.firebase.IFirebaseDatabase
import com.velrovo.megaindustrial.notificaciones.NotificacionActivity
import com.velrovo.megaindustrial.utils.Conexion
import com.velrovo.megaindustrial.utils.RequestVolley

import java.net.URISyntaxException

class MainActivity : AppCompatActivity() {


    private var webview: WebView? = null
    private var spinner: ProgressBar? = null
    /**
     * Must be loaded before crearBotonesMenu puts it on the icon text views. onCreate runs before
     * onResume, so this order holds.
     */
    internal var fontAwesomeFont: Typeface? = null
    val TAG = MainActivity::class.java.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        fontAwesomeFont = Typeface.createFromAsset(assets, "fonts/fontawesome-webfont.ttf")

        spinner = findViewById<ProgressBar>(R.id.progressBar)
        webview = findViewById<WebView>(R.id.navegador)


        // The WebView clients are set only once, here; onResume then loads pages into the
        // configured view.
        inicializarWebViwer()
    }
    //region WebViwer
    private fun inicializarWebViwer(){
        webview?.settings?.javaScriptEnabled = true

        webview?.setWebViewClient(object : WebViewClient() {
            // http(s) links are loaded in this WebView. Any other scheme is handed off here and
            // reported as handled, so the WebView does not try to load it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http")) {
                    view.loadUrl(url)
                } else {
                    val uri = Uri.parse(url)
                    var browserIntent = Intent(Intent.ACTION_VIEW).setData(uri)
                    // First step: ask whether any installed app handles the raw URI as
                    // ACTION_VIEW, as with tel: or mailto: links.
                    if (browserIntent.resolveActivity(packageManager) != null) {
                        startActivity(browserIntent)
                        return true
                    } else if (url.startsWith("intent:"))
                    {
                        try {
                            // URI_INTENT_SCHEME turns an intent: URL back into a full Intent,
                            // including its package and extras.
                            browserIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            if (browserIntent.resolveActivity(packageManager) != null) {
                                startActivity(browserIntent)
                                return true
                            }
                            // If no app matches, the page-supplied browser_fallback_url extra
                            // comes next.
                            val fallbackUrl = browserIntent.getStringExtra("browser_fallback_url")
                            if (fallbackUrl != null) {
                                // The scheme is lowercased so that "HTTPS" also matches. A
                                // fallback with any other scheme is dropped, but the URL still
                                // counts as handled.
                                val esquema = Uri.parse(fallbackUrl).scheme?.toLowerCase()
                                if (esquema == "http" || esquema == "https") {
                                    webview?.loadUrl(fallbackUrl)
                                }
                                return true
                            }
                            // open the store page of the intent's package
                            val paquete = browserIntent.`package`
                            // Last resort: open the market page for the intent's package, and only
                            // if something can show that page.
                            if (paquete != null) {
                                browserIntent = Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id=" + paquete))
                                if (browserIntent.resolveActivity(packageManager) != null) {
                                    startActivity(browserIntent)
                                }
                            }
                        } catch (e: URISyntaxException) {
                        }

                    }
                    // Non-web URLs return true even when nothing could open them or parsing threw,
                    // so the WebView never loads them itself.
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val cookieManager = CookieManager.getInstance()
                val cookie = cookieManager.getCookie(url)
                // Logs only whether the page has cookies, never their values.
                Log.i(TAG, "-------------------Cookies present: ${cookie != null}")
            }
        })

        webview?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                spinner?.setVisibility(View.VISIBLE)
                // Progress arrives as 0 to 100 and is multiplied by 1000 before it is set. The bar
                // stays visible until progress reaches exactly 100.
                spinner?.setProgress(progress * 1000)
                if (progress == 100) {
                    spinner?.setVisibility(View.GONE)
                }
            }
        })

    }

    private fun actulizarUrl(item_url:String?) {
        var item_url = item_url
        if(item_url != null) {
            if (!item_url.startsWith("http")){
                item_url = "https://" + resources.getString(R.string.url) + item_url
            }
        } else {
            item_url = "https://" + resources.getString(R.string.url)
        }

        if(item_url!!.length>0) {
            webview?.loadUrl(item_url)
        }

    }

    override fun onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        val canGoBack = webview?.canGoBack()!!
        if (canGoBack) {
            webview?.goBack()
        }else{
            super.onBackPressed()
        }
    }
    //endregion

    //region Modificar MenuBotones

    private fun crearBotonesMenu() {
        // Sends the site's host as the url query parameter to the button service.
        val url_servicio = resources.getString(R.string.urlBotones) + "?url=" + resources.getString(R.string.url)

        RequestVolley.request.get(url_servicio, null) { response, _ ->
            val groupListType = object : TypeToken<ArrayList<BotonMenu>>() {

            }.type

            // The TypeToken keeps the generic ArrayList<BotonMenu> type, which Gson needs in order
            // to build BotonMenu elements.
            val listaBotones = Gson().fromJson<ArrayList<BotonMenu>>(response, groupListType)
            Log.e(TAG, "listaBotones: $listaBotones")

            val container = findViewById<ViewGroup>(R.id.barraBotones)
            val inflater = LayoutInflater.from(this)

            // This runs on every onResume, so the old buttons are cleared first to keep them from
            // piling up.
            container.removeAllViews()

            var boton_barra: ConstraintLayout
            var btn_layout: ConstraintLayout
            for (btn in listaBotones) {

                boton_barra = inflater.inflate(R.layout.boton_menu, null, false) as ConstraintLayout
                val textViewiconoBoton = boton_barra.findViewById<TextView>(R.id.iconoBoton)
                val textViewTextoBoton = boton_barra.findViewById<TextView>(R.id.textoboton)
                btn_layout = boton_barra.findViewById<ConstraintLayout>(R.id.botonBoton)
                // Every button gets weight 1, so in a LinearLayout bar they share the space
                // equally. With four buttons, each takes a quarter.
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                boton_barra.setLayoutParams(lp)

                textViewiconoBoton.typeface = fontAwesomeFont
                // The icon text is drawn as a glyph by the FontAwesome typeface set just above.
                textViewiconoBoton.text = btn.getIcon()
                textViewTextoBoton.text = btn.getText()

                // Only the inner botonBoton layout takes clicks, not the whole inflated view.
                btn_layout.setOnClickListener { cargarPagina(btn) }

                container.addView(boton_barra)
            }

        }

    }

    /**
     * Acts on the button's tipo. "link" loads its URL through actulizarUrl, and "notificaciones"
     * only hides the spinner. "miCuenta" and any unknown tipo do nothing.
     */
    internal fun cargarPagina(btn: BotonMenu) {
        when (btn.getTipo()) {
            "notificaciones" -> {
                spinner?.setVisibility(View.GONE)
            }
            "miCuenta" -> {

            }
            "link" -> {
                actulizarUrl(btn.getUrl())
            }
        }

    }

    //endregion

    override fun onResume() {
        super.onResume()
        // Everything that needs the network is skipped when Conexion.hayRed returns false.
        val hayRed = Conexion.hayRed(this, findViewById<View>(R.id.navegador))
        if (hayRed) {
            Conexion.comprobarSiHayActualizacion(this)

            crearBotonesMenu()
            // Because this runs on every resume, coming back to the activity resets the WebView to
            // the site root.
            actulizarUrl("/")

            IFirebaseAuth.inicioSesionBBDD()
        }
    }

    override fun onStart() {
        super.onStart()
        val hayRed = Conexion.hayRed(this, findViewById<View>(R.id.navegador))
        if (hayRed) {
            // The listener is added only if IFirebaseAuth has created one. onStop removes the same
            // instance.
            if (IFirebaseAuth.mAuthListener != null) {
                IFirebaseAuth.mAuth?.addAuthStateListener(IFirebaseAuth.mAuthListener!!)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (IFirebaseAuth.mAuthListener != null) {
            IFirebaseAuth.mAuth?.removeAuthStateListener(IFirebaseAuth.mAuthListener!!)
        }
    }

    //region Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        // Get the notifications MenuItem
        val notificaciones = menu.findItem(R.id.mNotificaciones)

        // Get the ActionView.
        val notificacionesActionView = MenuItemCompat.getActionView(notificaciones)

        // Badge showing the number of notifications
        val notificacionesBadgeTextView = notificacionesActionView.findViewById<View>(R.id.cart_badge) as TextView

        // The badge TextView is handed to IFirebaseDatabase to fill. A custom action view does not
        // trigger onOptionsItemSelected on its own, so its click is routed there explicitly.
        IFirebaseDatabase.obtenerNumeoNotificaciones(notificacionesBadgeTextView)


        // register onItemClicked
        notificacionesActionView.setOnClickListener { onOptionsItemSelected(notificaciones) }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId


        // Only the notifications item is handled here; every item still reaches the superclass.
        if (id == R.id.mNotificaciones) {
            val intent = Intent(this, NotificacionActivity::class.java)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion
}
