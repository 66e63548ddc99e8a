/*
 * Holds one row of a menu list: an image, a primary and a secondary text, a key and a numeric id,
 * all set by the constructor and read back through getters. ConServidor.tocar finds a row by its
 * key.
 */
package net.pelnelia.track;

import android.graphics.drawable.Drawable;

public class ListaMenu {
    protected Drawable Imagen;
    protected String TextoPrimario;
    protected String TextoSecundario;
    protected String Clave;
    protected int id;

    public ListaMenu(Drawable imagen, String textoPrimario, String textoSecundario, String clave, int id) {
        Imagen = imagen;
        TextoPrimario = textoPrimario;
        TextoSecundario = textoSecundario;
        Clave = clave;
        this.id = id;
    }

    public Drawable getImagen() { return Imagen; }

    public String getTextoPrimario() { return TextoPrimario; }

    public String getTextoSecundario() { return TextoSecundario; }

    public String getClave() { return Clave; }

    public int getId() { return id; }
}
