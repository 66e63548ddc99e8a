/*
 * Holds one vehicle's picture, plate, info text, speed and numeric id for display, with a getter
 * and setter for each field and no other logic.
 */
package net.pelnelia.track;

import android.graphics.drawable.Drawable;

public class Vehiculo {
    protected String Placa;
    protected String Info;
    protected Drawable Imagen;
    protected int id;
    protected int Velocidad;

    /**
     * Arguments come in the order image, plate, info, speed, id, which differs from the field
     * order.
     */
    public Vehiculo(Drawable imagen, String placa, String info, int velocidad, int id) {
        Imagen = imagen;
        Placa = placa;
        Info = info;
        this.id = id;
        Velocidad = velocidad;
    }

    public Drawable getImagen() { return Imagen; }
    public void setImagen(Drawable imagen) { Imagen = imagen; }

    public String getPlaca() { return Placa; }
    public void setPlaca(String placa) { Placa = placa; }

    public String getInfo() { return Info; }
    public void setInfo(String info) { Info = info; }

    public int getid() { return id; }
    public void setid(int id) { this.id = id; }

    public int getVelocidad() { return Velocidad; }
    public void setVelocidad(int velocidad) { Velocidad = velocidad; }
}
