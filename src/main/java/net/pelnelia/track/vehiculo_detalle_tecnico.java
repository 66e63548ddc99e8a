/*
 * Shows and edits one vehicle's technical record. onCreate reads the vehicle id, plate and
 * permission string from the launching intent, locks or unlocks fields by role, and then calls
 * Cargar. Cargar and Guardar each send a SOAP call on a background AsyncCallWS task. Results
 * return to RespuestaWS on the UI thread, and the shared Accion field tells it whether to fill the
 * form or report a save. The Fecha calendar holds the date loaded from the service, the date
 * picker can change it, and Guardar sends it back as a yyyyMMdd string.
 */
package net.pelnelia.track;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

public class vehiculo_detalle_tecnico extends AppCompatActivity
{
    
    /**
     * Values from the launching intent; onCreate fills them before any other method runs, and
     * later code assumes they are non-null.
     */
    private String          PAR_Id_Vehiculo;
    private String          PAR_Placa;
    private String          Par_Usuario_Permisos;
    TextView                lblGPSdatos, lblFecha, lblImei, lblNumero;
    TextView                txtPlaca, txtCodigo, txtComplementaria, txtVelocidadMaxima, txtVehiculoMarca, txtVehiculoModelo, txtVehiculoColor;
    TextView                txtConductorNombreApellidos, txtConductorCelular, txtImei, txtNumero, txtFecha, txtGPS;
    /**
     * Either "CARGAR" or "GUARDAR"; RespuestaWS uses it to decide how to read a reply, so it must
     * be set before each task starts.
     */
    private String          Accion = "";
    
    private String[]        Campos;
    Button                  bt;
    Button                  btnFecha, btnLlamarLinea;
    /**
     * Date shared by the loader, the picker and Guardar; it starts as the current time and is
     * replaced when a load succeeds.
     */
    Calendar                Fecha;
    clsUtiles               cUtil = new clsUtiles();
    private GoogleApiClient client;
    private int dia,mes,ano;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiculo_detalle_tecnico);

        // An unknown or missing ScreenRotation value matches none of the four checks and leaves
        // the orientation unchanged.
        SharedPreferences prefs = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        String RotacionPantalla = prefs.getString("ScreenRotation", "SCREEN_ORIENTATION_PORTRAIT");

        if (RotacionPantalla.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (RotacionPantalla.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (RotacionPantalla.equals("SCREEN_ORIENTATION_REVERSE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (RotacionPantalla.equals("SCREEN_ORIENTATION_REVERSE_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        // obtenemos los parametros de la actividad anterior
        Bundle bundle = this.getIntent().getExtras();
        // All three extras must be present, because Bundle.getString returns null for a missing
        // key and calling toString on it throws.
        this.PAR_Id_Vehiculo = bundle.getString("Id_Vehiculo").toString();
        this.PAR_Placa = bundle.getString("Placa").toString();
        this.Par_Usuario_Permisos = bundle.getString("usuario_permisos").toString();

        // asociamos el texto del titulo
        TextView lblPlaca =(TextView) findViewById(R.id.lblPlaca);
        lblPlaca.setText(PAR_Placa);

        Log.i("PELNELIA TRACK", "Parametros Recibidos: PAR_Id_Vehiculo=" + PAR_Id_Vehiculo + ", Par_Usuario_Permisos=" + Par_Usuario_Permisos);

        btnFecha = (Button)findViewById(R.id.btnFecha);
        btnFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                CambiaFecha();
            }
        });

        Fecha = Calendar.getInstance();

        btnLlamarLinea =(Button) findViewById(R.id.btnLlamarLinea);
        btnLlamarLinea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                LlamarLineaGPS();
            }
        });

        // asociamos los campos a los textbox
        txtPlaca                    =(TextView) findViewById(R.id.txtPlaca);
        txtCodigo                   =(TextView) findViewById(R.id.txtCodigo);
        txtComplementaria           =(TextView) findViewById(R.id.txtComplementaria);
        txtVelocidadMaxima          =(TextView) findViewById(R.id.txtVelocidadMaxima);
        txtVehiculoMarca            =(TextView) findViewById(R.id.txtVehiculoMarca);
        txtVehiculoModelo           =(TextView) findViewById(R.id.txtVehiculoModelo);
        txtVehiculoColor            =(TextView) findViewById(R.id.txtVehiculoColor);
        txtConductorNombreApellidos =(TextView) findViewById(R.id.txtConductorNombreApellidos);
        txtConductorCelular         =(TextView) findViewById(R.id.txtConductorCelular);
        txtImei                     =(TextView) findViewById(R.id.txtImei);
        txtNumero                   =(TextView) findViewById(R.id.txtNumero);
        txtFecha                    =(TextView) findViewById(R.id.txtFecha);
        txtGPS                      =(TextView) findViewById(R.id.txtGPS);
        lblNumero                   =(TextView) findViewById(R.id.lblNumero);
        lblImei                     =(TextView) findViewById(R.id.lblImei);
        lblGPSdatos                 =(TextView) findViewById(R.id.lblGPSdatos);
        lblFecha                    =(TextView) findViewById(R.id.lblFecha);
        bt                          =(Button)   findViewById(R.id.cmdContinuar);

        // desactivamos todos los campos
        txtPlaca.setEnabled(false);
        txtCodigo.setEnabled(false);
        txtComplementaria.setEnabled(false);
        txtVelocidadMaxima.setEnabled(false);
        txtVehiculoMarca.setEnabled(false);
        txtVehiculoModelo.setEnabled(false);
        txtVehiculoColor.setEnabled(false);
        txtConductorNombreApellidos.setEnabled(false);
        txtConductorCelular.setEnabled(false);
        txtImei.setEnabled(false);
        txtNumero.setEnabled(false);
        txtFecha.setEnabled(false);
        txtGPS.setEnabled(false);
        txtImei.setVisibility(View.INVISIBLE);
        txtNumero.setVisibility(View.INVISIBLE);
        txtFecha.setVisibility(View.INVISIBLE);
        txtGPS.setVisibility(View.INVISIBLE);
        bt.setEnabled(false);
        btnFecha.setEnabled(false);
        lblImei.setVisibility(View.INVISIBLE);
        lblGPSdatos.setVisibility(View.INVISIBLE);
        lblFecha.setVisibility(View.INVISIBLE);
        lblNumero.setVisibility(View.INVISIBLE);
        btnFecha.setVisibility(View.INVISIBLE);

        // desbloquemos los componentes segun los permisos del usuario
        if (Par_Usuario_Permisos.contains("<ROL_ADMIN>")) {
            lblNumero.setVisibility(View.VISIBLE);
            txtNumero.setVisibility(View.VISIBLE);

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
        // This role also unlocks the plate, IMEI and line number, shows the GPS and date fields,
        // and enables the date button.
        if (Par_Usuario_Permisos.contains("<ROL_VEHICULOS_GESTION_AVANZADO>")) {
            txtPlaca.setEnabled(true);
            txtCodigo.setEnabled(true);
            txtComplementaria.setEnabled(true);
            txtVelocidadMaxima.setEnabled(true);
            txtVehiculoMarca.setEnabled(true);
            txtVehiculoModelo.setEnabled(true);
            txtVehiculoColor.setEnabled(true);
            txtConductorNombreApellidos.setEnabled(true);
            txtConductorCelular.setEnabled(true);
            txtImei.setEnabled(true);
            txtNumero.setEnabled(true);
            txtImei.setVisibility(View.VISIBLE);
            txtNumero.setVisibility(View.VISIBLE);
            txtFecha.setVisibility(View.VISIBLE);
            txtGPS.setVisibility(View.VISIBLE);
            btnFecha.setVisibility(View.VISIBLE);
            lblImei.setVisibility(View.VISIBLE);
            lblGPSdatos.setVisibility(View.VISIBLE);
            lblFecha.setVisibility(View.VISIBLE);
            lblNumero.setVisibility(View.VISIBLE);
            btnFecha.setVisibility(View.VISIBLE);
            bt.setEnabled(true);
            btnFecha.setEnabled(true);
        }

        // The load runs after the fields are locked, so a user without a role sees the data but
        // cannot edit or save it.
        Cargar();
    }

    private void LlamarLineaGPS()
    {
        // Numbers shorter than five characters are rejected. ACTION_DIAL only opens the dialer
        // with the number filled in and does not place the call.
        if (txtNumero.getText().toString().length() >= 5) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtNumero.getText().toString())));
        } else {
            Toast.makeText(getBaseContext(), "No se especifico el número del equipo.", Toast.LENGTH_LONG).show();
        }
    }

    private void CambiaFecha()
    {
        mes = Calendar.getInstance().get(Calendar.MONTH);
        ano = Calendar.getInstance().get(Calendar.YEAR);
        dia = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        Log.i("PELNELIA TRACK", "DatePickerDialog " + dia + "/" + (mes + 1) + "/" + ano);

        DatePickerDialog datePicker = new DatePickerDialog(vehiculo_detalle_tecnico.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                txtFecha.setText(dayOfMonth + "/" + (month + 1) + "/" + year);

                // almacenamos la fecha seleccionada
                Fecha.set(Calendar.YEAR, year);
                Fecha.set(Calendar.MONTH, month);
                Fecha.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // desplegamos la nueva fecha en el textbox
                txtFecha.setText(cUtil.FechaString(Fecha));
            }
        }, dia, mes, ano);
        // updateDate makes the picker open on the stored Fecha rather than on today's date.
        datePicker.updateDate(Fecha.get(Calendar.YEAR), Fecha.get(Calendar.MONTH), Fecha.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    public void Cargar() {
        // solicitamos los datos al web service
        Accion = "CARGAR";
        Log.i("PELNELIA TRACK", "SOLICITANDO DATOS");

        String vp_id_vehiculo = PAR_Id_Vehiculo;
        AsyncCallWS task = new AsyncCallWS();
        // Sends a single id_vehiculo parameter. The reply is handled in RespuestaWS once the
        // background call finishes.
        task.Parametros("AndroidVehiculoDatos", "http://localhost/Track/", getString(R.string.url_web_service),
                "id_vehiculo", vp_id_vehiculo);
        task.execute();
    }

    private void RespuestaWS(String result)
    {
        Log.i("PELNELIA TRACK", "RECIBIENDO DATOS");

        // cargamos los datos en los textbox
        if (Accion.equals("CARGAR")) {
            // The reply is a semicolon-separated list and needs at least 13 fields. The limit of
            // -1 keeps trailing empty fields, so blank values at the end still have an index.
            String[] strData = result.split(";", -1);
            Log.i("PELNELIA TRACK", "CAMPOS: " + Integer.toString(strData.length));

            txtPlaca.setText(strData[0]);
            txtCodigo.setText(strData[1]);
            txtComplementaria.setText(strData[2]);
            txtVelocidadMaxima.setText(strData[3]);
            txtVehiculoMarca.setText(strData[4]);
            txtVehiculoModelo.setText(strData[5]);
            txtVehiculoColor.setText(strData[6]);
            txtConductorNombreApellidos.setText(strData[7]);
            txtConductorCelular.setText(strData[8]);
            txtImei.setText(strData[9]);
            txtNumero.setText(strData[10]);
            // Field 12 is the GPS text; field 11 is the date, which is parsed below.
            txtGPS.setText(strData[12]);

            // Decodificamos la fecha enviaada del web service
            String[] f = strData[11].split("/");

            Log.i("PELNELIA TRACK", "Fecha: " + strData[11] + ", f.length=" + f.length);

            Log.i("PELNELIA TRACK", "f[0]: " + f[0]);
            Fecha.set(Calendar.YEAR, Integer.parseInt(f[0]));

            Log.i("PELNELIA TRACK", "f[1]: " + f[1]);
            // The service sends 1-based months and Calendar uses 0-based ones, so a month part of
            // 7 is stored as 6.
            Fecha.set(Calendar.MONTH, (Integer.parseInt(f[1]) - 1));

            Log.i("PELNELIA TRACK", "f[2]: " + f[2]);
            Fecha.set(Calendar.DAY_OF_MONTH, Integer.parseInt(f[2]));

            // desplegamos la fecha del gps
            txtFecha.setText(cUtil.FechaString(Fecha));
        }

        // guardamos el vehiculo
        if (Accion.equals("GUARDAR")) {
            // Guardar disabled the button; it is enabled again here once any reply arrives.
            bt.setEnabled(true);
            // A reply containing "existe" is shown word for word only to users whose permission
            // string contains <ADMINISTRADOR>; other users get a generic message.
            if (result.contains("existe")) {

                if (Par_Usuario_Permisos.contains("<ADMINISTRADOR>")) {
                    Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), "El equipo GPS ya existe.", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void clickContinuar(View v) {
        // mostramos el dialog de confirmacion
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // leemos el titulo y el mensaje
        String MESSAGE = "Deseas guardar los cambios?";

        // reemplazamos la variable de enter por el caracter especial
        String toReplace = ",";
        // Commas in the message become line breaks; this message has no comma, so it is shown as
        // written.
        String replaceBy = "\n";
        String result = MESSAGE.replaceAll(toReplace, replaceBy);

        alertDialog.setTitle(PAR_Placa);
        alertDialog.setMessage(result);
        // With cancel turned off, only Si or No can close the dialog, and only Si starts a save.
        alertDialog.setCancelable(false);

        // agregamos el boton si
        alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Guardar();
            }
        });

        // agregamos el boton no
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // en caso de seleccionar la opcion de no, cerramos el dialog
                dialog.cancel();
            }
        });

        // desplegamos el dialog
        alertDialog.show();
    }

    private void Guardar()
    {
        Log.i("PELNELIA TRACK", "Guardando");
        // Disabling the button prevents a second save while one is pending. Either RespuestaWS or
        // a failed call enables it again.
        bt.setEnabled(false);

        // obtenemos la fecha
        Accion = "GUARDAR";
        String sAño = "" + Fecha.get(Calendar.YEAR);
        String sMes = "";
        String sDia = "";
        String sFecha = "";

        // Pads the month and day to two digits so the result is always yyyyMMdd; for example,
        // month index 2 and day 9 give a string ending in "0309".
        if ((Fecha.get(Calendar.MONTH) + 1) < 10) {
            sMes = sAño + "0" + (Fecha.get(Calendar.MONTH) + 1);
        } else {
            sMes = sAño + (Fecha.get(Calendar.MONTH) + 1);
        }
        if (Fecha.get(Calendar.DAY_OF_MONTH) < 10) {
            sDia = sMes + "0" + Fecha.get(Calendar.DAY_OF_MONTH);
        } else {
            sDia = sMes + Fecha.get(Calendar.DAY_OF_MONTH);
        }
        sFecha = sDia;

        // obtenemos los parametros del usuario
        SharedPreferences prefs = getSharedPreferences("PELNELIA TRACK", Context.MODE_PRIVATE);
        String Par_Usuario = prefs.getString("usuario", "");

        String vp_datos = Par_Usuario + "#" +
                PAR_Id_Vehiculo + "#" +
                txtPlaca.getText().toString().replace("#", "\u001F") + "#" +
                txtCodigo.getText().toString().replace("#", "\u001F") + "#" +
                txtComplementaria.getText().toString().replace("#", "\u001F") + "#" +
                txtVelocidadMaxima.getText().toString() + "#" +
                txtVehiculoMarca.getText().toString().replace("#", "\u001F") + "#" +
                txtVehiculoModelo.getText().toString().replace("#", "\u001F") + "#" +
                txtVehiculoColor.getText().toString().replace("#", "\u001F") + "#" +
                txtConductorNombreApellidos.getText().toString().replace("#", "\u001F") + "#" +
                txtConductorCelular.getText().toString().replace("#", "\u001F") + "#" +
                txtImei.getText().toString().replace("#", "\u001F") + "#" +
                txtNumero.getText().toString().replace("#", "\u001F") + "#" +
                sFecha;

        // guardamos el vehiculo
        AsyncCallWS task = new AsyncCallWS();
        // Fourteen names match the fourteen values. If the counts ever differ, consumingWS throws
        // on the array index and the save is reported as a failed connection.
        task.Parametros("AndroidVehiculoDatosGuardar", "http://localhost/Track/", getString(R.string.url_web_service),
                "usuario#id_vehiculo#placa#codigo#placa_complementaria#" +
                        "velocidad_maxima#marca#modelo#color#conductor_nombre#" +
                        "conductor_celular#terminal_id#linea_numero#adm_inicio",
                vp_datos);
        task.execute();
    }

    private String CadenaVacia(String cadena)
    {
        // retornamos un espacio en caso de que la cadena sea vacia

        if (cadena.equals("") || cadena.isEmpty()) {
            return " ";
        } else {
            return cadena;
        }
    }

    /**
     * Runs one SOAP call per instance, since AsyncTask can execute only once; Parametros must be
     * called before execute.
     */
    private class AsyncCallWS extends AsyncTask<Void, Integer, String>
    {
        String[] Nombres;
        String[] Valores;
        String ParametroNombres;
        String ParametroValores;
        String Namespace;
        String Metodo;
        String URL;
        String AccionLlamada;

        @Override
        protected void onPreExecute()
        {
            // Records the action on the UI thread when the task starts, so the reply is handled
            // for the call that made it.
            AccionLlamada = Accion;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return consumingWS();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // An empty string is how consumingWS signals any failure. The save button is enabled
            // again because Guardar disabled it.
            if (result.equals("")) {
                Toast.makeText(getBaseContext(), "No se pudo conectar.", Toast.LENGTH_LONG).show();
                Button b = (Button) findViewById(R.id.cmdContinuar);
                b.setEnabled(true);
            } else {
                // si no hay error en el web service cargamos los datos
                Accion = AccionLlamada;
                RespuestaWS(result);
            }
        }

        public void Parametros(String vp_metodo, String vp_namespace, String vp_url, String vp_nombres, String vp_valores)
        {
            Metodo = vp_metodo;
            Namespace = vp_namespace;
            URL = vp_url;

            ParametroNombres = vp_nombres;
            ParametroValores = vp_valores;

            // String.split drops trailing empty parts, so an empty last value yields one fewer
            // value than names. Guardar's date string is never empty, so its last value is always
            // kept.
            Nombres = ParametroNombres.split("#");
            Valores = ParametroValores.split("#");
            for (int i = 0; i < Valores.length; i++) Valores[i] = Valores[i].replace('\u001F', '#');
        }

        public String consumingWS()
        {
            // The SOAP action is the namespace with the method name appended, as the service
            // expects.
            String SOAP_ACTION = Namespace + Metodo;
            String result = "";

            try {
                SoapObject request = new SoapObject(Namespace, Metodo);

                Log.i("PELNELIA TRACK", "PARAMETROS Nombre[]:" + ParametroNombres);
                Log.i("PELNELIA TRACK", "PARAMETROS Valores[]:" + ParametroValores);

                // agregamos los parametros a la solicitud
                for (int i = 0; i < Nombres.length; i++) {
                    request.addProperty(Nombres[i], Valores[i]);
                    Log.i("PELNELIA TRACK", "PARAMETRO " + Nombres[i] + "=" + Valores[i]);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet mode makes ksoap2 encode parameters the way ASP.NET-style SOAP services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, envelope);

                // The response must be a single primitive value. Any other type, a network error
                // or a SOAP fault throws, is logged, and leaves result empty.
                SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
                result = resultsString.toString();

                Log.i("PELNELIA TRACK", "WEB SERVICE RESPONSE: " + result);

            } catch (Exception e) {
                Log.e("PELNELIA TRACK", "WEB SERVICE ERROR !!! " + e);
            }
            return result;
        }
    }

}
