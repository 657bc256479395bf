/*
 * Provides two static helpers that an Activity can call. One checks the active network and, when
 * there is none, shows a Snackbar that stays until dismissed, with an action that opens the system
 * settings. The other starts a Google Play update check that shows a dialog. Neither keeps state
 * between calls. The network check also needs a View to anchor its Snackbar.
 */
package com.velrovo.megaindustrial.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.util.Log
import android.view.View
import com.github.javiersantos.appupdater.AppUpdater
import com.github.javiersantos.appupdater.enums.Display
import com.github.javiersantos.appupdater.enums.Duration
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.google.android.material.snackbar.Snackbar
import com.velrovo.megaindustrial.R

 class Conexion {
    companion object {
        private val TAG = Conexion::class.java.simpleName

        /**
         * Returns true only when an active network reports connected. A null network info or a
         * disconnected network leads to the Snackbar and false, so callers should skip network
         * work when it returns false.
         */
        fun hayRed(ctx: Activity, view: View): Boolean{
            val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected){
                return true
            }
            // No connection: offer a shortcut to the system settings
            Snackbar.make(view,ctx.getString(R.string.noHayConexion), Snackbar.LENGTH_INDEFINITE).setAction(ctx.getString(R.string.activar)){
                val intent = Intent(Settings.ACTION_SETTINGS)
                ctx.startActivity(intent)
            }.show()
            Log.e(TAG,"NO HAY RED ----------------- ")
            return false
        }

        fun comprobarSiHayActualizacion(ctx:Activity){
            // The dialog cannot be cancelled and its duration is indefinite, so it stays on screen
            // until the user answers it.
            AppUpdater(ctx)
                    .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .setButtonDoNotShowAgain("")
                    .setButtonDismiss("")
                    .setDisplay(Display.DIALOG)
                    .setDuration(Duration.INDEFINITE)
                    .setCancelable(false)
                    .setContentOnUpdateAvailable(R.string.actualizacion)
                    .start()
            Log.e(TAG,"COMPROBANR ACTUALIZACION")
        }
    }

}
