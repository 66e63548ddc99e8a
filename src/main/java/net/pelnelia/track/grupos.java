/*
 * An activity that fetches a list of entries from a SOAP web service, shows them in a ListView,
 * and opens the vehiculos activity for the entry the user taps. onCreate sets the screen
 * orientation, reads four required intent extras, shows a placeholder row, wires the click handler
 * and calls Cargar. Cargar runs an AsyncCallWS off the main thread. On the UI thread its
 * onPostExecute hands the reply to RespuestaWS, which fills the parallel Nombres and Codigos
 * arrays. The click handler relies on those two arrays sharing indexes.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class grupos extends AppCompatActivity {

    private ListView lv;
    private String[] Nombres;
    private String[] Codigos;
    private String PAR_Codigo;
    private String PAR_Tipo_Usuario;

    private String PAR_Tipo;
    private String Par_Usuario_Permisos;

    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupos);

        // The orientation is changed only when the stored value equals one of four exact strings;
        // any other value leaves the system default. A missing preference counts as portrait.
        SharedPreferences preferencias = getSharedPreferences("PELNELIA TRACK",Context.MODE_PRIVATE);
        String Screen_Rotation = preferencias.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");

        if (Screen_Rotation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Screen_Rotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (Screen_Rotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (Screen_Rotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }


        // The launching intent must carry all four string extras, because each value is
        // dereferenced with toString.
        Bundle extras = getIntent().getExtras();
        PAR_Tipo = extras.getString("tipo").toString();
        PAR_Tipo_Usuario = extras.getString("tipo_usuario").toString();
        PAR_Codigo= extras.getString("codigo").toString();
        Par_Usuario_Permisos = extras.getString("usuario_permisos").toString();

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Tipo=" + PAR_Tipo + ", PAR_codigo=" + PAR_Codigo
                + ", PAR_Tipo_Usuario=" + PAR_Tipo_Usuario + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        // A string without ";" splits into a one-element array, so the list shows a single
        // "Cargando..." row that the click handler treats as a placeholder.
        Nombres = "Cargando...".split(";");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, Nombres);



        thisActivity = this;

        lv = (ListView) findViewById(R.id.listView);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes Nombres, which RespuestaWS keeps aligned index-for-index
                // with Codigos.
                String item = Nombres[position];
                Log.i("PELNELIA TRACK", "CONTROL 01 ");

                // A row whose text begins with "<A" reloads the list instead of opening the next
                // screen.
                if (item.startsWith("<A")){
                    Cargar();


                }else {
                    // An empty row appears when the reply's name part is empty, because
                    // "".split(";") yields one empty string.
                    if ((item.equals("Cargando...")) || (item.equals(""))){

                        Toast.makeText(getApplicationContext(), "Esperando datos.",
                                Toast.LENGTH_SHORT).show();
                    }else {
                        Log.i("PELNELIA TRACK", "CONTROL 02 ");
                        // The code is taken at the same position as the tapped name, so Codigos
                        // needs at least as many entries as Nombres.
                        Siguiente(Codigos[position]);
                        Log.i("PELNELIA TRACK", "CONTROL 03 ");
                    }
                }


            }
        });

        Cargar();
    }

    /**
     * The list is reset to the placeholder first, so taps during the request only show the waiting
     * toast. The names "tipo#codigo" and the values are both split on "#" and paired by position,
     * so PAR_Tipo "2" and PAR_Codigo "15" become the properties tipo=2 and codigo=15.
     */
    public void Cargar(){
        Nombres = "Cargando...".split(";");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, Nombres);

        lv.setAdapter(adapter);

        String PAR_valores=PAR_Tipo + "#" + PAR_Codigo;

        // A new task is built on each load, since an AsyncTask instance can be executed only once.
        AsyncCallWS llamada = new AsyncCallWS();
        llamada.Parametros("AndroidMisGrupos","http://localhost/Track/",
                getString(R.string.url_web_service),"tipo#codigo", PAR_valores);
        llamada.execute();

    }

    /**
     * For code "0", each entry of Codigos gets a trailing comma and the last character is then
     * cut. For example, {"0","12","7"} gives "0,12,7,", which becomes "0,12,7".
     */
    private void Siguiente(String Sel_Codigo){

        String Cod = Sel_Codigo;
        if (Sel_Codigo.equals("0")){
            // "0" selects every code in the list
            String Codigos_Aux="";
            for(int i = 0; i < Codigos.length;i++)
            {
                Codigos_Aux= Codigos_Aux + Codigos[i] + ",";
            }
            Log.i("PELNELIA TRACK", "Codigos a enviar: " + Codigos_Aux);

            Cod=Codigos_Aux.substring(0,Codigos_Aux.length()-1);
        }
        Log.i("PELNELIA TRACK", "Codigos a enviar: " + Cod);

        Log.i("PELNELIA TRACK", "Lanzando vehiculos.class");

        Intent muestra_vehiculos = new Intent(this, vehiculos.class);
        muestra_vehiculos.putExtra("codigo", Cod);
        // The user type received as "tipo_usuario" is forwarded under the key "tipo".
        muestra_vehiculos.putExtra("tipo", PAR_Tipo_Usuario);
        muestra_vehiculos.putExtra("usuario_permisos", Par_Usuario_Permisos);

        startActivity(muestra_vehiculos);


    }
    /**
     * The reply is expected as "names#codes". When there are fewer than two parts, the raw text is
     * shown as a toast. Java's split drops trailing empty strings, so "abc#" also takes that path.
     * For example, "G1;G2#3;9" gives Nombres {G1, G2} and Codigos {3, 9}.
     */
    private void RespuestaWS(String Resultado) {

        String[] Respuesta = Resultado.split("#");
        if (Respuesta.length < 2) {
            Toast.makeText(getBaseContext(), Resultado, Toast.LENGTH_LONG).show();
            return;
        }
        Nombres = Respuesta[0].split(";");
        Codigos= Respuesta[1].split(";");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, Nombres);

        lv.setAdapter(adapter);

    }

    /**
     * Parametros must be called before execute, because consumingWS reads the fields it sets.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo ;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        /**
         * These arrays hold the property names and values, and they shadow the activity's Nombres
         * inside the task.
         */
        String[] Nombres;
        String[] Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        /**
         * Runs on the UI thread. An empty result is what consumingWS returns when the call threw.
         */
        @Override
        protected void onPostExecute(final String result) {

            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            } else {
                RespuestaWS(result);
            }

        }

        public void Parametros(String _Metodo, String _Namespace,String _URL,String _ParametroNombres,
                               String _ParametroValores){
            Metodo =_Metodo;
            Namespace=_Namespace;
            URL=_URL;
            ParametroNombres=_ParametroNombres;
            ParametroValores=_ParametroValores;

            // Both strings are split on "#", and the names and values are paired by index in
            // consumingWS.
            Nombres= ParametroNombres.split("#");
            Valores= ParametroValores.split("#");


        }

        public String consumingWS() {

            // The SOAP action is the namespace immediately followed by the method name, with no
            // separator added.
            String SOAP_ACTION = Namespace + Metodo;
            String Log_Prefix = "PELNELIA TRACK";
            String Resultado = "";

            try {

                SoapObject Request = new SoapObject(Namespace, Metodo);

                Log.i(Log_Prefix, "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i(Log_Prefix, "PARAMETROS Valores[]:" + ParametroValores);

                for (int i = 0; i < Nombres.length; i++) {
                    Request.addProperty(Nombres[i],Valores[i]);
                    Log.i(Log_Prefix, "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                // .NET Web Service
                envelope.dotNet = true;

                // Set output SOAP object
                envelope.setOutputSoapObject(Request);

                // Create HTTP call object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // Get the response
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                // The response is cast to SoapPrimitive, so the web method is expected to return a
                // single simple value.
                Resultado = response.toString();

                Log.i(Log_Prefix, "WEB SERVICE RESPONSE: " + Resultado);
                return Resultado;

            } catch (Exception e) {
                // After any exception Resultado is still "", which onPostExecute reports as a
                // connection failure.
                Log.e(Log_Prefix, "WEB SERVICE ERROR !!! " + e);
            }

            return Resultado;

    }
}

}
