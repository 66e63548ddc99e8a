/*
 * Lets the user move one vehicle into another group. onCreate reads the vehicle id, plate and
 * permission string from the intent, shows a filterable list, and calls Cargar, which asks a SOAP
 * web service for the groups of the user stored in preferences. Tapping a group opens a
 * confirmation dialog and then sends the change through the same inner AsyncCallWS task. Both
 * replies arrive in RespuestaWS, which tells them apart by content rather than by a stored request
 * kind: "OK" confirms the change, and a '#'-separated reply is read as the group list.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class VehiculoCambiarGrupo extends AppCompatActivity {

    private String PAR_Id_Vehiculo;
    private String PAR_Placa;

    private String Par_Usuario_Permisos;
    /**
     * User name from preferences, sent both when listing groups and when changing one.
     */
    private String Usuario;

    /**
     * Group code picked in the list. Siguiente sets it, and CambiarGrupo reads it once the dialog
     * is confirmed.
     */
    private String Nuevo_Grupo;
    /**
     * Group names and codes are parallel arrays: the name at an index belongs to the code at the
     * same index. Codigos stays null until a list reply arrives.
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
        setContentView(R.layout.activity_vehiculo_cambiar_grupo);

        SharedPreferences settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        String sScreenRotation = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if(sScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        if(sScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if(sScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); }
        if(sScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); }

        // Parametros
        Bundle extras = getIntent().getExtras();
        PAR_Id_Vehiculo = extras.getString("Id_Vehiculo").toString();
        PAR_Placa = extras.getString("Placa").toString();
        Par_Usuario_Permisos = extras.getString("usuario_permisos").toString();

        TextView txtPlaca = (TextView)findViewById(R.id.txtPlaca);
        txtPlaca.setText(PAR_Placa);

        Usuario = settings.getString("usuario", "");

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", PAR_Placa=" + PAR_Placa + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos + ", Usuario=" + Usuario);

        // Placeholder row shown until the list loads. It can't be picked because Codigos is still
        // null.
        Nombres = new String[] { "Cargando..." };

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        thisActivity = this;

        lv = (ListView)findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);
        thisActivity = this;

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps until a list has loaded.
                if (Codigos == null) return;
                // Looks the tapped text up in Nombres instead of using the position, because
                // search filtering changes adapter positions. When names repeat, the first match
                // wins.
                String clickedWord = (String)parent.getItemAtPosition(position);
                int Item = 0;
                while ((Nombres.length>Item) && (!Nombres[Item].equals(clickedWord))) {
                    Item++;
                }
                Siguiente(Codigos[Item]);
            }
        });

        sv = (SearchView)findViewById(R.id.searchView1);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the adapter's rows by the typed text. Nombres and Codigos keep the full
                // list, so the lookup on tap still works.
                adapter.getFilter().filter(s);
                return false;
            }
        });

        Cargar();
    }

    /**
     * Resets the list to the placeholder and requests the groups, sending tipo "USUARIO_NOMBRE"
     * and codigo set to the user name.
     */
    public void Cargar() {
        String parametros="";

        Nombres = new String[]{"Cargando..."};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);

        parametros = "USUARIO_NOMBRE#"+Usuario;
        AsyncCallWS g = new AsyncCallWS();
        g.Parametros("AndroidMisGrupos","http://localhost/Track/",getString(R.string.url_web_service), "tipo#codigo",parametros);
        g.execute();

    }

    /**
     * Sends the user, the vehicle id and the chosen group code as three '#'-separated values, so
     * none of them may contain '#'.
     */
    private void CambiarGrupo(){
        String parametros="";
        parametros = Usuario+"#"+
                     PAR_Id_Vehiculo+"#"+
                     Nuevo_Grupo;

        AsyncCallWS g = new AsyncCallWS();
        g.Parametros("AndroidCambiarGrupo","http://localhost/Track/",getString(R.string.url_web_service), "usuario#id_vehiculo#id_grupo" ,parametros);
        g.execute();

    }

    /**
     * Stores the chosen code and shows a yes/no dialog. The change is sent only on YES; NO just
     * closes the dialog.
     */
    private void Siguiente(String clave){

        Nuevo_Grupo = clave;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the alert dialog title
        builder.setTitle("Cambio de grupo unidad "+PAR_Placa);
        // Display a message on alert dialog
        builder.setMessage("¿Estas seguro?");

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CambiarGrupo();
                dialog.dismiss();
            }
        });

        // Display a negative button on alert dialog
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Finally, make the alert dialog using builder
        AlertDialog dialog = builder.create();

        // Display the alert dialog on app interface
        dialog.show();

    }

    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {

        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;

        @Override
        protected String doInBackground(Void... params) {
            String respuesta = consumingWS();
            return respuesta;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            } else {
                RespuestaWS(result);
            }
        }

        public void Parametros(String metodo, String nameSpace, String url, String nombres, String valores) {
            Metodo = metodo;
            Namespace = nameSpace;
            URL = url;
            ParametroNombres = nombres;
            ParametroValores = valores;
            Nombres = nombres.split("#");
            Valores = valores.split("#");
        }

        /**
         * Any exception, including a reply that is not a primitive, is logged and leaves the
         * result empty, which onPostExecute reports as a connection failure.
         */
        public String consumingWS() {
            String SOAP_ACTION = Namespace + Metodo;
            String respuesta = "";

            try {
                SoapObject request = new SoapObject(Namespace, Metodo);
                Log.i("PELNELIA TRACK","PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK","PARAMETROS Valores[]:" + ParametroValores);
                for (int i = 0; i < Nombres.length; i++) {
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK","PARAMETRO "+Nombres[i]+"="+Valores[i]);
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                respuesta = resultsRequestSOAP.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + respuesta);
            } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            return respuesta;
        }
    }

    /**
     * An "OK" reply only shows a message; the list is not reloaded. Any other reply without '#' is
     * shown as a message. Otherwise the part before the first '#' gives the names and the next
     * part gives the codes, each split on ';'. The new adapter starts unfiltered even if search
     * text is still typed.
     */
    private void RespuestaWS(String respuesta) {

        if(respuesta.equals("OK")){
            Toast.makeText(getApplicationContext(), "Se realizó el cambio con éxito.", Toast.LENGTH_SHORT).show();
        }else {

            String[] Campos = respuesta.split("#");
            if (Campos.length < 2) {
                Toast.makeText(getApplicationContext(), respuesta, Toast.LENGTH_LONG).show();
                return;
            }

            Nombres = Campos[0].split(";");
            Codigos = Campos[1].split(";");
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adapter);
        }
    }
}
