// Stand-in for AppUpdater's Display, with the one constant the app uses (see AppUpdater).
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
