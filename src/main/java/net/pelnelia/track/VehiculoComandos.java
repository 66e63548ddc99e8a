/*
 * Shows the remote commands available for one vehicle, loads them from a SOAP web service and
 * sends the chosen one back through the same service. onCreate reads the vehicle code and plate
 * from the launching intent and starts CargarComandos, whose reply fills three parallel arrays
 * that RespuestaWS shows in the list. Tapping a row opens a password dialog; applyTexts receives
 * the dialog result, checks it against the stored password, may open a second dialog for a
 * parameter, and then calls EnviarComando. The shared field LlamadaWStipo tells RespuestaWS
 * whether a reply answers a load or a send.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the dialog listener so that both dialogs opened here report back through applyTexts.
 */
public class VehiculoComandos extends AppCompatActivity implements cdialog.ExampleDialogListener {
    private String sysUsuario,sysPassword;
    private Activity thisActivity;
    private ListView lv;
    /**
     * PAR_Codigo is sent as the vehicle id in both calls; PAR_Id_Comando is set only when a
     * command row is tapped.
     */
    private String PAR_Codigo,PAR_Placa,PAR_Id_Comando;
    private String Asignado="NO";
    /**
     * Nombres, Comandos and Id are parallel arrays filled from one load reply, so a list position
     * indexes the same command in all three.
     */
    private String[] Nombres;
    private String[] Comandos;
    private String[] Id;
    /**
     * Holds "CARGAR" or "ASIGNAR"; each AsyncCallWS copies it when it starts and restores it
     * before RespuestaWS reads it.
     */
    private String LlamadaWStipo;
    /**
     * Position of the last tapped row, read later by openDialog and applyTexts.
     */
    int ComandoSeleccionado=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculo_comandos);
        Log.i("PELNELIA TRACK", "UBICACION ... PASO1");
        //ROTACION
        SharedPreferences sharedPref = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        // Defaults to portrait when no preference is stored; an unrecognised value matches no
        // branch and leaves the orientation unchanged.
        String ScreenRotation=sharedPref.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        Log.i("PELNELIA TRACK", "UBICACION ... PASO 2");
        //Recibir Parametros
        Bundle extras = getIntent().getExtras();
        // The activity must be started with both "codigo" and "placa" extras.
        PAR_Codigo=extras.getString("codigo").toString();
        PAR_Placa=extras.getString("placa").toString();
        TextView txtPlaca=(TextView) findViewById(R.id.txtPlaca);
        txtPlaca.setText(PAR_Placa);
        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Codigo=" + PAR_Codigo + ", " + "PAR_Placa=" + PAR_Placa);

        // A one-row placeholder keeps the list from being empty; tapping it only shows a toast.
        Nombres = new String[] {"Cargando..."};
        Log.i("PELNELIA TRACK", "UBICACION ... PASO 3");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        Log.i("PELNELIA TRACK", "UBICACION ... PASO 4");
        thisActivity=this;
        lv = (ListView)findViewById(R.id.listView);
        Log.i("PELNELIA TRACK", "UBICACION ... PASO 5");
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String Nombre=Nombres[position];
                Log.i("PELNELIA TRACK", "CONTROL 01 ");
                // A row whose name starts with "<A" reloads the list instead of sending anything.
                if(Nombre.startsWith("<A")){
                        CargarComandos();
                    }else{
                        if(Nombre.equals("Cargando...") || Nombre.equals("")){
                            Toast.makeText(getApplicationContext(),"Esperando datos.", Toast.LENGTH_SHORT).show();
                        }else{
                        // Stores the tapped command's name under "comando_enviado" before the
                        // password dialog opens.
                        PAR_Id_Comando=Id[position];
                        SharedPreferences sharedPref = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("comando_enviado", Nombres[position]);
                        editor.commit();
                        ComandoSeleccionado=position;
                        Siguiente();
                        }
                    }
            }
        });
        Log.i("PELNELIA TRACK", "UBICACION ... CARGAR");
        // Runs last because CargarComandos needs lv to be assigned already.
        CargarComandos();
    }

    public void openDialog() {
        cdialog cdialog = new cdialog();
        cdialog.vTitulo="Confirmar: "+Nombres[ComandoSeleccionado];
        cdialog.vTexto="Como medida de seguridad, antes de enviar el comando debemos confirmar la clave que usaste para ingresar en la APP, cuyo usuario es \""+ getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE).getString("usuario","") +"\"";
        cdialog.vDescripcionInput="Clave";
        cdialog.vPassword=true;
        // applyTexts expects its argument to start with this code followed by ';', and uses the
        // code to tell the two dialogs apart.
        cdialog.vCodigoProceso="CLAVE";
        cdialog.show(getSupportFragmentManager(), "example dialog");
    }

    public void openDialogParametro(String descripcion,String tipo) {
        cdialog cdialog = new cdialog();
        cdialog.vTitulo="Parametro";
        cdialog.vTexto="El comando necesita que ingreses un parametro";
        cdialog.vDescripcionInput=descripcion;
        // Only type "I" marks the input as an integer; any other letter keeps the dialog's default
        // input.
        if(tipo.equals("I")){cdialog.vEntero=true;}
        cdialog.vCodigoProceso="PARAMETRO";
        cdialog.show(getSupportFragmentManager(), "example dialog");
    }

    @Override
    public void applyTexts(String texto) {
        // Splits at the first ';', so "CLAVE;ab;c" gives code "CLAVE" and text "ab;c"; the
        // argument must contain a ';'.
        String ClaveProceso=texto.substring(0,texto.indexOf(";"));
        String Texto=texto.substring(texto.indexOf(";")+1);
        Log.i("PELNELIA TRACK", "ClaveProceso="+ClaveProceso);
        if(ClaveProceso.equals("PARAMETRO")) {
            // An empty parameter is not sent; the user only sees a message.
            if(!Texto.isEmpty()) {
                EnviarComando(Texto);
                Snackbar.make(findViewById(R.id.txtPlaca), "Se enviará el comando, dependiendo del tipo de equipo, tomará unos segundos.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }else{Snackbar.make(findViewById(R.id.txtPlaca), "El parametro no fue ingresado.", Snackbar.LENGTH_LONG).setAction("Action", null).show();;}
        }
        if(ClaveProceso.equals("CLAVE")) {

            sysPassword=Texto;
            SharedPreferences sharedPref = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
            String contrasena=sharedPref.getString("pass", "");

            // The typed text must equal the password stored under "pass"; on mismatch nothing is
            // sent.
            if (contrasena.equals(Texto)){
               // A command text carries its parameter as %TYPE_Description%, and indexOf > 0
               // ignores a '%' at position 0. Example: "SET%I_Velocidad%" gives "%I_Velocidad%",
               // then "I_Velocidad%", then "I_Velocidad", so the type is "I" and the prompt is
               // "Velocidad".
               if(Comandos[ComandoSeleccionado].indexOf("%")>0){
                   // El parametro va entre % con la forma TIPO_Descripcion
                   String txt=Comandos[ComandoSeleccionado].substring(Comandos[ComandoSeleccionado].indexOf("%"));
                   txt=txt.substring(1);
                   txt=txt.substring(0, txt.indexOf("%"));

                   String tipo=txt.substring(0,1);
                   txt=txt.substring(txt.indexOf("_")+1);
                   openDialogParametro(txt,tipo);
               }else {
                   // Commands without a parameter send a single space as their parameter value.
                   EnviarComando(" ");
                   Snackbar.make(findViewById(R.id.txtPlaca), "Se enviará el comando, dependiendo del tipo de equipo, tomará unos segundos.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
               }
            }else{
                Snackbar.make(findViewById(R.id.txtPlaca), "La clave no es la correcta, el comando no será enviado.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
    }

    private void Siguiente(){
        openDialog();
    }

    public void CargarComandos(){
        // Shows the placeholder again while the reply is pending, so taps in the meantime only
        // show the waiting toast.
        Nombres = new String[] {"Cargando..."};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
        lv.setAdapter(adapter);
        // Values match the names "id_usuario#id_vehiculo" by position, so the user id is sent as 0
        // and the vehicle id as PAR_Codigo.
        String parametros="0#"+PAR_Codigo;
        // Must be set before the task is executed, because onPreExecute copies it.
        LlamadaWStipo="CARGAR";
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("AndroidMisComandos","http://localhost/Track/",getString(R.string.url_web_service),"id_usuario#id_vehiculo",parametros);
        task.execute();
    }

    private void EnviarComando(String parametro){
        // A command id of "0" sends nothing.
        if (!PAR_Id_Comando.equals("0")){
            // '#' separates values here, so any '#' typed by the user becomes U+001F and
            // Parametros turns it back; "a#b" is sent as "a#b" rather than split into two values.
            String parametros=PAR_Codigo +"#"+PAR_Id_Comando+"#"+parametro.replace("#", "\u001F");
            LlamadaWStipo="ASIGNAR";
            AsyncCallWS task = new AsyncCallWS();
            task.Parametros("ComandoEjecuta_V01","http://localhost/Track/",getString(R.string.url_web_service),"id_vehiculo#id_comando#parametro",parametros);
            task.execute();
        }
}
    private void RespuestaWS(String Respuesta) {
        if (LlamadaWStipo.equals("ASIGNAR")) {
            // Only the exact reply "OK" counts as success; any other text shows the error message.
            if (Respuesta.equals("OK")) {
                Snackbar.make(findViewById(R.id.txtPlaca), "Comando enviado, por favor esperar para su ejecución.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }else{
                Snackbar.make(findViewById(R.id.txtPlaca), "Error en el envio.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
        if (LlamadaWStipo.equals("CARGAR")) {
            // The load reply must look like "ids#names#commands", each part ';'-separated, for
            // example "1;2#Apagar;Encender#C1;C2", and the three parts must have the same count
            // for positions to match.
            String[] Datos=Respuesta.split("#");
            Id=Datos[0].split(";");
            Nombres=Datos[1].split(";");
            Comandos=Datos[2].split(";");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Nombres);
            lv.setAdapter(adapter);
        }
    }

    /**
     * Runs the SOAP call on a background thread; onPreExecute and onPostExecute run on the UI
     * thread, so the activity's fields are changed only there.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;
        String LlamadaWStipoTarea;

        @Override
        protected void onPreExecute() {
            // Copies the call type so that a later call that changes LlamadaWStipo does not make
            // this reply be read the wrong way.
            LlamadaWStipoTarea=LlamadaWStipo;
        }
        @Override
        protected String doInBackground(Void... params) {
            return consumingWS();
        }
        @Override
        protected void onPostExecute(String result) {
            // consumingWS returns "" on any error, so an empty reply counts as a failed connection
            // and never reaches RespuestaWS.
            if(result.equals("")){
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
            }else {
                LlamadaWStipo=LlamadaWStipoTarea;
                RespuestaWS(result);
            }
        }
        public void Parametros(String metodo,String namespace,String url, String params,String valores ){
            this.Metodo=metodo;
            this.Namespace=namespace;
            this.URL=url;
            this.ParametroNombres=params;
            this.ParametroValores=valores;
            // Names and values pair by position, so the value count must be at least the name
            // count.
            Nombres=params.split("#");
            Valores=valores.split("#");
            // Restores '#' characters that EnviarComando encoded as U+001F.
            for (int i = 0; i < Valores.length; i++) Valores[i]=Valores[i].replace('\u001F', '#');
        }
        public String consumingWS() {
            // The SOAP action is the namespace followed directly by the method name.
            String SOAP_ACTION = Namespace+ Metodo;
            String response = "";
            try {
                SoapObject Solicitud = new SoapObject(Namespace, Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+this.ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+this.ParametroValores);
                for (int i = 0; i < Nombres.length; i++){
                    // Empty names are skipped without shifting the index, so each later name still
                    // gets its own value.
                    if(!Nombres[i].equals("")){
                        Solicitud.addProperty(Nombres[i],Valores[i]);
                        Log.i("PELNELIA TRACK", "PARAMETRO "+Nombres[i]+"="+Valores[i]);
                    }
                }

                // Builds a SOAP 1.2 envelope with ksoap2's dotNet flag set, and the transport
                // posts it to the URL passed in through Parametros.
                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                sobre.dotNet = true;
                sobre.setOutputSoapObject(Solicitud);
                HttpTransportSE transporte = new HttpTransportSE(URL);
                transporte.call(SOAP_ACTION, sobre);
                // Obtenemos la respuesta
                SoapPrimitive resultado_xml = (SoapPrimitive) sobre.getResponse();
                response = resultado_xml.toString();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: "+response);
            } catch (Exception ex) {
                // Every exception is logged and swallowed, leaving response as "", which
                // onPostExecute reports as a failed connection.
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + ex);
            }
            // Retornamos la respuesta
            return response;
        }
    }
}
