/*
 * Holds a menu button's type, optional url, icon and text, which are read and changed only through
 * explicit getters and setters.
 */
package com.velrovo.megaindustrial.data

/**
 * Equality and hashCode cover all four fields, so any setter call changes them.
 */
data class BotonMenu(private var tipo: String, private var url: String?, private var icon: String, private var text: String){
    fun getTipo(): String {
        return tipo
    }
    fun setTipo(tipo: String) {
         this.tipo = tipo
    }
    fun getUrl(): String? {
        return url
    }
    fun setUrl(url: String?) {
         this.url = url
    }
    fun getIcon(): String {
        return icon
    }
    fun setIcon(icon: String) {
         this.icon = icon
    }

    fun getText(): String {
        return text
    }
    fun setText(text: String) {
         this.text = text
    }
}
