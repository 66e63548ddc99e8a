/*
 * Shows a company's service details and pending invoices, lets a user with the right role switch
 * its service access on or off, and shares the invoices through WhatsApp. Every server exchange
 * goes through AsyncCallWS, and the shared field WSOpcion tells RespuestaWS which kind of reply it
 * is handling. onCreate calls CargarEmpresa, whose reply fills the info list and sets the buttons
 * from the service state. That reply then calls CargarFacturas, guarded by WSIniciando. Confirming
 * Activar runs ActivarProceso, and its reply triggers CargarEmpresa again so the state and buttons
 * refresh.
 */
package net.pelnelia.track;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class empresas_info extends AppCompatActivity {

    /**
     * Company code sent in every request; the permissions decide whether the activate and cut
     * buttons may be enabled at all.
     */
    private String PAR_Codigo;
    private String Par_Usuario_Permisos;

    /**
     * Kind of request in flight; set just before each task is executed and read by RespuestaWS to
     * choose how to parse the reply.
     */
    private String WSOpcion = "";
    /**
     * CargarEmpresa sets this to INICIANDO and the info reply clears it, so the invoice load
     * follows that reply only once.
     */
    private String WSIniciando = "";

    /**
     * Infos only holds the loading placeholder; Facturas keeps the invoice lines for the WhatsApp
     * text and stays null until they load.
     */
    private String[]  Infos;
    private String[]  Facturas;

    private Button btnActivar;
    private Button btnCortar;
    private Button btnWhatsapp;

    private ListView lv;
    private ListView lv1;
    /**
     * Kept as a field because ActivarProceso reads the stored user name from it later.
     */
    private SharedPreferences settings;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empresas_info);

        //ESTABLECER ROTACION DE LA PANTALLA
        settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        String rot_pant = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if (rot_pant.equals("SCREEN_ORIENTATION_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (rot_pant.equals("SCREEN_ORIENTATION_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (rot_pant.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if (rot_pant.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        Bundle bundle = getIntent().getExtras();

        // A missing extra makes getString return null and toString throw, so the launching intent
        // must carry both.
        PAR_Codigo=bundle.getString("codigo").toString();
        Par_Usuario_Permisos = bundle.getString("usuario_permisos").toString();

        lv = (ListView) findViewById(R.id.listView);
        lv1 = (ListView) findViewById(R.id.listView1);

        btnActivar = (Button) findViewById(R.id.btnActivar);
        btnCortar = (Button) findViewById(R.id.btnCortar);
        btnWhatsapp = (Button) findViewById(R.id.btnfacturawhatsapp);

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FacturaWhatsapp();
            }
        });

        btnActivar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activar(true);
            }
        });

        btnCortar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activar(false);
            }
        });

        // Starts the info load; the invoice load is chained from its reply rather than started in
        // parallel.
        CargarEmpresa(true);

    } // END ONCREATE

    public void FacturaWhatsapp() {
        // Nothing to send until invoices have loaded.
        if (Facturas == null) return;
        String montar= "*FACTURAS PENDIENTES DE PAGO*" ;
        // montar starts with the header and is never empty, so a separator line comes before every
        // invoice; e.g. two invoices give header, separator, first, separator, second.
        for (int i = 0; i < Facturas.length; i++) {
            if (!montar.isEmpty()) montar +="\n-----------------------\n";
            montar = montar +  Facturas[i];
        }

        // The text goes into the text parameter of a wa.me link opened with ACTION_VIEW.
        String url = "https://wa.me/?text=" + montar;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public  void Activar(boolean activo){
        // Asks before changing access; the dialog cannot be cancelled by back or outside taps, so
        // only Si or No closes it, and only Si sends the request.
        String mensaje = (activo ? "Deseas activar el acceso al servicio?":"Deseas desactivar el acceso al servicio?");
        // Any comma in the message becomes a line break.
        mensaje= mensaje.replaceAll(",","\n");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Activar");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivarProceso(activo);
            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public  void ActivarProceso(boolean activo){
        // Sends the company code, 1 to activate or 0 to cut, and the stored user name (empty if
        // none), joined with '#'; e.g. code 15 activating as user u1 gives 15#1#u1.
        String Estado = (activo ? "1":"0");
        String usuario_actual =  settings.getString("usuario", "");
        String Parametros = PAR_Codigo +"#"+Estado+"#"+usuario_actual;

        // Set before execute so the task's onPreExecute captures ACTIVAR for its reply.
        WSOpcion = "ACTIVAR";
        // LLAMADA A METODO WEB SERVICE
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("adm_usuarios_activar_android","http://localhost/Track/",getString(R.string.url_web_service),"id_empresa#str_activo#usuario",Parametros);
        task.execute();
    }

    public void CargarEmpresa(boolean vCargarFacturas){
        // Placeholder shown in the info list until the reply arrives.
        Infos = new String[]{"Cargando..."};

        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Infos);
        lv.setAdapter(adapter);

        // **** Cargar Mis Datos ****
        String Parametros = PAR_Codigo+"#"+"SERVICIO";
        WSIniciando = "INICIANDO";
        WSOpcion = "CARGAR_EMPRESA_INFO";
        // LLAMADA A METODO WEB SERVICE
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("android_empresa_info","http://localhost/Track/",getString(R.string.url_web_service),"id_empresa#tipo",Parametros);
        task.execute();
    }

    /**
     * Clears the invoice list to a placeholder and asks the same method for the pending invoices
     * with tipo FACTURAS.
     */
    public void CargarFacturas(){
        Infos = new String[]{"Cargando..."};
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Infos);
        lv1.setAdapter(adapter);
        String Parametros = PAR_Codigo+"#"+"FACTURAS";
        WSOpcion = "CARGAR_EMPRESA_INFO_FACTURAS_PENDIENTES";
        // LLAMADA A METODO WEB SERVICE
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros("android_empresa_info","http://localhost/Track/",getString(R.string.url_web_service),"id_empresa#tipo",Parametros);
        task.execute();
    }

    /* ------------------------------------- WEB SERVICE -------------------------------------- */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String>
    {
        String Metodo;
        String Namespace;
        String URL;
        String[] Nombres;
        String[] Valores;
        String ParametroNombres;
        String ParametroValores;
        /**
         * This task's own copy of WSOpcion.
         */
        String OpcionLlamada;
        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread inside execute(), so it captures the option set
            // just before the call. Restoring it in onPostExecute lets RespuestaWS see the option
            // of the request this reply answers, even if another request changed WSOpcion
            // meanwhile.
            OpcionLlamada = WSOpcion;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result)
        {
            WSOpcion = OpcionLlamada;
            // An empty result means the call failed and is shown as a toast; the lists keep their
            // placeholders.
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
            // Names and values pair up by index; e.g. id_empresa#tipo with 15#SERVICIO sends
            // id_empresa=15 and tipo=SERVICIO.
            Nombres=ParametroNombres.split("#");
            Valores=ParametroValores.split("#");
        }

        public String consumingWS()
        {
            String SOAP_ACTION = Namespace + Metodo;
            String response ="";
            try
            {
                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:"+ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:"+ParametroValores);
                int i=0;
                for (String nombre : Nombres) {
                    // With fewer values than names, the index error is caught below and the call
                    // returns an empty string.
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
            // An empty string marks failure for onPostExecute.
            return response;
        }
    }
    /* ------------------------------------- /WEB SERVICE -------------------------------------- */

    private void RespuestaWS(String vRespuesta){
        Log.i("PELNELIA TRACK", "Empresas:" + vRespuesta);
        // Dispatches on the option restored by onPostExecute; an unknown option is ignored.
        switch(WSOpcion) {
            case "CARGAR_EMPRESA_INFO":
                // Info lines are separated by '~', one list row each.
                String[] ListaInfos = vRespuesta.split("~");
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaInfos);
                lv.setAdapter(adapter);

                // The state is the text after the 16-character marker ESTADO SERVICIO: up to the
                // next '~', trimmed. E.g. ESTADO SERVICIO: ACTIVO~ gives ACTIVO, which enables
                // Cortar and disables Activar; any other value does the reverse.
                String ESTADO_SERVICIO = vRespuesta.substring(vRespuesta.indexOf("ESTADO SERVICIO:") + 16);
                ESTADO_SERVICIO = ESTADO_SERVICIO.substring(0, ESTADO_SERVICIO.indexOf("~")).trim();
                if (ESTADO_SERVICIO.compareTo("ACTIVO")==0)  {
                    btnCortar.setEnabled(true);
                    btnActivar.setEnabled(false);
                }else {
                    btnCortar.setEnabled(false);
                    btnActivar.setEnabled(true);
                }

                // If the permissions string lacks the admin role tag, both buttons are disabled
                // whatever the state.
                if (Par_Usuario_Permisos.indexOf("<ROL_ADMIN_EMPRESAS_GPS_GESTION_USUARIOS>")<0) {
                    btnCortar.setEnabled(false);
                    btnActivar.setEnabled(false);
                }

                // Chains the invoice load after the info reply and clears the flag, so each
                // CargarEmpresa leads to one invoice load.
                if (WSIniciando.compareTo("INICIANDO")==0){
                    WSIniciando="";
                    CargarFacturas();
                }
                break;
            case "ACTIVAR":
                // After a change of state, reloads the info so the buttons follow the new state;
                // CargarEmpresa sets WSIniciando, so the invoices reload too.
                CargarEmpresa(false);
                break;
            case "CARGAR_EMPRESA_INFO_FACTURAS_PENDIENTES":
                // The invoice reply is a ';'-separated list, one invoice per row and per WhatsApp
                // block.
                Facturas = vRespuesta.split(";");
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Facturas);
                lv1.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

}  // END CLASS
