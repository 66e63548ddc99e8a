/*
 * Shows one vehicle service record for viewing or creation, and sends it to a SOAP web service.
 * onCreate reads the vehicle id, service id, plate and permission string from the intent extras,
 * wires the date and save buttons, and calls Cargar. Cargar either requests an existing record or
 * fills in the user for a new one. Loading and saving both go through the inner AsyncCallWS task,
 * and the shared Opcion field tells RespuestaWS which of the two replies it is handling. Fecha
 * holds the chosen date and time: the pickers and a loaded record update it, and Guardar formats
 * it for the request.
 */
package net.pelnelia.track;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Servicio extends AppCompatActivity {

    /**
     * Service date and time. It starts at the current hour with minutes and seconds zeroed, is
     * changed by the date and time pickers or by a loaded record, and is read by Guardar.
     */
    Calendar Fecha;
    Button btnGuardar;
    Button btnFecha;
    TextView txtFecha;
    TextView txtOrdenServicio;
    TextView txtCiudad;
    TextView txtServicio;
    TextView txtObservaciones;
    TextView txtConformidad;
    TextView txtUsuario;

    private String PAR_Id_Vehiculo;
    private String PAR_Id_Servicio;
    private String PAR_Placa;

    /**
     * Holds "CARGAR" or "GUARDAR" once a request is sent. It is set before execute so that
     * onPostExecute and RespuestaWS know which reply has arrived, and only the latest request's
     * kind is remembered.
     */
    private String Opcion = "";

    /**
     * Fields of the last loaded record, split on ';'. RespuestaWS reads indexes 0 to 7.
     */
    private String[] Campos;
    private clsUtiles cUtil = new clsUtiles();

    private String Par_Usuario_Permisos;
    /**
     * Day, zero-based month and year, copied from Fecha each time the date picker opens.
     */
    private int dia;
    private int mes;
    private int ano;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicio);

        // Applies the orientation saved under "ScreenRotation", with portrait as the default when
        // nothing is stored. A value matching none of the four names leaves the orientation
        // unchanged.
        SharedPreferences settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
        String sScreenRotation = settings.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");
        if(sScreenRotation.equals("SCREEN_ORIENTATION_PORTRAIT")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        if(sScreenRotation.equals("SCREEN_ORIENTATION_LANDSCAPE")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if(sScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); }
        if(sScreenRotation.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); }

        Log.i("PELNELIA TRACK", "Iniciando Editar Servicio");

        txtFecha = (TextView)findViewById(R.id.txtFecha);
        txtOrdenServicio = (TextView)findViewById(R.id.txtNroOrden);
        txtCiudad = (TextView)findViewById(R.id.txtCiudad);
        txtServicio = (TextView)findViewById(R.id.txtServicio);
        txtObservaciones = (TextView)findViewById(R.id.txtObservaciones);
        txtConformidad = (TextView)findViewById(R.id.txtConformidad);
        txtUsuario = (TextView)findViewById(R.id.txtUsuario);

        // Parametros
        Bundle extras = getIntent().getExtras();
        // Each extra is dereferenced at once, so all four must be present. A PAR_Id_Servicio of
        // "0" marks a new record (see Cargar).
        PAR_Id_Vehiculo = extras.getString("Id_Vehiculo").toString();
        PAR_Id_Servicio = extras.getString("Id_Servicio").toString();
        PAR_Placa = extras.getString("Placa").toString();
        Par_Usuario_Permisos = extras.getString("usuario_permisos").toString();

        TextView txt = (TextView)findViewById(R.id.lblDetalle);
        txt.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", PAR_Id_Servicio=" + PAR_Id_Servicio + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        btnGuardar = (Button) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Guardar();
            }
        });

        // Save stays enabled only when the permission string contains this role name as a
        // substring.
        if (Par_Usuario_Permisos.indexOf("ROL_ADMIN_SERVICIOS_GESTION") < 0) {
            btnGuardar.setEnabled(false);
        }

        Fecha = Calendar.getInstance();
        Fecha.set(Calendar.MINUTE, 0);
        Fecha.set(Calendar.SECOND, 0);
        Log.i("PELNELIA TRACK", "Fecha " + Fecha.getTime().toString() + "-> " + Fecha.get(Calendar.DAY_OF_MONTH) + "/" + Fecha.get(Calendar.MONTH) + "/" + Fecha.get(Calendar.YEAR) + " " + Fecha.get(Calendar.HOUR_OF_DAY) + ":" + Fecha.get(Calendar.MINUTE));

        txtFecha.setText(cUtil.FechaString(Fecha));


        btnFecha = (Button)findViewById(R.id.btnFechaInicio);
        btnFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CambiaFecha();
            }
        });

        // Runs last, after btnGuardar is set up, because Cargar may disable it.
        Cargar();

    }

    /**
     * Opens a date picker seeded from Fecha. Choosing a date writes it into Fecha, sets the text
     * as d/m/y with a 1-based month, and then opens the time picker, so date and time are picked
     * in that order. Cancelling the date dialog leaves Fecha unchanged.
     */
    private void CambiaFecha() {
        // Fecha
        dia = Fecha.get(Calendar.DAY_OF_MONTH);
        mes = Fecha.get(Calendar.MONTH);
        ano = Fecha.get(Calendar.YEAR);

        Log.i("PELNELIA TRACK", "DatePickerDialog " + dia + "/" + (mes + 1) + "/" + ano);

        DatePickerDialog recogerFecha = new DatePickerDialog(Servicio.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                txtFecha.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                Fecha.set(Calendar.YEAR, year);
                Fecha.set(Calendar.MONTH, monthOfYear);
                Fecha.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                CambiaHora();

            }

        }, dia, mes, ano);

        // Sets the picker to Fecha's year, month and day before showing it.
        recogerFecha.updateDate(Fecha.get(Calendar.YEAR), Fecha.get(Calendar.MONTH), Fecha.get(Calendar.DAY_OF_MONTH));
        recogerFecha.show();

    }

    /**
     * Opens a 24-hour time picker seeded from Fecha. On confirm, the hour and minute go into Fecha
     * and the text is redrawn from the whole of Fecha through cUtil.FechaString.
     */
    private void CambiaHora() {
        int hora= Fecha.get(Calendar.HOUR_OF_DAY);
        int minuto= Fecha.get(Calendar.MINUTE);

        TimePickerDialog recogerHora = new TimePickerDialog(Servicio.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Fecha.set(Calendar.HOUR_OF_DAY, hourOfDay);
                Fecha.set(Calendar.MINUTE, minute);
                txtFecha.setText(cUtil.FechaString(Fecha));
            }
        }, hora, minuto, true);

        recogerHora.updateTime(Fecha.get(Calendar.HOUR_OF_DAY), Fecha.get(Calendar.MINUTE));
        recogerHora.show();

    }

    /**
     * A one-shot SOAP call. Parametros must be called before execute. The call runs off the UI
     * thread, and onPostExecute passes any non-empty reply to RespuestaWS on the UI thread.
     */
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
            // An empty result means the call failed: a failed save can be retried.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                if (Opcion.equals("GUARDAR")) btnGuardar.setEnabled(true);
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
            for (int i = 0; i < Valores.length; i++) Valores[i] = Valores[i].replace('\u001F', '#');
        }

        /**
         * Builds a SOAP 1.2 request with one property per name, using namespace plus method as the
         * SOAP action and the .NET encoding flag. Any exception, such as a network error or a
         * reply that is not a primitive, is logged and leaves the result as the empty string.
         * onPostExecute reports that empty string as a connection failure.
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
     * A service id other than "0" requests that record by id and disables saving; nothing on the
     * load path enables saving again. An id of "0" starts a new record whose user is the name
     * stored in preferences.
     */
    public void Cargar() {
        // Si el servicio se ha creado, mostrar los datos...
        if (!PAR_Id_Servicio.equals("0")) {
            Opcion="CARGAR";
            Log.i("PELNELIA TRACK", "Cargando servicio existente, codigo=" + PAR_Id_Servicio);
            String parametros="";
            parametros = PAR_Id_Servicio;
            AsyncCallWS g = new AsyncCallWS();
            g.Parametros("AndroidVehiculoServicio","http://localhost/Track/",getString(R.string.url_web_service), "id_servicio",parametros);
            g.execute();
            btnGuardar.setEnabled(false);
        }else{
            SharedPreferences settings = getSharedPreferences("PELNELIA TRACK", MODE_PRIVATE);
            String sUsuario = settings.getString("usuario", "");
            txtUsuario.setText(sUsuario);
        }
    }

    /**
     * Checks the five required text fields in order and shows a message for the first one that is
     * empty or only spaces; nothing is sent in that case. Otherwise the button is disabled so a
     * second tap can't send another save while one is pending. It is enabled again only if the
     * reply is empty or not "OK".
     */
    private void Guardar() {
        String parametros="";

        if(txtOrdenServicio.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el numero de la orden de servicio.", Toast.LENGTH_LONG).show();
        }else if(txtCiudad.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar la ciudad donde se realizó el servicio.", Toast.LENGTH_LONG).show();
        }else if(txtServicio.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Debes ingresar el servicio realizado, descripción corta.", Toast.LENGTH_LONG).show();
        }else if(txtObservaciones.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "En las observaciones debes detallar el servicio, este detalle es importante para la facturación.", Toast.LENGTH_LONG).show();
        }else if(txtConformidad.getText().toString().trim().isEmpty()) {
            Toast.makeText(getBaseContext(), "Falta ingresar el nombre de la persona que dio conformidad al servicio.", Toast.LENGTH_LONG).show();
        }else {

            Opcion = "GUARDAR";
            btnGuardar.setEnabled(false);
            Log.i("PELNELIA TRACK", "Guardando el servicio, codigo=" + PAR_Id_Servicio);

            // Builds the date as yyyyMMdd, zero-padding month and day: MONTH 2 and DAY_OF_MONTH 5
            // append "03" and then "05". The time held in Fecha is not sent.
            String Fcha = Fecha.get(Calendar.YEAR) + "";
            Fcha = (Fecha.get(Calendar.MONTH) + 1 < 10) ? Fcha + "0" : Fcha;
            Fcha = Fcha + (Fecha.get(Calendar.MONTH) + 1);
            Fcha = (Fecha.get(Calendar.DAY_OF_MONTH) < 10) ? Fcha + "0" : Fcha;
            Fcha += Fecha.get(Calendar.DAY_OF_MONTH);
            parametros = PAR_Id_Vehiculo + "#" +
                    Fcha + "#" +
                    txtOrdenServicio.getText().toString().replace("#", "\u001F") + "#" +
                    txtCiudad.getText().toString().replace("#", "\u001F") + "#" +
                    txtUsuario.getText().toString() + "#" +
                    txtServicio.getText().toString().replace("#", "\u001F") + "#" +
                    txtObservaciones.getText().toString().replace("#", "\u001F") + "#" +
                    txtConformidad.getText().toString().replace("#", "\u001F") + "#" +
                    "0";  //movilidad_costo
            AsyncCallWS g = new AsyncCallWS();
            g.Parametros("orden_servicio_guarda", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo#fecha_ejecucion#nro_orden#ciudad#usuario#servicio_ejecutado#observaciones#conformidad#movilidad_costo", parametros);
            g.execute();
        }
    }

    /**
     * Handles both kinds of reply, choosing the branch by Opcion.
     */
    private void RespuestaWS(String result) {
        Log.i("PELNELIA TRACK", "RespuestaWS Respuesta Original: "+result);
        if (Opcion.equals("CARGAR") ){
            // Turns each empty field into "-" so it shows as a dash. The replace runs twice
            // because matches don't overlap: ";;;" becomes ";-;;" after the first pass and ";-;-;"
            // after the second.
            result = result.replace(";;",";-;");
            result = result.replace(";;",";-;");
            // Expected order: id; d/m/y date; order number; city; service; observations; user;
            // conformity. Indexes up to 7 are read below.
            Campos = result.split(";");
            Log.i("PELNELIA TRACK", "RespuestaWS Campos recibidos: "+ Campos.length+", Repuesta: "+result);
            // Parses the date as day/month/year with a 1-based month, so "5/3/Y" sets DAY_OF_MONTH
            // 5 and MONTH 2. Fecha keeps its hour and minute.
            String f[]=Campos[1].split("/");
            Log.i("PELNELIA TRACK", "f[0]: "+f[0]);
            Fecha.set(Calendar.YEAR, Integer.parseInt(f[2]));
            Log.i("PELNELIA TRACK", "f[1]: "+f[1]);
            Fecha.set(Calendar.MONTH, Integer.parseInt(f[1]) - 1);
            Log.i("PELNELIA TRACK", "f[2]: "+f[2]);
            Fecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(f[0]));


            Log.i("PELNELIA TRACK", "Campo 0: "+Campos[0]);
            // The id from the reply replaces the one received in the intent.
            PAR_Id_Servicio = Campos[0];

            Log.i("PELNELIA TRACK", "Campo 1: "+Campos[1]);
            // The text shows the date exactly as received, without the time.
            txtFecha.setText(Campos[1]);

            Log.i("PELNELIA TRACK", "Campo 2: "+Campos[2]);
            txtOrdenServicio.setText(Campos[2]);

            Log.i("PELNELIA TRACK", "Campo 3: "+Campos[3]);
            txtCiudad.setText(Campos[3]);

            Log.i("PELNELIA TRACK", "Campo 4: "+Campos[4]);
            txtServicio.setText(Campos[4]);

            Log.i("PELNELIA TRACK", "Campo 5: "+Campos[5]);
            txtObservaciones.setText(Campos[5]);

            Log.i("PELNELIA TRACK", "Campo 6: "+Campos[6]);
            txtUsuario.setText(Campos[6]);

            Log.i("PELNELIA TRACK", "Campo 7: "+Campos[7]);
            txtConformidad.setText(Campos[7]);


        }

        if(Opcion.equals("GUARDAR")) {
            Log.i("PELNELIA TRACK", "RespuestaWS Campos GUARDAR recibidos: " + result);
            // Only an "OK" result confirms the save; any other text is shown and the save can be
            // retried.
            if (result.equals("OK")) {
                Toast.makeText(getBaseContext(), "Se actualizo con exito.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
                btnGuardar.setEnabled(true);
            }
        }
    }
}
