// Stand-in for AppUpdater's UpdateFrom, with the one constant the app uses (see AppUpdater).
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
