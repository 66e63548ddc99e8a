/*
 * Shows one vehicle's details loaded from a SOAP web service, and lets users whose permission
 * string carries the vehicle management role edit and save them back. onCreate reads the caller's
 * extras and the orientation preference, sets up the form, then calls Cargar. Cargar and Guardar
 * each set the shared Accion field and start an AsyncCallWS task, whose result returns on the UI
 * thread to RespuestaWS. RespuestaWS uses Accion to decide whether to fill the form from a
 * '#'-separated record or to report the outcome of a save. Values sent are joined with '#' and
 * split again inside the task.
 */
package net.pelnelia.track;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VehiculoDetalle extends AppCompatActivity {

    TextView txtCodigo;
    TextView txtComplementaria ;
    TextView txtVelocidadMaxima ;
    TextView txtVehiculoMarca ;
    TextView txtVehiculoModelo;
    TextView txtVehiculoColor;
    TextView txtConductorNombreApellidos ;
    TextView txtConductorCelular  ;
    TextView txtCombustibleCapacidad  ;
    Button bt;

    /**
     * Permission string from the caller; roles are found by substring tests for tags such as
     * <ROL_VEHICULOS_GESTION> and <ADMINISTRADOR>.
     */
    private String Par_Usuario_Permisos;
    private String PAR_Id_Vehiculo ;
    private String PAR_Placa ;
    /**
     * Set to CARGAR or GUARDAR right before a task is started; each task copies it in onPreExecute
     * and writes it back before RespuestaWS runs, so a response is routed by the action that was
     * current when its call began.
     */
    private String Accion="";; // INDICA LA ACCION A REALIZAR AL RESPONDER EL WS
    private String [] Campos;  // SE UTILIZA PARA REALIZAR EL SPLIT DE CADA CAMPO RECIBIDO POR EL WS

    ////DATETOOL
    Calendar Fecha;
    Button btnFecha;
    TextView lblFecha;
    TextView lblImei;
    TextView txtImei;
    TextView lblNumero;
    TextView txtNumero;
    TextView lblGPSdatos;
    TextView txtGPS;
    TextView txtPlaca;
    TextView txtFecha;
    private int dia, mes, ano;

    /**
     * Each entry is code-label; the text before the first '-' (gl or l) is the unit code compared
     * with the loaded record and sent on save, and the order here gives the spinner positions 0
     * and 1.
     */
    String[] CombustibleUnidades =  new String[]{"gl-GALONES", "l-LITROS" };
    Spinner spiCombustibleUnidades;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculo_detalle);
        Log.i("PELNELIA TRACK", "Iniciando" );

        // LEE PARAMETROS DE CONFIGURACION GUARDADOS EN LA CONFIGURACION
        SharedPreferences P = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);

        // ORIENTACION DE LA PANTALLA  - POR DEFECTO SE COLOCA PORTRAIT PARA TODAS LAS PANTALLAS
        String KTrackScreenRotation = P.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT") ;
        // Only these four exact stored values change the orientation; any other value leaves the
        // system default in place.
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); }
        if (KTrackScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) { setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); }


        //// Recibe parametros
        Bundle extras = getIntent().getExtras();
        // All three extras must be present, since toString is called on each value.
        PAR_Id_Vehiculo = extras.getString("Id_Vehiculo").toString();
        PAR_Placa  = extras.getString("Placa").toString();
        Par_Usuario_Permisos      = extras.getString("usuario_permisos").toString();

        TextView lblDetalle = (TextView) findViewById(R.id.lblPlaca);
        lblDetalle.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        //  SE CONFIGURAN LOS CONTROLES
        txtCodigo                = (TextView) findViewById(R.id.txtCodigo  );
        txtComplementaria        = (TextView) findViewById(R.id.txtComplementaria  );
        txtVelocidadMaxima       = (TextView) findViewById(R.id.txtVelocidadMaxima  );
        txtVehiculoMarca         = (TextView) findViewById(R.id.txtVehiculoMarca  );
        txtVehiculoModelo        = (TextView) findViewById(R.id.txtVehiculoModelo  );
        txtVehiculoColor         = (TextView) findViewById(R.id.txtVehiculoColor  );
        txtConductorNombreApellidos  = (TextView) findViewById(R.id.txtConductorNombreApellidos  );
        txtConductorCelular          = (TextView) findViewById(R.id.txtConductorCelular  );
        txtCombustibleCapacidad      = (TextView) findViewById(R.id.txtCombustibleCapacidad  );

        spiCombustibleUnidades      = (Spinner) findViewById(R.id.spiCombustibleUnidades);
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item ,CombustibleUnidades);
        spiCombustibleUnidades.setAdapter(adapter);

        bt                       = (Button)   findViewById(R.id.cmdContinuar  );

        // Editable fields start disabled and the save button inactive; only the role check below
        // turns them on.
        txtCodigo.setEnabled(false);
        txtComplementaria.setEnabled(false);
        txtVelocidadMaxima.setEnabled(false);
        txtVehiculoMarca.setEnabled(false);
        txtVehiculoModelo.setEnabled(false);
        txtVehiculoColor.setEnabled(false);
        txtConductorNombreApellidos.setEnabled(false);
        txtConductorCelular.setEnabled(false);

        bt.setEnabled(false);

        //  SE VALIDAN LOS PERMISOS DEL USUARIO
        if (Par_Usuario_Permisos.contains("<ROL_VEHICULOS_GESTION>")) {
            txtCodigo.setEnabled(true);
            txtComplementaria.setEnabled(true);
            txtVelocidadMaxima.setEnabled(true);
            txtVehiculoMarca.setEnabled(true);
            txtVehiculoModelo.setEnabled(true);
            txtVehiculoColor.setEnabled(true);
            txtConductorNombreApellidos.setEnabled(true);
            txtConductorCelular.setEnabled(true);

            bt.setVisibility(View.VISIBLE);
            bt.setEnabled(true);
        }

        // SE BUSCAN LOS DATOS EN EL WEB SERVICES
        Cargar();

    }   //  public void onCreate(Bundle savedInstanceState)


    /** INICIALIZA EL DIALOGO PARA SELECCIONAR LAS FECHAS **/
    @SuppressWarnings("deprecation")
    private void CambiaFecha() {
        Calendar d = Calendar.getInstance();
        dia = d.get(Calendar.DAY_OF_MONTH);
        mes = d.get(Calendar.MONTH);
        ano = d.get(Calendar.YEAR);
        Log.i("PELNELIA TRACK", "DatePickerDialog " + dia + "/" + (mes+1) + "/" + ano ) ;

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                txtFecha.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                Fecha.set(Calendar.YEAR, year);
                Fecha.set(Calendar.MONTH, monthOfYear);
                Fecha.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                ColocaFecha();
            }
        },dia,mes,ano);

        dialog.updateDate( Fecha.get(Calendar.YEAR), Fecha.get(Calendar.MONTH), Fecha.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        ColocaFecha();
    }

    /** COLOCA OBJETOS CALENDARIO EN LA ETIQUETAS  **/
    private void ColocaFecha() {
        txtFecha.setText(Fecha.get(Calendar.DAY_OF_MONTH) + "/"  + (Fecha.get(Calendar.MONTH) + 1) + "/" + Fecha.get(Calendar.YEAR));
    }




    /* ************************************************************************************************
	* WEB SERVICE
	************************************************************************************************ */

    /** CARGA DATOS DESDE EL WEB SERVICES  **/
    public void Cargar()
    {
        // SE PREPARAN LOS PARAMETROS PARA INVOCAR EL WEB SERVICE
        Accion ="CARGAR";
        Log.i("PELNELIA TRACK", "SOLICITANDO DATOS");

        String _id_vehiculo  = PAR_Id_Vehiculo  ;

        String Metodo        = "AndroidVehiculoDatos_V01";           // NOMBRE DEL WEB SERVICE  (FUNCTION)
        String NameSpace     = "http://localhost/Track/";            // WEB SERVICE
        String URL           = getString( R.string.url_web_service); // RUTA DEL WEB SERVICE
        String Par_Nombres   = "id_vehiculo" ;                       // LISTA DE PARAMETROS SEPARADOS DE LA FUNCION
        String Par_Valores   = _id_vehiculo   ;                      // VALORES DE LOS PARAMENTROS DECLARADOS ARRIBA

        // INVOCA AL WEB SERVICES
        AsyncCallWS task;
        // Parametros must run before execute, because consumingWS reads the names and values it
        // splits; here there is a single name and a single value.
        task = new AsyncCallWS();
        task.Parametros(Metodo, NameSpace, URL, Par_Nombres, Par_Valores);
        task.execute();


    }

    /** ACTUALIZA LOS CAMPOS O MUESTRA EL MENSAJE RECIBIDO  **/
    private void RespuestaWS( String Respuesta ) {
        Log.i("PELNELIA TRACK", "RECIBIENDO DATOS");

        // Load path: field positions are fixed, so the record must have at least 16 '#'-separated
        // parts for indexes up to 15 to exist.
        if (Accion.equals("CARGAR")) {
            // LA RESPUESTA LLEGA CON LOS CAMPOS SEPARADOS POR "#" Y TERMINADA EN ";"
            Respuesta = Respuesta.replace(";","");
            // The limit -1 keeps trailing empty fields, so an empty last value still yields an
            // element; removing every ';' first strips the terminator, and any ';' inside a value
            // too. Example: a#b##c; becomes the four parts a, b, empty and c.
            Campos = Respuesta.split("#",-1);
            String CombustibleUnidad="";


            Log.i("PELNELIA TRACK", "CAMPOS: " + Integer.toString(Campos.length) );

            // Indexes 0, 1 and 10 to 13 of the record are not shown on this screen.
            txtCodigo.setText( Campos[2]  );
            txtComplementaria.setText( Campos[3] );
            txtVelocidadMaxima.setText( Campos[4] );
            txtVehiculoMarca.setText( Campos[5] );
            txtVehiculoModelo.setText( Campos[6] );
            txtVehiculoColor.setText( Campos[7] );
            txtConductorNombreApellidos.setText( Campos[8] );
            txtConductorCelular.setText( Campos[9] );


            // Index 14 holds the fuel unit code and index 15 the capacity.
            CombustibleUnidad=Campos[14];
            Log.i("PELNELIA TRACK", ">> CombustibleUnidad= " + CombustibleUnidad) ;
            String valor;
            String combo;

            // Selects the spinner entry whose code matches the loaded unit; e.g. a code of l
            // matches l-LITROS and selects position 1. With no match the spinner keeps its current
            // selection.
            for (int i=0; i < CombustibleUnidades.length; i++) {
                combo=CombustibleUnidades[i];
                valor=combo.substring(0, combo.indexOf("-") );
                Log.i("PELNELIA TRACK", ">> Compara con= " + valor) ;

                if (valor.equals(CombustibleUnidad) ) {
                    spiCombustibleUnidades.setSelection(i);
                }
            }


            txtCombustibleCapacidad.setText( Campos[15] );

            Log.i("PELNELIA TRACK", "TERMINANDO LA CARGA DE DATOS" );

        }   //  if (Accion.equals("CARGAR")) {

        // Save path: the button disabled by Guardar is re-enabled whatever the reply says.
        if (Accion.equals("GUARDAR")) {
            bt.setEnabled(true);
            // A reply containing existe is shown verbatim only to users with the <ADMINISTRADOR>
            // tag, while others get a fixed message; any other reply is shown as it came.
            if (Respuesta.contains("existe") )
            {
                if (Par_Usuario_Permisos.contains("<ADMINISTRADOR>") )
                {
                    Toast.makeText(getBaseContext(), Respuesta, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getBaseContext(), "El equipo GPS ya existe.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(getBaseContext(), Respuesta, Toast.LENGTH_LONG).show();
            }

        }

    }   //  private void RespuestaWS( String Respuesta ) {

    /** ACCION AL PRESIONAR EL BOTON CONTINUAR.  SOLICITA CONFIRMACION  **/
    public void clickContinuar (View view) {
        // INICIANDO (CREANDO) EL ALERTDIALOG
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        String msg =  "Deseas guardar los cambios?";
        msg = msg.replaceAll(",", "\n");	// SE CAMBIA LA COMA A ENTER

        // CONFIGURACION DEL AlertDialog
        alertDialogBuilder.setTitle(PAR_Placa);
        alertDialogBuilder.setMessage(msg);
        // The dialog can't be dismissed by back or outside taps, so the user must answer; only Si
        // leads to Guardar.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Guardar();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // SE MUESTRA EL ALERTDIALOG
        alertDialogBuilder.show();
    }

    /** ACTIVA EL PROCESO PARA GRABAR LOS CAMBIOS EN EL SERVIDOR REMOTO  **/
    private void Guardar() {
        Log.i("PELNELIA TRACK", "Guardando");
        // Disabled until the reply arrives, so the save cannot be sent twice; RespuestaWS or the
        // failure branch of onPostExecute turns it back on.
        bt.setEnabled(false);

        // SE PREPARAN LOS PARAMETROS PARA INVOCAR EL WEB SERVICE
        String EtiquetaCombustibleUnidades;
        Accion ="GUARDAR";

        SharedPreferences P = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        // The user name saved in preferences goes first in the values; it is empty if none was
        // stored.
        String usuario             = P.getString("usuario", "");

        EtiquetaCombustibleUnidades = spiCombustibleUnidades.getSelectedItem().toString();
        // Keeps the unit code before the '-', e.g. gl-GALONES gives gl, which matches the codes
        // read back at index 14 on load.
        EtiquetaCombustibleUnidades=EtiquetaCombustibleUnidades.substring(0, EtiquetaCombustibleUnidades.indexOf("-") );   // OBTIENE LA UNIDAD DEL COMBUSTIBLE GALONES O LITROS


        String _tmp  =   usuario                        + "#" +
                         PAR_Id_Vehiculo                + "#" +
                         txtCodigo.getText().toString().replace("#", "\u001F") + "#" +
                         txtComplementaria.getText().toString().replace("#", "\u001F") + "#" +
                         txtVelocidadMaxima.getText().toString() + "#" +
                         txtVehiculoMarca.getText().toString().replace("#", "\u001F") + "#" +
                         txtVehiculoModelo.getText().toString().replace("#", "\u001F") + "#" +
                         txtVehiculoColor.getText().toString().replace("#", "\u001F") + "#" +
                         txtConductorNombreApellidos.getText().toString().replace("#", "\u001F") + "#" +
                         CadenaVacia(txtConductorCelular.getText().toString().replace("#", "\u001F") ) + "#" +
                         EtiquetaCombustibleUnidades + "#" +
                         CadenaVacia(txtCombustibleCapacidad.getText().toString() );  ;

        // LISTA DE PARAMETROS SEPARADOS DE LA FUNCION
        // LOS CAMPOS CON "_tmp" PUEDEN TENER UN ESPACIO EN BLANCO
        String _Par_Nombre  = "usuario"                        +
                              "#id_vehiculo"                   +
                              "#codigo"                        +
                              "#placa_complementaria"          +
                              "#velocidad_maxima"              +
                              "#marca"                         +
                              "#modelo"                        +
                              "#color"                         +
                              "#conductor_nombre"              +
                              "#conductor_celular"             +
                              "#combustible_unidades"          +
                              "#combustible_capacidad"         ;




        String Metodo        = "AndroidVehiculoDatosBasicoGuardar" ; 	//NOMBRE DE LA FUNCTION
        String NameSpace     = "http://localhost/Track/"; 			    // WEB SERVICE
        String URL           = getString( R.string.url_web_service); 	// RUTA DEL WEB SERVICE
        String Par_Nombres   = _Par_Nombre ; 	                        // LISTA DE PARAMETROS SEPARADOS DE LA FUNCION
        String Par_Valores   = _tmp;                                    // VALORES DE LOS PARAMENTROS DECLARADOS ARRIBA

        // A new task is created per call, since an AsyncTask instance can be executed only once.
        AsyncCallWS task = new AsyncCallWS();
        task.Parametros(Metodo, NameSpace, URL, Par_Nombres, Par_Valores);
        task.execute();

    }

    /**
     * Returns a single space for an empty string and the input unchanged otherwise; e.g. an empty
     * capacity is sent as one space.
     */
    private String CadenaVacia(String cadena) {
        //  SE ASEGURA QUE POR LO MENOS VAYA UN ESPACIO SI LA VARIABLE ESTA VACIA, ASEGURANDO EL SPLIT
        // AL PROCESAR LA RESPUESTA
        if (cadena.equals("") || cadena.isEmpty())
        {
            cadena = " ";
        }
        return cadena;
    }




    /**
     * Runs one SOAP call off the UI thread: Parametros stores and splits the call data,
     * doInBackground performs the call, and onPostExecute hands a non-empty reply to RespuestaWS
     * on the UI thread.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {
        String Metodo;
        String Namespace;
        String URL;
        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;
        /**
         * Copy of the activity's Accion taken when this task starts.
         */
        String AccionLlamada;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread when execute is called, after the caller has
            // already set Accion.
            AccionLlamada = Accion;
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = consumingWS();
            return response;
        }



        @Override
        protected void onPostExecute(String response) {
            // An empty string is how consumingWS signals any exception, so it is treated as a
            // connection failure: a toast is shown, the save button is re-enabled and RespuestaWS
            // is not called.
            if (response.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                Button bt = (Button) findViewById(R.id.cmdContinuar);
                bt.setEnabled(true);
            }
            else {
                // Restores the action this call was made for before dispatching the reply.
                Accion = AccionLlamada;
                RespuestaWS(response);
            }
        }

        /** RECIBE PARAMETROS PARA CREAR EL WEBSERVICE **/
        public void Parametros(String p_Metodo ,String p_Namespace ,String p_URL ,String p_Nombres ,String p_Valores) {
            Metodo = p_Metodo;
            Namespace = p_Namespace;
            URL = p_URL;
            ParametroNombres = p_Nombres;
            ParametroValores = p_Valores;

            // SE RECIBEN LOS PARAMETROS Y SE SEPARAN PARA POSTERIORMENTE SER PROCESADOS
            Nombres        = ParametroNombres.split("#");
            Valores        = ParametroValores.split("#");
            for (int i = 0; i < Valores.length; i++) Valores[i] = Valores[i].replace('\u001F', '#');

        }

        public String consumingWS() {
            // The SOAP action is the namespace followed directly by the method name.
            final String SOAP_ACTION = Namespace + Metodo;
            String retorno = "";

            try {

                SoapObject request = new SoapObject(Namespace, Metodo);

                /// PARAMETROS
                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);
                // Names and values are paired by index, so Valores must have at least as many
                // parts as Nombres.
                for (int i = 0; i < Nombres.length; i++) {
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                // A SOAP 1.2 envelope with dotNet set, which makes ksoap2 serialize parameters in
                // the form .NET services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The reply is expected to be a single primitive value, read as its text.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + response.toString() );

                retorno=response.toString();

            } catch (Exception e) {
                // Any failure, including a reply that isn't a primitive, yields an empty string,
                // which onPostExecute reads as a failed connection.
                retorno = "";
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            return retorno;
        }
    } // END CLASS PRIVADA




}   //  public class VehiculoDetalle extends AppCompatActivity {
