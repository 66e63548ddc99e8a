/*
 * Shows a vehicle's stored track for a date range as a list of records fetched from a SOAP web
 * service, with a map marker for the selected record. onCreate reads the plate, code and date
 * range from the intent extras, applies the saved orientation, asks for the map asynchronously and
 * calls Cargar, which shows a placeholder row and starts AsyncCallWS. The background task returns
 * the raw reply string, and onPostExecute passes any non-empty reply to RespuestaWS. RespuestaWS
 * splits the reply into parallel arrays, builds the iHistorico list and marks the first record.
 * The map and the reply arrive independently, so CreaPunto draws nothing while mMap is still null.
 */
package net.pelnelia.track;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Historico extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; CreaPunto checks it before drawing.
     */
    private GoogleMap mMap;
    /**
     * PAR_Placa becomes the header text and every marker title; PAR_codigo is the first value sent
     * to the service.
     */
    private String PAR_Placa, PAR_codigo, PAR_Tipo, Par_Usuario_Permisos;
    /**
     * Passed unchanged as the second and third service parameters.
     */
    private String FechaInicio, FechaFin;
    /**
     * Parallel arrays filled from one reply by RespuestaWS, where index i in each array describes
     * the same record; Cargar also puts the one-row placeholder into h_fecha.
     */
    private String[] h_fecha,h_address, h_speed, h_imagen, h_id, h_latitud, h_longitud, h_gpsDireccion, h_estado, h_ubicacion;
    /**
     * Preferences store named "PELNELIA TRACK", read here for orientation and in onMapReady for
     * map type and zoom.
     */
    private SharedPreferences settings;
    private String VistaMapa;

    /**
     * Holds the record last built in RespuestaWS or last tapped in the list.
     */
    private iHistorico  ubicacion;
    private Activity thisActivity;
    iHistoricoAdapter adapter;
    /**
     * RespuestaWS appends records here, and the adapter it creates wraps this same list.
     */
    ArrayList<iHistorico> arrayUbicacion = new ArrayList<iHistorico>();

    //WIDGET
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once, so onMapReady may run before or after the web reply is
        // processed.
        mapFragment.getMapAsync(this);
        Log.i("PELNELIA TRACK", "Iniciando Activity");

        // Obtiene Configuracion
        settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);

        String variable="ScreenRotation";
        String valorDefecto = "SCREEN_ORIENTATION_PORTRAIT";
        // A stored value other than the four exact constants below leaves the orientation as the
        // system sets it.
        String valor = settings.getString(variable,valorDefecto);
        if (valor.equals("SCREEN_ORIENTATION_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        if (valor.equals("SCREEN_ORIENTATION_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (valor.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        if (valor.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );

        Log.i("PELNELIA TRACK", "Paso 01");
        Bundle extras = getIntent().getExtras();
        // The intent must carry all five string extras; getString returns null for a missing key
        // and the toString call then throws.
        PAR_Placa = (extras.getString("Placa")).toString();
        PAR_codigo = (extras.getString("codigo")).toString();
        Par_Usuario_Permisos = (extras.getString("usuario_permisos")).toString();
        FechaInicio = (extras.getString("fecha_inicio")).toString();
        FechaFin = (extras.getString("fecha_fin")).toString();

        TextView textView = (TextView) findViewById(R.id.lblDetalle);
        textView.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Paso 02");
        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Tipo=" + PAR_Tipo +", PAR_codigo=" + PAR_codigo + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        thisActivity = this;
        lv = (ListView) findViewById(R.id.listView);
        // Cargar, called at the end of onCreate, replaces this with a placeholder adapter.
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                // Skips rows that are not records, such as the "Cargando..." string shown before
                // the reply arrives.
                if (!(a.getItemAtPosition(i) instanceof iHistorico)) return;
                ubicacion = (iHistorico) a.getItemAtPosition(i);
                String Fecha = ubicacion.getFecha();
                String GpsDireccion = ubicacion.getGps_Direccion();
                Double Latitud = ubicacion.getLatitud();
                Double Longitud = ubicacion.getLongitud();
                Log.i("PELNELIA TRACK", "Seleccionado=" + Fecha);

                // A tap replaces whatever marker is shown with one for the tapped record.
                CreaPunto(Fecha,GpsDireccion,Latitud,Longitud);
            }
        });

        // Must come after lv is assigned, because Cargar sets the placeholder adapter on it.
        Cargar();

    }

    /**
     * Shows a single marker for one record, replacing any earlier one. GpsDireccion must match one of the
     * exact codes below to change the icon; any other value keeps ic_punto. Nothing happens while
     * the map is not ready yet.
     */
    private void CreaPunto(String Fecha, String GpsDireccion, Double Latitud, Double Longitud)
    {
        if (mMap != null)
        {
            // Clearing first keeps at most one marker on the map.
            mMap.clear();
            // Latitud and Longitud are unboxed here, so neither may be null.
            LatLng Ubic = new LatLng(Latitud, Longitud);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto);

            if ((GpsDireccion.equals("RED"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntored);
            }

            if ((GpsDireccion.equals("ORA"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntoora);
            }

            if ((GpsDireccion.equals("STO"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntosto);
            }

            if ((GpsDireccion.equals("000"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto000);
            }

            if ((GpsDireccion.equals("045"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto045);
            }

            if ((GpsDireccion.equals("090"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto090);
            }

            if ((GpsDireccion.equals("135"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto135);
            }

            if ((GpsDireccion.equals("180"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto180);
            }

            if ((GpsDireccion.equals("225"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto225);
            }

            if ((GpsDireccion.equals("270"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto270);
            }

            if ((GpsDireccion.equals("315"))) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto315);
            }

            mMap.addMarker(new MarkerOptions().position(Ubic).title(PAR_Placa).icon(icon).snippet(Fecha));
            // newLatLng only re-centres the camera and keeps the zoom set in onMapReady.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(Ubic));
        }
    }

    // Solicita el historico al servicio web
    public void Cargar()
    {
        // Shows a placeholder row and starts the request; the list is filled later by RespuestaWS.
        Log.i("PELNELIA TRACK", "Cargar Menu");
        // Muestra mensaje de carga
        h_fecha = new String[]{"Cargando..."};
        // The placeholder row is a plain String, so the click listener ignores it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, h_fecha);

        lv.setAdapter(adapter);

        // Values follow the name order "vcodigo#inicio#fin", and Parametros splits both on '#', so
        // none of the three values may contain '#'.
        String Valores = PAR_codigo + "#" + FechaInicio + "#" + FechaFin;
        AsyncCallWS ws = new AsyncCallWS();
        // The arguments are the method name, the namespace, the endpoint from a string resource,
        // the names and the values.
        ws.Parametros("AndroidHistorico", "http://localhost/Track/", getString(R.string.url_web_service), "vcodigo#inicio#fin", Valores);
        // consumingWS runs off the main thread; its result comes back on the main thread through
        // onPostExecute.
        ws.execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.i("PELNELIA TRACK", "Mapa onMapReady");

        Log.i("PELNELIA TRACK", "Mapa Configurar Mapa");
        VistaMapa = settings.getString("MapType", "MAP_TYPE_NORMAL");
        Log.i("PELNELIA TRACK", "Mapa VistaMapa:" + VistaMapa);
        // Any stored value other than MAP_TYPE_NORMAL, including unknown ones, gives the hybrid
        // map.
        if (VistaMapa.equals("MAP_TYPE_NORMAL")) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The my-location layer is turned on only if fine location was already granted; no
        // permission is requested here.
        boolean permissionCheck = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (permissionCheck) {
            // lógica con permisos concedidos
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);

        String variable="MapZoom";
        String valorDefecto = "14";
        String valorString = settings.getString(variable,valorDefecto);
        // The zoom is stored as text, so the default "14" gives zoom level 14.0, and a non-numeric
        // stored value makes parseFloat throw.
        float valor = Float.parseFloat(valorString);
        CameraUpdate zoom=CameraUpdateFactory.zoomTo(valor);
        // Sets only the zoom; the centre comes from CreaPunto.
        mMap.moveCamera(zoom);
    }

    /**
     * The response holds ten '#'-separated fields, each a ';'-separated list: id, date, address,
     * speed, location, latitude, longitude, state, image and the marker code. Entry i of every
     * list belongs to record i. The date list sets the count, so every other list needs at least
     * as many entries. A reply with fewer than ten fields is only shown as a message.
     */
    private void RespuestaWS(String Respuesta) {
        // Separa los campos recibidos
        String[] Campos;
        // String.split drops trailing empty strings, so a reply whose last fields are empty yields
        // fewer than ten parts.
        Campos = Respuesta.split("#");
        if (Campos.length < 10) {
            // A short reply is shown word for word in a toast, and no list is built.
            Toast.makeText(getBaseContext(), Respuesta, Toast.LENGTH_LONG).show();
            return;
        }
        h_id = Campos[0].split(";");
        h_fecha = Campos[1].split(";");
        h_address = Campos[2].split(";");
        h_speed = Campos[3].split(";");
        h_ubicacion = Campos[4].split(";");
        h_latitud = Campos[5].split(";");
        h_longitud = Campos[6].split(";");
        h_estado = Campos[7].split(";");
        h_imagen = Campos[8].split(";");
        h_gpsDireccion = Campos[9].split(";");

        Log.e("PELNELIA TRACK", "HISTORICO RECIBIDOS...h_id=" + Integer.toString(h_id.length) + ", h_fecha=" + Integer.toString(h_fecha.length) + ", h_direccion=" + Integer.toString(h_address.length) + ", h_velocidad=" + Integer.toString(h_speed.length));
        Log.e("PELNELIA TRACK", "HISTORICO RECIBIDOS...h_ubicacion=" + Integer.toString(h_ubicacion.length) + ", h_latitud=" + Integer.toString(h_latitud.length) + ", h_longitud=" + Integer.toString(h_longitud.length) + ", h_estado=" + Integer.toString(h_estado.length));
        Log.e("PELNELIA TRACK", "HISTORICO RECIBIDOS...h_imagen=" + Integer.toString(h_imagen.length) + ", h_gps_direccion=" + Integer.toString(h_gpsDireccion.length));

        // Each array is read at the same index as h_fecha, so one shorter list throws
        // ArrayIndexOutOfBoundsException here.
        for (int i=0; i < h_fecha.length; i++) {
            Log.e("PELNELIA TRACK", "h_fecha (" + Integer.toString(i) + "):" + h_fecha[i]);
            Log.e("PELNELIA TRACK", "   h_direccion:" + h_address[i]);
            Log.e("PELNELIA TRACK", "   h_velocidad:" + h_speed[i]);
            Log.e("PELNELIA TRACK", "   h_ubicacion:" + h_ubicacion[i]);
        }
        Log.e("PELNELIA TRACK", "FIN DE VEHICULOS RECIBIDOS...");

        // Ubicacion Inicial
        int ContPuntos = 0;
        // The record is built at each index, and only the record at index 0 is drawn on the map
        // (while ContPuntos is still 0).
        for (int i=0; i < h_fecha.length; i++) {
            Log.i("PELNELIA TRACK", "CARGANDO h_fecha: " + h_fecha[i] + ", h_gps_direccion: " + h_gpsDireccion[i]);
            // Id, latitude, longitude and speed must parse as numbers; one bad entry throws and
            // stops the list from being built.
            int    Id = Integer.parseInt(h_id[i]);
            double Latitud = Double.parseDouble(h_latitud[i]);
            double Longitud = Double.parseDouble(h_longitud[i]);
            double Velocidad = Double.parseDouble(h_speed[i]);
            Drawable Imagen = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_parado, null);
            // Only the exact code "MOV" gets the moving icon; any other value keeps the stopped
            // icon.
            if (h_imagen[i].equals("MOV")) {
                Imagen = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_movimiento, null);
            }
            ubicacion = new iHistorico(Imagen, h_fecha[i], h_ubicacion[i], Velocidad, h_estado[i], h_address[i], Id, Latitud, Longitud, h_gpsDireccion[i]);

            // Muestra vehiculo en el Mapa
            if (ContPuntos == 0) {
                CreaPunto(h_fecha[i],h_gpsDireccion[i],Latitud,Longitud);
            }
            ContPuntos++;
            arrayUbicacion.add(ubicacion);
        }
        // Replaces the placeholder adapter; rows are now iHistorico, so taps on them reach
        // CreaPunto.
        adapter = new iHistoricoAdapter(this, arrayUbicacion);
        lv.setAdapter(adapter);
    }

    //------------------ PEDIR SERVICIO WEB ---------------------------------------------------------
    //Al Terminar la Cadena se Devuelve y Se Procesa Segun Tipo de Proceso

    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        /**
         * Set by Parametros before execute, and read by consumingWS on the background thread.
         */
        String ParametroNombres,ParametroValores,URL,Metodo,Namespace;
        String[] Nombres, Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns "" after any exception, so an empty result is reported as a
            // connection failure.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            } else {
                RespuestaWS(result);
            }
        }

        /**
         * Must be called before execute. Names and values are split on '#' and paired by index, so
         * Valores needs at least as many entries as Nombres.
         */
        public void Parametros(String Metodo_p, String Namespace_p , String URL_p, String ParametroNombres_p, String ParametroValores_p)
        {
            this.Metodo=Metodo_p;
            Namespace=Namespace_p;
            URL=URL_p;
            ParametroNombres = ParametroNombres_p;
            ParametroValores = ParametroValores_p;
            Nombres = ParametroNombres_p.split("#");
            Valores = ParametroValores_p.split("#");
        }

        public String consumingWS() {
            // The SOAPAction is the namespace followed directly by the method name, so the
            // namespace must end with its separator.
            String SOAP_ACTION =  Namespace + Metodo;
            String Respuesta="";

            try
            {
                SoapObject request = new SoapObject(Namespace, Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                // Each name at index i is sent with the value at the same index as one request
                // property.
                for (int i = 0; i < Nombres.length; i++) {
                    request.addProperty(Nombres[i],Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " +Nombres[i]+ "=" +Valores[i]);
                }
                // SOAP 1.2 envelope; dotNet=true makes ksoap2 serialize in the form .NET services
                // expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The cast expects a single primitive result; any other response throws, is caught
                // below, and leaves Respuesta as "".
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Respuesta = response.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + Respuesta);

             } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }

            // Returns "" on any failure, which onPostExecute treats as a failed connection.
            return Respuesta;
        }
    }
}
