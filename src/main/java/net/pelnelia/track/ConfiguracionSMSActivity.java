/*
 * Builds an SMS command for a GPS unit by walking three SOAP-fed spinners, then hands the text to
 * the device's messaging app. onCreate asks for the list of brands. Each spinner's reply and
 * selection starts the query for the next spinner: brand, then configuration, then message
 * template. When a template is chosen, the vehicle's data is loaded (by the id passed in the
 * intent the first time, by typed plate on demand) and CargarSMS fills the equipment code into the
 * template. All replies return through AsyncCallWS to RespuestaWS, which picks a branch by the
 * label held in WebServiceLlamada.
 */
package net.pelnelia.track;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConfiguracionSMSActivity extends AppCompatActivity {

    String[] Mensajes;

    TextView txtMarcaModelo;
    TextView txtNumeroCelular;
    TextView txtSmsEnviar;
    TextView txtCodigoEquipo;
    TextView txtPlaca;
    TextView txtCodigo;
    Button cmdEnviarSMS;
    Button cmdLeerDatos;
    Spinner spinner_tipo;
    Spinner spinner_configuracion;
    Spinner spinner_sms;

    /**
     * Holds the label of the last request started. Each AsyncCallWS keeps the label it was started
     * with and puts it back here before its reply is routed, so overlapping calls stay apart.
     */
    String WebServiceLlamada = "";
    /**
     * Latest spinner selections; SeleccionMarca is kept so that a configuration change can query
     * templates for the brand and configuration together.
     */
    String SeleccionMarca = "";
    String SeleccionConfiguracion = "";
    String SeleccionSms = "";

    /**
     * Vehicle id from the launching intent; it stays non-empty only until the first template
     * selection uses it and clears it.
     */
    String PAR_IdVehiculo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_sms);

        Log.i("PELNELIA TRACK", "Iniciando");

        // The launching intent must carry an "idvehiculo" string extra; with no extras bundle or
        // no such key, this line throws a NullPointerException.
        Bundle b = getIntent().getExtras();
        PAR_IdVehiculo = b.getString("idvehiculo").toString();

        txtMarcaModelo = findViewById(R.id.txtMarcaModelo);
        txtNumeroCelular = findViewById(R.id.txtNumeroCelular);
        txtCodigoEquipo = findViewById(R.id.txtCodigoEquipo);
        txtSmsEnviar = findViewById(R.id.txtSmsEnviar);
        txtPlaca = findViewById(R.id.txtPlaca);
        txtCodigo = findViewById(R.id.txtCodigo);

        cmdLeerDatos = findViewById(R.id.cmdLeerDatos);
        cmdLeerDatos.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CargarDatosPlaca();

            }
        });

        cmdEnviarSMS = findViewById(R.id.cmdEnviarSMS);
        cmdEnviarSMS.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EnviarSMS();

            }
        });

        spinner_tipo = (Spinner) findViewById(R.id.spinner_tipo);
        spinner_tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

                // A new brand reloads the configuration list, whose reply and selection in turn
                // reload the template list.
                SeleccionMarca = parent.getItemAtPosition(position).toString();
                CargarConfiguracionGps(SeleccionMarca);

            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner_configuracion = (Spinner) findViewById(R.id.spinner_configuracion);
        spinner_configuracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

                SeleccionConfiguracion = parent.getItemAtPosition(position).toString();
                CargarSmsGps(SeleccionMarca, SeleccionConfiguracion);

            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner_sms = (Spinner) findViewById(R.id.spinner_sms);
        spinner_sms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

                SeleccionSms = parent.getItemAtPosition(position).toString();

                // On the first template selection, the vehicle's data is fetched by id, and that
                // reply calls CargarSMS itself; clearing the id makes later selections just
                // rebuild the text from the fields already filled.
                if (!PAR_IdVehiculo.isEmpty()) {

                    CargarDatosIdVehiculo();
                    PAR_IdVehiculo = "";

                } else {

                    CargarSMS();

                }

            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Starts the spinner chain; nothing else is requested until this reply fills spinner_tipo.
        CargarMarcasGps();

    }

    /**
     * Copies the selected template into txtSmsEnviar, substituting the last 11 characters of the
     * equipment code for the "%IMEI_11%" placeholder when the code is long enough.
     */
    private void CargarSMS() {

        String mensaje = SeleccionSms;
        String codigo = txtCodigoEquipo.getText().toString();

        if (mensaje.indexOf("%IMEI_11%") >= 0) {

            // With a code shorter than 11 characters the placeholder is left in the text
            // unchanged.
            if (codigo.length() >= 11) {

                Log.i("PELNELIA TRACK", "codigo=" + codigo);
                // Example: code "123456789012345" (15 chars) gives substring(4) = "56789012345".
                String codigo11 = codigo.substring(codigo.length() - 11);
                Log.i("PELNELIA TRACK", "codigo11=" + codigo11);

                mensaje = mensaje.replace("%IMEI_11%", codigo11);

                Log.i("PELNELIA TRACK", "mensaje=" + codigo11);


            }

        }

        txtSmsEnviar.setText(mensaje);

    }

    private void EnviarSMS() {

        // A phone number shorter than 9 characters, or a blank message, stops here with a toast
        // and nothing is sent.
        if (txtNumeroCelular.getText().length() < 9) {

            Toast.makeText(this,"Ingresa el numero de celular.", Toast.LENGTH_SHORT).show();
            return;

        }

        if (txtSmsEnviar.getText().toString().trim().length() == 0 ) {

            Toast.makeText(this,"Ingresa el mensaje a enviar.", Toast.LENGTH_SHORT).show();
            return;

        }

        Log.i("PELNELIA TRACK", "Enviando SMS");
        String celular = txtNumeroCelular.getText().toString();
        String sms = txtSmsEnviar.getText().toString().trim();

        // ACTION_VIEW on an sms: URI opens the messaging app with number and trimmed body filled
        // in, so the user still confirms the send there.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", celular, null));

        sendIntent.putExtra("sms_body", sms);
        startActivity(sendIntent);
    }

    public void composeMmsMessage(String message, Uri attachment) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        // The activity is started only if some app can handle the intent, so startActivity is not
        // called when nothing can resolve it.
        if (intent.resolveActivity(getPackageManager()) != null) {

            startActivity(intent);

        }

    }

    public void CargarDatosPlaca() {

        // Each loader sets this label just before execute(), because the task's onPreExecute
        // copies it at that moment to route its own reply later.
        WebServiceLlamada = "CargarDatosPlaca";

        String placa = txtPlaca.getText().toString().trim();

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("AndroidVehiculoDatosPlaca", "http://localhost/Track/", getString(R.string.url_web_service), "placa", placa);
        tarea.execute();

    }

    public void CargarDatosIdVehiculo() {

        WebServiceLlamada = "CargarDatosIdVehiculo";

        String id_vehiculo = PAR_IdVehiculo;

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("AndroidVehiculoDatos", "http://localhost/Track/", getString(R.string.url_web_service), "id_vehiculo", id_vehiculo);
        tarea.execute();

    }

    public void CargarMarcasGps() {

        WebServiceLlamada = "CargarMarcasGps";

        AsyncCallWS tarea = new AsyncCallWS();
        // Empty name and value split into one empty name, which consumingWS skips, so the method
        // is called with no parameters.
        tarea.Parametros("Avl_Configuracion_android_marcamodelos", "http://localhost/Track/", getString(R.string.url_web_service), "", "");
        tarea.execute();

    }

    public void CargarConfiguracionGps(String MarcaModelo) {

        WebServiceLlamada = "CargarConfiguracionGps";

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("Avl_Configuracion_android_funcion", "http://localhost/Track/", getString(R.string.url_web_service), "MarcaModelo", MarcaModelo);
        tarea.execute();

    }

    public void CargarSmsGps(String MarcaModelo, String Funcion) {

        WebServiceLlamada = "CargarSmsGps";

        // Both values travel in one "#"-joined string matching the "#"-joined names; e.g. brand
        // "X" and function "Y" become "X#Y" and are sent as MarcaModelo=X and Funcion=Y.
        String MarcaModelo_Funcion = MarcaModelo + "#" + Funcion;

        AsyncCallWS tarea = new AsyncCallWS();
        tarea.Parametros("Avl_Configuracion_android_mensajes", "http://localhost/Track/", getString(R.string.url_web_service), "MarcaModelo#Funcion", MarcaModelo_Funcion);
        tarea.execute();

    }

    /**
     * Dispatches a non-empty reply by the restored label; vehicle replies fill the text fields,
     * and list replies replace a spinner's adapter.
     */
    private void RespuestaWS(String respuesta) {

        if (WebServiceLlamada.equals("CargarDatosIdVehiculo")) {

            Log.i("PELNELIA TRACK", "RespuestaWS, CargarDatosIdVehiculo:" + respuesta);

            // Vehicle reply: the part before the first "#" is split on ";" and needs at least 11
            // fields, with plate at 0, code at 1, equipment code at 9 and phone at 10.
            String[] DatosCadenas = respuesta.split("#");
            String[] Valores = DatosCadenas[0].split(";");

            Log.i("PELNELIA TRACK", "RespuestaWS, Cadena:" + Integer.toString(DatosCadenas.length));
            Log.i("PELNELIA TRACK", "RespuestaWS, Valores:" + Integer.toString(Valores.length));

            txtPlaca.setText(Valores[0]);
            txtNumeroCelular.setText(Valores[10]);
            txtCodigoEquipo.setText(Valores[9]);
            txtCodigo.setText(Valores[1]);

            // Brand and model are cut from the whole reply: the text after "Marca:" skips the
            // label plus one more character and runs to the next comma, e.g. "Marca: ABC," gives
            // "ABC"; "Modelo:" is handled the same way, and a missing comma throws.
            String marca = respuesta.substring(respuesta.indexOf("Marca:")+7);
            String cadena = marca.substring(0,marca.indexOf(","));

            txtMarcaModelo.setText(cadena);

            String modelo = respuesta.substring(respuesta.indexOf("Modelo:")+8);
            String cadena2 = modelo.substring(0,modelo.indexOf(","));

            txtMarcaModelo.setText(txtMarcaModelo.getText().toString() + "," + cadena2);

            // Rebuilds the SMS text now that txtCodigoEquipo holds this vehicle's code.
            CargarSMS();

            return;

        }


        // Plate lookup: same layout as above, but txtPlaca is left as the user typed it.
        if (WebServiceLlamada.equals("CargarDatosPlaca")) {

            String[] DatosCadenas = respuesta.split("#");
            String[] Valores = DatosCadenas[0].split(";");

            txtNumeroCelular.setText(Valores[10]);
            txtCodigoEquipo.setText(Valores[9]);
            txtCodigo.setText(Valores[1]);

            String marca = respuesta.substring(respuesta.indexOf("Marca:")+7);
            String cadena = marca.substring(0,marca.indexOf(","));

            txtMarcaModelo.setText(cadena);

            String modelo = respuesta.substring(respuesta.indexOf("Modelo:")+8);
            String cadena2 = modelo.substring(0,modelo.indexOf(","));

            txtMarcaModelo.setText(txtMarcaModelo.getText().toString() + "," + cadena2);

            CargarSMS();

            return;

        }


        if (WebServiceLlamada.equals("CargarMarcasGps")) {

            // List replies are ";"-separated items, one spinner entry per item.
            String[] tokens = respuesta.split(";");

            ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tokens);
            spinner_tipo.setAdapter(adaptador);

            return;

        }


        if (WebServiceLlamada.equals("CargarConfiguracionGps")) {

            String[] tokens = respuesta.split(";");

            ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tokens);
            spinner_configuracion.setAdapter(adaptador);

            return;

        }


        if (WebServiceLlamada.equals("CargarSmsGps")) {

            String[] tokens = respuesta.split(";");

            ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tokens);
            spinner_sms.setAdapter(adaptador);

            return;

        }

    }


    /**
     * Runs one SOAP call off the UI thread and delivers its string result to RespuestaWS on the UI
     * thread; Parametros must be called before execute().
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String> {

        String URL;
        String Namespace;
        String Metodo;

        String ParametroNombres;
        String ParametroValores;
        String[] Nombres;
        String[] Valores;
        String LlamadaTarea;

        protected void onPreExecute() {

            // Runs on the UI thread at execute(), right after the caller set WebServiceLlamada, so
            // this captures the label of the call that started this task.
            LlamadaTarea = WebServiceLlamada;

        }

        protected String doInBackground(Void... params) {

            return consumingWS();

        }

        protected void onPostExecute(String response) {

            // Restores this task's label so that RespuestaWS routes this reply to the right branch
            // even if another call changed the field in the meantime.
            WebServiceLlamada = LlamadaTarea;

            // An empty string stands for failure, since consumingWS returns "" on any exception;
            // an empty reply from the service is treated the same way.
            if (response.equals("")) {

                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();

            } else {

                RespuestaWS(response);

            }

        }

        public void Parametros(String _Metodo, String _Namespace, String _URL, String _Nombre, String _Valor) {

            Metodo = _Metodo;
            Namespace = _Namespace;
            URL = _URL;

            ParametroNombres = _Nombre;
            ParametroValores = _Valor;

            // Names and values are split on "#" into parallel arrays, so index i of each forms one
            // SOAP parameter.
            Nombres = _Nombre.split("#");
            Valores = _Valor.split("#");

        }

        public String consumingWS() {

            String resultado = "";

            String SOAP_ACTION = Namespace + Metodo;

            try {

                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres );
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores );

                for (int i=0; i < Nombres.length; i++) {

                    // Empty names are skipped, which lets a call with no parameters pass "" for
                    // both.
                    if (!Nombres[i].isEmpty()) {

                        request.addProperty(Nombres[i], Valores[i]);
                        Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);

                    } else {

                        Log.i("PELNELIA TRACK", "PARAMETRO VACIO...");

                    }

                }

                // SOAP 1.2 envelope with dotNet set, so ksoap2 serializes the request in the form
                // .NET web services expect.
                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                sobre.dotNet = true;
                sobre.setOutputSoapObject(request);

                HttpTransportSE transporte = new HttpTransportSE(URL);

                transporte.call(SOAP_ACTION, sobre);
                // The reply is read as a single primitive value and converted to its string form.
                resultado = ((SoapPrimitive) sobre.getResponse()).toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + resultado );

            } catch (Exception e) {

                // Any network, SOAP or cast error is only logged, and the method returns "".
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);

            }

            return resultado;

        }

    }

}
