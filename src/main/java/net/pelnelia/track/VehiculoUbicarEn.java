/*
 * Lists the user's saved locations through a SOAP call and, when one is tapped, sends its
 * coordinates with the code from the intent to a second SOAP method. LlamadaWStipo records which
 * call was started last, so RespuestaWS knows whether to parse a list or to check for an "ok"
 * reply. A SearchView filters the shown adapter as text is typed. Because the shown rows can be a
 * filtered subset, the click handler finds the tapped name in the full Nombres array to pick the
 * matching Latitud and Longitud. Each request uses a new AsyncCallWS.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VehiculoUbicarEn extends AppCompatActivity {
    // Variables de ventana
    private Activity thisActivity;
    /**
     * Its adapter is replaced after each list load. Clicks read the tapped row from the adapter
     * view, not from a stored index.
     */
    private ListView lv;
    private SearchView sv;

    // Parametros
    private String PAR_Codigo,PAR_Placa,PAR_Latitud,PAR_Longitud;

    // Valores
    private String Asignado="NO";

    // Arreglos
    private String[] Nombres;
    /**
     * Parallel to Nombres: entry k holds the latitude of Nombres[k], and Longitud follows the same
     * rule.
     */
    private String[] Latitud;
    private String[] Longitud;

    // Auxiliares
    private String LlamadaWStipo;
    /**
     * This is the adapter the SearchView filters. It must be the one set on lv, or typing would
     * filter rows that are not on screen.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculo_ubicar_en);
        Log.i("PELNELIA TRACK","UBICACION ... PASO1");
        // Orientacion
        SharedPreferences preferencias=getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        String ScreenRotation=preferencias.getString("ScreenRotation","SCREEN_ORIENTATION_PORTRAIT");
        if (ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        if (ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);}
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);}

        // Parametro entre ventanas
        Log.i("PELNELIA TRACK","UBICACION ... PASO 2");
        Bundle extras = getIntent().getExtras();
        // The keys here are lowercase "codigo" and "placa". A missing key makes toString throw.
        PAR_Codigo=extras.getString("codigo").toString();
        PAR_Placa= extras.getString("placa").toString();
        TextView txtPlaca = (TextView) findViewById(R.id.txtPlaca);
        txtPlaca.setText(PAR_Placa);
        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Codigo=" +  PAR_Codigo + ", PAR_Placa=" + PAR_Placa);
        Nombres=new String[1];
        Nombres[0]="Cargando...";
        Log.i("PELNELIA TRACK","UBICACION ... PASO 3");
       adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
        thisActivity=this;
        lv=(ListView)findViewById(R.id.listView);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // Latitud stays null until the first list reply, so tapping the "Cargando..." row
                // does nothing.
                if (Latitud==null) return;
                // Reads the text from the possibly filtered adapter, because position i may not
                // match an index in Nombres.
                String Nombre = (String) arg0.getItemAtPosition(i);
                // Busca la posicion del elemento en la lista completa (la vista puede estar filtrada)
                int Indice;
                // A linear search for the first equal name. For example, if a filter shows only
                // "Home" and it is Nombres[2], then i is 0 but Indice becomes 2. When names
                // repeat, the first match wins.
                for (Indice=0;Indice<Nombres.length && !Nombres[Indice].equals(Nombre);Indice++) {
                }
                PAR_Latitud=Latitud[Indice];
                PAR_Longitud=Longitud[Indice];
                Siguiente();
            }
        });

        sv=(SearchView) findViewById(R.id.searchView1);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // ArrayAdapter filters on a worker thread and refreshes the list when it finishes.
                // Returning false leaves the SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        CargarGrupos();
    }

    // metodos Activity
    public void CargarGrupos(){
        // Passes empty names and values. "".split("#") gives one empty name, which consumingWS
        // skips, so the request carries no parameters.
        Nombres=new String[1];
        Nombres[0]="Cargando...";
        ArrayAdapter adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
        lv.setAdapter(adapter);
        LlamadaWStipo="CARGAR";
        AsyncCallWS WS=new AsyncCallWS();
        WS.Parametros("AndroidMisUbicaciones","http://localhost/Track/",getString(R.string.url_web_service),"","");
        WS.execute();
    }

    // Respuestas de los Web Services
    private void RespuestaWS(String Respuesta){
        // Only the exact reply "ok" counts as a successful assignment; any other non-empty reply
        // shows the error toast.
        if (LlamadaWStipo.equals("ASIGNAR")){
            if (Respuesta.equals("ok")){
                Toast.makeText(getBaseContext(),"Se asgino la ubicacion correctamente.",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getBaseContext(),"Error en la asignacion.",Toast.LENGTH_LONG).show();
            }
        }
        if (LlamadaWStipo.equals("CARGAR")){
            // The reply holds three ';' lists in the order names#latitudes#longitudes, aligned by
            // index. For example, "Home;Work#1.5;2.5#3.5;4.5" gives Work the coordinates 2.5 and
            // 3.5. A reply with fewer than two '#' makes the indexing throw.
            String Listas[]=Respuesta.split("#");
            Nombres=Listas[0].split(";");
            Latitud=Listas[1].split(";");
            Longitud=Listas[2].split(";");
            // Assigns the field rather than a local variable, so the SearchView listener filters
            // the adapter that is now on screen.
            adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
            lv.setAdapter(adapter);
        }
    }

    private void Siguiente(){
        // The assignment request is sent only while Asignado holds "NO".
        if (Asignado=="NO") {
            // Values are joined with '#' in the same order as the names "Codigo#Latitud#Longitud",
            // which Parametros splits and pairs by position.
            String Parametros=PAR_Codigo+"#"+PAR_Latitud+"#"+PAR_Longitud;
            LlamadaWStipo="ASIGNAR";
            AsyncCallWS WS=new AsyncCallWS();
            WS.Parametros("AndroidAsignarUbicaciones","http://localhost/Track/",getString(R.string.url_web_service),"Codigo#Latitud#Longitud",Parametros);
            WS.execute();
        }
    }

    // Clases para acceso a Web Services
    private class AsyncCallWS extends AsyncTask<Void, Integer, String>  {
        String Namespace;
        String URL;
        String Metodo;
        String[] Nombres;
        String[] Valores;
        String ParametroNombres;
        String ParametroValores;

        @Override
        protected String doInBackground(Void... params) {
            String Respuesta=consumingWS();
            return Respuesta;
        }

        @Override
        protected  void onPostExecute(String Respuesta) {
            // An empty result comes from a failed call. RespuestaWS is then not run, so
            // LlamadaWStipo keeps the value it was given for that call.
            if (Respuesta.equals("")){
                Toast.makeText(getBaseContext(), "No se pudo conectar.",Toast.LENGTH_LONG).show();
            } else {
                RespuestaWS(Respuesta);
            }
        }

        public void Parametros ( String MetodoN , String NamespaceN , String URLN , String NombresN , String ValoresN ){
            Metodo=MetodoN;
            Namespace=NamespaceN;
            URL=URLN;
            ParametroNombres=NombresN;
            ParametroValores=ValoresN;
            Nombres=NombresN.split("#");
            Valores=ValoresN.split("#");
        }

        public String consumingWS (){
            String AccionWS = Namespace + Metodo;
            String Resultado="";

            try {
                SoapObject request = new SoapObject(Namespace,Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                for (int i =0;i<Nombres.length;i++) {
                    // Empty names are skipped so that a call without parameters sends a bare
                    // request. Without this check the empty name from "".split would be added as a
                    // property.
                    if (!Nombres[i].equals("")) {
                        request.addProperty(Nombres[i], Valores[i]);
                        Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i].toString() + "=" + Valores[i].toString());
                    }
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(URL);

                transport.call(AccionWS, envelope);
                // The cast expects a simple result. Anything else throws, is caught below, and
                // leaves Resultado as "".
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                Resultado=response.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + Resultado);
            } catch (Exception e){
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }

            return Resultado;

        }

    }

}
