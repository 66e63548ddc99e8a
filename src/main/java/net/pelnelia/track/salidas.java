/*
 * Shows a vehicle's recent departures, fetched as text from a SOAP web service, and lets the user
 * filter them, open one's passengers or start a new one. onCreate reads the intent extras, applies
 * the saved screen orientation and shows a "Cargando..." placeholder list. Each onStart then calls
 * CargarSalidas, which starts an AsyncCallWS. Its background call ends in onPostExecute, which
 * passes the reply to RespuestaWS; that method parses it into the parallel arrays NombresSalidas
 * and CodigosSalidas and rebuilds the list adapter. WSTipo is set before each call so RespuestaWS
 * knows how to read the reply, and the floating button runs Nuevo, which first checks the local
 * database for unsent data.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class salidas extends AppCompatActivity {

    private Activity thisActivity;
    private ListView lv;

    private SearchView sv;
    ArrayAdapter<String> adapter;

    private String[] NombresDias;
    private String[] CodigosDias;

    private boolean DiasCargados = false;
    private String PAR_Id_Vehiculo;
    private String PAR_Placa;
    private String Par_Usuario_Permisos;

    private String WSTipo = "";

    private  boolean SalidasCargadas = false;

    /*PARA VALIDAR QUE NO PUEDEN CREAR SALIDA NUEVA SI ES QUE HAY UNA PENDIENTE POR ENVIAR*/
    long id_salida_pendiente_enviar_datos = 0;

    /**
     * onStart runs on every return to this screen, so the list is fetched again after coming back
     * from the edit or passengers screens.
     */
    @Override
    protected void onStart() {
        super.onStart();

        CargarSalidas();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salidas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nuevo();
            }
        });

        // A missing preference means portrait, and any stored value other than the four checked
        // below leaves the orientation unchanged.
        SharedPreferences prefs = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        String orientacion_pantalla = prefs.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (orientacion_pantalla.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (orientacion_pantalla.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (orientacion_pantalla.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (orientacion_pantalla.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        //Recibir Parametros
        Bundle bundleGet = getIntent().getExtras();
        // The extras Id_Vehiculo, Placa and usuario_permisos must all be present, because
        // toString() is called on each one.
        PAR_Id_Vehiculo = bundleGet.getString("Id_Vehiculo").toString();
        PAR_Placa = bundleGet.getString("Placa").toString();
        Par_Usuario_Permisos = bundleGet.getString("usuario_permisos").toString();
        // This is a substring test on the whole permission string, so
        // "ROL_A;ROL_SALIDAS_CREARDESDEAPPMOBIL" shows the button. INVISIBLE hides it but keeps
        // its space in the layout.
        if (Par_Usuario_Permisos.indexOf("ROL_SALIDAS_CREARDESDEAPPMOBIL") < 0)
            fab.setVisibility(View.INVISIBLE);

        TextView tDetalle = (TextView) findViewById(R.id.lblDetalle);
        tDetalle.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        // The list gets a placeholder adapter here because onStart, which runs next, calls
        // CargarSalidas, and that method needs lv already set.
        NombresDias = new String[1];
        NombresDias[0] = "Cargando...";
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NombresDias);

        thisActivity = this;
        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // La lista aun no se ha cargado
                if (CodigosSalidas == null || NombresSalidas == null) {
                    return;
                }
                // Filtering changes positions, so the code is found by looking up the tapped text.
                // The "Sin registros..." row has an empty code and opens nothing.
                String vSeleccionado = (String) adapterView.getItemAtPosition(i);
                // The loop reuses i and stops at the first row whose text matches. With two
                // departures of the same text, the first code opens. While "Cargando..." is shown,
                // the text matches no entry in NombresSalidas, so nothing opens.
                for (i = 0; i < NombresSalidas.length; i++) {
                    if (NombresSalidas[i].equals(vSeleccionado) && !CodigosSalidas[i].isEmpty()) { Pasajeros(CodigosSalidas[i], NombresSalidas[i]); return; }
                }
            }
        });

        sv = (SearchView) findViewById(R.id.searchView1);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }

        });
    }


    private String[] NombresSalidas;
    private String[] CodigosSalidas;

    /**
     * Each call swaps in a new "Cargando..." adapter and leaves the previous NombresSalidas and
     * CodigosSalidas in place until the reply arrives.
     */
    public void CargarSalidas() {

        NombresDias = new String[1];
        NombresDias[0] = "Cargando...";
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NombresDias);
        lv.setAdapter(adapter);

        // This must be set before the task runs, because RespuestaWS ignores replies when WSTipo
        // differs.
        WSTipo = "CARGAR_SALIDAS";

        // Values are matched to the names below by position after splitting on '#'. For vehicle
        // "15" the call sends id_vehiculo=15 and dias_anteriores=7.
        String PAR = PAR_Id_Vehiculo + "#" + "7";

        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("AndroidTelefonoSalidasUltimosDias", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo#dias_anteriores", PAR);
        task.execute();

    }


    /**
     * Hands the departure code and its shown text to salidas_pasajeros, and passes along the
     * vehicle, plate and permissions so that screen can open further screens.
     */
    private void Pasajeros(String Codigos, String Nombre) {
        Intent intent = new Intent(this, salidas_pasajeros.class);
        intent.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        intent.putExtra("Id_Salida", Codigos);
        intent.putExtra("Detalle_Salida", Nombre);
        intent.putExtra("Placa", PAR_Placa);
        intent.putExtra("usuario_permisos", Par_Usuario_Permisos);
        startActivity(intent);

    }

    /**
     * "Si" opens the pending departure's passengers with an empty detail text. "No" only closes
     * the dialog.
     */
    private void  PreguntarAbrirSalidaPendiente(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("No puedes crear una nueva SALIDA debido a que tienes datos pendientes por enviar.\n\n¿Deseas abrir la salida para enviar los datos pendientes?");

        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Pasajeros(Long.toString(id_salida_pendiente_enviar_datos), "");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * SalidaConPasajerosPorEnviar returns 0 when nothing is pending. Any other value is taken as
     * the id of the departure to reopen.
     */
    private void Nuevo() {

        //Antes de crear una salida debe primero asegurarse de no tener datos pendientes por enviar
        BaseDatos baseDatos = new BaseDatos(getApplicationContext());
        id_salida_pendiente_enviar_datos = baseDatos.SalidaConPasajerosPorEnviar();
        Log.i("PELNELIA TRACK", "salida pendiente ? " + Long.toString(id_salida_pendiente_enviar_datos));
        if (id_salida_pendiente_enviar_datos != 0){
            Log.i("PELNELIA TRACK", "salida pendiente de enviar pasajeros, id_salida_pendiente=" + Long.toString(id_salida_pendiente_enviar_datos));
            PreguntarAbrirSalidaPendiente();
        } else
        {
            Log.i("PELNELIA TRACK", "Codigos a enviar NUEVO: " + "0");
            // The edit screen receives "0" as the departure id, the same value the log marks as
            // NUEVO.
            Intent intent = new Intent(this, SalidasEditar.class);
            intent.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
            intent.putExtra("Id_Salida", "0");
            intent.putExtra("Placa", PAR_Placa);
            intent.putExtra("usuario_permisos", Par_Usuario_Permisos);
            startActivity(intent);
        }
    }

    private void Siguiente(String Codigos) {
        Log.i("PELNELIA TRACK", "Codigos a enviar: " + Codigos);
        Intent intent = new Intent(this, Servicio.class);
        intent.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        intent.putExtra("Id_Servicio", Codigos);
        intent.putExtra("Placa", PAR_Placa);
        intent.putExtra("usuario_permisos", Par_Usuario_Permisos);
        startActivity(intent);
    }

    /**
     * A non-empty reply has the form "names#codes", with ';' between items and '|' inside a name.
     * For example, "Lun 08:00|Ruta A;Mar 09:00|Ruta B#101;102" gives two rows shown on two lines
     * each, with codes "101" and "102". Names and codes are matched by index.
     */
    private void RespuestaWS(String resultado) {

        if (WSTipo.equals("CARGAR_SALIDAS")) {
            // A reply that is only '#' characters and blanks, such as "#" or "  ", shows the "Sin
            // registros..." row with an empty code, so tapping it does nothing.
            if (resultado.replace("#", "").trim().isEmpty()) {
                //Sin registros...
                NombresSalidas = new String[1];
                NombresSalidas[0] = "Sin registros...";
                CodigosSalidas = new String[1];
                CodigosSalidas[0] = "";
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NombresSalidas);
                lv.setAdapter(adapter);
            } else {
                String[] vCampos;
                vCampos = resultado.split("#");

                // When names are present, a '#' followed by the codes must also be present,
                // because vCampos[1] is read. A reply like "#5" has an empty first field and falls
                // to the placeholder.
                if (!vCampos[0].isEmpty()) {
                    NombresSalidas = vCampos[0].split(";");
                    CodigosSalidas = vCampos[1].split(";");
                    for (int i = 0; i < NombresSalidas.length; i++) {
                        NombresSalidas[i] = NombresSalidas[i].replace("|", "\n");
                    }
                    SalidasCargadas = true;
                }else{
                    NombresSalidas = new String[1];
                    NombresSalidas[0] = "Sin registros...";
                    CodigosSalidas = new String[1];
                    CodigosSalidas[0] = "";
                }
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NombresSalidas);
                lv.setAdapter(adapter);
            }
        }
    }

    /**
     * Parametros must be called before execute, because consumingWS reads the Nombres and Valores
     * arrays it fills in.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {

        String[] Nombres;
        String[] Valores;

        String URL;
        String Metodo;
        String Namespace;
        String ParametroNombres;
        String ParametroValores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result stands for a failed call, since consumingWS returns "" when any
            // exception is caught. The user gets a toast, and the cmdContinuar button is enabled
            // again.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                Button cmdSiguiente = (Button) findViewById(R.id.cmdContinuar);
                cmdSiguiente.setEnabled(true);
            } else {
                RespuestaWS(result);
            }
        }

        public void Parametros(String Metodo, String Namespace, String URL, String ParametroNombres, String ParametroValores) {
            this.Metodo = Metodo;
            this.Namespace = Namespace;
            this.URL = URL;

            this.ParametroNombres = ParametroNombres;
            this.ParametroValores = ParametroValores;

            // Names and values are split on '#' and matched by index, so the values string needs
            // at least as many parts as the names string.
            Nombres = ParametroNombres.split("#");
            Valores = ParametroValores.split("#");

        }

        public String consumingWS() {
            String SOAP_ACTION = Namespace + Metodo;
            String resultado = "";
            try {
                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);

                for (int i = 0; i < Nombres.length; i++) {
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                }
                // The request goes out as a SOAP 1.2 envelope with ksoap2's dotNet flag set, which
                // shapes the request for .NET-style services. The reply is read as a single
                // primitive text value.
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, soapEnvelope);
                // If the response is not a SoapPrimitive, or the network call fails, the exception
                // is caught and logged, and resultado stays "".
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                resultado = response.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + resultado);
            } catch (Exception E) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + E);
            }
            return resultado;
        }
    }

}
