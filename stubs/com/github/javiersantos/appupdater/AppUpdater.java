// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), not served here. Its
// Google Play source is an app store stand-in: it knows of no newer version unless a test sets one.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.Duration;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    private static String versionEnTienda;
    private final Context context;
    private String buttonDoNotShowAgain = "Don't show again";
    private String buttonDismiss = "Dismiss";
    private boolean cancelable = true;
    private int contentOnUpdateAvailable;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** The newest version on the store stand-in; only a test's own call sets it. */
    public static void setVersionEnTienda(String version) {
        versionEnTienda = version;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    /**
     * The display is ignored; this stub only ever shows an AlertDialog, while the library can also
     * show a Snackbar or a notification.
     */
    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater setDuration(Duration duration) {
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        buttonDoNotShowAgain = text;
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        buttonDismiss = text;
        return this;
    }

    public AppUpdater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(int content) {
        contentOnUpdateAvailable = content;
        return this;
    }

    public void start() {
        String instalada;
        try {
            instalada = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // The store version is taken from setVersionEnTienda, right away, whereas the library
        // fetches it in the background.
        if (versionEnTienda == null || !esMasNueva(versionEnTienda, instalada)) return;
        Uri tienda = Uri.parse("market://details?id=" + context.getPackageName());
        AlertDialog.Builder dialogo = new AlertDialog.Builder(context).setMessage(contentOnUpdateAvailable)
                .setCancelable(cancelable)
                .setPositiveButton("Update", (d, w) -> context.startActivity(new Intent(Intent.ACTION_VIEW, tienda)));
        if (!buttonDismiss.isEmpty()) dialogo.setNegativeButton(buttonDismiss, null);
        if (!buttonDoNotShowAgain.isEmpty()) dialogo.setNeutralButton(buttonDoNotShowAgain, null);
        dialogo.show();
    }

    private static boolean esMasNueva(String nueva, String instalada) {
        String[] a = nueva.split("\\."), b = instalada.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
