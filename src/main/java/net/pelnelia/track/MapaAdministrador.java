/*
 * Shows a fleet of vehicles on a Google map with a side list that the search box filters. When the
 * map is ready, onMapReady sets the zoom and a fixed starting center, then CargarVehiculos starts
 * AsyncCallWS. That task makes a SOAP call off the main thread and hands the reply string to
 * RespuestaWS on the UI thread. RespuestaWS splits the reply into parallel per-vehicle arrays,
 * rebuilds the list labels and draws one marker per vehicle with valid coordinates. The list click
 * handler reads those shared arrays, which stay null until a well-formed reply arrives.
 */
package net.pelnelia.track;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.pelnelia.track.databinding.ActivityMapaAdministradorBinding;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MapaAdministrador extends FragmentActivity implements OnMapReadyCallback {

    private ActivityMapaAdministradorBinding binding;
    private GoogleMap mMap;
    private SharedPreferences settings;

    private ListView lv;
    private SearchView sv;
    ArrayAdapter<String> adapter;

    private String VistaMapa;          //El tipo de origen de consulta del mapa
    private String tipo_seleccion;


    private String PAR_Codigo_Vehiculos; //Codigo de vehiculos de la marca programadora que verá el usuario
    private String PAR_Tipo_Usuario; //Tipo de usuario actuan en el sistema: ADMIN, ANALISTA, DIGITADOR, VISUALIZADOR
    private String PAR_Placa; //Placa del vehiculo
    private String Par_Usuario_Permisos; //Nivl de permisos a nivel del usuario


    /**
     * Parallel arrays filled by RespuestaWS, each from one ';'-separated section of the reply;
     * index i in every array refers to the same vehicle, and lista_texto holds the list label
     * "placa, detalle" for that same index.
     */
    private String[] placas, codigos, detalles, latitud, longitud, direccion, velocidad, odometro, combustible, lista_texto;

    /**
     * Taken from the length of codigos; RespuestaWS draws markers only when the other six indexed
     * arrays have this same length.
     */
    private int numero_vehiculos; //con la cantidad de vehiculos que ve el usuario

    /**
     * Checked in onMapReady; while it is false, the camera is set up and the vehicles are loaded
     * there.
     */
    boolean iniciado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMapaAdministradorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Settings come from the "PELNELIA TRACK" preferences file. onMapReady reads MapZoom from
        // it.
        settings = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);  //se asignan las variables globales de la aplicacoin

        //MOSTRAR LISTA LATERAL DE VEHICULOS
        lista_texto = new String[]{"Cargando..."};
        lv = findViewById(R.id.listView);
        // The list starts with a single "Cargando..." placeholder; RespuestaWS later replaces this
        // adapter with one built over the received labels.
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, lista_texto);
        lv.setAdapter(adapter);
        //Seleccionar un vehiculo de la lista
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // The search filter can hide items, so position refers to the filtered list; the
                // item text is looked up in lista_texto instead to recover the index into the
                // vehicle arrays.
                String item = (String) listView.getItemAtPosition(position);
                // If no label matches, i ends at lista_texto.length and the range checks below
                // stop the camera move.
                int i = 0;
                while (i < lista_texto.length && !lista_texto[i].equals(item)) i++;

                //Sin coordenadas cargadas para el elemento no se mueve la camara
                if (latitud == null || longitud == null || i >= latitud.length || i >= longitud.length
                        || !isNumeric(latitud[i]) || !isNumeric(longitud[i])) {
                    return;
                }

                // For example, latitud[i] "-8.1" and longitud[i] "-79.0" center the camera on that
                // point without changing the current zoom.
                LatLng latLng = new LatLng(Double.parseDouble(latitud[i]), Double.parseDouble(longitud[i]));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });


        //BUSCAR VEHICULO EN LA LISTA
        sv = (SearchView) findViewById(R.id.searchView1);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            public boolean onQueryTextChange(String s) {
                // Narrows the list to items matching the typed text; returning false keeps the
                // SearchView's default behaviour.
                adapter.getFilter().filter(s);
                return false;
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the map is ready; mMap stays null until then.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        Log.i("PELNELIA TRACK", "onMapReady...........");

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                     // RespuestaWS tags each marker with its plate, so tag is the plate of the
                     // clicked vehicle.
                     String tag = marker.getTag().toString(); //Obtener el tag del punto marcado en el mapa: Placa del vehiculo
                     Log.i("PELNELIA TRACK", "onMarkerClick, Tag=" + tag);
                    //BUSCAR LA POSICION DEL VEHICULO EN EL VECTOR

                         int i = 0;
                         // On a match, i is set to placas.length, so the loop ends after the
                         // following increment.
                         while (i < placas.length) {
                             if (placas[i].equals(tag)) {
                                 i=placas.length;
                            }
                         i++;
                     }
                // Returning false keeps the map's default handling, which opens the marker's info
                // window with plate and detail and centers on the marker.
                return false;
            }
        });

        // The my-location layer is turned on only when fine location permission is already
        // granted; it is not requested here.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mMap.setMyLocationEnabled(true);
        }

        mMap.getUiSettings().setZoomControlsEnabled(true); //Permite mostrar los controles de  + y - de zoom de google
        mMap.getUiSettings().setCompassEnabled(true); //Permite mostrar la brujula en google

        if(!iniciado) {
            Bundle extras = getIntent().getExtras();
            tipo_seleccion = "FALTA";
                LatLng latLng;
                CameraUpdate cameraUpdate;

                // MapZoom is stored as a string; when it is absent, "14" gives zoom level 14.0. A
                // stored value that is not a number makes parseFloat throw.
                cameraUpdate = CameraUpdateFactory.zoomTo(Float.parseFloat(settings.getString("MapZoom", "14")));  //Si no hay parametros de zoom para el mapa usar el zoom 14
                mMap.moveCamera(cameraUpdate);


            // Fixed starting center, applied before any vehicle data has arrived.
            latLng = new LatLng(-8.12253, -79.0310083333333);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

            // Starts the web service request; the markers and the list are filled in later by
            // RespuestaWS.
            CargarVehiculos();
        }
    }

     /**
      * Sends the AndroidMapa_admin SOAP call with empty name and value strings, which add no
      * request properties. Parametros has to run before execute because consumingWS reads those
      * fields on the background thread.
      */
     public  void CargarVehiculos(){
        Log.i("PELNELIA TRACK", "INICIANDO LA CONSULTA VEHICULOS");
        AsyncCallWS consulta = new AsyncCallWS();

        Log.i("PELNELIA TRACK", "LLAMANDO CLASE WEB SERVICE : ParamNombres=");
        Log.i("PELNELIA TRACK", "LLAMANDO CLASE WEB SERVICE : ParamValores=");
        consulta.Parametros("AndroidMapa_admin", "http://localhost/Track/", getString(R.string.url_web_service), "", "");
        consulta.execute(); //Se ejecuta la consulta al Web Service
     }


        /**
         * Runs on the UI thread from onPostExecute. The reply must hold exactly nine '#'-separated
         * sections, in order: codes, plates, details, latitudes, longitudes, direction codes,
         * speeds, odometers and fuel. Each is a ';'-separated list with one entry per vehicle.
         * String.split drops trailing empty strings, so an empty last section leaves only eight
         * parts; the reply is then ignored except for refreshing the list.
         */
        public void RespuestaWS(String CadenaVehiculos) {

            String[] Cadena = CadenaVehiculos.split("#");

            Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, Cadena=" + Cadena.length);
            if (Cadena.length == 9) {//Primero se verifica que tenga el tamaño correcto de datos con #: 9

                codigos = Cadena[0].split(";");
                // The code count is the reference vehicle count for the length check made before
                // drawing.
                numero_vehiculos = codigos.length;
                placas = Cadena[1].split(";");
                detalles = Cadena[2].split(";");
                latitud = Cadena[3].split(";");
                longitud = Cadena[4].split(";");
                direccion = Cadena[5].split(";");
                velocidad = Cadena[6].split(";");
                odometro = Cadena[7].split(";");
                combustible = Cadena[8].split(";");

                // Built as a separate array from the plates, so the loop below can overwrite each
                // entry with its label without changing placas.
                lista_texto = Cadena[1].split(";"); //PARA LA LISTA LATERAL DEL MAPA

                Log.e("PELNELIA TRACK", "VEHICULOS RECIBIDOS...PLACAS=" + Integer.toString(placas.length) + ", codigos=" + Integer.toString(codigos.length) + ", detalles=" + Integer.toString(detalles.length) + ", velocidad=" + Integer.toString(velocidad.length));

                // Stops at the shortest of the seven arrays it indexes, so a short section never
                // causes an out-of-range read; odometro and combustible are checked separately
                // inside. Example: plates "ABC1;XYZ2" and details "Truck;Van" give the labels
                // "ABC1, Truck" and "XYZ2, Van".
                for (int i = 0; i < placas.length && i < codigos.length && i < detalles.length && i < latitud.length && i < longitud.length && i < direccion.length && i < velocidad.length; i++) {
                    Log.e("PELNELIA TRACK", "PLACA (" + Integer.toString(i) + "):" + placas[i]);
                    Log.e("PELNELIA TRACK", "   codigo:" + codigos[i]);
                    Log.e("PELNELIA TRACK", "   detalles:" + detalles[i]);
                    Log.e("PELNELIA TRACK", "   latitud:" + latitud[i]);
                    Log.e("PELNELIA TRACK", "   longitud:" + longitud[i]);
                    Log.e("PELNELIA TRACK", "   direccion:" + direccion[i]);
                    Log.e("PELNELIA TRACK", "   velocidad:" + velocidad[i]);
                    if (odometro.length > i) {
                        Log.e("PELNELIA TRACK", "   odometro:" + odometro[i]);
                    }
                    if (combustible.length > i) {
                        Log.e("PELNELIA TRACK", "   combustible:" + combustible[i]);
                    }


                    lista_texto[i] = placas[i] + ", " + detalles[i];

                }
                Log.e("PELNELIA TRACK", "FIN DE VEHICULOS RECIBIDOS...");

                // Markers are drawn only when every indexed array has as many entries as codigos.
                // An empty trailing entry, which split drops, is enough to fail this check and
                // leave the earlier markers on the map.
                if (placas.length == numero_vehiculos && detalles.length == numero_vehiculos && latitud.length == numero_vehiculos && longitud.length == numero_vehiculos && direccion.length == numero_vehiculos && velocidad.length == numero_vehiculos) {

                    if (direccion.length == numero_vehiculos && velocidad.length == numero_vehiculos) {

                        Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, CadenaVehiculos=" + CadenaVehiculos);
                        Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, Vehiculos=" + placas.length);

                        if (placas.length > 0) {
                            // Removes all earlier markers, so each accepted reply replaces the
                            // whole set.
                            mMap.clear();    //Primero se limpian todos Los marcadores del mapa
                            for (int i = 0; i < placas.length; i++) {

                                // A vehicle whose latitude or longitude does not parse gets a
                                // toast instead of a marker; the other vehicles are still drawn.
                                if (isNumeric(latitud[i]) && isNumeric(longitud[i])) {

                                    //CADENA DE IMAGENES
                                    BitmapDescriptor bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto); //Inicializada

                                    // The direction code picks the icon. RED, ORA and STO each
                                    // have their own image, as do the eight headings 000 to 315 in
                                    // steps of 45. The values are distinct, so at most one test
                                    // matches, and any other value keeps ic_punto.
                                    if (direccion[i].equals("RED")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntored);
                                    }
                                    if (direccion[i].equals("ORA")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntoora);
                                    }
                                    if (direccion[i].equals("STO")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntosto);
                                    }

                                    if (direccion[i].equals("000")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto000);
                                    }
                                    if (direccion[i].equals("045")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto045);
                                    }
                                    if (direccion[i].equals("090")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto090);
                                    }
                                    if (direccion[i].equals("135")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto135);
                                    }
                                    if (direccion[i].equals("180")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto180);
                                    }
                                    if (direccion[i].equals("225")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto225);
                                    }
                                    if (direccion[i].equals("270")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto270);
                                    }
                                    if (direccion[i].equals("315")) {
                                        bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto315);
                                    }

                                    //CONTRUCCION DEL MARCADOR EN EL MAPA PARA CADA VEHICULO
                                    mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(latitud[i]),Double.parseDouble(longitud[i])))
                                            .title(placas[i])    //Placa del vehiculo
                                            .icon(bmp)          //Icono del vehiculo
                                            .snippet(detalles[i])) //Detalle del vehiculo
                                            .setTag(placas[i]); //Para identificar el marcador mediante la placa del vehiculo

                                } else {
                                    Toast.makeText(getApplicationContext(), "Coordenadas no validas! ", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No se pudo recuperar datos! ", Toast.LENGTH_LONG).show();
                        }
                        if (placas.length > 0) Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, Vehiculos[0]=" + placas[0]);
                    }
                }
            }


            //Se actualiza la lista lateral con los vehiculos recibidos
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lista_texto);
            // After a malformed reply lista_texto is unchanged, so the list keeps showing its
            // previous entries.
            lv.setAdapter(adapter);
        }


    /**
     * Returns true when parseDouble accepts the text, which also allows surrounding spaces and
     * forms such as "1e3"; only NumberFormatException is caught.
     */
    private boolean isNumeric(String cadena){
        try {
            Double.parseDouble(cadena);
            return true;
        } catch (NumberFormatException excepcion){
            return false;
        }
    }

    /**
     * Carries one SOAP call. Parametros stores the call settings, doInBackground runs consumingWS
     * off the UI thread, and onPostExecute passes a non-empty reply to RespuestaWS on the UI
     * thread.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo,Namespace,URL,ParametroNombres,ParametroValores;
        String[] Nombres,Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns an empty string after any exception, so an empty result covers
            // both a failed call and an empty reply.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            } else {
                RespuestaWS(result); //Se pasan los resultados a la funcion para ser procesados.
            }
        }

        /**
         * Names and values are '#'-separated lists matched by position. For example, names "a#b"
         * with values "1#2" add a=1 and b=2 to the request.
         */
        public void Parametros(String Metodo, String Namespace, String URL, String ParametroNombres, String ParametroValores) {
            this.Metodo = Metodo;
            this.Namespace = Namespace;
            this.URL = URL;
            this.ParametroNombres = ParametroNombres;
            this.ParametroValores = ParametroValores;
            Nombres = ParametroNombres.split("#");
            Valores = ParametroValores.split("#");
        }

        public String consumingWS() {  //CREANDO UN OBJETO CON LA INFORMACION SOAP
            // The SOAP action is the namespace string followed by the method name.
            String URLSoap = Namespace + Metodo;
            final String METHOD_NAME = Metodo;
            String response = "";
            try {
                SoapObject request = new SoapObject(Namespace,METHOD_NAME);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                for(int i = 0; i < Nombres.length; i++){
                    // Empty names are skipped, so an empty ParametroNombres adds no properties.
                    // Each name takes the value at the same index, so Valores needs at least as
                    // many entries as Nombres.
                    if(!Nombres[i].equals("")){
                        request.addProperty(Nombres[i], Valores[i]);
                        Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                    }
                }

                // Builds a SOAP 1.2 envelope; setting dotNet to true switches ksoap2 to its
                // .NET-compatible encoding of the request.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);

                transport.call(URLSoap , envelope);
                // The reply is expected as a single primitive value; any other shape throws
                // ClassCastException, and the catch below turns that into an empty response.
                SoapPrimitive resultsString = (SoapPrimitive)envelope.getResponse();

                response = resultsString.toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + response);

            } catch (Exception e){
                // Each failure is only logged, and response is still empty when it is returned.
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            return response;
        }
    }
}
