// Stand-in for AppUpdater's Duration, with the one constant the app uses (see AppUpdater).
package com.github.javiersantos.appupdater.enums;

public enum Duration {
    INDEFINITE
}
