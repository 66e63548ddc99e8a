/*
 * Shows a tappable list that starts as a "Cargando..." placeholder and is reset to it on every
 * resume. RespuestaWS can replace the list with names parsed from a SOAP reply carried by
 * AsyncCallWS, and it keeps a parallel array of codes. Tapping a real row or the floating button
 * opens the Servicio screen, while placeholder rows only show a toast. The screen orientation is
 * set from a shared preference, and four string extras are read from the launching intent.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Geozonas extends AppCompatActivity {

    private ListView lv;

    private String PAR_Tipo = "";
    private String PAR_Codigo = "";
    private String PAR_Tipo_Usuario = "";
    private String Par_Usuario_Permisos = "";

    private Activity thisActivity;

    private String[] Codigos;
    private String[] Nombres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geozonas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Nuevo();

            }
        });

        //Modo de Pantalla.
        SharedPreferences prefs = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        // With no saved preference the screen is portrait; an unrecognized value leaves the
        // orientation unchanged.
        String ScreenRotation = prefs.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");

        if (ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } //Pantalla Vertical.
        if (ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } //Pantalla Landscape
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } //Pantalla Vertical invertida.
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } //Pantalla Landscape invertida.

        // All four extras must be present; a missing bundle or key makes the toString() calls
        // throw.
        Bundle b = getIntent().getExtras();
        PAR_Tipo = b.getString("tipo").toString();
        PAR_Tipo_Usuario = b.getString("tipo_usuario").toString();
        PAR_Codigo = b.getString("codigo").toString();
        Par_Usuario_Permisos = b.getString("usuario_permisos").toString();

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Tipo=" + PAR_Tipo + ", PAR_codigo=" + PAR_Codigo +
                ", PAR_Tipo_Usuario=" + PAR_Tipo_Usuario + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        // Nombres is what the list shows and what the click handler indexes, so it is reassigned
        // every time the adapter changes.
        Nombres = new String[]{"Cargando..."};
        ArrayAdapter<String> adaptador = new
                ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Nombres);

        thisActivity = this;

        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adaptador);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The tapped position indexes the current Nombres, so it always matches the
                // adapter that is showing.
                String item = Nombres[position];
                Log.i("PELNELIA TRACK", "CONTROL 01 ");

                // A row starting with "<A" reloads the list instead of opening a record.
                if (item.startsWith("<A")) {

                    Cargar();

                } else if (item.equals("Cargando...") || item.equals("") || item.equals("Sin Servicios...")) {

                    if (item.equals("Sin Servicios...")) {

                        Toast.makeText(getApplicationContext(), "Unidad sin servicios.", Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(getApplicationContext(), "Esperando datos.", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Log.i("PELNELIA TRACK", "CONTROL 02 ");
                    // Codigos must line up with Nombres position by position; RespuestaWS fills
                    // them from the same reply for this reason.
                    Siguiente(Codigos[position]);
                    Log.i("PELNELIA TRACK", "CONTROL 03 ");

                }
            }
        });

        Cargar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the placeholder list is set
        // twice.
        Cargar();

    }

    /**
     * Replaces whatever list is shown with the single "Cargando..." row, and Nombres with it.
     */
    public void Cargar() {

        Nombres = new String[]{"Cargando..."};
        ArrayAdapter<String> adaptador = new
                ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Nombres);

        lv.setAdapter(adaptador);

    }

    private void Nuevo() {

        Log.i("PELNELIA TRACK", "Codigos a enviar NUEVO: 0");

        Intent intent = new Intent(this, Servicio.class);
        startActivity(intent);

    }

    private void Siguiente(String Codigo) {

        Log.i("PELNELIA TRACK", "Codigos a enviar: " + Codigo);

        Intent intent = new Intent(this, Servicio.class);
        startActivity(intent);

    }

    private void RespuestaWS(String respuesta) {

        // A reply of just "#" means an empty result; it is caught here because "#".split("#")
        // yields an empty array and the indexing below would throw.
        if (respuesta.equals("#")) {

            Nombres = new String[]{"Sin Servicios..."};
            ArrayAdapter<String> adaptador = new
                    ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adaptador);

        } else {

            // Otherwise the reply must have at least two "#"-separated parts: ";"-separated codes
            // first, then names in the same order.
            String[] DatosCadenas = respuesta.split("#");
            Codigos = DatosCadenas[0].split(";");
            Nombres = DatosCadenas[1].split(";");

            ArrayAdapter<String> adaptador = new
                    ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adaptador);

        }

    }

    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {

        String URL;
        String Namespace;
        String Metodo;

        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;

        protected String doInBackground(Void... params) {

            return consumingWS();

        }

        protected void onPostExecute(String response) {

            // On failure the cmdContinuar button is re-enabled so the user can try again.
            if (response.equals("")) {

                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                Button cmd = (Button) findViewById(R.id.cmdContinuar);
                cmd.setEnabled(true);

            } else {

                RespuestaWS(response);

            }

        }

        public void Parametros(String _Metodo, String _Namespace, String _URL, String _Nombre, String _Valor) {

            Metodo = _Metodo;
            Namespace = _Namespace;
            URL = _URL;

            ParametroNombres = _Nombre;
            ParametroValores = _Valor;

            // Names and values are "#"-separated, and index i of each forms one SOAP parameter.
            Nombres = _Nombre.split("#");
            Valores = _Valor.split("#");

        }

        public String consumingWS() {

            String resultado = "";

            String SOAP_ACTION = Namespace + Metodo;

            try {

                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);

                // Unlike the SMS screen, empty names are not skipped. Values must split into at
                // least as many parts as names, or Valores[i] throws, which the catch below turns
                // into an empty result.
                for (int i = 0; i < Nombres.length; i++) {

                    request.addProperty(Nombres[i], Valores[i]);

                    Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);

                }

                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // SOAP 1.2 envelope with dotNet set, so ksoap2 serializes the request in the form
                // .NET web services expect.
                sobre.dotNet = true;
                sobre.setOutputSoapObject(request);

                HttpTransportSE transporte = new HttpTransportSE(URL);

                transporte.call(SOAP_ACTION, sobre);
                // The response is read as a primitive and converted to its string form; any
                // exception leaves resultado as "".
                resultado = ((SoapPrimitive) sobre.getResponse()).toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + resultado);

            } catch (Exception e) {

                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);

            }

            return resultado;

        }

    }

}
