/*
 * Shows the fuel records of one vehicle, whose id, plate and permission text arrive as intent
 * extras. Each onStart calls Cargar, which shows a loading row and runs AsyncCallWS. The SOAP
 * answer comes back to RespuestaWS on the UI thread, which fills the parallel lista_ arrays and
 * shows ListaCombustible rows. Tapping a row opens CombustibleEditar for that record, the floating
 * button opens it for a new one, and the share menu writes the lista_ arrays to a CSV file and
 * hands it to another app.
 */
package net.pelnelia.track;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class combustible_lista extends AppCompatActivity {

    ListView lv;
    private String PAR_Id_Vehiculo;
    private String PAR_Placa;
    private String Par_Usuario_Permisos;
    /**
     * Holds the single loading row at first; after a response it holds either the server's message
     * or the id group.
     */
    private String[] Nombres = null;
    private String[] Codigos = null;
    /**
     * Parallel arrays filled by RespuestaWS, one entry per record at the same index, and read back
     * by CompartirRegistros for the CSV. They stay null until a response containing '#' arrives.
     */
    private String[] lista_id;
    private String[] lista_fecha;
    private String[] lista_odometro;
    private String[] lista_precio;
    private String[] lista_galones;
    private String[] lista_calculo_rendimiento;
    private String[] lista_calculo_kilometraje;
    private String[] lista_calculo_galones;
    private String[] lista_calculo_duracion;
    private String[] lista_orden;
    ArrayAdapter<String> adapter;
    TextView lblDetalle;
    ListaCombustible vSeleccion;
    private Activity thisActivity;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compartir_registros, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.mnuCompartir) {
            CompartirRegistros();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and again each time the activity returns to the foreground, such as
     * after the editor closes, so the list is fetched from the service every time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Cargar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combustible_lista);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nuevo();
            }
        });

        // The saved orientation defaults to portrait; a value matching none of the four names
        // leaves the orientation as the system sets it.
        SharedPreferences prefs = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        String vScreenRotation = prefs.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (vScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (vScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (vScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if (vScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        // The extras must include Id_Vehiculo, Placa and usuario_permisos; a missing bundle or key
        // throws a NullPointerException here.
        Bundle Parametros = this.getIntent().getExtras();
        PAR_Id_Vehiculo = Parametros.getString("Id_Vehiculo").toString();
        PAR_Placa = Parametros.getString("Placa").toString();
        Par_Usuario_Permisos = Parametros.getString("usuario_permisos").toString();

        // The permission text is searched as a plain substring. Without ROL_COMBUSTIBLE_GESTION
        // the add button is hidden, though it keeps its space in the layout.
        if (Par_Usuario_Permisos.indexOf("ROL_COMBUSTIBLE_GESTION") < 0)
            fab.setVisibility(View.INVISIBLE);

        lblDetalle = (TextView) findViewById(R.id.lblDetalle);
        lblDetalle.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        // Shows one placeholder row until the service answers; Cargar sets the same row again on
        // every onStart.
        Nombres = new String[] {"Cargando..."};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        thisActivity = this;
        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once loaded, the list uses ListaCombustibleAdapter, whose items are
                // ListaCombustible objects. The loading row and a server message row are ignored.
                if (!(parent.getItemAtPosition(position) instanceof ListaCombustible)) return;
                vSeleccion = (ListaCombustible) parent.getItemAtPosition(position);
                int vIdRegistro = vSeleccion.getId();
                int vOrden = vSeleccion.getOrden();
                Log.i("PELNELIA TRACK", "Seleccionado=" + vIdRegistro);

                EditarCombustible(vIdRegistro,vOrden);
            }
        });

    }




    /**
     * Resets the list to the placeholder and starts a background SOAP call with one parameter,
     * id_vehiculo, set to this vehicle's id. The answer reaches RespuestaWS through onPostExecute.
     */
    public void Cargar() {
        Nombres = new String[]{"Cargando..."};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);

        String parametros = PAR_Id_Vehiculo;

        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("AndroidCombustibleListaDetalle", "http://localhost/Track/" , getString(R.string.url_web_service), "id_vehiculo", parametros);
        task.execute();
    }




    /**
     * Opens the editor for an existing record. It is marked editable ("SI") only when its order
     * value is 1, otherwise "NO".
     */
    private void EditarCombustible(int pIdServicio, int pRegistroEditable) {
        Log.i("PELNELIA TRACK", "Codigos a enviar NUEVO: 0");
        Intent i = new Intent(this, CombustibleEditar.class);
        i.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        i.putExtra("Id_Servicio", Integer.toString(pIdServicio) );
        i.putExtra("editable", pRegistroEditable==1?"SI":"NO" );
        i.putExtra("Placa", PAR_Placa);
        i.putExtra("usuario_permisos",Par_Usuario_Permisos);
        startActivity(i);
    }




    /**
     * Opens the editor for a new record, with Id_Servicio "0" and editable always "SI".
     */
    private void Nuevo() {
        Log.i("PELNELIA TRACK", "Codigos a enviar NUEVO: 0");
        Intent i = new Intent(this, CombustibleEditar.class);
        i.putExtra("editable", "SI");
        i.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        i.putExtra("Id_Servicio", "0" );
        i.putExtra("Placa", PAR_Placa);
        i.putExtra("usuario_permisos",Par_Usuario_Permisos);
        startActivity(i);
    }





    /**
     * Opens the Servicio screen for the given id, passing the same vehicle, plate and permission
     * extras as the editor receives.
     */
    private void Siguiente(String filtroSeleccionado) {
        Log.i("PELNELIA TRACK", "Codigos a enviar: " + filtroSeleccionado);
        Intent i = new Intent(this, Servicio.class);
        i.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        i.putExtra("Id_Servicio", filtroSeleccionado );
        i.putExtra("Placa", PAR_Placa);
        i.putExtra("usuario_permisos",Par_Usuario_Permisos);
        startActivity(i);
    }





    /**
     * Writes the loaded records as a CSV in the app's external cache, overwriting any earlier file
     * of the same name, then offers it through a share chooser. An IOException shows a toast and
     * nothing is shared.
     */
    private void CompartirRegistros() {
        // Nothing to share until a list of records has arrived.
        if (lista_id == null) return;
        try{
            // The label "ABC 123 (X)" becomes "ABC123_X", giving Pelnelia_Combustible_ABC123_X.csv.
            String vPlaca = lblDetalle.getText().toString().replace(")","");
            vPlaca = vPlaca.replace("(","_");
            vPlaca = vPlaca.replace(" ","");

            File carpeta = getBaseContext().getExternalCacheDir();
            File dirPath = new File(carpeta.getAbsolutePath());
            String fileName = "Pelnelia_Combustible_" + vPlaca + ".csv";
            File ficheroSalida = new File(dirPath, fileName);
            OutputStreamWriter canalSalida = new OutputStreamWriter(new FileOutputStream(ficheroSalida, false));
            try {
                canalSalida.append("ORDEN,ID,FECHA,PRECIO,ODOMETRO,GALONES,CALCULO RENDIMIENTO,CALCULO KILOMETRAJE,CALCULO CONSUMO,CALCULO DURACION\n");

                for(int x=0;x<lista_id.length;x++)
                {
                    // Commas are removed from price, odometer, gallons and the mileage and
                    // consumption figures, so a thousands separator cannot split a column; date,
                    // yield and duration are written as received. Column order follows the header,
                    // with price before odometer.
                    String linea = lista_orden[x] + "," + lista_id[x] + "," + lista_fecha[x] + "," + lista_precio[x].replace(",","") + "," + lista_odometro[x].replace(",","") + "," + lista_galones[x].replace(",", "");
                    linea += "," + lista_calculo_rendimiento[x] + "," + lista_calculo_kilometraje[x].replace(",","") + "," + lista_calculo_galones[x].replace(",","") + "," + lista_calculo_duracion[x];
                    canalSalida.append(linea + "\n");
                }
                canalSalida.flush();
            } finally {
                canalSalida.close();
            }

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pelnelia SMS");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Pelnelia Puntos GPS");
            // The file is shared as a FileProvider content URI, and the read-permission flag lets
            // the receiving app open it.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "net.pelnelia.track.fileprovider", ficheroSalida));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, "Compartir v\u00eda"));
        }
        catch(IOException ex){
            Toast.makeText(this,"No se pudo grabar, " + ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Runs the SOAP call off the UI thread. Parametros must be called before execute, and the
     * response string comes back on the UI thread in onPostExecute. Its Nombres field shadows the
     * activity's Nombres.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo,Namespace,URL,ParametroNombres, ParametroValores;
        String[] Nombres;
        String[] Valores;

        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result is how consumingWS reports any failure, so a genuinely empty answer
            // is also treated as no connection.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                Button cmdContinuar = (Button) findViewById(R.id.cmdContinuar);
                cmdContinuar.setEnabled(true);
                return;
            }
            RespuestaWS(result);
        }

        /**
         * Names and values are '#'-separated lists paired by index. Each name needs a value at the
         * same position, or the loop in consumingWS throws inside its try and an empty string is
         * returned.
         */
        public void Parametros(String pMetodo, String pNamespace, String pURL, String pParametrosNombres, String pParametrosValores) {
            Metodo = pMetodo;
            Namespace = pNamespace;
            URL = pURL;
            ParametroNombres = pParametrosNombres;
            ParametroValores = pParametrosValores;

            Nombres = pParametrosNombres.split("#");
            Valores = pParametrosValores.split("#");
        }

        public String consumingWS() {
            // The SOAP action is the namespace and method name joined with no separator between
            // them.
            String SOAP_ACTION = Namespace + Metodo;

            String Respuesta = "";
            try {
                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);

                for(int x=0;x<Nombres.length;x++)
                {
                    request.addProperty(Nombres[x],Valores[x]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " +Nombres[x] + "=" + Valores[x]);
                }

                // Uses a SOAP 1.2 envelope with ksoap2's dotNet flag set, which changes how the
                // request is serialized for .NET-style services.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(URL);
                transporte.call(SOAP_ACTION, envelope);
                // The answer is read as a single primitive value. Any other response shape, a
                // network error or a fault ends in the catch, leaving Respuesta empty.
                SoapPrimitive resultado_xml_solicitud = (SoapPrimitive) envelope.getResponse();
                Respuesta = resultado_xml_solicitud.toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + Respuesta);
            } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            return Respuesta;
        }
    }





    /**
     * A response without '#' is shown as one plain row, such as a server message; that row is a
     * String, so taps on it are ignored. Otherwise the groups are split into the parallel arrays
     * and shown through ListaCombustibleAdapter.
     */
    private void RespuestaWS(String pRespuesta) {
        if (pRespuesta.indexOf("#") < 0) {
            Nombres = new String[] { pRespuesta };

            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adapter);
        }
        else {
            // At least ten '#'-separated groups are read. Each holds one field for every record,
            // ';'-separated and matched by index. The groups after the ids keep an empty last
            // field (split limit -1), so they are as long as the ids.
            String[] arrItems = pRespuesta.split("#");

            // Codigos and Nombres get the same groups as lista_orden and lista_id below.
            Codigos = arrItems[0].split(";");
            Nombres = arrItems[1].split(";");

            // Order and id use the default split, which drops trailing empty fields. The loop runs
            // over the id count, so every other group needs at least that many entries. Example:
            // "1;2#15;16#..." gives two records, id 15 with order 1 and id 16 with order 2.
            lista_orden = arrItems[0].split(";");
            lista_id = arrItems[1].split(";");
            lista_fecha = arrItems[2].split(";", -1);
            lista_odometro = arrItems[4].split(";", -1);
            // Group 3 holds the price and group 4 the odometer, the reverse of the assignment
            // order written here.
            lista_precio = arrItems[3].split(";", -1);
            lista_galones = arrItems[5].split(";", -1);
            lista_calculo_rendimiento = arrItems[6].split(";", -1);
            lista_calculo_kilometraje = arrItems[7].split(";", -1);
            lista_calculo_galones = arrItems[8].split(";", -1);
            lista_calculo_duracion = arrItems[9].split(";", -1);

            ArrayList<ListaCombustible> listaItems = new ArrayList<>();

            Log.i("PELNELIA TRACK", ">>>> lista_orden.length=" + lista_orden.length);
            Log.i("PELNELIA TRACK", ">>>> lista_id.length=" + lista_id.length);
            Log.i("PELNELIA TRACK", ">>>> lista_fecha.length=" + lista_fecha.length);
            Log.i("PELNELIA TRACK", ">>>> lista_precio.length=" + lista_precio.length);
            Log.i("PELNELIA TRACK", ">>>> lista_odometro.length=" + lista_odometro.length);
            Log.i("PELNELIA TRACK", ">>>> lista_calculo_rendimiento.length=" + lista_calculo_rendimiento.length);
            Log.i("PELNELIA TRACK", ">>>> lista_calculo_kilometraje.length=" + lista_calculo_kilometraje.length);
            Log.i("PELNELIA TRACK", ">>>> lista_calculo_galones.length=" + lista_calculo_galones.length);
            Log.i("PELNELIA TRACK", ">>>> lista_calculo_duracion.length=" + lista_calculo_duracion.length);

            for(int i=0;i<Nombres.length;i++) {
                Log.i("PELNELIA TRACK", ">>>> REGISTRO [" +i +"].........................................................");
                Log.i("PELNELIA TRACK", ">>>> lista_id[i]=" + lista_id[i] );
                Log.i("PELNELIA TRACK", ">>>> lista_orden[i]=" + lista_orden[i] );
                Log.i("PELNELIA TRACK", ">>>> lista_fecha[i]=" + lista_fecha[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_precio[i]=" + lista_precio[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_odometro[i]=" + lista_odometro[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_galones[i]=" + lista_galones[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_calculo_rendimiento[i]=" + lista_calculo_rendimiento[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_calculo_kilometraje[i]=" + lista_calculo_kilometraje[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_calculo_galones[i]=" + lista_calculo_galones[i]);
                Log.i("PELNELIA TRACK", ">>>> lista_calculo_duracion[i]=" + lista_calculo_duracion[i]);

                // Id and order must be integer text; anything else throws NumberFormatException on
                // the UI thread.
                listaItems.add(new ListaCombustible(Integer.parseInt(lista_id[i]),
                        Integer.parseInt(lista_orden[i]),
                        lista_fecha[i],
                        lista_precio[i],
                        lista_odometro[i],
                        lista_galones[i],
                        lista_calculo_rendimiento[i],
                        lista_calculo_kilometraje[i],
                        lista_calculo_galones[i],
                        lista_calculo_duracion[i])
                );

                // Each '|' in the Nombres entry becomes a line break.
                Nombres[i] = Nombres[i].replace("|", "\n" );

            }
            // Replacing the adapter switches the list from plain strings to ListaCombustible rows,
            // which onItemClick can open.
            ListaCombustibleAdapter adaptador = new ListaCombustibleAdapter(thisActivity, listaItems);
            lv.setAdapter(adaptador);
        }
    }

}
