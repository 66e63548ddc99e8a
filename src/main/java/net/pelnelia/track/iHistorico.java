/*
 * A plain data holder for one history entry: image, date text, location text, speed, state,
 * direction, id, latitude, longitude and GPS direction text. The constructor sets every field at
 * once, and each field has a matching getter and setter. iHistoricoAdapter shows six of these
 * values per row. Its filter copies all ten fields into a fresh instance.
 */
package net.pelnelia.track;

import android.graphics.drawable.Drawable;

public class iHistorico {

    /**
     * The fields are protected, so same-package code such as iHistoricoAdapter.getItemId reads id
     * directly.
     */
    protected Drawable Imagen;
    protected String Fecha;
    protected String Ubicacion;
    /**
     * Kept as a double, and the adapter displays it with " km/h" appended.
     */
    protected double Velocidad;
    protected String Estado;
    protected String Direccion;
    /**
     * Returned by the adapter as the row's item id in place of the list position.
     */
    protected int id;
    /**
     * Latitude and longitude are not drawn by the adapter, but the filter carries them over into
     * its copies.
     */
    protected double Latitud;
    protected double Longitud;
    protected String Gps_Direccion;



    public iHistorico(Drawable Imagen, String Fecha, String Ubicacion,double Velocidad,String Estado, String Direccion,int id,
                      double Latitud,double Longitud ,String Gps_Direccion) {

        this.Imagen = Imagen;
        this.Fecha = Fecha;
        this.Ubicacion = Ubicacion;
        this.Velocidad = Velocidad;
        this.Estado = Estado;
        this.Direccion = Direccion;
        this.id = id;
        this.Latitud = Latitud;
        this.Longitud = Longitud;
        this.Gps_Direccion = Gps_Direccion;

    }

    public Drawable getImagen(){
		return Imagen;
	}

	public void setImagen(Drawable Imagen){
		this.Imagen = Imagen;
	}

    public String getFecha(){
        return Fecha;
    }

    public void setFecha(String Fecha){
        this.Fecha = Fecha;
    }

	public String getUbicacion(){
		return Ubicacion;
	}

	public void setUbicacion(String Ubicacion){
		this.Ubicacion = Ubicacion;
	}

    public int getid(){
        return id;
    }

    public void setid(int id){
        this.id = id;
    }

    public double getVelocidad(){
        return Velocidad;
    }

    public void setVelocidad(double Velocidad){
        this.Velocidad = Velocidad;
    }

    public String getEstado(){
        return Estado;
    }

    public void setEstado(String Estado){
        this.Estado = Estado;
    }

    public String getDireccion(){
        return Direccion;
    }

    public void setDireccion(String Direccion){
        this.Direccion = Direccion;
    }

    public double getLatitud(){
        return Latitud;
    }

    public void setLatitud(double Latitud){
        this.Latitud = Latitud;
    }

    public double getLongitud(){
        return Longitud;
    }

    public void setLongitud(double Longitud){
        this.Longitud = Longitud;
    }

    public String getGps_Direccion(){
        return Gps_Direccion;
    }

    public void setGps_Direccion(String Gps_Direccion){
        this.Gps_Direccion = Gps_Direccion;
    }


}
