/*
 * Shows the companies of an account in a searchable list and opens the options screen for the one
 * tapped. onCreate reads the launching extras, applies the saved screen orientation, wires the
 * list and search box, then calls CargarEmpresas. CargarEmpresas sends the account to the SOAP
 * method AndroidMisEmpresas on a background AsyncCallWS. The text reply comes back on the UI
 * thread through onPostExecute to RespuestaWS, which fills the parallel arrays Nombres and Codigos
 * and rebinds the list. A tap maps the shown name back to its code, and Siguiente forwards that
 * code with the received extras to empresas_opciones.
 */
package net.pelnelia.track;

import android.app.Activity;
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
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class empresas extends AppCompatActivity {

    /**
     * Extras received from the previous screen; Siguiente passes tipo, cuenta and usuario_permisos
     * on unchanged, while codigo is replaced by the chosen company's code.
     */
    private String PAR_Tipo;
    private String PAR_Codigo;
    private String PAR_Cuenta;
    private String Par_Usuario_Permisos;
    private Activity thisActivity;
    /**
     * Company names and codes at matching indexes, both filled from the same reply; Codigos stays
     * null until a reply with both parts arrives, and the click handler relies on that to ignore
     * taps on the placeholder.
     */
    private String[]  Nombres;
    private String[]  Codigos;
    private ListView lv;
    private SearchView sv;
    /**
     * Adapter the search box filters; RespuestaWS replaces it with one built on the loaded names,
     * so filtering then applies to those names.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empresas);

        Log.i("PELNELIA TRACK","INICIANDO empresas");

        //ESTABLECER ROTACION DE LA PANTALLA
        SharedPreferences settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        // Orientation comes from the app's shared preferences; a stored value matching none of the
        // four names leaves the orientation untouched.
        String rot_pant = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (rot_pant.equals("SCREEN_ORIENTATION_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (rot_pant.equals("SCREEN_ORIENTATION_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (rot_pant.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if (rot_pant.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        Bundle bundle = getIntent().getExtras();

        // A missing extra makes getString return null and toString throw, so the launching intent
        // must carry all four.
        PAR_Tipo=bundle.getString("tipo").toString();
        PAR_Codigo=bundle.getString("codigo").toString();
        PAR_Cuenta=bundle.getString("cuenta").toString();
        Par_Usuario_Permisos = bundle.getString("usuario_permisos").toString();


        Log.i("PELNELIA TRACK", "Parametros Recibidos: "+
                "PAR_Tipo="+PAR_Tipo+", "+
                "PAR_Codigo="+PAR_Codigo+", "+
                "PAR_Cuenta="+PAR_Cuenta+", "+
                "Par_Usuario_Permisos="+Par_Usuario_Permisos);

        // One-item placeholder shown until the web service reply arrives.
        Nombres = new String[]{"Cargando..."};

        lv = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);


        thisActivity = this;

        // PULSAR ITEM DEL LIST VIEW
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Codigos is null while only the placeholder is shown, so taps do nothing until
                // data has loaded.
                if (Codigos == null) return;
                String seleccion = (String)parent .getItemAtPosition(position);
                int n;
                // The search filter changes item positions, so the tapped text is looked up in the
                // unfiltered Nombres to find its index; with duplicate names the first match wins.
                // Example: typing be over [ACME, Beta] shows Beta at position 0, and the loop
                // finds it at index 1.
                for (n = 0; n < Nombres.length; n++) {
                    if (Nombres[n].equals(seleccion)) break;
                }

                Siguiente(Codigos[n]);
            }
        });  // END SETONITEMCLICKLISTENER

        sv = (SearchView) findViewById(R.id.searchView1);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                // Filters the adapter's items by the typed text on every change; returning false
                // keeps the default handling.
                adapter.getFilter().filter(arg0);
                return false;
            }
        });

        CargarEmpresas();
    } // END ONCREATE

    /**
     * Resets the list to the placeholder and starts the request without waiting. The list stays on
     * the placeholder until RespuestaWS runs, or for good if the call fails and the toast is
     * shown.
     */
    public void CargarEmpresas(){
        Nombres = new String[]{"Cargando..."};
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);
        // **** Cargar Mis Datos ****
        String Vcuenta = PAR_Cuenta;
        // LLAMADA A METODO WEB SERVICE
        AsyncCallWS task = new AsyncCallWS();
        // The only parameter is vCuenta carrying the account; Parametros splits the names and
        // values on '#'.
        task.Parametros("AndroidMisEmpresas","http://localhost/Track/",getString(R.string.url_web_service),"vCuenta",Vcuenta);
        task.execute();

    }
    /* ------------------------------------- WEB SERVICE -------------------------------------- */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String>
    {
        /**
         * Call settings filled by Parametros, which must run before execute.
         */
        String Metodo;
        String Namespace;
        String URL;
        String[] Nombres;
        String[] Valores;
        String ParametroNombres;
        String ParametroValores;
        @Override
        protected String doInBackground(Void... params)
        {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result.equals(""))
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            else {
                RespuestaWS(result);
            }
        }

        public void Parametros(String meth,String nspace,String url,String pNombres,String pValores) {
            Metodo = meth;
            Namespace = nspace;
            URL = url;
            ParametroNombres=pNombres;
            ParametroValores=pValores;
            // Names and values pair up by index, so a value containing '#' shifts the pairing;
            // e.g. names a#b with values 1#2 send a=1 and b=2.
            Nombres=ParametroNombres.split("#");
            Valores=ParametroValores.split("#");
        }

        public String consumingWS()
        {
            // SOAPAction is the namespace followed directly by the method name.
            String SOAP_ACTION = Namespace + Metodo;
            String response ="";
            try
            {
                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+ParametroValores);
                int i=0;
                // With fewer values than names, the index error is caught below and the call
                // returns an empty string.
                for (String nombre : Nombres) {
                    request.addProperty(nombre,Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " +
                            Nombres[i] +
                            "=" +
                            Valores[i]);
                    i++;
                }
                // SOAP 1.2 envelope, with dotNet set so ksoap2 uses .NET-style encoding of the
                // request.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, envelope);
                // The reply must be a single primitive value; any other type, like a transport
                // failure, ends in the catch.
                SoapPrimitive resultado = (SoapPrimitive) envelope.getResponse();
                response = resultado.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + response);

            }
            catch (Exception e)
            {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            // An empty string tells onPostExecute the call failed, so it shows the connection
            // toast instead of parsing.
            return response;
        }
    }
    /* ------------------------------------- /WEB SERVICE -------------------------------------- */

    private void RespuestaWS(String vRespuesta){
        Log.i("PELNELIA TRACK", "Empresas:" + vRespuesta);
        // The reply holds names and codes separated by '#', each a ';'-separated list; e.g.
        // ACME;Beta#10;20 gives Nombres [ACME, Beta] and Codigos [10, 20]. A reply without '#' is
        // shown as a toast, and the list keeps its placeholder.
        String[] ListaResult= vRespuesta.split("#");
        if (ListaResult.length < 2) {
            Toast.makeText(getBaseContext(), vRespuesta, Toast.LENGTH_LONG).show();
            return;
        }
        Nombres  = ListaResult[0].split(";");
        Codigos  = ListaResult[1].split(";");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);
    }

    /**
     * Opens empresas_opciones for the chosen code, forwarding tipo, cuenta and the permissions
     * this screen received.
     */
    private void Siguiente(String codigo_sel)
    {
        Intent mainIntent = new Intent(empresas.this, empresas_opciones.class);
        mainIntent.putExtra("tipo",PAR_Tipo);
        mainIntent.putExtra("codigo",codigo_sel);
        mainIntent.putExtra("cuenta",PAR_Cuenta);
        mainIntent.putExtra("usuario_permisos",Par_Usuario_Permisos);
        startActivity(mainIntent);
    }

}  // END CLASS
