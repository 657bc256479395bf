/*
 * Models a notification with an id, title, description, expiry date, discount and deletion date,
 * all kept as strings behind explicit getters and setters. Two secondary constructors fill in
 * defaults: one leaves out the discount, and one takes no arguments.
 */
package com.velrovo.megaindustrial.data

data class Notificacion(private var id: String, private var titulo: String,
                        private var descripcion: String, private var fechaexpira: String, private var descuento: String,
                        private var fechaeliminar: String){
    /**
     * Skips the discount, which the primary constructor expects fifth between fechaexpira and
     * fechaeliminar, and stores an empty string in its place.
     */
    constructor(id: String, titulo: String, descripcion: String, fechaexpira: String, fechaeliminar: String ) : this(id,titulo, descripcion, fechaexpira, "", fechaeliminar){}
    /**
     * Every field starts empty, to be filled in later through the setters.
     */
    constructor() : this("", "", "", "", "", ""){}
    fun getId(): String {
        return id
    }

    fun setId(id: String) {
        this.id = id
    }
    fun getTitulo(): String {
        return titulo
    }
    fun setTitulo(titulo: String) {
         this.titulo = titulo
    }
    fun getDescripcion(): String {
        return descripcion
    }
    fun setDescripcion(descripcion: String) {
         this.descripcion = descripcion
    }

    fun getFechaexpira(): String {
        return fechaexpira
    }
    fun setFechaexpira(fechaexpira: String) {
         this.fechaexpira = fechaexpira
    }
    fun getDescuento(): String {
        return descuento
    }
    fun setDescuento(descuento: String) {
         this.descuento = descuento
    }

    fun getFechaeliminar(): String {
        return fechaeliminar
    }
    fun setFechaeliminar(fechaeliminar: String) {
         this.fechaeliminar = fechaeliminar
    }
}
