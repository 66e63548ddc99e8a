/*
 * Holds one fuel-load record: the load's date, cost, gallons and odometer, the calculated consumed
 * gallons, duration, distance and efficiency, an int id and an order. All values except id and
 * order are kept as strings as supplied. ListaCombustibleAdapter reads them through the getters to
 * fill a row, and its filter matches on the load date.
 */
package net.pelnelia.track;

public class ListaCombustible {
    protected String CargaFecha;
    protected String CargaCosto;
    protected String CargaGalones;
    protected String CargaOdometro;
    protected String CalculoConsumidoGalones;
    protected String CalculoDuracion;
    protected String CalculoRecorrido;
    protected String CalculoRendimiento;
    /**
     * Returned by the adapter's getItemId as the row id.
     */
    protected int id;
    protected int orden;

    /**
     * Parameter order differs from field order: odometer comes before gallons, and efficiency
     * before distance, consumed gallons and duration, so callers must pass them in exactly this
     * order.
     */
    public ListaCombustible(int NuevoId, int NuevoOrden, String NuevaCargaFecha, String NuevaCargaCosto, String NuevoCargaOdometro, String NuevoCargaGalones, String NuevoCalculoRendimiento, String NuevoCalculoRecorrido, String NuevoCalculoConsumidoGalones, String NuevoCalculoDuracion)
    {
        id=NuevoId;
        orden=NuevoOrden;
        CargaFecha=NuevaCargaFecha;
        CargaCosto=NuevaCargaCosto;
        CargaGalones=NuevoCargaGalones;
        CargaOdometro=NuevoCargaOdometro;
        CalculoConsumidoGalones=NuevoCalculoConsumidoGalones;
        CalculoDuracion=NuevoCalculoDuracion;
        CalculoRecorrido=NuevoCalculoRecorrido;
        CalculoRendimiento=NuevoCalculoRendimiento;
    }

    /**
     * The adapter reads efficiency through this getter.
     */
    public String getCCalculoRendimiento() {
        return CalculoRendimiento;
    }

    public void setCalculoRendimiento(String NuevoCalculoRendimiento) {
       CalculoRendimiento = NuevoCalculoRendimiento;
    }

    public String getCalculoRecorrido() {
        return CalculoRecorrido;
    }

    public void setCalculoRecorrido(String NuevoCalculoRecorrido){
        CalculoRecorrido=NuevoCalculoRecorrido;
    }

    public String getCalculoDuracion() {
        return CalculoDuracion;
    }

    public void setCalculoDuracion(String NuevoCalculoDuracion){
        CalculoDuracion=NuevoCalculoDuracion;
    }

    public String getCalculoConsumidoGalones() {
        return CalculoConsumidoGalones;
    }

    public void setCalculoConsumidoGalones(String NuevoCalculoConsumidoGalones){
        CalculoConsumidoGalones=NuevoCalculoConsumidoGalones;
    }

    public String getCargaOdometro() {
        return CargaOdometro;
    }

    public void setCargaOdometro(String NuevoCargaOdometro){
        CargaOdometro=NuevoCargaOdometro;
    }

    public String getCargaGalones() {
        return CargaGalones;
    }

    public void setCargaGalones(String NuevoCargaGalones){
        CargaGalones=NuevoCargaGalones;
    }

    public String getCargaCosto() {
        return CargaCosto;
    }

    public void setCargaCosto(String NuevoCargaCosto){
        CargaCosto=NuevoCargaCosto;
    }

    public int getId() {
        return id;
    }

    /**
     * Sets the id that getId returns.
     */
    public void setClave(int id_p){
        id=id_p;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden_p){
        orden = orden_p;
    }

    public String getCargaFecha() {
        return CargaFecha;
    }

    public void setCargaFecha(String fecha_inicio){
        CargaFecha=fecha_inicio;
    }
}
