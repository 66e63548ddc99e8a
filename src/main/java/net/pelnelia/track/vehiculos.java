/*
 * Shows the signed-in user's vehicles from a SOAP web service in a searchable list, reloads it on
 * a 30-second countdown, and opens either a map or a per-vehicle menu when a row is tapped.
 * CargarVehiculos shows a one-line "Cargando..." list, stops the timer and runs AsyncCallWS. Its
 * background call returns text that onPostExecute passes to RespuestaWS, which builds Vehiculo
 * rows, reapplies the search text and restarts the timer only while the screen is resumed.
 * MyTimerTask ticks every 500 ms on the UI thread, counts actualizar_contador down, reloads at
 * zero and steps the refresh icon. The arrays filled by the last response stay in fields that
 * SiguienteMap reads later.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class vehiculos extends AppCompatActivity {
    /**
     * Its adapter alternates between the placeholder ArrayAdapter set by CargarVehiculos and the
     * VehiculosAdapter set by RespuestaWS.
     */
    private ListView lv;
    /**
     * The row last tapped; SiguienteMap reads its plate to choose the target screen.
     */
    private Vehiculo vehiculo;
    private SearchView sv;
    SharedPreferences settings;
    private ImageButton cmdImgActualizar;

    /**
     * Stays null until the first successful response, which is why the search listener checks it.
     */
    VehiculosAdapter adapter;
    Timer timer;
    /**
     * Reset to 60 by a manual refresh and after each timed reload, and to 30 in onResume.
     */
    int actualizar_contador = 60; //ciclos de 500 ms que faltan para la siguiente actualización
    boolean conectando = true;
    ArrayList<Vehiculo> arrayVehiculo = new ArrayList<Vehiculo>();

    private String PAR_codigo;
    private String PAR_Tipo;
    private String Par_Usuario_Permisos;
    private Activity thisActivity;
    /**
     * Filled by RespuestaWS, with each index lined up with the same index in placas.
     */
    private String[] velocidad, descripcion, imagen, codigos;
    /**
     * Holds only the "Cargando..." text while a request is pending.
     */
    private String[] placas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculos);

        // Read here only for the orientation setting.
        this.settings = this.getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        Log.i("PELNELIA TRACK","Iniciando Activity");

        //Set Orientación de la Activity
        String Orientacion = this.settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        // Only these four stored values change the orientation; any other value leaves the current
        // setting untouched.
        if (Orientacion.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Orientacion.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (Orientacion.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (Orientacion.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        // The intent must carry tipo, codigo and usuario_permisos; if extras are absent or a key
        // is missing, getExtras or getString returns null and the call on it throws
        // NullPointerException.
        Bundle extras = getIntent().getExtras();
        PAR_Tipo=extras.getString("tipo").toString();
        PAR_codigo=extras.getString("codigo").toString();
        Par_Usuario_Permisos=extras.getString("usuario_permisos").toString();

        Log.i("PELNELIA TRACK","Parametros Recibidos: PAR_Tipo="+PAR_Tipo +", PAR_codigo="+ PAR_codigo+", Par_Usuario_Permisos="+Par_Usuario_Permisos);
        thisActivity=this;
        lv = (ListView) findViewById(R.id.listView);
        sv = (SearchView) findViewById(R.id.searchView1);

        cmdImgActualizar = (ImageButton) findViewById(R.id.cmdImgActualizar);
        // A manual refresh sets the icon back to its first image and restarts the countdown before
        // loading, so the next timed reload comes a full 30 seconds after the tap.
        cmdImgActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CAMBIAR LA IMAGEN DE REFRESH

                cmdImgActualizar.setImageResource(R.drawable.ic_refresh_000);
                actualizar_contador=60;
                CargarVehiculos();
            }
        });



        // The adapter field is still null here, so the list stays empty until CargarVehiculos sets
        // the placeholder.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                Object item = parent.getItemAtPosition(position);
                //Mientras se cargan los vehículos la lista solo contiene "Cargando..."
                if (!(item instanceof Vehiculo)) {
                    return;
                }
                vehiculo = (Vehiculo) item;
                Log.i("PELNELIA TRACK","Seleccionado="+vehiculo.getPlaca());
                // SiguienteMap treats the text "0" as a request for every vehicle.
                SiguienteMap(Integer.toString(vehiculo.getid()));
            }
        });

        sv = (SearchView) findViewById(R.id.searchView1);
        // Filtering happens on every keystroke; submitting does nothing extra.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first response no filter can run, but RespuestaWS applies the current
                // query when it builds the adapter, so earlier typing is not lost.
                if (adapter!=null){
                    adapter.getFilter().filter(newText);
                    Log.i("PELNELIA TRACK","Llamando al filtro="+newText);
                }else{
                    Log.e("PELNELIA TRACK","El adaptador es nulo");
                }
                return false;
            }
        });
        //Mantener encendida la pantalla
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // First load; the countdown timer itself is started by onResume, which runs after
        // onCreate.
        CargarVehiculos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown so nothing reloads in the background; onResume starts it again.
        TimerStop();
    }
    @Override
    public void onStop(){
        super.onStop();
        TimerStop();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // 30 ticks of 500 ms, so the first reload after coming back happens 15 seconds later.
        actualizar_contador=30;
        TimerStart();
    }
    /**
     * Cancels any earlier timer so two tasks never tick together, then makes a new Timer, because
     * a cancelled java.util.Timer cannot schedule tasks again.
     */
    private void TimerStart(){
        Log.i("PELNELIA TRACK","FUNCION TimerStart()");
        if (timer!=null){
            timer.cancel();
            timer.purge();
        }
        Log.i("PELNELIA TRACK","CREANDO LA VARIABLE DEL TIMER");
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        Log.i("PELNELIA TRACK","FUNCION TimerStart() timer.schedule");
        // First tick after 500 ms, then every 500 ms.
        timer.schedule(myTimerTask, 500, 500);
        Log.i("PELNELIA TRACK","REANUDANDO EL TIMER VEHICULOS");
    }
    /**
     * Cancelling an already cancelled Timer has no effect, so calling this from onPause, onStop
     * and CargarVehiculos in a row is harmless.
     */
    private void TimerStop(){
        if (timer!=null){
            timer.cancel();
            timer.purge();
            Log.i("PELNELIA TRACK","CANCELANDO EL TIMER VEHICULOS");
        }
    }
    private void SiguienteMap(String cod){
        //Si elcódigo es 0 agregar todos loc codigos de vehiculos a mostrar separando por coma
        if (cod.equals("0")) {
            String lista_codigos = "";
            for (int i = 0; i < codigos.length; i++) {
                lista_codigos += codigos[i] + ",";
            }
            Log.i("PELNELIA TRACK", "Codigos a enviar: " + lista_codigos);

            cod = lista_codigos.substring(0, lista_codigos.length() - 1);
        }

        if (vehiculo.getPlaca().equals("<TODOS>")) {
            Log.i("PELNELIA TRACK", "LLAMANDO A MAPSACTIVITY");
            //Si se seleccionó todos los vehículos, se manda a mandar al Mapa
            Intent intent = new Intent(vehiculos.this, Maps.class);
            intent.putExtra("codigos", cod);
            intent.putExtra("tipo_usuario", PAR_Tipo);
            intent.putExtra("Placa", vehiculo.getPlaca());
            intent.putExtra("usuario_permisos", Par_Usuario_Permisos);

            // Stops reloads before leaving, so no reload is started between this point and the
            // onPause that follows.
            TimerStop();
            startActivity(intent);
        } else {
            Log.i("PELNELIA TRACK", "LLAMANDO A MENU");
            //Si se selecciona un solo ejecutar al menu
            Intent intent = new Intent(vehiculos.this, VehiculosMenu.class);
            intent.putExtra("Id_Vehiculo", cod);
            intent.putExtra("Usuario_Permiso", PAR_Tipo);
            intent.putExtra("Placa", vehiculo.getPlaca());
            intent.putExtra("usuario_permisos", Par_Usuario_Permisos);

            TimerStop();
            startActivity(intent);
        }
    }
    /**
     * Can be entered from onCreate, the refresh button and the timer; each call starts one new
     * request.
     */
    public void CargarVehiculos(){
        String METHOD_NAME ="AndroidMisUnidades";
        AsyncCallWS tarea;


        // Stops the refresh timer so no tick starts another load while this request is pending;
        // the reply starts it again while the screen is in front.
        TimerStop();


        String ParametroNombres;
        String ParametroValores;


        //Enviar los códigos de los vehiculos (En este caso el código de usuario)
        ParametroNombres="vcodigos";
        ParametroValores=PAR_codigo;

        //Se actualiza la lista mientras se obtienen los vehiculos.
        placas =  new String[1];
        placas[0]="Cargando...";
        // This local adapter hides the field of the same name, so the field still holds the
        // previous VehiculosAdapter and search keeps filtering that one, which is no longer on
        // screen, until the reply arrives.
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, placas);
        lv.setAdapter(adapter);

        tarea = new AsyncCallWS();
        // The namespace and METHOD_NAME are joined to form the SOAP action; the endpoint comes
        // from the url_web_service string resource.
        tarea.Parametros(METHOD_NAME, "http://localhost/Track/", getString(R.string.url_web_service),ParametroNombres,ParametroValores);
        // doInBackground runs off the UI thread; onPostExecute then runs on the UI thread, so
        // RespuestaWS may touch views.
        tarea.execute();
    }
    /**
     * Runs on the UI thread from onPostExecute. Codes, speeds, descriptions and image keys must
     * each have at least as many entries as plates, since all are read by the plate index.
     */
    private void RespuestaWS(String respuesta){

        int  i;
        String[] lstArreglo ;
        // The response must hold five '#'-separated sections in this order: plates, codes, speeds,
        // descriptions, image keys. Each section is a ';' list aligned by index with the plates.
        // For example "ABC1;XYZ2#17;18#45;0#Ruta;Base#MOV;EST" gives two vehicles. Speeds,
        // descriptions and image keys are split with -1 so empty last values are kept; an empty
        // speed counts as 0.
        lstArreglo= respuesta.split("#", -1);
        //*** PLACAS ***
        placas = lstArreglo[0].split(";");
        //*** CODIGOS ***
        codigos = lstArreglo[1].split(";");
        //*** VELOCIDAD ***
        velocidad= lstArreglo[2].split(";", -1);
        //*** DESCRIPCIÓN ***
        descripcion= lstArreglo[3].split(";", -1);
        //*** IMAGEN ***
        imagen= lstArreglo[4].split(";", -1);

        Log.e("PELNELIA TRACK","VEHICULOS RECIBIDOS...PLACAS="+Integer.toString(placas.length) + ", codigos="+ Integer.toString(codigos.length)+
                ", velocidad="+ Integer.toString(velocidad.length)+", descripcion="+ Integer.toString(descripcion.length));

        for (i=0;i<placas.length;i++){
            Log.e("PELNELIA TRACK","PLACA ("+Integer.toString(i)+"):" + placas[i]);
            Log.e("PELNELIA TRACK","   codigo:" + codigos[i]);
            Log.e("PELNELIA TRACK","   velocidad:" + velocidad[i]);
            Log.e("PELNELIA TRACK","   descripcion:"+ descripcion[i]);
        }
        Log.e("PELNELIA TRACK","FIN DE VEHICULOS RECIBIDOS...");

        // A new list each time, so rows from the previous response are dropped, not merged.
        arrayVehiculo=new ArrayList();
        // This local name hides the field, so building rows does not change the selected vehicle.
        Vehiculo vehiculo;

        for (i = 0; i < placas.length; i++) {
            Log.i("PELNELIA TRACK","CARGANDO PLACA: " + placas[i]);
            Drawable mDrawable  ;
            if (placas[i].equals("<TODOS>")) {
                mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_todos, null);
                vehiculo = new Vehiculo(mDrawable, placas[i], "", 0, 0);
                Log.i("PELNELIA TRACK","FIN CARGA IMAGEN");
            }else{
                // Default icon, kept for any image key the switch does not list, for example an
                // empty key.
                mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lista, null);

                switch (imagen[i]){
                    case "DES_GRE":
                        mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_sinconexion_green, null);
                        break;
                    case "DES_RED":
                        mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_sinconexion_red, null);
                        break;
                    case "DES_YEL":
                        mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_sinconexion_yellow, null);
                        break;
                    case "EST":
                        mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_parado, null);
                        break;
                    case "MOV":
                        mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vehiculo_movimiento, null);
                        break;
                }
                // Speed and code must be integer text for Integer.parseInt; an empty speed is 0.
                vehiculo = new Vehiculo(mDrawable, placas[i],descripcion[i], velocidad[i].isEmpty() ? 0 : Integer.parseInt(velocidad[i]),Integer.parseInt(codigos[i]));
            }
            //Adiciona el vehiculo al ArrayList
            arrayVehiculo.add(vehiculo);
        }

        // Assigning the field here lets the search listener filter the rows that are now shown.
        adapter = new VehiculosAdapter(this, arrayVehiculo);

        // Reapplies the current search text so a reload does not show the full list under a filled
        // search box; Android's Filter does the filtering asynchronously and publishes the result
        // to the adapter.
        adapter.getFilter().filter(sv.getQuery().toString());

        lv.setAdapter(adapter);

        Log.i("PELNELIA TRACK","      sv.getQuery().toString()=" + sv.getQuery().toString());
        Log.i("PELNELIA TRACK","      TimerStart()");
        //Si la pantalla ya no está al frente, onResume reinicia el timer
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) TimerStart();
    }

    /**
     * One instance per load, as an AsyncTask can be executed only once; Parametros must be called
     * before execute.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo,Namespace,URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;
        @Override
        protected String doInBackground(Void... Arreglo) {
            // Runs on a worker thread; the returned text reaches onPostExecute.
            return consumingWS();
        }
        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns an empty string on any exception, so this branch means the call
            // failed. The timer starts again so the next timed reload still happens.
            if (result.equals("")){
                // A response that is really empty text also lands here, as it cannot be told apart
                // from a failure.
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) TimerStart();
            }else{
                RespuestaWS(result);
            }
        }
        /**
         * Names and values are split on '#' and paired by index, for example "a#b" with "1#2"
         * sends a=1 and b=2; there must be at least as many values as names.
         */
        public void Parametros(String Metodo, String Namespace, String URL, String ParametroNombres, String ParametroValores){
            this.Metodo=Metodo;
            this.Namespace=Namespace;
            this.URL=URL;
            this.ParametroNombres=ParametroNombres;
            this.ParametroValores=ParametroValores;
            this.Nombres= ParametroNombres.split("#");
            this.Valores= ParametroValores.split("#");


        }
        public String consumingWS() {
            String SOAP_ACTION = Namespace + Metodo;
            String Result = "";

            try {
                HttpTransportSE transport;
                SoapObject request = new SoapObject(Namespace, Metodo);
                Log.i("PELNELIA TRACK","PARAMETROS Nombre[]:"+ParametroNombres);
                Log.i("PELNELIA TRACK","PARAMETROS Valores[]:"+ParametroValores);
                //Se cargan todos los parametros
                for(int i = 0; i < Nombres.length; i++) {
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK","PARAMETRO " + Nombres[i] +"="+ Valores[i]);

                }

                // SOAP 1.2 envelope; the dotNet flag is the ksoap2 setting for .NET web services.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                transport = new HttpTransportSE(URL);

                transport.call(SOAP_ACTION, envelope);

                // The service must reply with a simple value; any other reply makes this cast
                // throw, and the catch below turns that into an empty result.
                SoapPrimitive resultados = (SoapPrimitive)envelope.getResponse();

                Result = resultados.toString();
                Log.i("PELNELIA TRACK","WEB SERVICE RESPONSE: "+Result);

            } catch (Exception e) {
                // Any failure, from the network or from parsing, leaves Result empty, which
                // onPostExecute treats as "could not connect".
                Log.e("PELNELIA TRACK","WEB SERVICE ERROR !!! "+e);
            }
            return Result;
        }
    }

    //***** FUNCIONES PARA REPETIR LAS PETICIONES DE SERVIDOR *****

    MyTimerTask myTimerTask;
    /**
     * Runs on the Timer's own thread and hands all work to the UI thread, because it changes views
     * and the countdown shared with the click handler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs every 10 ticks, that is every 5 seconds.
                    if (actualizar_contador % 10 == 0) {
                        Log.i("PELNELIA TRACK", "     EJECUTANDO TIMER VEHICULOS, conectando:" + conectando + ", contador:" + actualizar_contador);
                    }
                    // Decrement comes before the zero check: at 1 the last icon is shown, and the
                    // next tick reaches 0, reloads and sets 60.
                    actualizar_contador--;
                    if (actualizar_contador==0) {
                        Log.i("PELNELIA TRACK", "     EJECUTANDO TIMER VEHICULOS, LLAMANDO A CargarVehiculos()");
                        // CargarVehiculos cancels the timer, but this runnable still finishes, so
                        // setting 60 below and showing the first icon still take effect.
                        CargarVehiculos();
                        actualizar_contador=60;
                    }
                    // The icon changes every 3 ticks (1.5 seconds), with the resource suffix
                    // rising by 5 from ic_refresh_000 at 60 to ic_refresh_100 at 1; for example at
                    // 30 ic_refresh_050 is shown. Values between steps keep the previous icon.
                    switch (actualizar_contador) {
                        case 1:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_100);
                            break;
                        case 3:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_095);
                            break;
                        case 6:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_090);
                            break;
                        case 9:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_085);
                            break;
                        case 12:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_080);
                            break;
                        case 15:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_075);
                            break;
                        case 18:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_070);
                            break;
                        case 21:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_065);
                            break;
                        case 24:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_060);
                            break;
                        case 27:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_055);
                            break;
                        case 30:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_050);
                            break;
                        case 33:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_045);
                            break;
                        case 36:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_040);
                            break;
                        case 39:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_035);
                            break;
                        case 42:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_030);
                            break;
                        case 45:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_025);
                            break;
                        case 48:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_020);
                            break;
                        case 51:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_015);
                            break;
                        case 54:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_010);
                            break;
                        case 57:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_005);
                            break;
                        case 60:
                            cmdImgActualizar.setImageResource(R.drawable.ic_refresh_000);
                            break;
                    }
                }
            });
        }
    }
}
