/*
 * Shows the services recorded for one vehicle and opens the Servicio screen either for a tapped
 * service or for a new one. onCreate applies the saved screen orientation and reads the vehicle
 * id, plate and permission string from the intent. It then shows a "Cargando..." placeholder and
 * calls Cargar, which onResume also calls so the list is reloaded when the user comes back from
 * Servicio. Cargar starts an AsyncCallWS that makes the SOAP call on a background thread. Its
 * onPostExecute passes a non-empty reply to RespuestaWS, which rebuilds the parallel Codigos and
 * Nombres arrays that the click handler indexes together.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VehiculoServicios extends AppCompatActivity {

    // Variables de ventana
    private Activity thisActivity;
    /**
     * The list's adapter is replaced, not updated, on every load and every reply, so each click
     * reads whichever Nombres array was installed last.
     */
    private ListView lv;

    // Variables de parametros y usuario
    private String PAR_Placa,
            PAR_Id_Vehiculo,
            Par_Usuario_Permisos;

    // Variable de Arreglos
    private String[] Nombres, Codigos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculo_servicios);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nuevo();
            }
        });


        // Orientacion
        SharedPreferences preferencias=getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        String ScreenRotation=preferencias.getString("ScreenRotation","SCREEN_ORIENTATION_PORTRAIT");
        // The stored value names one of four ActivityInfo constants, and portrait is used when the
        // key is absent. Any other stored text matches none of these checks, so the activity keeps
        // its default orientation.
        if (ScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        if (ScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);}
        if (ScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);}

        // Parametro entre ventanas
        Bundle extras = getIntent().getExtras();
        // The intent must carry all three keys. A missing key makes getString return null, and the
        // toString call then throws.
        PAR_Id_Vehiculo = extras.getString("Id_Vehiculo").toString();
        PAR_Placa = extras.getString("Placa").toString();
        Par_Usuario_Permisos= extras.getString("usuario_permisos").toString();
        TextView txtPlaca = (TextView) findViewById(R.id.lblPlaca);
        txtPlaca.setText(PAR_Placa);
        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" +  PAR_Id_Vehiculo + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);
        Nombres=new String[1];
        Nombres[0]="Cargando...";

       // This is a plain substring search over the whole permission string. The button is hidden
       // unless the role name appears somewhere in it; INVISIBLE still keeps its space in the
       // layout.
       if (Par_Usuario_Permisos.indexOf("ROL_ADMIN_SERVICIOS_GESTION")<0){fab.setVisibility(View.INVISIBLE);}

        ArrayAdapter adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
        thisActivity=this;
        lv=(ListView)findViewById(R.id.listView);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // i is a position in the Nombres array currently shown. While a placeholder is
                // shown, that array has a single element.
                String Nombre=Nombres[i];
                Log.i("PELNELIA TRACK","CONTROL 01 ");
                // A row whose text begins with "<A" reloads the list instead of opening a service.
                if (Nombre.startsWith("<A")){
                    Cargar();
                } else {
                    // Placeholder rows carry no service code, so they only show a hint. They never
                    // reach Codigos, which may still be null at that point.
                    if (Nombre.equals("Cargando...") || Nombre.equals("") || Nombre.equals("Sin Servicios...")){
                        if (Nombre.equals("Sin Servicios...")){
                            Toast.makeText(getApplicationContext(), "Unidad sin servicios.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Esperando datos.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.i("PELNELIA TRACK","CONTROL 02 ");
                        // This relies on Codigos and Nombres coming from the same reply with the
                        // same length. For example, for row 1 of "12;15#Oil;Brakes" it sends "15".
                        Siguiente(Codigos[i]);
                        Log.i("PELNELIA TRACK","CONTROL 03 ");
                    }
                }
            }
        });
        Cargar();
    }
// Eventos generales


    @Override
    protected void onResume() {
        super.onResume();
        Cargar();
    }

   /**
    * Resets the list to the placeholder first, so taps made during the request only show the
    * waiting toast. A new AsyncCallWS is created on each call because an AsyncTask instance can be
    * executed only once.
    */
   public void Cargar(){
       Nombres=new String[1];
       Nombres[0]="Cargando...";
       ArrayAdapter adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
       lv.setAdapter(adapter);
       String Parametros=PAR_Id_Vehiculo;
       AsyncCallWS WS=new AsyncCallWS();
       // Sends one SOAP parameter, id_vehiculo, whose value is the vehicle id received in the
       // intent.
       WS.Parametros("AndroidVehiculoServicios","http://localhost/Track/",getString(R.string.url_web_service),"id_vehiculo",Parametros);
       WS.execute();
    }

    /**
     * Sends Id_Servicio as "0" instead of a code taken from the list, together with the same
     * vehicle, plate and permission extras that Siguiente sends.
     */
    private void Nuevo(){
        Log.i("PELNELIA TRACK","Codigos a enviar NUEVO: 0");
        Intent i = new Intent(this, Servicio.class);
        i.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        i.putExtra("Id_Servicio", "0");
        i.putExtra("Placa", PAR_Placa);
        i.putExtra("usuario_permisos", Par_Usuario_Permisos);
        startActivity(i);
    }

    private void Siguiente(String Codigos){
        Log.i("PELNELIA TRACK","Codigos a enviar: " + Codigos);
        Intent i = new Intent(this, Servicio.class);
        i.putExtra("Id_Vehiculo", PAR_Id_Vehiculo);
        i.putExtra("Id_Servicio",Codigos);
        i.putExtra("Placa", PAR_Placa);
        i.putExtra("usuario_permisos", Par_Usuario_Permisos);
        startActivity(i);
    }

    // Respuestas de los Web Services
// Asigna la respuesta del web services segun su tipo
    private void RespuestaWS(String Respuesta){
            // A reply of exactly "#" means the vehicle has no services. It has to be tested before
            // splitting, because "#".split("#") returns an empty array. Other replies have the
            // form "codes#names", each part separated by ';'. For example, "12;15#Oil;Brakes"
            // gives Codigos ["12","15"] and Nombres ["Oil","Brakes"]. A reply without '#' makes
            // Listas[1] throw.
            if (!Respuesta.equals("#")){
                String Listas[]=Respuesta.split("#");
                Codigos=Listas[0].split(";");
                Nombres=Listas[1].split(";");

                ArrayAdapter adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
                lv.setAdapter(adapter);
            } else {
                Nombres=new String[1];
                Nombres[0]="Sin Servicios...";
                ArrayAdapter adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Nombres);
                lv.setAdapter(adapter);
            }

    }

    // Clases para acceso a Web Services
    private class AsyncCallWS extends AsyncTask<Void, Integer, String>  {
        /**
         * Values are set by Parametros before execute(). Nombres and Valores here belong to this
         * task and hide the activity's own Nombres.
         */
        String Namespace;
        String URL;
        String Metodo;
        String[] Nombres;
        String[] Valores;
        String ParametroNombres;
        String ParametroValores;

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so consumingWS must not touch any views.
            String Respuesta=consumingWS();
            return Respuesta;
        }

        @Override
        protected  void onPostExecute(String Respuesta) {
            // consumingWS returns "" after any exception, so an empty string is treated as a
            // failed connection. A service that really replies with an empty string is reported
            // the same way.
            if (Respuesta.equals("")){
                Toast.makeText(getBaseContext(), "No se pudo conectar.",Toast.LENGTH_LONG).show();
                Button cmdContinuar=(Button)findViewById(R.id.cmdContinuar);
                cmdContinuar.setEnabled(true);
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
            // Names and values are split on '#' and paired by position, so "a#b" with "1#2" gives
            // a=1 and b=2.
            Nombres=NombresN.split("#");
            Valores=ValoresN.split("#");
        }

        public String consumingWS (){
            // The SOAPAction header is the namespace followed directly by the method name.
            String AccionWS = Namespace + Metodo;
            String Resultado="";

            try {
                SoapObject request = new SoapObject(Namespace,Metodo);
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                // Each name takes the value at the same index. If there are fewer values than
                // names, Valores[i] throws, the catch below logs it, and the result stays "".
                for (int i =0;i<Nombres.length;i++) {
                    request.addProperty(Nombres[i],Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i].toString() + "=" + Valores[i].toString());
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // Makes ksoap2 serialize the request in the form that .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(URL);

                transport.call(AccionWS, envelope);
                // The result is expected to be a simple value. A complex result fails this cast
                // and ends up as "" through the catch.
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
