/*
 * Shows tracked vehicles as markers on a Google map and refreshes them from a SOAP web service on
 * a countdown. When the map is ready, onMapReady reads the intent extras and calls
 * CargarVehiculos. That method runs an AsyncCallWS in the background, whose reply comes back on
 * the UI thread to RespuestaWS. RespuestaWS splits the reply into parallel per-vehicle arrays,
 * redraws the markers and fills the detail panel through CargarDatosVehiculo. A Timer ticks every
 * 500 ms through MyTimerTask, lowers the shared actualizar_contador and starts a new request when
 * it reaches zero; replies, failures and button handlers all reset or adjust that counter. A
 * toggle switches between MONITOR mode (all vehicles, periodic refresh) and HISTORICO mode (points
 * of the selected vehicle, timer stopped after the reply).
 */
package net.pelnelia.track;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity that owns the map, the parallel vehicle arrays and the refresh countdown. Its fields
 * are changed from lifecycle callbacks, listeners, onPostExecute and the timer's runOnUiThread
 * block, so every change happens on the UI thread.
 */
public class Maps extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Set in onMapReady. Of the methods that use it, only the spinner listener checks it for null.
     */
    private GoogleMap mMap;

    /**
     * These nine arrays run in parallel: index i of each describes the same vehicle. All are
     * replaced together on each nine-field reply and stay null until the first such reply.
     */
    private String[] detalles;
    private String[] latitud;
    private String[] longitud;
    private String[] direccion;
    private String[] velocidad;
    private String[] odometro;
    private String[] combustible;
    private String[] codigos;
    private String[] placas;
    /**
     * Length of codigos. RespuestaWS compares the other lists against it before drawing anything.
     */
    private int numero_vehiculos;

    private String tipo_seleccion;

    /**
     * Read in onMapReady to decide whether to read the intent extras and apply the initial zoom.
     */
    boolean iniciado = false;
    /**
     * The spinner adapter is built only while this is false, so the list of entries stays fixed
     * until clickHistorico clears the flag for a mode change.
     */
    boolean spinner_cargado=false;

    private Spinner spiLista;
    private ImageButton cmdHistorico;
    private ImageButton cmdImgActualizar;
    private ImageButton cmdImgInformacion;
    private ImageButton cmdImgTipoMapa;
    /**
     * Status text. The value "Actualizando.." marks a request in flight, and while it is set the
     * timer does not re-enable the buttons.
     */
    private String EstadoActualizacion;
    private SharedPreferences settings;
    /**
     * Mirrors the "MapType" preference. MAP_TYPE_NORMAL means a normal map; any other value is
     * treated as hybrid.
     */
    private String VistaMapa;

    private clsUtiles cUtiles;
    /**
     * A new Timer is created on every start, because TimerStop cancels the old one and a cancelled
     * Timer cannot schedule again.
     */
    Timer timer; MyTimerTask myTimerTask;

    private String PAR_Tipo_Usuario;
    private String PAR_Codigo_Vehiculos;
    private String Par_Usuario_Permisos;
    private String PAR_Placa;
    private String Usuario;
    /**
     * Kept as a string and sent verbatim as the vpuntos parameter in HISTORICO requests.
     */
    private String NroPuntosHistorico;

    /**
     * Makes the first timer tick load at once, whatever the counter says. It is cleared on that
     * tick and never set again.
     */
    boolean conectando = true; //inicia la primera ves buscado vehiculos
    /**
     * Counts timer ticks of 500 ms, so the 60-tick cycle lasts about 30 seconds. A load starts
     * when the counter reaches exactly 0.
     */
    int actualizar_contador=60;
    /**
     * Number of consecutive malformed replies. The first two schedule a quick retry, and the third
     * shows a toast and resets this to 0.
     */
    int actualizar_intento=0;
    /**
     * Index of the chosen vehicle into the parallel arrays. It drives camera centering, the info
     * dialog and the code sent in HISTORICO requests.
     */
    private int SpinnerSeleccion=0;
    /**
     * Either "MONITOR" or "HISTORICO". It decides which web method CargarVehiculos calls.
     */
    private String ModoMapa = "MONITOR";
    TextView txtPlaca;
    TextView txtEstado;
    TextView txtVelocidad;
    TextView txtUbicacion;
    TextView txtFecha;
    TextView txtAntiguedadFecha;
    TextView txtLabelPlaca;
    TextView txtOdometro;
    TextView txtGas;
    ImageView imgEstadoAcc;
    ImageView imgEstadoBatt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later. Both it and the first timer tick (through conectando) call
        // CargarVehiculos.
        mapFragment.getMapAsync(this);

        Log.i("PELNELIA TRACK", "INICIANDO...........");

        cUtiles = new clsUtiles();

        //Suspende el protector de panatalla durante la ejecucion del sistema
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Carga la referencia a los objetos graficos
        txtPlaca = findViewById(R.id.txtPlaca);
        txtEstado=findViewById(R.id.txtEstado);
        txtVelocidad=findViewById(R.id.txtVelocidad);
        txtUbicacion=findViewById(R.id.txtUbicacion);
        txtFecha=findViewById(R.id.txtFecha);
        txtAntiguedadFecha=findViewById(R.id.txtAntiguedadFecha);
        txtLabelPlaca=findViewById(R.id.txtLabelPlaca);
        txtOdometro=findViewById(R.id.txtOdometro);
        txtGas=findViewById(R.id.txtGas);
        imgEstadoAcc=findViewById(R.id.imgEstadoAcc);
        imgEstadoBatt=findViewById(R.id.imgEstadoBatt);

        //carga las preferencias de usuario
        settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);

        //carga los objetos a la variable
        cmdImgActualizar = (ImageButton) findViewById(R.id.cmdImgActualizar);
        cmdImgInformacion = (ImageButton) findViewById(R.id.cmdImgInformacion);
        cmdImgTipoMapa = (ImageButton) findViewById(R.id.cmdTipoMapa);
        cmdHistorico= (ImageButton) findViewById(R.id.cmdHistorico);
        // Refresh and info stay disabled until the first valid reply fills the vehicle lists. A
        // failed call enables refresh again.
        cmdImgActualizar.setEnabled(false);
        cmdImgInformacion.setEnabled(false);
        spiLista = (Spinner) findViewById(R.id.spinner);
        EstadoActualizacion = "Conectando...";

        // Defaults to "60" points when the preference has never been saved.
        NroPuntosHistorico = settings.getString("NroPuntosHistorico", "60");

        //carga la rotacion de la pantalla
        String AppRotation = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        // A value matching none of the four names leaves the orientation from the manifest in
        // place.
        if (AppRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Vertical
        }
        if (AppRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //Horizontal
        }
        if (AppRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); //Reverse Vertical
        }
        if (AppRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); //Reverse Horizontal
        }

        // setUpMapIfNeeded has an empty body, so this log only reports whether onMapReady has
        // already set mMap.
        setUpMapIfNeeded();
        if(mMap==null){
            Log.i("PELNELIA TRACK", "mMap NULL...........");
        }else{
            Log.i("PELNELIA TRACK", "mMap OK...........");
        }

        spiLista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                // The info dialog, the HISTORICO request and the camera centering in RespuestaWS
                // all read this stored index.
                SpinnerSeleccion=position;//almacena el valor para el click de informacion
                // If either coordinate does not parse, the camera and the detail panel stay as
                // they were.
                if (isNumeric(latitud[SpinnerSeleccion]) && isNumeric(longitud[SpinnerSeleccion])) {
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitud[SpinnerSeleccion]), Double.parseDouble(longitud[SpinnerSeleccion])));
                    //Desplazar el mapa hasta las coordenadas indicadas
                    if (mMap != null) mMap.moveCamera(center);
                    CargarDatosVehiculo(SpinnerSeleccion);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    @Override
    public void onStop() {
        // Stopping the timer here means no countdown or load runs while the activity is hidden.
        // onResume starts it again.
        super.onStop(); TimerStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts a full 60-tick cycle with a new Timer. TimerStart cancels the
        // previous one first.
        actualizar_contador=60;//Reinicia el Timer
        // conectando is already false after the first tick, so after a later resume the next load
        // waits the full 60 ticks (about 30 s).
        setUpMapIfNeeded(); TimerStart();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        Log.i("PELNELIA TRACK", "onMapReady...........");

        // Markers carry their plate as a tag, so a click maps back to an array index by searching
        // placas.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                int i;
                // The tag is the plate set in RespuestaWS.
                final String Centrar = marker.getTag().toString();
                Log.i("PELNELIA TRACK", "onMarkerClick, Tag=" + Centrar);
                // Buscando el vehiculo que se indica
                for (i=0;i<placas.length; i++) 
                {
                    if(placas[i].equals(Centrar)) {
                        CargarDatosVehiculo(i);
                        spiLista.setSelection(i); //cambia la opcion seleccionada
                        MostrarAntiguedadDato();
                        // Pushing i past the end stops the loop after the first match, so with
                        // duplicate plates the first one wins.
                        i=placas.length;
                    }
                }
                // Returning false keeps the map's default click behaviour, which centres the
                // camera on the marker and opens its info window.
                return false;
            }
        });

        // The button shows the icon of the other map type, the one it will switch to.
        VistaMapa = settings.getString("MapType", "MAP_TYPE_NORMAL");
        if(VistaMapa.equals("MAP_TYPE_NORMAL")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            cmdImgTipoMapa.setImageResource(R.drawable.ic_sat);
        }else{
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            cmdImgTipoMapa.setImageResource(R.drawable.ic_map);
        }

        // The my-location layer is turned on only if permission was already granted; no request is
        // made here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);//Muestra los controles de zoom
        mMap.getUiSettings().setCompassEnabled(true);//Muestra el icono de la brujula para orientarse

        if(iniciado==false)
        {
            // All four extras must be present, because calling toString on a missing one throws.
            final Bundle extras = getIntent().getExtras();
            PAR_Codigo_Vehiculos = extras.getString("codigos").toString();
            PAR_Tipo_Usuario = extras.getString("tipo_usuario").toString();
            Par_Usuario_Permisos = extras.getString("usuario_permisos").toString();
            Log.i("PELNELIA TRACK", "PLACA");
            PAR_Placa = extras.getString("Placa").toString();

            Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Tipo_Usuario=" + PAR_Tipo_Usuario + ", PAR_Codigo_Vehiculos=" + PAR_Codigo_Vehiculos + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

            tipo_seleccion = "FALTA";
            //Zoom inicial
            float Zoom = Float.parseFloat(settings.getString("MapZoom", "14"));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(Zoom);
            mMap.moveCamera(zoom);
        }
        // Runs every time onMapReady is called, not only on the first pass.
        CargarVehiculos();
    }

    /**
     * True for anything Double.parseDouble accepts, such as "-12.05", " 3 " or "NaN"; false for ""
     * or "12,05".
     */
    private boolean isNumeric(String cadena) {
        boolean resultado;
        try {
            Double.parseDouble(cadena);
            resultado = true;
        } catch (NumberFormatException excepcion) {
            resultado = false;
        }
        return resultado;
    }
    
    /**
     * Greys out refresh and info until a reply or a failure re-enables them. onPostExecute later
     * calls RespuestaWS with the result.
     */
    public void CargarVehiculos() {
        Log.i("PELNELIA TRACK", "INICIANDO LA CONSULTA VEHICULOS");

        cmdImgActualizar.setImageResource(R.drawable.ic_refresh_des);
        cmdImgInformacion.setImageResource(R.drawable.ic_info_des);
        cmdImgActualizar.setEnabled(false);
        cmdImgInformacion.setEnabled(false);

        // An AsyncTask runs only once, so each load builds a new task.
        AsyncCallWS task = new AsyncCallWS();
        String ParamNombres;
        String ParamValores;
        // Names and values are '#'-joined here and split back by position in Parametros. For
        // example, codigos[2]="A7" with 60 points sends "vcodigo#vpuntos" and "A7#60", giving
        // vcodigo=A7 and vpuntos=60.
        if (ModoMapa.equals("MONITOR")) {
            ParamNombres = "vcodigos";
            ParamValores = PAR_Codigo_Vehiculos;
            Log.i("PELNELIA TRACK", "LLAMANDO CLASE WEB SERVICE "+ModoMapa+": ParamNombres=" + ParamNombres);
            Log.i("PELNELIA TRACK", "LLAMANDO CLASE WEB SERVICE "+ModoMapa+": ParamValores=" + ParamValores);
            task.Parametros("AndroidMapa_v01", "http://localhost/Track/", getString(R.string.url_web_service), ParamNombres, ParamValores);
        }else{
            ParamNombres = "vcodigo#vpuntos";
            // codigos is non-null here, because clickHistorico returns before switching mode when
            // no vehicles are loaded.
            ParamValores = codigos[SpinnerSeleccion]+"#"+NroPuntosHistorico;
            Log.i("PELNELIA TRACK", "LLAMANDO CLASE WEB SERVICE "+ModoMapa+": ParamNombres=" + ParamNombres);
            Log.i("PELNELIA TRACK", "LLAMANDO CLASE WEB SERVICE "+ModoMapa+": ParamValores=" + ParamValores);
            task.Parametros("AndroidMapaHistorico_V01", "http://localhost/Track/", getString(R.string.url_web_service), ParamNombres, ParamValores);
        }
        task.execute();
    }

    /**
     * Runs on the UI thread with the non-empty reply. The reply holds nine '#'-separated fields,
     * each a ';'-separated list, and index i of every list belongs to the same vehicle.
     */
    public void RespuestaWS(String Procesado) {
        actualizar_contador = 60; //reinicia siempre el contador cuando retorna un valor recibido
        // String.split drops trailing empty strings. A reply whose last field is empty therefore
        // yields 8 parts and takes the retry branch; for example "a#b#" splits into two parts.
        String[] Parametros = Procesado.split("#"); //Debe recibir 9 parametros
        Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, Cadena=" + Parametros.length);

        if (Parametros.length == 9) {
            codigos = Parametros[0].split(";"); numero_vehiculos=codigos.length;
            placas = Parametros[1].split(";");
            detalles = Parametros[2].split(";");
            latitud = Parametros[3].split(";");
            longitud = Parametros[4].split(";");
            direccion = Parametros[5].split(";");
            velocidad = Parametros[6].split(";");
            odometro = Parametros[7].split(";");
            combustible = Parametros[8].split(";");

            Log.e("PELNELIA TRACK", "VEHICULOS RECIBIDOS...PLACAS="+Integer.toString(placas.length)+", codigos="+Integer.toString(codigos.length)+", detalles="+Integer.toString(detalles.length)+", velocidad="+Integer.toString(velocidad.length));
            // The loop stops at the shortest of the first seven lists, so lists of different
            // lengths only shorten the log and never index past an end.
            for (int i = 0; i < placas.length && i < codigos.length && i < detalles.length && i < latitud.length && i < longitud.length && i < direccion.length && i < velocidad.length; i++) {
                Log.e("PELNELIA TRACK", "PLACA ("+Integer.toString(i)+"):"+placas[i]);
                Log.e("PELNELIA TRACK", "   codigo:"+codigos[i]);
                Log.e("PELNELIA TRACK", "   detalles:"+detalles[i]);
                Log.e("PELNELIA TRACK", "   latitud:"+latitud[i]);
                Log.e("PELNELIA TRACK", "   longitud:"+longitud[i]);
                Log.e("PELNELIA TRACK", "   direccion:"+direccion[i]);
                Log.e("PELNELIA TRACK", "   velocidad:"+velocidad[i]);
                if(odometro.length>i)            Log.e("PELNELIA TRACK", "   odometro:"+odometro[i]);
                if(combustible.length>i)            Log.e("PELNELIA TRACK", "   combustible:"+combustible[i]);
            }
            Log.e("PELNELIA TRACK", "FIN DE VEHICULOS RECIBIDOS...");

            // Only the first six lists must match the number of codes. odometro and combustible
            // are left out here and are guarded separately by their per-index length checks.
            if (placas.length == numero_vehiculos && detalles.length == numero_vehiculos && latitud.length == numero_vehiculos && longitud.length == numero_vehiculos && direccion.length == numero_vehiculos && velocidad.length == numero_vehiculos) {
                String CadenaVehiculos = Procesado;
                Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, CadenaVehiculos=" + CadenaVehiculos);

                Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, Vehiculos=" + placas.length);
                if (placas.length > 0)
                {
                    // Removing every marker before redrawing means vehicles missing from this
                    // reply disappear from the map.
                    mMap.clear();
                    for (int i = 0; i < placas.length; i++) {
                        if (isNumeric(latitud[i]) && isNumeric(longitud[i])) {

                            // The icon comes from a state code (RED, ORA, STO) or from a heading
                            // in 45-degree steps from 000 to 315. Any other code keeps the default
                            // point icon.
                            BitmapDescriptor iconoDireccion= BitmapDescriptorFactory.fromResource(R.drawable.ic_punto);//por defecto
                            //iconos de estado
                            if (direccion[i].equals("RED"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntored);
                            if (direccion[i].equals("ORA"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntoora);
                            if (direccion[i].equals("STO"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_puntosto);
                            //Carga el icono con la Direccion
                            if (direccion[i].equals("000"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto000);
                            if (direccion[i].equals("045"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto045);
                            if (direccion[i].equals("090"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto090);
                            if (direccion[i].equals("135"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto135);
                            if (direccion[i].equals("180"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto180);
                            if (direccion[i].equals("225"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto225);
                            if (direccion[i].equals("270"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto270);
                            if (direccion[i].equals("315"))      iconoDireccion = BitmapDescriptorFactory.fromResource(R.drawable.ic_punto315);

                            //Agrega el marcador en el mapa
                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(latitud[i]), Double.parseDouble(longitud[i])))
                                    .title(placas[i])
                                    .icon(iconoDireccion)
                                    .snippet(detalles[i])).setTag(placas[i]);

                            // Only the selected vehicle moves the camera and refreshes the panel.
                            // Each refresh therefore re-centres the map on it, undoing any manual
                            // panning.
                            if (SpinnerSeleccion == i) {
                                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitud[i]), Double.parseDouble(longitud[i])));
                                //Desplazar el mapa hasta las coordenadas indicadas
                                mMap.moveCamera(center);
                                CargarDatosVehiculo(i);
                            }
                        } else {
                            // Shown once for each vehicle whose coordinates do not parse, so
                            // several bad rows show several toasts.
                            Toast toast1 = Toast.makeText(getApplicationContext(), "Coordenadas no validas! ", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    }
                } else {
                    Toast toast1 = Toast.makeText(getApplicationContext(), "No se pudo recuperar datos! ", Toast.LENGTH_LONG);
                    toast1.show();
                }
                // Later replies in the same mode update the arrays but keep this first list of
                // plates in the spinner.
                if(spinner_cargado==false) {
                    ((Spinner)findViewById(R.id.spinner)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, placas));
                    spinner_cargado=true;
                }
                if (placas.length > 0) Log.i("PELNELIA TRACK", "FUNCION:VehiculosEnMapa, Vehiculos[0]=" + placas[0]);
                cmdImgActualizar.setEnabled(true);
                cmdImgActualizar.setImageResource(R.drawable.ic_refresh_000);
                EstadoActualizacion = getString(R.string.Actualizar) + " (" + actualizar_contador + ")";

                cmdImgInformacion.setEnabled(true);
                cmdImgInformacion.setImageResource(R.drawable.ic_info);

                // Any consistent reply clears the retry count, even one with bad coordinates.
                actualizar_intento=0;
                // In HISTORICO mode the view stays frozen after one reply: refresh is disabled and
                // the timer stopped until clickHistorico switches back.
                if(!ModoMapa.equals("MONITOR")) {
                    cmdImgActualizar.setEnabled(false);
                    cmdImgActualizar.setImageResource(R.drawable.ic_refresh_des);
                    TimerStop();
                }
            }else{
                // The counter is at 60 here from the reset at the top of this method. Worked
                // trace: the 1st bad reply sets intento=1 and the counter to 2, so a retry runs
                // two ticks (about 1 s) later. The 2nd does the same with intento=2. The 3rd shows
                // a toast, resets intento to 0 and leaves the counter at 60.
                actualizar_intento=actualizar_intento+1;
                if(actualizar_intento<3) {
                    actualizar_contador = 2;
                }else{
                    Toast toast1 = Toast.makeText(getApplicationContext(), "Datos de vehiculo no validos! ", Toast.LENGTH_LONG);
                    toast1.show();
                    actualizar_intento=0;
                }
            }

        }else{
            // The same retry rule as above, applied when the reply does not have exactly nine
            // fields.
            actualizar_intento=actualizar_intento+1;
            if(actualizar_intento<3) {
                actualizar_contador = 2;
            }else{
                Toast toast1 = Toast.makeText(getApplicationContext(), "Datos recuperados no validos! ", Toast.LENGTH_LONG);
                toast1.show();
                actualizar_intento=0;
            }
        }
        Log.i("PELNELIA TRACK", "actualizar_intento ==== "+actualizar_intento);
    }

    /**
     * Called on every timer tick and after a marker click. It turns the date text in txtFecha into
     * an age relative to now, using the clsUtiles helpers with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private void MostrarAntiguedadDato(){
        // When no date was parsed, txtFecha is empty and the previous age text stays on screen.
        if(!txtFecha.getText().toString().isEmpty())
        {
            Calendar Fecha2;
            Long DiferenciaFecha=0L;
            Fecha2=cUtiles.FechaDesdeString(txtFecha.getText().toString(),"yyyy-MM-dd HH:mm:ss" );
            //Toma la fecha actual del sistema
            DiferenciaFecha=cUtiles.FechaRestar(Calendar.getInstance(), Fecha2);
            txtAntiguedadFecha.setText(cUtiles.FechaRestarTexto(Calendar.getInstance(), Fecha2)+" ");
        }
    }

    /**
     * i must be a valid index into placas, velocidad and detalles. odometro and combustible are
     * length-checked below.
     */
    private void CargarDatosVehiculo(int i) {
        txtPlaca.setText(placas[i]);

        // An empty speed shows "- km/h". Otherwise the value is rounded, so "45.6" shows "46
        // km/h"; a non-empty non-numeric value makes parseFloat throw.
        if(velocidad[i].isEmpty()){
            txtVelocidad.setText("- km/h");
        }else{
            Float Valor = Float.parseFloat(velocidad[i]);
            int Velocidad = Math.round(Valor);
            txtVelocidad.setText(Velocidad + " km/h");
        }


        // The length checks let replies without odometer or fuel data for this vehicle show "-"
        // instead of a value.
        if(odometro.length>i){
            // A present but non-numeric reading shows "-. km", while a missing one (the else
            // branch below) shows "- km".
            if(cUtiles.isNumber(odometro[i])==true){
                int OdometroValor = Integer.parseInt(odometro[i]);
                DecimalFormat Formateado = new DecimalFormat("###,###.##");
                // For 123456 this gives "123,456 km"; the grouping separator follows the device's
                // default locale.
                txtOdometro.setText(Formateado.format(OdometroValor) + " km");
            }else{
                txtOdometro.setText("-. km");
            }
        }else{
            txtOdometro.setText("- km");
        }

        if(combustible.length>i){
            // Fuel is shown as the raw text with no unit.
            txtGas.setText(""+combustible[i]);
        }else{
            txtGas.setText("-");
        }

        //divide el resto lo carga en DETALLES y lo procesa
        String RestoDetalle=detalles[i];

        if(RestoDetalle.indexOf("Fecha:")>=0)
        {
           // 6 is the length of "Fecha:". The value ends at the next comma.
           String Valor =RestoDetalle.substring(RestoDetalle.indexOf("Fecha:")+6);
           if(Valor.indexOf(",")>=0) Valor = Valor.substring(0, Valor.indexOf(","));
            txtFecha.setText(Valor);
            // This cuts through the first comma of the whole string, which removes the Fecha field
            // only when it comes first. With no comma, indexOf returns -1 and substring(0) keeps
            // the whole string.
            RestoDetalle=RestoDetalle.substring(RestoDetalle.indexOf(",")+1);
        }else{
            txtFecha.setText("");
        }


        // The Velocidad field is skipped because speed is shown from the velocidad array.
        if(RestoDetalle.indexOf("Velocidad:")>=0) RestoDetalle=RestoDetalle.substring(RestoDetalle.indexOf(",")+1);

        if(RestoDetalle.indexOf("Ubicación:")>=0)
        {
            // 10 is the length of "Ubicación:". An address containing a comma is cut at that
            // comma.
            String Valor =RestoDetalle.substring(RestoDetalle.indexOf("Ubicación:")+10);
            if(Valor.indexOf(",")>=0) Valor = Valor.substring(0, Valor.indexOf(","));
            txtUbicacion.setText(Valor);
            RestoDetalle=RestoDetalle.substring(RestoDetalle.indexOf(",")+1);
        }else{
            txtUbicacion.setText("");
        }

        //"VOLT:4163,CHRG:ON,OPE:ON,ACC:ON"
        if(RestoDetalle.indexOf("ACC:")>=0)
        {
            String Valor = RestoDetalle.substring(RestoDetalle.indexOf("ACC:")+4);
            if(Valor.indexOf(",")>=0) Valor = Valor.substring(0, Valor.indexOf(","));
            if(Valor.equals("ON")){
                imgEstadoAcc.setImageResource(R.drawable.ic_baseline_vpn_key_24_green);
            }else{
                imgEstadoAcc.setImageResource(R.drawable.ic_baseline_vpn_key_24_red);
            }
            //Elimina ACC del resto del mensaje
            Valor = RestoDetalle.substring(RestoDetalle.indexOf("ACC:"));
            // The text before "ACC:" is joined to whatever follows the field's comma, so only
            // "ACC:value," is removed, whatever its position.
            RestoDetalle=RestoDetalle.substring(0, RestoDetalle.indexOf("ACC:"))+ (Valor.indexOf(",")>=0 ? Valor.substring(Valor.indexOf(",")+1) : "");
        }

        // Same handling as ACC: "ON" gives the green battery icon, anything else the red alert
        // icon, and the field is removed from the remaining text.
        if(RestoDetalle.indexOf("CHRG:")>=0)
        {
            String Valor = RestoDetalle.substring(RestoDetalle.indexOf("CHRG:")+5);
            if(Valor.indexOf(",")>=0) Valor = Valor.substring(0, Valor.indexOf(","));
            if(Valor.equals("ON")){
                imgEstadoBatt.setImageResource(R.drawable.ic_baseline_battery_std_24_green);
            }else{
                imgEstadoBatt.setImageResource(R.drawable.ic_baseline_battery_alert_24_red);
            }
            //Elimina CHRG del resto del mensaje
            Valor = RestoDetalle.substring(RestoDetalle.indexOf("CHRG:"));
            RestoDetalle=RestoDetalle.substring(0, RestoDetalle.indexOf("CHRG:"))+ (Valor.indexOf(",")>=0 ? Valor.substring(Valor.indexOf(",")+1) : "");
        }

        // Whatever remains, with the shortened labels, becomes the status line.
        RestoDetalle=RestoDetalle.replace("VOLT:","V:");
        RestoDetalle=RestoDetalle.replace("OPE:","O:");

        txtEstado.setText(RestoDetalle);
    }

    private void TimerStart() {
        //cada 500 ms disminuye el contador
        TimerStop(); //un solo timer activo
        // The first tick comes 500 ms after start and then every 500 ms.
        timer = new Timer(); myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 500, 500);
        Log.i("PELNELIA TRACK", "REANUDANDO EL TIMER");
    }

    /**
     * The timer field is not nulled, so calling this again cancels the same Timer once more, which
     * has no further effect.
     */
    private void TimerStop() {
        //cancela el timer
        if(timer != null){
            timer.cancel();
            timer.purge();
            Log.i("PELNELIA TRACK", "CANCELANDO EL TIMER");
        }
    }

    /**
     * Toggles the map type and its button icon, then saves the choice. commit writes
     * synchronously, so onMapReady restores the same type next time.
     */
    public void clickVistaMapa(View v) {
        if(VistaMapa.equals("MAP_TYPE_NORMAL")){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            VistaMapa="MAP_TYPE_HYBRID";
            cmdImgTipoMapa.setImageResource(R.drawable.ic_map);
        }else{
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            VistaMapa="MAP_TYPE_NORMAL";
            cmdImgTipoMapa.setImageResource(R.drawable.ic_sat);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("MapType",VistaMapa);
        editor.commit(); // Commit the edits!
    }

    public void clickActualizar(View v) {
        // Manual refresh is allowed only once more than 15 ticks have passed since the last reset,
        // which means the counter is below 45. At 50 the toast says 50-45=5; at 44 the load
        // starts. The counter itself is reset only when a reply or failure arrives.
        if ((60-actualizar_contador)>15) {
            cmdImgActualizar.setEnabled(false);
            cmdImgInformacion.setEnabled(false);
            EstadoActualizacion = "Actualizando..";
            CargarVehiculos();
        }else{
            Toast toast1 = Toast.makeText(getApplicationContext(),"En " + (actualizar_contador-45) + " seg. podrá actualizar manualmente.",Toast.LENGTH_SHORT);
            toast1.show();
        }
    }

    public void clickInfo(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shows the raw detail string of the selected vehicle, with each comma turned into a line
        // break.
        String MostrarMensaje = detalles[SpinnerSeleccion];
        MostrarMensaje = MostrarMensaje.replaceAll(",", "\n");

        builder.setTitle(placas[SpinnerSeleccion]);
        builder.setMessage(MostrarMensaje);
        // Not cancelable, so the dialog closes only through "Cerrar", whose listener adds nothing
        // to the default dismissal.
        builder.setCancelable(false);
        builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Switches mode and forces a fresh load in the new mode. Clearing spinner_cargado lets the
     * next reply rebuild the spinner list.
     */
    public void clickHistorico(View v) {
        //alterna entre el modo MONITOR y HISTORICO
        if (codigos == null) return; //aun no hay vehiculos cargados
        TimerStop();

        if(ModoMapa.equals("MONITOR")){
            cmdHistorico.setImageResource(R.drawable.ic_loc);
            txtLabelPlaca.setText("FECHA");
            ModoMapa="HISTORICO";
        }else{
            cmdHistorico.setImageResource(R.drawable.ic_his);
            txtLabelPlaca.setText("PLACA");
            ModoMapa="MONITOR";
        }

        // With the counter at 1, the first tick of the new timer, about 500 ms later, brings it to
        // 0 and calls CargarVehiculos.
        spinner_cargado=false;actualizar_contador=1;TimerStart();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setUpMapIfNeeded() {
    }

    private void setUpMap() {
    }

    /**
     * Single-use task: Parametros must be called before execute. The result goes back to
     * RespuestaWS, or to a failure toast.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo,Namespace,URL,ParametroNombres,ParametroValores;
        String[] Nombres,Valores;

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread and touches only this task's own fields.
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns "" after any exception, so a failed call and an empty reply take
            // the same branch.
            if (result.equals(""))
            {
                actualizar_contador=60; //sin respuesta: se vuelve a intentar en el siguiente ciclo
                cmdImgActualizar.setEnabled(true);
                Toast.makeText(Maps.this.getBaseContext(),"No se pudo conectar.",Toast.LENGTH_LONG).show();
            }else{
                RespuestaWS(result);
            }
        }

        /**
         * Names and values are split on '#' and paired by position. Valores needs at least as many
         * parts as Nombres, and an empty name is skipped.
         */
        public void Parametros(String MetodoX, String NamespaceX, String UrlX, String Nombres, String Valores) {
            Metodo=MetodoX;Namespace=NamespaceX;URL=UrlX;ParametroNombres=Nombres;ParametroValores=Valores;
            this.Nombres = Nombres.split("#");
            this.Valores = Valores.split("#");
        }

        /**
         * The SOAP action is the namespace followed by the method name. Any failure, including the
         * cast of the response, is logged and yields "".
         */
        public String consumingWS() {
            String NAMESPACE = Namespace, METHOD_NAME=Metodo, SOAP_ACTION = NAMESPACE + METHOD_NAME;
            String WEB_SERVICE_RESPONSE = "";

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+ ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+ ParametroValores);
                for(int i=0; i<Nombres.length; i++) {
                    if(Nombres[i].equals("")==false) {
                        request.addProperty(Nombres[i],Valores[i]);
                        Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                    }
                }
                // A SOAP 1.2 envelope with ksoap2's dotNet flag set, which changes how the request
                // properties are namespaced.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapPrimitive MensajeWS = (SoapPrimitive) envelope.getResponse();
                WEB_SERVICE_RESPONSE = MensajeWS.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + WEB_SERVICE_RESPONSE);
            } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            return WEB_SERVICE_RESPONSE;
        }
    }


    /**
     * Runs on the Timer's thread and posts all its work to the UI thread, so it never changes the
     * activity's fields concurrently with the handlers.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs every 10 ticks, which is every 5 seconds.
                    if(actualizar_contador % 10==0)Log.i("PELNELIA TRACK", "     EJECUTANDO TIMER MAPS, conectando:"+conectando+", contador:"+actualizar_contador); //cada 5 seg. imprime la anotacion
                    actualizar_contador=actualizar_contador-1;
                    // While a request is in flight, the buttons are not re-enabled on each tick.
                    if (EstadoActualizacion!="Actualizando..") {
                        EstadoActualizacion = getString(R.string.Actualizar) + " ("+actualizar_contador+")";
                        cmdImgActualizar.setEnabled(true);
                        cmdImgInformacion.setEnabled(true);
                    }

                    // After a load starts, the counter goes on falling below zero until the reply
                    // resets it to 60, so it cannot hit zero again and start a second request.
                    if (actualizar_contador==0 || conectando==true) {
                        Log.i("PELNELIA TRACK", "EJECUTANDO TIMER MAPS, ACTUALIZANDO DATOS");
                        EstadoActualizacion = "Actualizando..";
                        conectando=false;
                        CargarVehiculos();
                    }

                    // The refresh icon changes every 3 ticks (1.5 s): 60 picks _000, and each
                    // 3-tick step down raises the suffix by 5, up to _100 at 1.
                    switch(actualizar_contador){
                        case 1: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_100);break;
                        case 3: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_095);break;
                        case 6: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_090);break;
                        case 9: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_085);break;
                        case 12: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_080);break;
                        case 15: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_075);break;
                        case 18: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_070);break;
                        case 21: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_065);break;
                        case 24: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_060);break;
                        case 27: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_055);break;
                        case 30: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_050);break;
                        case 33: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_045);break;
                        case 36: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_040);break;
                        case 39: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_035);break;
                        case 42: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_030);break;
                        case 45: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_025);break;
                        case 48: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_020);break;
                        case 51: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_015);break;
                        case 54: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_010);break;
                        case 57: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_005);break;
                        case 60: cmdImgActualizar.setImageResource(R.drawable.ic_refresh_000);break;
                        default:break;
                    }

                    // Refreshes the age of the displayed timestamp on every tick.
                    MostrarAntiguedadDato();
                }
            });
        }
    }


}
