/*
 * Lists company personnel fetched from a SOAP web service and opens the medical data list of the
 * person the user taps. onCreate shows a loading placeholder and calls Cargar, which sends the
 * stored user name through AsyncCallWS. RespuestaWS splits the reply into parallel name and code
 * arrays and shows the names. The search box filters the shown names; a click maps the shown name
 * back to its code and Siguiente passes that code on.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class PersonalEmpresa extends AppCompatActivity {
    SharedPreferences settings;
    /**
     * Parallel to Codigos: Nombres[i] is shown for the person whose code is Codigos[i]. Codigos
     * stays null until a reply with records arrives.
     */
    private String[] Nombres;
    private String[] Codigos;
    ArrayAdapter<String> adapter;
    private ListView lv;
    private SearchView sv;
    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_empresa);

        settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);

        Nombres = new String[]{ "Cargando..." };
        lv = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);


        thisActivity = this;

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String vSeleccionado = (String) parent.getItemAtPosition(position);
                int y;
                // Filtering changes list positions, so the code is found by looking up the clicked
                // name in Nombres; with duplicate names, the first match wins.
                for (y = 0; y<Nombres.length; y++){
                    if (Nombres[y].equals(vSeleccionado)){
                        break;
                    }
                }
                // Sin codigos aun (lista cargando) o sin registros
                if (Nombres[0].equals("Sin Registros...") || Codigos == null){
                    return;
                }
                Siguiente( Codigos[y]);
            }
        });

        // ----------------------------
        sv = (SearchView) findViewById(R.id.searchView1);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {  // s=palabra de busqueda
                // Filters the adapter held in the field, which RespuestaWS replaces with the list
                // of names once the reply arrives.
                adapter.getFilter().filter(s);
                return false;
            }
        });

        Cargar();
    }

    // ---------------------
    public void Cargar() {
        Nombres = new String[]{ "Cargando..." };
        // This adapter is local, so the field adapter keeps whatever it held before.
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);

        // The user name saved in preferences is sent as the USUARIO parameter, and "" is sent when
        // none is stored.
        String  Usuario = settings.getString("usuario","");
        AsyncCallWS vWSE = new AsyncCallWS();
        vWSE.Parametros("Android_personal_lecturas", "http://localhost/Track/", getString(R.string.url_web_service), "USUARIO", Usuario);
        vWSE.execute();
    }

    private void RespuestaWS(String Respuesta) {
        Log.i("PELNELIA TRACK", "Empresas:" + Respuesta);

        // Dropping every '#' tests whether the reply holds anything besides separators, so "#" or
        // "##" counts as no records.
        String p = Respuesta.replace("#", "");
        if (!p.isEmpty()) {
            // Section 0 holds the codes and section 1 the names, each a ';' list: "5;8#N1;N2"
            // gives Codigos [5, 8] and Nombres [N1, N2]. A reply with content must have both
            // sections.
            String[] Pedacitos = Respuesta.split("#");
            //-------------------
            Nombres = Pedacitos[1].split(";");
            Codigos    = Pedacitos[0].split(";");
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adapter);


        } else {

            Nombres = new String[]{ "Sin Registros..." };
            lv = (ListView) findViewById(R.id.listView);
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adapter);


        }

    }

    // ----------------------------------------------------------------------------------------------------
    private void Siguiente(String idpersona) {
        Log.i("PELNELIA TRACK", "Siguiente():"+idpersona);
        //-----------Submenu, muestra los datos medicos de la persona
        Intent siguiente;

        siguiente = new Intent(this, ListaDatosMedicos.class);
        siguiente.putExtra("id_personal", idpersona);
        startActivity(siguiente);

    }

    // ---------------------------------------------
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String URL;
        String Namespace;
        String Metodo;
        String ParametroNombres;
        String ParametroValores;
        String [] Nombres;
        String [] Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // "" is returned on any failed call, so this message shows and the list keeps its
            // loading text.
            if(result.equals("")){
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            }else{
                RespuestaWS(result);
            }
        }

        public void Parametros(String Metodo,String Namespace, String URL ,String ParametroNombres,String ParametroValores  ){
            this.Metodo=Metodo;
            this.Namespace=Namespace;
            this.URL=URL;
            this.ParametroNombres=ParametroNombres;
            this.ParametroValores=ParametroValores;
            this.Nombres    = ParametroNombres.split("#");
            this.Valores    = ParametroValores.split("#");
        }

        /**
         * The parameter names and values are '#'-split in Parametros and sent in pairs by
         * position.
         */
        public String consumingWS() {
            String output = "";
            String SOAP_ACTION = Namespace+Metodo;

            try {
                SoapObject request = new SoapObject(Namespace,Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+this.ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+this.ParametroValores);
                for (int y =0; y < this.Nombres.length; y++){
                    request.addProperty(this.Nombres[y], this.Valores[y]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + this.Nombres[y]+"=" + this.Valores[y]);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transporte = new HttpTransportSE(URL);
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive outputS = (SoapPrimitive) envelope.getResponse();

                output = outputS.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + output);

                return output;
            } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! "+ e);
                return output;
            }
        }
    }
// --------------------------------------
}
